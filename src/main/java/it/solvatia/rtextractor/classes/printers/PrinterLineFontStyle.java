/*
 * Maps each line font style to a fixed int code from 1 to 12; getValue gives the code, and
 * getFontStyle turns a code back into a style.
 */
package it.solvatia.rtextractor.classes.printers;

public enum PrinterLineFontStyle {
    NORMAL(1),
    BOLD(2),
    SHORT(3),
    DOUBLE_HEIGHT(4),
    DOUBLE_WIDTH(5),
    ITALIC(6),
    DOUBLE_HEIGHT_SHORT(7),
    BOLD_SHORT(8),
    BOLD_DOUBLE_HEIGHT_SHORT(9),
    DOUBLE_HEIGHT_WIDTH(10),
    BOLD_DOUBLE_HEIGHT_WIDTH(11),
    DOUBLE_HEIGHT_WIDTH_REVERSE(12);

    private int value;

    private PrinterLineFontStyle(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear scan of values(). For example, 4 returns DOUBLE_HEIGHT, while 0 or 13 matches nothing
     * and throws IllegalArgumentException instead of returning null.
     */
    public static PrinterLineFontStyle getFontStyle(int value) {
        PrinterLineFontStyle result = null;

        for (PrinterLineFontStyle fontStyle : PrinterLineFontStyle.values()) {
            if (fontStyle.getValue() == value) {
                result = fontStyle;
                break;
            }
        }

        if (result == null) {
            throw new IllegalArgumentException("PrinterLineFontStyle not found.");
        }

        return result;
    }
}
