/*
 * Micrelec font kinds and their mapping from the generic PrinterLineFontStyle.
 */
package it.solvatia.rtextractor.classes.printers.micrelec;

import it.solvatia.rtextractor.classes.printers.PrinterLineFontStyle;

/**
   Enumerazione che descrive i possibili tipi di font della stampante Micrelec.
 */
public enum MicrelecFontType {
    DEFAULT,

    DOUBLE_HEIGHT,
    DOUBLE_WIDTH,
    DOUBLE_WIDTH_AND_HEIGHT,

    BOLD;

    /**
     * Collapses styles into the five kinds: bold combined with double height maps to DOUBLE_HEIGHT
     * or DOUBLE_WIDTH_AND_HEIGHT without bold, the reverse variant maps to plain
     * DOUBLE_WIDTH_AND_HEIGHT, unlisted styles give DEFAULT, and a null style throws
     * NullPointerException.
     */
    public static MicrelecFontType getFromPrinterFontStyle(PrinterLineFontStyle fontStyle) {
        switch (fontStyle) {
            case BOLD:
            case BOLD_SHORT:
                return MicrelecFontType.BOLD;
            case DOUBLE_HEIGHT:
            case DOUBLE_HEIGHT_SHORT:
            case BOLD_DOUBLE_HEIGHT_SHORT:
                return MicrelecFontType.DOUBLE_HEIGHT;
            case DOUBLE_HEIGHT_WIDTH:
            case BOLD_DOUBLE_HEIGHT_WIDTH:
            case DOUBLE_HEIGHT_WIDTH_REVERSE:
                return MicrelecFontType.DOUBLE_WIDTH_AND_HEIGHT;
            case DOUBLE_WIDTH:
                return MicrelecFontType.DOUBLE_WIDTH;
            default:
                return MicrelecFontType.DEFAULT;
        }
    }
}
