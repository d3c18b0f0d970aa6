/*
 * The three request verbs; each value is the method token, identical to the constant's name.
 */
package it.solvatia.rtextractor.classes.net;

public enum HttpRequestMethod {
    GET("GET"),
    POST("POST"),
    PUT("PUT");

    private final String value;

    HttpRequestMethod(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
