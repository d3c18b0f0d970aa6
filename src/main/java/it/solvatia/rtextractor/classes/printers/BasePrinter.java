/*
 * Common base for fiscal printer drivers. It holds credentials, flags, the last response, ticket
 * and closing counters and an in-memory log, and leaves all device work to abstract methods. The
 * public printRaw and sendCommand run the subclass implementations inside a synchronized block on
 * one lock object, so calls through instances sharing that lock run one at a time. The format
 * helpers build fixed-width receipt text by splitting each line into a description column of
 * lineMaxLength minus 10 characters and a 10-character amount column.
 */
package it.solvatia.rtextractor.classes.printers;

import android.content.Context;

import it.solvatia.rtextractor.classes.data.PrinterUpdateError;
import it.solvatia.rtextractor.classes.data.RtClosingReport;
import it.solvatia.rtextractor.classes.data.UpdateCheckReport;
import it.solvatia.rtextractor.classes.print.PrintRawContent;
import it.solvatia.rtextractor.helpers.NumbersHelper;
import it.solvatia.rtextractor.helpers.StringsHelper;

import java.math.BigDecimal;
import java.util.List;

public abstract class BasePrinter {
    /**
     * Width of the right-hand amount column; the description column gets whatever remains of
     * lineMaxLength.
     */
    private static final int LINE_AMOUNT_LEN = 10;

    //// Values
    protected Context context;
    /**
     * The constructor sets these to an empty response, ticket 0 and closing number "0"; this class
     * never changes them afterwards.
     */
    protected String lastResponse;
    protected int lastTicketNumber;
    protected String username;
    protected String password;
    protected String nextFiscalClosingNumber;
    protected boolean blockSendData;
    protected boolean logActive;
    protected boolean telematicEcr;
    /**
     * Monitor held by printRaw and sendCommand; it is final, so every call on one instance locks
     * the same object.
     */
    private final Object printLockObject;
    protected int lineMaxLength;
    /**
     * Collects entries from appendLogData until clearLogData empties it.
     */
    private StringBuilder logData;

    public BasePrinter(Context context, String username, String password, boolean logActive, boolean blockSendData, int lineMaxLength, Object printLockObject, boolean telematicEcr) {
        this.context = context;
        this.username = username;
        this.password = password;
        this.logActive = logActive;
        this.blockSendData = blockSendData;
        this.lineMaxLength = lineMaxLength;
        logData = new StringBuilder();
        lastResponse = "";
        lastTicketNumber = 0;
        nextFiscalClosingNumber = "0";
        // A null lock gets a private Object, so this printer serialises only its own calls;
        // passing one shared object serialises printing across several printer instances.
        this.printLockObject = printLockObject != null ? printLockObject : new Object();
        this.telematicEcr = telematicEcr;
    }

    public abstract boolean checkPrinterFWActivated();

    public abstract void activatePrinterFW(String vatNumber, String fiscalCode, String activationCode);

    public abstract List<PrinterStatus> checkPrinterStatus() throws Exception;

    public abstract RtClosingReport requestClosingData() throws Exception;

    protected abstract boolean sendCommandImplementation(PrinterCommand command);

    protected abstract boolean printRawImplementation(PrintRawContent data);

    public abstract PrinterUpdateError updatePrinterFw(UpdateCheckReport updateCheckReport, String vatNumber, String fiscalCode) throws Exception;

    public String getLastResponse() {
        return lastResponse;
    }

    public int getLastTicketNumber() {
        return lastTicketNumber;
    }

    public boolean printRaw(PrintRawContent data) {
        // Sincronizzazione sulla stampa.
        synchronized (printLockObject) {
            // The lock is held for the whole subclass call, so a slow or blocking implementation
            // keeps sendCommand and other printRaw calls on the same lock waiting.
            return printRawImplementation(data);
        }
    }

    public boolean sendCommand(PrinterCommand requestData) {
        // Sincronizzazione sulla stampa.
        synchronized (printLockObject) {
            return sendCommandImplementation(requestData);
        }
    }

    /**
     * Returns lineMaxLength spaces, for example 32 spaces when lineMaxLength is 32.
     */
    protected String getEmptyLine() {
        return StringsHelper.lineOfChars(' ', lineMaxLength);
    }

    protected String getSeparatorLine() {
        return StringsHelper.lineOfChars('-', lineMaxLength);
    }

    /**
     * Shorthand with an empty string amount and the amount shown.
     */
    protected String formatNonFiscalLine(String description, BigDecimal quantity, BigDecimal amount) throws Exception {
        return formatNonFiscalLine(description, "", quantity, amount, true);
    }

