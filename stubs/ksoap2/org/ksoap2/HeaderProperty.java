/*
 * Stand-in for the ksoap2-android library, which no registry here serves: a small working
 * replacement, built on kxml2, with only what the dashboard classes call.
 */
package org.ksoap2;

/** One HTTP header of a SOAP call. */
public class HeaderProperty {

    private final String key;
    private final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
