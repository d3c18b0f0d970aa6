/*
 * One payment-type total within one closure, sent as part of MCHApiSynchronizedData's
 * EcrTotalsPayments list and keyed the same way as MCHEcrTotalsDepartment: serial number, closure
 * number and closure date string. Every field is a boxed type or a String, so an unset field stays
 * null and Gson's default settings omit it.
 */
package it.solvatia.rtextractor.classes.cloud.mycloudhub;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MCHEcrTotalsPayment {
    @SerializedName("EcrClosureNumber")
    @Expose
    private Integer ecrClosureNumber;

    @SerializedName("EcrSerialNumber")
    @Expose
    private String ecrSerialNumber;

    @SerializedName("StringDateTime_ClosureDate")
    @Expose
    private String stringDateTimeClosureDate;

    /**
     * The payment type id is what separates payment entries that share the same serial number,
     * closure number and date.
     */
    @SerializedName("EcrPaymentTypeId")
    @Expose
    private Integer ecrPaymentTypeId;

    /**
     * The amount is sent as an integer under the name Decimal4_Amount. No scaling is applied here,
     * so the caller supplies it already in integer form.
     */
    @SerializedName("Decimal4_Amount")
    @Expose
    private Integer decimal4Amount;

    /**
     * The empty constructor leaves every field null, for filling through the setters.
     */
    public MCHEcrTotalsPayment() {

    }

    /**
     * Takes the closure number before the serial number, the reverse of MCHEcrTotalsDepartment's
     * constructor. Because their types differ, a swap will not compile, but keep this order in
     * mind when copying calls between the two classes.
     */
    public MCHEcrTotalsPayment(Integer ecrClosureNumber, String ecrSerialNumber, String stringDateTimeClosureDate,
                               Integer ecrPaymentTypeId, Integer decimal4Amount) {
        this.ecrClosureNumber = ecrClosureNumber;
        this.ecrSerialNumber = ecrSerialNumber;
        this.stringDateTimeClosureDate = stringDateTimeClosureDate;
        this.ecrPaymentTypeId = ecrPaymentTypeId;
        this.decimal4Amount = decimal4Amount;
    }


    public Integer getDecimal4Amount() {
        return decimal4Amount;
    }

    public Integer getEcrClosureNumber() {
        return ecrClosureNumber;
    }

    public Integer getEcrPaymentTypeId() {
        return ecrPaymentTypeId;
    }

    public String getEcrSerialNumber() {
        return ecrSerialNumber;
    }

    public String getStringDateTimeClosureDate() {
        return stringDateTimeClosureDate;
    }

    public void setDecimal4Amount(Integer decimal4Amount) {
        this.decimal4Amount = decimal4Amount;
    }

    public void setEcrClosureNumber(Integer ecrClosureNumber) {
        this.ecrClosureNumber = ecrClosureNumber;
    }
    public void setEcrPaymentTypeId(Integer ecrPaymentTypeId) {
        this.ecrPaymentTypeId = ecrPaymentTypeId;
    }

    public void setEcrSerialNumber(String ecrSerialNumber) {
        this.ecrSerialNumber = ecrSerialNumber;
    }

    public void setStringDateTimeClosureDate(String stringDateTimeClosureDate) {
        this.stringDateTimeClosureDate = stringDateTimeClosureDate;
    }
}
