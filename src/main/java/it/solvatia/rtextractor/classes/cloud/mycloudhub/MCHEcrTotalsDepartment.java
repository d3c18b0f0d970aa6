/*
 * One department's total within one closure, keyed by ECR serial number, closure number and
 * closure date string, and sent as part of MCHApiSynchronizedData's EcrTotalsDepartments list.
 * Every field is a boxed type or a String, so an unset field stays null and, under Gson's default
 * settings, is left out of the JSON. The constructor takes its parameters in field order, with the
 * serial number first; MCHEcrTotalsPayment puts the closure number first.
 */
package it.solvatia.rtextractor.classes.cloud.mycloudhub;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MCHEcrTotalsDepartment {
    @SerializedName("EcrSerialNumber")
    @Expose
    private String ecrSerialNumber;

    @SerializedName("EcrClosureNumber")
    @Expose
    private Integer ecrClosureNumber;

    /**
     * The closure date travels as a string. This class does no parsing or formatting, so the
     * caller sets its form entirely.
     */
    @SerializedName("StringDateTime_ClosureDate")
    @Expose
    private String stringDateTimeClosureDate;

    /**
     * The department code is what separates entries that share the same serial number, closure
     * number and date.
     */
    @SerializedName("DepartmentCode")
    @Expose
    private Integer departmentCode;

    /**
     * The amount is sent as an integer under the name Decimal4_Amount. No scaling is applied here,
     * so the caller supplies it already in integer form.
     */
    @SerializedName("Decimal4_Amount")
    @Expose
    private Integer decimal4Amount;

    /**
     * The empty constructor leaves every field null, for filling through the setters afterwards.
     */
    public MCHEcrTotalsDepartment() {

    }

    public MCHEcrTotalsDepartment(String ecrSerialNumber, Integer ecrClosureNumber, String stringDateTimeClosureDate,
                           Integer departmentCode, Integer decimal4Amount) {
        this.ecrSerialNumber = ecrSerialNumber;
        this.ecrClosureNumber = ecrClosureNumber;
        this.stringDateTimeClosureDate = stringDateTimeClosureDate;
        this.departmentCode = departmentCode;
        this.decimal4Amount = decimal4Amount;
    }


    public Integer getDecimal4Amount() {
        return decimal4Amount;
    }

    public Integer getDepartmentCode() {
        return departmentCode;
    }

    public Integer getEcrClosureNumber() {
        return ecrClosureNumber;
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

    public void setDepartmentCode(Integer departmentCode) {
        this.departmentCode = departmentCode;
    }

    public void setEcrClosureNumber(Integer ecrClosureNumber) {
        this.ecrClosureNumber = ecrClosureNumber;
    }

    public void setEcrSerialNumber(String ecrSerialNumber) {
        this.ecrSerialNumber = ecrSerialNumber;
    }

    public void setStringDateTimeClosureDate(String stringDateTimeClosureDate) {
        this.stringDateTimeClosureDate = stringDateTimeClosureDate;
    }
}
