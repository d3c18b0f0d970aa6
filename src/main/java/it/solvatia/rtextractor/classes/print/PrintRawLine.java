/*
 * Holds one print line: its type, font style, justification, text columns, quantity and amount,
 * plus a truncate flag. Every constructor funnels into the nine-argument one and supplies defaults
 * for what it omits: quantity and amount from NumbersHelper.getBigDecimalZERO(), empty text2 and
 * additionalText, NORMAL type and font, UNSPECIFIED justification and truncate true. Values are
 * stored as given with no checks, so nulls pass through to whoever reads the line.
 */
package it.solvatia.rtextractor.classes.print;

import it.solvatia.rtextractor.classes.printers.PrinterLineFontStyle;
import it.solvatia.rtextractor.helpers.NumbersHelper;

import java.math.BigDecimal;

public class PrintRawLine {
    private PrintRawLineType lineType;
    private PrinterLineFontStyle fontStyle;

    private BigDecimal quantity;
    private String text;
    /**
     * Second text column, set only through the constructors; there is no setter, so it is fixed
     * once the line is built.
     */
    private String text2;
    private String additionalText;
    private BigDecimal amount;

    private StringJustification stringJustification;

    /**
     * Also fixed at construction, with no setter; only the nine-argument constructor can make it
     * false.
     */
    private boolean truncate;

    /**
     * Gives a line with empty text and zero numbers, for when only the type matters, as for a
     * SEPARATOR.
     */
    public PrintRawLine(PrintRawLineType type) {
        this(NumbersHelper.getBigDecimalZERO(), "", NumbersHelper.getBigDecimalZERO(), type, PrinterLineFontStyle.NORMAL);
    }

    public PrintRawLine(String text) {
        this(NumbersHelper.getBigDecimalZERO(), text, NumbersHelper.getBigDecimalZERO(), PrintRawLineType.NORMAL, PrinterLineFontStyle.NORMAL);
    }

    /**
     * Fills text2 rather than additionalText; for example ("Total", "12.00") gives text "Total",
     * text2 "12.00" and additionalText "".
     */
    public PrintRawLine(String text, String text2) {
        this(NumbersHelper.getBigDecimalZERO(), text, text2, "", NumbersHelper.getBigDecimalZERO(), PrintRawLineType.NORMAL, PrinterLineFontStyle.NORMAL, StringJustification.UNSPECIFIED, true);
    }

    /**
     * Same defaults as the text-only constructor, but with the caller's justification instead of
     * UNSPECIFIED.
     */
    public PrintRawLine(String text, StringJustification stringJustification) {
        this(NumbersHelper.getBigDecimalZERO(), text, NumbersHelper.getBigDecimalZERO(), PrintRawLineType.NORMAL, PrinterLineFontStyle.NORMAL, stringJustification);
    }

    public PrintRawLine(String text, PrintRawLineType printRawLineType, StringJustification stringJustification) {
        this(NumbersHelper.getBigDecimalZERO(), text, NumbersHelper.getBigDecimalZERO(), printRawLineType, PrinterLineFontStyle.NORMAL, stringJustification);
    }

    public PrintRawLine(String text, PrintRawLineType printRawLineType) {
        this(NumbersHelper.getBigDecimalZERO(), text, NumbersHelper.getBigDecimalZERO(), printRawLineType, PrinterLineFontStyle.NORMAL);
    }

    /**
     * Sets the text and amount while the quantity stays zero.
     */
    public PrintRawLine(String text, BigDecimal amount) {
        this(NumbersHelper.getBigDecimalZERO(), text, amount, PrintRawLineType.NORMAL, PrinterLineFontStyle.NORMAL);
    }

    public PrintRawLine(String text, BigDecimal amount, PrintRawLineType printRawType) {
        this(NumbersHelper.getBigDecimalZERO(), text, amount, printRawType, PrinterLineFontStyle.NORMAL);
    }

    public PrintRawLine(String text, PrinterLineFontStyle fontStyle) {
        this(NumbersHelper.getBigDecimalZERO(), text, NumbersHelper.getBigDecimalZERO(), PrintRawLineType.NORMAL, fontStyle);
    }

    public PrintRawLine(String text, PrinterLineFontStyle fontStyle, StringJustification stringJustification) {
        this(NumbersHelper.getBigDecimalZERO(), text, NumbersHelper.getBigDecimalZERO(), PrintRawLineType.NORMAL, fontStyle, stringJustification);
    }

    /**
     * Chains with UNSPECIFIED justification; the six-argument form then adds empty text2 and
     * additionalText and sets truncate to true.
     */
    public PrintRawLine(BigDecimal quantity, String text, BigDecimal amount, PrintRawLineType printRawType, PrinterLineFontStyle fontStyle) {
        this(quantity, text, amount, printRawType, fontStyle, StringJustification.UNSPECIFIED);
    }

    public PrintRawLine(BigDecimal quantity, String text, BigDecimal amount, PrintRawLineType printRawType, PrinterLineFontStyle fontStyle, StringJustification stringJustification) {
        this(quantity, text, "", "", amount, printRawType, fontStyle, stringJustification, true);
    }

    /**
     * All other constructors reach this one; no field depends on another, so the order of the
     * assignments has no effect.
     */
    public PrintRawLine(BigDecimal quantity, String text, String text2, String additionalText, BigDecimal amount, PrintRawLineType printRawType, PrinterLineFontStyle fontStyle, StringJustification stringJustification, boolean truncate) {
        this.quantity = quantity;
        this.text = text;
        this.additionalText = additionalText;
        this.amount = amount;
        lineType = printRawType;
        this.fontStyle = fontStyle;
        this.stringJustification = stringJustification;

        this.text2 = text2;

        this.truncate = truncate;
    }

    public String getAdditionalText() {
        return additionalText;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public PrinterLineFontStyle getFontStyle() {
        return fontStyle;
    }

    public PrintRawLineType getLineType() {
        return lineType;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public StringJustification getStringJustification() {
        return stringJustification;
    }

    public String getText() {
        return text;
    }

    public String getText2() {
        return text2;
    }

    public boolean isTruncate() {
        return truncate;
    }

    public void setAdditionalText(String additionalText) {
        this.additionalText = additionalText;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setFontStyle(PrinterLineFontStyle fontStyle) {
        this.fontStyle = fontStyle;
    }

    public void setLineType(PrintRawLineType printRawType) {
        this.lineType = printRawType;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }
    public void setStringJustification(StringJustification stringJustification) {
        this.stringJustification = stringJustification;
    }

    public void setText(String text) {
        this.text = text;
    }
}
