/*
 * Error kinds reported for an Epson fiscal printer, with a lookup from the printer's textual error
 * code.
 */
package it.solvatia.rtextractor.classes.printers.epsonfp;

public enum EpsonFPErrorType {
    UNKNOWN,
    ERROR0,
    ERROR11,
    ERROR13,
    NO_ERROR,
    UNSUPPORTED_DOC,
    EPTR_REC_EMPTY;

    /**
     * Matches the exact string; any unlisted code gives UNKNOWN, UNSUPPORTED_DOC is never returned
     * here, and a null argument throws NullPointerException from the switch.
     */
    public static EpsonFPErrorType getFromString(String errorCode) {
        switch (errorCode) {
            case "0":
                return EpsonFPErrorType.ERROR0;
            case "11":
                return EpsonFPErrorType.ERROR11;
            case "13":
                return EpsonFPErrorType.ERROR13;
            case "2":
                return EpsonFPErrorType.NO_ERROR;
            case "3":
                return EpsonFPErrorType.EPTR_REC_EMPTY;
            default:
                return EpsonFPErrorType.UNKNOWN;
        }
    }
}
