/*
 * Payload describing one license as the service returns it: the activation code, the customer, the
 * prefix and number, the modules, and a status and expiration date kept in their wire forms. The
 * status is an int code and the date a string in the shared pattern. The accessors translate both
 * to typed values and fall back on defaults instead of failing.
 */
package it.solvatia.rtextractor.licenses;

import com.google.gson.annotations.SerializedName;

import it.solvatia.rtextractor.helpers.DateTimeHelper;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class LicenseStatusResponse {

    @SerializedName("ActivationCode")
    private String activationCode;

    @SerializedName("Customer")
    private LicenseCustomer customer;

    @SerializedName("ExpirationDate")
    private String expirationDate;

    @SerializedName("LicenseModules")
    private List<ApiLicenseModule> licenseModules;

    @SerializedName("LicenseNumber")
    private String licenseNumber;

    @SerializedName("LicensePrefix")
    private String licensePrefix;

    /**
     * Kept as the raw int from the JSON; getLicenseStatus converts it on every call.
     */
    @SerializedName("LicenseStatus")
    private int licenseStatus;


    public WebLicensingLicenseStatus getLicenseStatus() {
        return WebLicensingLicenseStatus.getWebLicensingLicenseStatus(this.licenseStatus);
    }

    public void setLicenseStatus(WebLicensingLicenseStatus webLicensingLicenseStatus) {
        this.licenseStatus = webLicensingLicenseStatus.getValue();
    }


    /**
     * A null list is replaced by a fresh empty list that is not stored, so items added to the
     * returned list are lost when the field is null.
     */
    public List<ApiLicenseModule> getLicenseModules() {
        return this.licenseModules == null ? new ArrayList<ApiLicenseModule>() : this.licenseModules ;
    }

    /**
     * A null date becomes midnight of 1 January 2010. Formatting errors are printed and leave the
     * previous value in place.
     */
    public void setExpirationDate(DateTime expirationDate) {
        try {
            if (expirationDate == null)
                expirationDate = new DateTime(2010, 1, 1, 0, 0, 0);

            this.expirationDate = DateTimeHelper.getDateTimeString(expirationDate, WebLicensingConstants.DATETIME_PATTERN);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * If the stored string is missing or does not parse, the exception is printed and the current
     * time is returned. An unreadable date therefore looks like a license expiring now, not like
     * an error.
     */
    public DateTime getExpirationDate() {
        try {
            return DateTimeHelper.parseDateTime(this.expirationDate, WebLicensingConstants.DATETIME_PATTERN);
        }catch (Exception e){
            e.printStackTrace();
            return DateTime.now();
        }
    }


    public String getActivationCode() {
        return activationCode;
    }

    public LicenseCustomer getCustomer() {
        return customer;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public String getLicensePrefix() {
        return licensePrefix;
    }


    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public void setCustomer(LicenseCustomer customer) {
        this.customer = customer;
    }

    public void setLicensePrefix(String licensePrefix) {
        this.licensePrefix = licensePrefix;
    }

}
