/*
 * Registration payload that keeps the expiration date as a string in the shared web licensing
 * pattern and converts to and from DateTime at the accessors.
 */
package it.solvatia.rtextractor.licenses;

import com.google.gson.annotations.SerializedName;

import it.solvatia.rtextractor.helpers.DateTimeHelper;

import org.joda.time.DateTime;

public class LicenseRegistrationResponse {

    @SerializedName("ExpirationDate")
    private String expirationDate;


    public LicenseRegistrationResponse(DateTime expirationDate) {
        this.setExpirationDate(expirationDate);
    }


    /**
     * A null date becomes midnight of 1 January 2010, which the pattern yyyyMMddHHmmss writes as
     * 20100101000000, so this setter never stores null.
     */
    public void setExpirationDate(DateTime expirationDate) {
        if (expirationDate == null)
            expirationDate = new DateTime(2010, 1, 1, 0, 0, 0);

        this.expirationDate = DateTimeHelper.getDateTimeString(expirationDate, WebLicensingConstants.DATETIME_PATTERN);
    }

    public DateTime getExpirationDate() {
        return DateTimeHelper.parseDateTime(this.expirationDate, WebLicensingConstants.DATETIME_PATTERN);
    }
}
