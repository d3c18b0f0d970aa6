/*
 * HTTPS is the only constant, and its value includes the "://" separator, so it compares directly
 * with the start of a URL.
 */
package it.solvatia.rtextractor.classes.net;

/**
 * The value is the URL prefix that AsyncHttpRequest checks.
 */
public enum HttpProtocolType {
    HTTPS("https://");

    private final String value;

    HttpProtocolType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
