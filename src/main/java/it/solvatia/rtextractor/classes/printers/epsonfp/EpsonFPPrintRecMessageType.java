/*
 * Row kinds for PrintRecMessage, each bound to its integer type code, with a reverse lookup from
 * code to constant.
 */
package it.solvatia.rtextractor.classes.printers.epsonfp;

/**
   Enumerazione che descrive i possibili tipi di righe del protocollo PrintRecMessage.
 */
public enum EpsonFPPrintRecMessageType {
    ADDITIONAL_DESCRIPTION(4),
    HEADER_ROW(5),
    CLIENT_ROW(6);

    private int value;

    EpsonFPPrintRecMessageType(int value) {
        this.value = value;
    }

    /**
     * Scans values() for an equal code, so 4, 5 and 6 map to their constants; any other integer
     * throws IllegalArgumentException, as there is no UNKNOWN fallback.
     */
    public static EpsonFPPrintRecMessageType getEpsonFPPrintRecMessageType(int value) {
        for (EpsonFPPrintRecMessageType epsonFPPrintRecMessageType : EpsonFPPrintRecMessageType.values()) {
            if (epsonFPPrintRecMessageType.getValue() == value) {
                return epsonFPPrintRecMessageType;
            }
        }
        throw new IllegalArgumentException("EpsonFPPrintRecMessageType not found.");
    }

    public int getValue() {
        return this.value;
    }
}
