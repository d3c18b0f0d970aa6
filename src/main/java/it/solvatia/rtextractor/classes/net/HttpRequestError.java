/*
 * Error body built around one message; Gson writes it under "Error", the same key that
 * UploadHelpMeResponse reads.
 */
package it.solvatia.rtextractor.classes.net;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON body that AsyncHttpRequest returns for a call that failed before any response.
 */
public class HttpRequestError {

    @SerializedName("Error")
    private String error;

    public HttpRequestError(String error) {
        this.error = error;
    }
}
