/*
 * Holds print lines in printing order for a printer layout. Each add overload wraps its arguments
 * in a PrintRawLine and fills the values it doesn't take with defaults. Callers can append plain
 * text, typed lines such as separators, quantity and amount rows, or two-text rows.
 */
package it.solvatia.rtextractor.classes.print;

import it.solvatia.rtextractor.classes.printers.PrinterLineFontStyle;
import it.solvatia.rtextractor.helpers.NumbersHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PrintRawContent extends ArrayList<PrintRawLine> {
    public PrintRawContent() {
        super();
    }

    /**
     * Each string becomes one NORMAL line with zero quantity and amount and UNSPECIFIED
     * justification, kept in list order; an empty list gives empty content.
     */
    public PrintRawContent(List<String> lines) {
        super();

        for (int l = 0; l < lines.size(); l++)
            this.add(new PrintRawLine(lines.get(l)));
    }

    /**
     * The copy is shallow: both contents hold the same PrintRawLine objects, so a setter called on
     * a line through one is seen through the other.
     */
    public PrintRawContent(PrintRawContent content) {
        super();

        addAll(content);
    }

    /**
     * Appends a line with empty text, for line types such as SEPARATOR or EMPTY that carry no text
     * of their own.
     */
    public boolean add(PrintRawLineType printRawLineType) {
        return (super.add(new PrintRawLine("", printRawLineType)));
    }

    public boolean add(PrintRawLineType printRawLineType, StringJustification stringJustification) {
        return (super.add(new PrintRawLine("", printRawLineType, stringJustification)));
    }

    public boolean add(String text) {
        return (super.add(new PrintRawLine(text, PrintRawLineType.NORMAL)));
    }

    public boolean add(String text, PrintRawLineType printRawLineType) {
        return (super.add(new PrintRawLine(text, printRawLineType)));
    }

    public boolean add(String text, PrinterLineFontStyle fontStyle, StringJustification stringJustification) {
        return (super.add(new PrintRawLine(text, fontStyle, stringJustification)));
    }

    public boolean add(String text, PrinterLineFontStyle fontStyle) {
        return (super.add(new PrintRawLine(text, fontStyle)));
    }

    /**
     * Both numbers are parsed by the BigDecimal string constructor, so "2" and "1.50" are accepted
     * while "1,50" throws NumberFormatException.
     */
    public boolean add(String quantity, String text, String amount) {
        return (super.add(new PrintRawLine(new BigDecimal(quantity), text, new BigDecimal(amount), PrintRawLineType.NORMAL, PrinterLineFontStyle.NORMAL)));
    }

    /**
     * The amount is fixed to zero here, while the next overload takes both quantity and amount.
     */
    public boolean add(BigDecimal quantity, String text, PrinterLineFontStyle fontStyle) {
        return (super.add(new PrintRawLine(quantity, text, NumbersHelper.getBigDecimalZERO(), PrintRawLineType.NORMAL, fontStyle)));
    }

    public boolean add(BigDecimal quantity, String text, BigDecimal amount) {
        return (super.add(new PrintRawLine(quantity, text, amount, PrintRawLineType.NORMAL, PrinterLineFontStyle.NORMAL)));
    }

    public boolean add(String text, BigDecimal amount, PrinterLineFontStyle fontStyle) {
        return (super.add(new PrintRawLine(NumbersHelper.getBigDecimalZERO(), text, amount, PrintRawLineType.NORMAL, fontStyle)));
    }

    /**
     * The truncate overloads are the only ones here that let the caller choose truncate; this one
     * also fixes justification to LEFT instead of UNSPECIFIED.
     */
    public boolean add(String text, boolean truncate) {
        return (super.add(new PrintRawLine(NumbersHelper.getBigDecimalZERO(), text, "", "", NumbersHelper.getBigDecimalZERO(), PrintRawLineType.NORMAL, PrinterLineFontStyle.NORMAL, StringJustification.LEFT, truncate)));
    }

    public boolean add(String text, boolean truncate, StringJustification alignment) {
        return (super.add(new PrintRawLine(NumbersHelper.getBigDecimalZERO(), text, "", "", NumbersHelper.getBigDecimalZERO(), PrintRawLineType.NORMAL, PrinterLineFontStyle.NORMAL, alignment, truncate)));
    }

    public boolean add(String text, boolean truncate, PrinterLineFontStyle fontStyle, StringJustification alignment) {
        return (super.add(new PrintRawLine(NumbersHelper.getBigDecimalZERO(), text, "", "", NumbersHelper.getBigDecimalZERO(), PrintRawLineType.NORMAL, fontStyle, alignment, truncate)));
    }

    /**
     * The second argument lands in text2 through the two-string PrintRawLine constructor, so
     * additionalText stays empty and truncate is true.
     */
    public boolean add(String text, String additionalText) {
        return (super.add(new PrintRawLine(text, additionalText)));
    }
}
