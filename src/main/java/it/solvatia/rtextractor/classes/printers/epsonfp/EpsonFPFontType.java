/*
 * Font kinds paired with the integer codes the Epson protocol uses, with a reverse lookup from
 * code to constant.
 */
package it.solvatia.rtextractor.classes.printers.epsonfp;

/**
   Enumerazione che descrive i possibili tipi di font allineati ai valori dell'epson.
 */
public enum EpsonFPFontType {
    UNKNOWN(-1),
    DEFAULT(1),
    BOLD(2),
    DOUBLE_HEIGHT(3);

    private int value;

    EpsonFPFontType(int value) {
        this.value = value;
    }

    /**
     * Scans values() in order; -1 yields UNKNOWN, and any code with no constant throws
     * IllegalArgumentException instead of falling back.
     */
    public static EpsonFPFontType getEpsonFPFontType(int value) {
        for (EpsonFPFontType epsonFPFontType : EpsonFPFontType.values()) {
            if (epsonFPFontType.getValue() == value) {
                return epsonFPFontType;
            }
        }
        throw new IllegalArgumentException("EpsonFPFontType not found.");
    }

    public int getValue() {
        return this.value;
    }
}
