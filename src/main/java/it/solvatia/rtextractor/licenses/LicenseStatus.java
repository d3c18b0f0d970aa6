/*
 * Status of a license as the app sees it, each with an int code. It converts to and from the web
 * licensing service's own status enum. The conversion is lossy: EXPIRED and IN_USE both go out as
 * LOCKED, and any status other than ACTIVE, INACTIVE, CANCELED or UNKNOWN comes back as EXPIRED.
 * So IN_USE sent out as LOCKED returns as EXPIRED.
 */
package it.solvatia.rtextractor.licenses;

public enum LicenseStatus {
    UNKNOWN(-1),
    REGULAR(0),
    EXPIRED(1),
    NOT_REGISTERED(2),
    IN_USE(3),
    /**
     * Code 4 has no constant of its own; getLicenseStatus folds it into IN_USE.
     */
    CANCELED(5);

    private int value;

    LicenseStatus(int value) {
        // value 4 is treated as 3
        if(value == 4)
            value = 3;

        this.value = value;
    }

    /**
     * Looks up a constant by its int code after folding 4 into 3. For example, 4 gives IN_USE,
     * while 6 or -2 throw IllegalArgumentException.
     */
    public static LicenseStatus getLicenseStatus(int value) {
        // value 4 is treated as 3
        if(value == 4)
            value = 3;

        for (LicenseStatus licenseStatus :  LicenseStatus.values()) {
            if (licenseStatus.getValue() == value)
                return licenseStatus;
        }
        throw new IllegalArgumentException("LicenseStatus not found.");
    }


    /**
     * A null argument throws NullPointerException, since switching on a null enum fails.
     */
    public static LicenseStatus fromWebLicensingStatus(WebLicensingLicenseStatus webLicensingLicenseStatus) {
        LicenseStatus r = UNKNOWN;
        switch (webLicensingLicenseStatus) {
            case ACTIVE:
                r = REGULAR;
                break;
            case INACTIVE:
                r = NOT_REGISTERED;
                break;
            case CANCELED:
                r = CANCELED;
                break;
            case UNKNOWN:
                r = UNKNOWN;
                break;
            default:
                // Every service status not listed above, such as LOCKED, is read as EXPIRED.
                r = EXPIRED;
        }
        return r;
    }

    public static WebLicensingLicenseStatus toWebLicensingStatus(LicenseStatus licenseStatus) {
        WebLicensingLicenseStatus r;
        switch (licenseStatus) {
            case REGULAR:
                r = WebLicensingLicenseStatus.ACTIVE;
                break;
            case EXPIRED:
            // Both of these app statuses map to the same service status, so the original cannot be
            // recovered on the way back.
            case IN_USE:
                r = WebLicensingLicenseStatus.LOCKED;
                break;
            case NOT_REGISTERED:
                r = WebLicensingLicenseStatus.INACTIVE;
                break;
            case CANCELED:
                r = WebLicensingLicenseStatus.CANCELED;
                break;
            case UNKNOWN:
            default:
                r = WebLicensingLicenseStatus.UNKNOWN;
        }
    return r;
    }

    public int getValue() {
        return value;
    }

}
