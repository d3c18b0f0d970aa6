/*
 * Envelope whose payload is a plain string, used where only the status and message of a reply
 * matter.
 */
package it.solvatia.rtextractor.licenses;

public class GenericWebLicensingResponse extends ApiResponse<String> {

    public GenericWebLicensingResponse(boolean status, String message, WebLicensingErrorCode errorCode, String response) {
        super(status, message, errorCode, response);
    }
}