    protected String formatNonFiscalLine(String description, String strAmount, BigDecimal quantity, BigDecimal amount) throws Exception {
        return formatNonFiscalLine(description, strAmount, quantity, amount, true);
    }

    /**
     * With showAmount true, the description sits in its own column and the amount text is
     * right-aligned in the last 10 columns. For example, with lineMaxLength 32 the description
     * part is padded to 22 columns. With showAmount false, the text is built without padding.
     */
    protected String formatNonFiscalLine(String description, String strAmount, BigDecimal quantity, BigDecimal amount, boolean showAmount) throws Exception {
        try {
            String result = "";
            String quantityPart = "";

            // Parte quantità. (Moltiplicatore)
            if (!NumbersHelper.isZeroOrNull(quantity)) {
                // The quantity prefix is added only for a non-zero quantity; a null or zero
                // quantity leaves the description without a multiplier.
                quantityPart = NumbersHelper.getQuantityString(quantity) + " x ";
            }

            // Modalità normale --> Importi miei o nulli.
            if (showAmount) {
                // Importi censiti.
                if (!NumbersHelper.isZeroOrNull(amount)) {
                    // Parte descrizione.
                    result = quantityPart.concat(description);
                    // Non-zero amount: the quantity prefix and description fill the description
                    // column, then the formatted amount goes into the amount column.
                    result = StringsHelper.padRight(result, getLineDescriptionLength(), ' ');

                    // Parte importo.
                    result += StringsHelper.padLeft(NumbersHelper.getAmountString(amount, false), getLineAmountLen(), ' ');
                }
                // Importi a zero: valorizzati solo dall'importo stringa
                else if (!strAmount.isEmpty() && NumbersHelper.isZeroOrNull(quantity)) {
                    // Descrizione senza quantità.
                    result = StringsHelper.padRight(description, getLineDescriptionLength(), ' ');
                    // Reached only when the amount is zero or null. strAmount must be non-null
                    // here, and there is no quantity prefix because this branch requires a zero or
                    // null quantity.
                    result += StringsHelper.padLeft(strAmount, getLineAmountLen(), ' ');
                }
                // Importi a zero non censiti.
                else {
                    // Fallback with nothing to show in the amount column: the text is padded to
                    // the full line width instead of the description width.
                    result = quantityPart.concat(description);
                    result = StringsHelper.padRight(result, getLineMaxLength(), ' ');
                }
            }
            // Importi opzionali --> scrivo sempre e solo la mia quantità (solo se diversa da zero) e l'importo.
            else {
                // Compact mode: the description is not padded, so the amount, if any, follows the
                // text directly and the line length varies.
                result = quantityPart.concat(description);

                // Importo.
                if (!NumbersHelper.isZeroOrNull(amount)) {
                    result += StringsHelper.padLeft(NumbersHelper.getAmountString(amount, false), getLineAmountLen(), ' ');
                }
            }

            return result;
        } catch (Exception e) {
            // The stack trace goes to standard error, and the same exception is rethrown, so
            // callers still see the failure.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Uses the same column layout as the non-zero amount case, but always shows the formatted zero
     * amount and never a quantity.
     */
    protected String formatNonFiscalZeroAmountLine(String description) {
        String line = "";

        // Parte descrizione.
        line = StringsHelper.padRight(description, getLineDescriptionLength(), ' ');
        line += StringsHelper.padLeft(NumbersHelper.getAmountString(NumbersHelper.getBigDecimalZERO(), false), getLineAmountLen(), ' ');

        return line;
    }

    public String getLogData() {
        return logData.toString();
    }

    public void clearLogData() {
        logData.setLength(0);
    }

    public void appendLogData(String data) {
        logData.append(data);
        // Each entry ends with the platform line separator, so getLogData returns one entry per
        // line.
        logData.append(System.getProperty("line.separator"));
    }

    public String getNextFiscalClosingNumber() {
        return nextFiscalClosingNumber;
    }

    public boolean isTelematicEcr() {
        return telematicEcr;
    }

    protected static int getLineAmountLen() {
        return LINE_AMOUNT_LEN;
    }

    /**
     * Description width; a lineMaxLength of 32 gives 22, and a lineMaxLength under 10 gives a
     * negative width.
     */
    protected int getLineDescriptionLength() {
        return lineMaxLength - getLineAmountLen();
    }

    protected int getLineMaxLength() {
        return lineMaxLength;
    }
}
