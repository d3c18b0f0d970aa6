/*
 * Possible country of a fiscal code: UNKNOWN or ITALY.
 */
package it.solvatia.rtextractor.classes.data;

public enum FiscalCodeCountry {
    UNKNOWN, ITALY;
}
