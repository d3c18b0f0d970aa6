/*
 * Envelope for the license data call, carrying a single license status entry as its payload.
 */
package it.solvatia.rtextractor.licenses;

public class LicenseStatusApiResponse extends ApiResponse<LicenseStatusResponse> {

    public LicenseStatusApiResponse(boolean status, String message, WebLicensingErrorCode errorCode, LicenseStatusResponse licenseStatusResponse) {
        super(status, message, errorCode, licenseStatusResponse);
    }
}
