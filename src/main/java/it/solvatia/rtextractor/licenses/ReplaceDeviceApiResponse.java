/*
 * Envelope for the device replacement call; its payload is always an empty ReplaceDeviceResponse,
 * so callers read only the status, message and error code.
 */
package it.solvatia.rtextractor.licenses;

public class ReplaceDeviceApiResponse extends ApiResponse<ReplaceDeviceResponse> {

    public ReplaceDeviceApiResponse(boolean status, String message, WebLicensingErrorCode errorCode) {
        super(status, message, errorCode, new ReplaceDeviceResponse());
    }

}
