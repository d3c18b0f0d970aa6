/*
 * Holds a license as the app keeps it: the device id, the license key, the status, and the
 * expiration date stored as a dd-MM-yyyy string. The DateTime accessors convert to and from that
 * string through DateTimeHelper. checkRegular uses the parsed date together with the status to
 * decide validity, and it can rewrite the status while doing so.
 */
package it.solvatia.rtextractor.licenses;

import it.solvatia.rtextractor.helpers.DateTimeHelper;

import org.joda.time.DateTime;

public class LicenseInformation {

    /**
     * Day precision only, so any time of day in a DateTime passed in is not kept in the stored
     * string.
     */
    private static final String LICENSE_DATE_PATTERN = "dd-MM-yyyy";

    private String deviceId;
    private String licenseKey;
    private String expirationDate;
    private LicenseStatus licenseStatus;


    public LicenseInformation(String deviceId, String licenseKey, DateTime expirationDate, LicenseStatus licenseStatus) {
        this.deviceId = deviceId;
        this.licenseKey = licenseKey;
        this.expirationDate = DateTimeHelper.getDateTimeString(expirationDate, LICENSE_DATE_PATTERN);
        this.licenseStatus = licenseStatus;
    }


    /**
     * Returns null when the stored string is null, empty or fails to parse, because any parse
     * exception is swallowed.
     */
    public DateTime getExpirationDate() {
        DateTime dateTime = null;
        try {
            if (expirationDate != null && !expirationDate.isEmpty()) {
                dateTime = DateTimeHelper.parseDateTime(this.expirationDate, LICENSE_DATE_PATTERN);
            }
        } catch (Exception ignored) {
        }
        return dateTime;
    }

    /**
     * If formatting fails, the stored date becomes null, and getExpirationDate then returns null.
     */
    public void setExpirationDate(DateTime expirationDate) {
        try {
            this.expirationDate = DateTimeHelper.getDateTimeString(expirationDate, LICENSE_DATE_PATTERN);
        } catch (Exception e) {
            this.expirationDate = null;
        }
    }


    /**
     * Verify that the status of the license is REGULAR and that the expiration date
     * is later than today's date. In this case the license is regular and therefore valid.
     * Otherwise the license is expired and therefore not valid.
     *
     * @return true if the license is valid, false if it is expired.
     */
    public boolean checkRegular() {
        boolean isRegular = true;
        DateTime today = DateTime.now();
        // Goes through getExpirationDate, so a bad or missing stored string reaches the
        // comparisons below as null.
        DateTime expirationDate = getExpirationDate();

        // Side effect: a date already past overwrites the stored status with EXPIRED. For example,
        // REGULAR with yesterday's date becomes EXPIRED, and the method returns false.
        if (today.isAfter(expirationDate))
            licenseStatus = LicenseStatus.EXPIRED;

        // A canceled license still counts as valid until its date. For example, CANCELED with a
        // date next month returns true.
        if (licenseStatus == LicenseStatus.CANCELED && today.isBefore(expirationDate)) {
            return true;
        } else if (licenseStatus == LicenseStatus.REGULAR) {
            isRegular = true;
        } else {
            isRegular = false;
        }

        return isRegular;
    }


    public String getDeviceId() {
        return deviceId;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public LicenseStatus getLicenseStatus() {
        return licenseStatus;
    }


    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Stores the string unchecked; it must follow dd-MM-yyyy, or getExpirationDate will return
     * null.
     */
    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public void setLicenseStatus(LicenseStatus licenseStatus) {
        this.licenseStatus = licenseStatus;
    }
}
