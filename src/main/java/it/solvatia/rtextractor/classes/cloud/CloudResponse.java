/*
 * Holds a success flag and the raw response text, both fixed at construction and stored as given
 * with no checks.
 */
package it.solvatia.rtextractor.classes.cloud;

public class CloudResponse {

    private final boolean success;
    private final String responseContent;

    public CloudResponse(boolean success, String responseContent) {
        this.success = success;
        this.responseContent = responseContent;
    }

    public String getResponseContent() {
        return responseContent;
    }

    public boolean isSuccess() {
        return success;
    }
}
