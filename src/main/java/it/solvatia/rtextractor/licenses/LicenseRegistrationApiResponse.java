/*
 * Envelope for registration replies. The constructor builds the payload from the expiration date,
 * so a null date takes the payload's default.
 */
package it.solvatia.rtextractor.licenses;

import org.joda.time.DateTime;

public class LicenseRegistrationApiResponse extends ApiResponse<LicenseRegistrationResponse> {

    public LicenseRegistrationApiResponse(boolean status, String message, WebLicensingErrorCode errorCode, DateTime expirationDate) {
        super(status, message, errorCode, new LicenseRegistrationResponse(expirationDate));
    }
}
