/*
 * Maps the printer's numeric result codes to named error kinds.
 */
package it.solvatia.rtextractor.classes.printers.rchprintf;

public enum PrintFErrorType {
    UNKNOWN, ERROR02, ERROR60, ERROR64, NO_ERROR, UNSUPPORTED_DOC;

    public static PrintFErrorType getFromString(String printFErrorType) {
        switch (printFErrorType) {
            case "0":
                return NO_ERROR;
            case "2":
                return ERROR02;
            case "60":
                return ERROR60;
            case "64":
                return ERROR64;
            default:
                // Any code not listed, such as "1" or "99", becomes UNKNOWN, not an exception; a
                // null argument would throw instead.
                return UNKNOWN;
        }
    }
}
