/*
 * Envelope for the firmware lookup by serial number; its payload is the list of license status
 * entries the service returns.
 */
package it.solvatia.rtextractor.licenses;

import java.util.List;

public class HasFirmwareEpsonResponse extends ApiResponse<List<LicenseStatusResponse>> {

    public HasFirmwareEpsonResponse(boolean status, String message, WebLicensingErrorCode errorCode, List<LicenseStatusResponse> licenseStatusResponseList) {
        super(status, message, errorCode, licenseStatusResponseList);
    }

}
