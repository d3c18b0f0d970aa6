/*
 * Maps integer license status codes to named constants; lookup by code returns the matching
 * constant or falls back to UNKNOWN.
 */
package it.solvatia.rtextractor.licenses;

public enum WebLicensingLicenseStatus {
    UNKNOWN(-1),
    ACTIVE(1),
    FREE(2),
    LOCKED(3),
    CANCELED(4),
    INACTIVE(9);

    private final int value;

    WebLicensingLicenseStatus(int value) {
        this.value = value;
    }

    public static WebLicensingLicenseStatus getWebLicensingLicenseStatus(int value) {
        for (WebLicensingLicenseStatus status : WebLicensingLicenseStatus.values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        // Any code not listed, such as 0 or 5, ends here, as does -1.
        return UNKNOWN;
    }

    public int getValue() {
        return this.value;
    }
}
