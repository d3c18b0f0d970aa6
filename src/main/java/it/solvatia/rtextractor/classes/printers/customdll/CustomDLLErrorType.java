/*
 * Error kinds for the printer link; getFromString yields only the ERR codes, NO_ERROR or UNKNOWN,
 * while the socket printer raises NO_RESPONSE itself when its socket is not connected.
 */
package it.solvatia.rtextractor.classes.printers.customdll;

public enum CustomDLLErrorType {

    UNKNOWN,
    NO_ERROR,
    ERR0,
    ERR00,
    ERR03,
    ERR05,
    ERR16,
    ERR24,
    UNSUPPORTED_DOC,
    NO_RESPONSE;

    public static CustomDLLErrorType getFromString(String value) {
        // Matching is exact and case-sensitive: "err03" or " ERR03" gives UNKNOWN, "ERR0" and
        // "ERR00" stay distinct, and a null value throws NullPointerException from the string
        // switch.
        switch (value) {
            case "ERR0":
                return ERR0;
            case "ERR00":
                return ERR00;
            case "ERR03":
                return ERR03;
            case "ERR05":
                return ERR05;
            case "ERR16":
                return ERR16;
            case "ERR24":
                return ERR24;
            case "":
                return NO_ERROR;
            default:
                return UNKNOWN;
        }
    }
}
