/*
 * Names the two web licensing server kinds, test and production.
 */
package it.solvatia.rtextractor.licenses;

public enum WebLicensingServerType {
    TEST,
    PRODUCTION
}
