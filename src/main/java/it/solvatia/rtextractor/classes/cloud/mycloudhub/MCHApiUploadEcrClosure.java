/*
 * Holds one closure upload: the names and Base64 contents of two XML documents, plus the fields
 * that identify the closure, ready for Gson to serialize under the service's field names. The
 * constructor takes a Joda DateTime for the closure date and stores it as a compact timestamp
 * string, so the object holds only strings and numbers. Getters and setters cover every field
 * except warehouse and warehousesId, which are public and have no accessors.
 */
package it.solvatia.rtextractor.classes.cloud.mycloudhub;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.solvatia.rtextractor.helpers.DateTimeHelper;

import org.joda.time.DateTime;

public class MCHApiUploadEcrClosure {
    @SerializedName("XmlCorrispFilename")
    @Expose
    private String xmlCorrispFilename;

    @SerializedName("XmlEsitoFilename")
    @Expose
    private String xmlEsitoFilename;

    /**
     * Both Base64 fields hold content the caller has already encoded; the constructor stores them
     * as given and does no encoding itself.
     */
    @SerializedName("Base64XmlCorrisp")
    @Expose
    private String base64XmlCorrisp;

    @SerializedName("Base64XmlEsito")
    @Expose
    private String base64XmlEsito;

    @SerializedName("XmlStatus")
    @Expose
    private Integer xmlStatus;

    @SerializedName("ServerRtSerialNumber")
    @Expose
    private String serverRtSerialNumber;

    /**
     * Kept as a string in the yyyyMMddHHmmss form set by the constructor. setClosureDate stores
     * its argument unchanged, so a caller using it must supply that same form.
     */
    @SerializedName("ClosureDate")
    @Expose
    private String closureDate;

    @SerializedName("EcrSerialNumber")
    @Expose
    private String ecrSerialNumber;

    @SerializedName("ClosureNumber")
    @Expose
    private Integer closureNumber;

    /**
     * The two warehouse fields are public and have no getters or setters in this class, so other
     * code reads and writes them directly.
     */
    @SerializedName("Warehouse")
    @Expose
    public String warehouse;

    /**
     * This is a primitive int, so it serializes as 0 when never set. The Integer fields differ:
     * Gson leaves them out when null under its default settings.
     */
    @SerializedName("Synch_WarehousesId")
    @Expose
    public int warehousesId;

    /**
     * Parameters follow the JSON field order except the last two, which arrive as warehousesId and
     * then warehouse, the reverse of the field order.
     */
    public MCHApiUploadEcrClosure(String xmlCorrispFilename, String xmlEsitoFilename, String base64XmlCorrisp,
                                  String base64XmlEsito, Integer xmlStatus, String serverRtSerialNumber,
                                  DateTime closureDate, String ecrSerialNumber, Integer closureNumber,
                                  int warehousesId, String warehouse) {
        this.xmlCorrispFilename = xmlCorrispFilename;
        this.xmlEsitoFilename = xmlEsitoFilename;
        this.base64XmlCorrisp = base64XmlCorrisp;
        this.base64XmlEsito = base64XmlEsito;
        this.xmlStatus = xmlStatus;
        this.serverRtSerialNumber = serverRtSerialNumber;
        // Passes the DateTime to DateTimeHelper with the pattern yyyyMMddHHmmss. In Joda notation
        // this is a 14-digit string of year, month, day, 24-hour hour, minute and second with no
        // separators.
        this.closureDate = DateTimeHelper.getDateTimeString(closureDate, "yyyyMMddHHmmss");
        this.ecrSerialNumber = ecrSerialNumber;
        this.closureNumber = closureNumber;
        this.warehouse = warehouse;
        this.warehousesId = warehousesId;
    }

    public String getBase64XmlCorrisp() {
        return base64XmlCorrisp;
    }

    public String getBase64XmlEsito() {
        return base64XmlEsito;
    }

    public String getClosureDate() {
        return closureDate;
    }

    public Integer getClosureNumber() {
        return closureNumber;
    }

    public String getEcrSerialNumber() {
        return ecrSerialNumber;
    }

    public String getServerRtSerialNumber() {
        return serverRtSerialNumber;
    }

    public String getXmlCorrispFilename() {
        return xmlCorrispFilename;
    }

    public String getXmlEsitoFilename() {
        return xmlEsitoFilename;
    }

    public Integer getXmlStatus() {
        return xmlStatus;
    }

    public void setBase64XmlCorrisp(String base64XmlCorrisp) {
        this.base64XmlCorrisp = base64XmlCorrisp;
    }

    public void setBase64XmlEsito(String base64XmlEsito) {
        this.base64XmlEsito = base64XmlEsito;
    }

    public void setClosureDate(String closureDate) {
        this.closureDate = closureDate;
    }

    public void setClosureNumber(Integer closureNumber) {
        this.closureNumber = closureNumber;
    }

    public void setEcrSerialNumber(String ecrSerialNumber) {
        this.ecrSerialNumber = ecrSerialNumber;
    }

    public void setServerRtSerialNumber(String serverRtSerialNumber) {
        this.serverRtSerialNumber = serverRtSerialNumber;
    }

    public void setXmlCorrispFilename(String xmlCorrispFilename) {
        this.xmlCorrispFilename = xmlCorrispFilename;
    }

    public void setXmlEsitoFilename(String xmlEsitoFilename) {
        this.xmlEsitoFilename = xmlEsitoFilename;
    }

    public void setXmlStatus(Integer xmlStatus) {
        this.xmlStatus = xmlStatus;
    }
}
