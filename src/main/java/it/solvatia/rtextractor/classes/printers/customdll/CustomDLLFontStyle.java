/*
 * Maps font styles to the single code character the printer protocol uses, and converts the
 * app-wide PrinterLineFontStyle to the nearest style here. printRawContent runs each line's style
 * through fromPrinterLineFontStyle before encoding it.
 */
package it.solvatia.rtextractor.classes.printers.customdll;

import it.solvatia.rtextractor.classes.printers.PrinterLineFontStyle;

public enum CustomDLLFontStyle {

    NORMAL('1') , BOLD('2'), CHARS42('3'), DOUBLE_HEIGHT('4'), DOUBLE_WIDTH('5'), ITALIC('6'),
    DOUBLE_HEIGHT_CHARS42('7'), BOLD_CHARS42('8'), BOLD_DOUBLE_HEIGHT_CHARS42('9'), INVOICE_BODY('F');

    /**
     * Code character sent to the printer; every constant has a distinct one, so the lookup in
     * getFontStyle is unambiguous.
     */
    private char value;

    CustomDLLFontStyle(char value)
    {
        this.value = value;
    }

    public char getValue()
    {
        return value;
    }

    /**
     * Linear scan over values(); 'F' gives INVOICE_BODY, while an unknown character such as '0' or
     * a lowercase 'f' throws IllegalArgumentException rather than falling back to a default.
     */
    public static CustomDLLFontStyle getFontStyle(char value) {

        for (CustomDLLFontStyle font : values()) {
            if (font.getValue() == value)
                return font;
        }

        throw new IllegalArgumentException("CustomDLLFontStyle not found.");
    }

    public static CustomDLLFontStyle fromPrinterLineFontStyle(PrinterLineFontStyle fontStyle) {

        // Several inputs share one result: both DOUBLE_HEIGHT_WIDTH variants become DOUBLE_HEIGHT,
        // so width and reverse are dropped, and BOLD_DOUBLE_HEIGHT_WIDTH becomes
        // BOLD_DOUBLE_HEIGHT_CHARS42. Unlisted styles fall back to NORMAL, and a null argument
        // throws NullPointerException.
        switch (fontStyle) {
            case NORMAL: return CustomDLLFontStyle.NORMAL;
            case BOLD: return CustomDLLFontStyle.BOLD;
            case ITALIC: return CustomDLLFontStyle.ITALIC;
            case SHORT:return CustomDLLFontStyle.CHARS42;
            case DOUBLE_WIDTH:return CustomDLLFontStyle.DOUBLE_WIDTH;
            case BOLD_SHORT:return CustomDLLFontStyle.BOLD_CHARS42;
            case DOUBLE_HEIGHT_WIDTH:return CustomDLLFontStyle.DOUBLE_HEIGHT;
            case DOUBLE_HEIGHT_WIDTH_REVERSE:
                return CustomDLLFontStyle.DOUBLE_HEIGHT;
            case DOUBLE_HEIGHT:
                return CustomDLLFontStyle.DOUBLE_HEIGHT;
            case DOUBLE_HEIGHT_SHORT:
                return CustomDLLFontStyle.DOUBLE_HEIGHT_CHARS42;
            case BOLD_DOUBLE_HEIGHT_SHORT:
                return CustomDLLFontStyle.BOLD_DOUBLE_HEIGHT_CHARS42;
            case BOLD_DOUBLE_HEIGHT_WIDTH:
                return CustomDLLFontStyle.BOLD_DOUBLE_HEIGHT_CHARS42;

            default: return CustomDLLFontStyle.NORMAL;
        }
    }
}
