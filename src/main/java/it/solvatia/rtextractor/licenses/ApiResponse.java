/*
 * Common envelope of every web licensing reply: a Status flag, a Message, an ErrorCode string and
 * a Response payload of type T. Each subclass fixes T, which gives deserialization a concrete type
 * for Response.
 */
package it.solvatia.rtextractor.licenses;

import com.google.gson.annotations.SerializedName;

public abstract class ApiResponse<T> {

    @SerializedName("ErrorCode")
    private String errorCode;

    @SerializedName("Message")
    private String message;

    @SerializedName("Response")
    private T response;

    @SerializedName("Status")
    private boolean status;


    /**
     * A null errorCode throws NullPointerException here, because setErrorCode reads its value.
     */
    public ApiResponse(boolean status, String message, WebLicensingErrorCode errorCode, T response) {
        this.status = status;
        this.message = message;
        this.response = response;
        this.setErrorCode(errorCode);
    }

    /**
     * Maps the stored code string back to the enum. A missing or unlisted code makes the lookup
     * throw IllegalArgumentException, so use getErrorCodeString when the raw value is enough.
     */
    public WebLicensingErrorCode getErrorCode() {
        return WebLicensingErrorCode.getWebLicensingErrorCodes(this.errorCode);
    }

    public void setErrorCode(WebLicensingErrorCode errorCode) {
        this.errorCode = errorCode.getValue();
    }

    public String getErrorCodeString() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public T getResponse() {
        return response;
    }

    public boolean getStatus() {
        return status;
    }

}
