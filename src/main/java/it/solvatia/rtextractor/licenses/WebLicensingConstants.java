/*
 * Holds the date-time pattern shared by the web licensing payloads for dates sent and received.
 */
package it.solvatia.rtextractor.licenses;

public class WebLicensingConstants {

    public static final String DATETIME_PATTERN = "yyyyMMddHHmmss";

}
