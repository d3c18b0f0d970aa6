/*
 * Describes one closure's itemized values for upload: the fields that identify the closure (serial
 * numbers, date, closure number and warehouse) plus a list of MCHEcrClosureDetails entries
 * serialized under ApiEcrClosuresDetails. Every field is public and also has a getter and setter.
 * equals compares only the identifying fields and ignores the details list, so two objects with
 * different value lists count as the same closure.
 */
package it.solvatia.rtextractor.classes.cloud.mycloudhub;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MCHApiUploadEcrClosureDetails {

    @SerializedName("ServerRtSerialNumber")
    public String serverRtSerialNumber;

    /**
     * The date is stored as given, with no formatting here, so the caller decides the string's
     * form.
     */
    @SerializedName("ClosureDate")
    public String closureDate;

    @SerializedName("EcrSerialNumber")
    public String ecrSerialNumber;

    @SerializedName("ClosureNumber")
    public int closureNumber;

    @SerializedName("Synch_WarehousesId")
    public int warehousesId;

    @SerializedName("Warehouse")
    public String warehouse;

    @SerializedName("ApiEcrClosuresDetails")
    public List<MCHEcrClosureDetails> closuresDetails;

    /**
     * The details list reference is stored, not copied, so later changes to the caller's list show
     * up in this object.
     */
    public MCHApiUploadEcrClosureDetails(String serverRtSerialNumber, String closureDate, String ecrSerialNumber,
                                  int closureNumber, int warehousesId, String warehouse, List<MCHEcrClosureDetails> closuresDetails) {
        this.serverRtSerialNumber = serverRtSerialNumber;
        this.closureDate = closureDate;
        this.ecrSerialNumber = ecrSerialNumber;
        this.closureNumber = closureNumber;
        this.warehousesId = warehousesId;
        this.warehouse = warehouse;
        this.closuresDetails = closuresDetails;
    }

    /**
     * Matches only objects of exactly this class, because the getClass check rejects subclasses.
     * It never looks at closuresDetails.
     */
    @Override
    public boolean equals(Object otherDetail) {
        boolean isEqual = false;
        if (otherDetail == null) {
            return false;
        } else if (otherDetail.getClass() == MCHApiUploadEcrClosureDetails.class) {
            MCHApiUploadEcrClosureDetails detail = (MCHApiUploadEcrClosureDetails) otherDetail;
            // The serial numbers match if either the server serial or the ECR serial is equal,
            // while date, closure number, warehouse and warehouse id must all match. For example,
            // server serials A and B with ECR serial X on both, the same date, closure 7 and the
            // same warehouse, compare equal because the ECR serials agree. This object's string
            // fields must be non-null, because equals is called on them.
            if (
                (this.serverRtSerialNumber.equals(detail.serverRtSerialNumber) || this.ecrSerialNumber.equals(detail.ecrSerialNumber)) &&
                this.closureDate.equals(detail.closureDate) && this.closureNumber == detail.closureNumber &&
                this.warehouse.equals(detail.warehouse) && this.warehousesId == detail.warehousesId) {
                isEqual = true;
            }
        }

        return isEqual;
    }

    public String getClosureDate() {
        return closureDate;
    }

    public int getClosureNumber() {
        return closureNumber;
    }

    public List<MCHEcrClosureDetails> getClosuresDetails() {
        return closuresDetails;
    }

    public String getEcrSerialNumber() {
        return ecrSerialNumber;
    }

    public String getServerRtSerialNumber() {
        return serverRtSerialNumber;
    }

    public String getWarehouse() {
        return warehouse;
    }

    public int getWarehousesId() {
        return warehousesId;
    }

    public void setClosureDate(String closureDate) {
        this.closureDate = closureDate;
    }

    public void setClosureNumber(int closureNumber) {
        this.closureNumber = closureNumber;
    }

    public void setClosuresDetails(List<MCHEcrClosureDetails> closuresDetails) {
        this.closuresDetails = closuresDetails;
    }

    public void setEcrSerialNumber(String ecrSerialNumber) {
        this.ecrSerialNumber = ecrSerialNumber;
    }

    public void setServerRtSerialNumber(String serverRtSerialNumber) {
        this.serverRtSerialNumber = serverRtSerialNumber;
    }

    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }

    public void setWarehousesId(int warehousesId) {
        this.warehousesId = warehousesId;
    }


}
