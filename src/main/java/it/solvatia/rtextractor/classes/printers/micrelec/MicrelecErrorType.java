package it.solvatia.rtextractor.classes.printers.micrelec;

/**
   Tipi di errore della stampante Micrelec.
 */
public enum MicrelecErrorType {
    /**
     * These constants carry no numeric codes, only their names and declaration order.
     */
    UNKNOWN,

    NO_ERROR,

    INVALID_COMMAND,
    INVALID_VAT_CODE,
    INVALID_PAYMENT,
    INVALID_DEPARTMENT,
    PAPER_END,
    UNSUPPORTED_DOC,

    NO_RESPONSE;
}
