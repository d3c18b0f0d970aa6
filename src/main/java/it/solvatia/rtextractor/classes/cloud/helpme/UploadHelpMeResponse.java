/*
 * Gson fills error from the reply's "Error" property; with no setter or constructor, error stays
 * null when that property is absent.
 */
package it.solvatia.rtextractor.classes.cloud.helpme;

import com.google.gson.annotations.SerializedName;

/**
 * The service's answer; Error is "" when the report was taken.
 */
public class UploadHelpMeResponse {

    @SerializedName("Error")
    private String error;

    public String getError() {
        return error;
    }
}
