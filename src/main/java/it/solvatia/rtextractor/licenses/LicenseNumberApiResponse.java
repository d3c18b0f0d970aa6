/*
 * Envelope for the activation code lookup; the constructor wraps the given license string in a
 * LicenseNumberResponse payload.
 */
package it.solvatia.rtextractor.licenses;

public class LicenseNumberApiResponse extends ApiResponse<LicenseNumberResponse> {

    public LicenseNumberApiResponse(boolean status, String message, WebLicensingErrorCode errorCode, String license) {
        super(status, message, errorCode, new LicenseNumberResponse(license));
    }
}
