/*
 * Encodes commands for a fiscal cash-register printer as slash-separated strings and decodes its
 * slash-separated replies into maps keyed by the integer constants declared here. Inherited encode
 * hooks either throw the shared not-supported exception or return a fixed or lightly formatted
 * command string. Each parse method splits the reply on "/", checks a minimum field count, and
 * reads fixed positions. A null, empty or too short reply yields an empty map, an empty string or
 * zero rather than an exception, except in getErrors and the identification parser's substring
 * step.
 */
package it.solvatia.rtextractor.classes.printers.micrelec;

import it.solvatia.rtextractor.classes.printers.BasePrinterProtocol;
import it.solvatia.rtextractor.classes.printers.PrinterCommandParams;
import it.solvatia.rtextractor.classes.printers.PrintersCommon;
import it.solvatia.rtextractor.helpers.DateTimeHelper;
import it.solvatia.rtextractor.helpers.NumbersHelper;
import it.solvatia.rtextractor.helpers.StringsHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * @description Printer protocol for Micrelec printers
 */
public class MicrelecProtocol extends BasePrinterProtocol
{
    /**
     * Keys for the maps returned by the parse methods, each method filling only its own subset;
     * the values must stay distinct, since two equal keys would make one field overwrite another
     * in the same map.
     */
    static int REGISTRATION_NUMBER = 1;
    static int ECR_MODEL = 2;
    static int FW_VERSION = 3;
    static int DESCRIPTION = 4;
    static int VAT_CODE = 5;
    static int TOTAL = 6;
    static int LAST_INVOICE = 7;
    static int Z_NUMBER = 8;
    static int GRAND_TOTAL = 9;
    static int INVOICE_TOTAL = 10;
    static int CREDIT_NOTE_GRANDTOTAL = 11;
    static int VAT_1 = 12;
    static int VAT_2 = 13;
    static int VAT_3 = 14;
    static int VAT_4 = 15;
    static int VAT_5 = 16;
    static int RECEIPT_NUMBER = 17;
    static int VOIDS_TOTAL = 18;
    static int REFUNDS_TOTAL = 19;
    static int CANCELS_TOTAL = 20;
    static int CREDIT_NOTE_TOTAL = 21;

    /**
     * The maximum line length is handed to the base protocol unchanged; nothing in this class
     * reads it.
     */
    public MicrelecProtocol(int lineMaxLength)
    {
        super(lineMaxLength);
    }

    /**
     * Commands the device does not handle throw a plain Exception carrying the shared
     * not-supported message, so callers must catch it rather than expect an empty or null command.
     */
    protected String encodeSetDepartment(PrinterCommandParams params) throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    protected String encodePeriodicCheckup(PrinterCommandParams params) throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    protected String encodeSetDateTime(PrinterCommandParams params) throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    protected String encodeSetFiscal() throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    protected String encodeSetCompanyNameLine(PrinterCommandParams params) throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    protected String encodeSetMaxCompanyNames(PrinterCommandParams params) throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    protected String encodeRequestConfiguration() throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    protected String encodeDisplayTotalCommand(PrinterCommandParams params) throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    protected String encodePrintFMByDepartments() throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    protected String encodePrintFMAll() throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    protected String encodePrintFMByDate(PrinterCommandParams params) throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    /**
     * The params are ignored; the call goes to the parameterless overload below, so this always
     * yields "q/3".
     */
    protected String encodeOpenCashDrawer(PrinterCommandParams params) throws Exception
    {
        return encodeOpenCashDrawer();
    }

    protected String encodeRtOutOfServiceCommand(PrinterCommandParams params) throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    protected String encodeSetNewDGFE() throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    protected String encodePrintDGFEAll() throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    protected String encodePrintDGFEByClosing(PrinterCommandParams params) throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    protected String encodePrintDGFEByTicket(PrinterCommandParams params) throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    protected String encodePrintDGFEByDate(PrinterCommandParams params) throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    protected String encodeGetTaxRate(PrinterCommandParams params) throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    protected String encodeSetTaxRate(PrinterCommandParams params) throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    protected String encodeCancelTicket(PrinterCommandParams params) throws Exception
    {
        // Each number is zero-padded on the left to four characters, so ticket "7" becomes "0007"
        // and closing "12" becomes "0012".
        var ticketNumber = StringsHelper.padLeft(params.get("ticket_number"), 4, '0');
        var fiscalClosing = StringsHelper.padLeft(params.get("fiscal_closing_number"), 4, '0');
        // The date is assembled day, month, year with no separators, as two, two and four digits;
        // a day of "5" becomes "05".
        var date = StringsHelper.padLeft(params.get("datetime_day"), 2, '0') +
                StringsHelper.padLeft(params.get("datetime_month"), 2, '0') +
                StringsHelper.padLeft(params.get("datetime_year"), 4, '0');

        // With closing "0012" and ticket "0007" the result is "+/1/<date>/0012/0007////", where
        // the trailing empty fields are part of the command layout.
        return "+/1/"+date+"/"+fiscalClosing+"/"+ticketNumber+"////";
    }

    protected String encodeGenericCommand(PrinterCommandParams params) throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    protected String encodeResetPrinterCommand() throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    protected String encodeConfirmProgrammingCommand() throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    protected String encodePrintProgrammingReportCommand() throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    protected String encodeCheckPrinterStatus() throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    public Map<Integer, String> parseECRIdentificationResponse(String response)
    {
        var result = new HashMap<Integer, String>();

        if (response != null && !response.isEmpty())
        {
            // String.split drops trailing empty strings, so the length checks count fields only up
            // to the last non-empty one.
            var resultParts = response.split("/");

            // At least eight fields are needed because index 7 is the highest one read.
            if (resultParts.length > 7)
            {
                // The registration number is rebuilt by inserting field 5 after the first two
                // characters of field 3: field 3 "AB123" with field 5 "XY" gives "ABXY123"; field
                // 3 must have at least two characters or substring throws.
                var registrationNumber = resultParts[3].substring(0, 2) + resultParts[5] + resultParts[3].substring(2);
                var ecrModel = resultParts[6];
                var fwVersion = resultParts[7];

                result.put(REGISTRATION_NUMBER, registrationNumber);
                result.put(ECR_MODEL, ecrModel);
                result.put(FW_VERSION, fwVersion);
            }
        }

        return result;
    }

    public String encodeReadDepartmentInfo(int department)
    {
        // Department 3 encodes as "d/3/"; no range check is made on the number.
        return "d/" + String.valueOf(department) + "/";
    }

    public Map<Integer, String> parseReadDepartmentResponse(String response)
    {
        var result = new HashMap<Integer, String>();

        if (response != null && !response.isEmpty())
        {
            var resultParts = response.split("/");

            // More than ten fields are required even though index 9 is the highest read, so a
            // reply ending at field 9 yields an empty map.
            if (resultParts.length > 10)
            {
                String description = resultParts[3];
                String vatCode = resultParts[4];
                String total = resultParts[9];

                result.put(DESCRIPTION, description);
                result.put(VAT_CODE, vatCode);
                result.put(TOTAL, total);
            }
        }

        return result;
    }

    public Map<Integer, String> parseReadFPStatusResponse(String response)
    {
        var result = new HashMap<Integer, String>();

        if (response != null && !response.isEmpty())
        {
            var resultParts = response.split("/");

            // Only field 6 is read, and it must exist, hence the check for more than six fields.
            if (resultParts.length > 6)
            {
                String lastInvoice = resultParts[6];

                result.put(LAST_INVOICE, lastInvoice);
            }
        }

        return result;
    }

    public Map<Integer, String> parseDailyTotalsResponse(String response)
    {
        var result = new HashMap<Integer, String>();

        if (response != null && !response.isEmpty())
        {
            var resultParts = response.split("/");

            // Seventeen fields are required; fields 3 to 7 hold the five VAT totals, 8 the receipt
            // number, 10 to 12 voids, refunds and cancels, and 14 the credit notes, while fields
            // 9, 13, 15 and 16 count only toward the length check.
            if (resultParts.length > 16)
            {
                String vat1 = resultParts[3];
                String vat2 = resultParts[4];
                String vat3 = resultParts[5];
                String vat4 = resultParts[6];
                String vat5 = resultParts[7];
                String receiptNumber = resultParts[8];
                String voidsTotal = resultParts[10];
                String refundsTotal = resultParts[11];
                String cancelsTotal = resultParts[12];
                String creditNoteTotal = resultParts[14];

                result.put(VAT_1, vat1);
                result.put(VAT_2, vat2);
                result.put(VAT_3, vat3);
                result.put(VAT_4, vat4);
                result.put(VAT_5, vat5);
                result.put(RECEIPT_NUMBER, receiptNumber);
                result.put(VOIDS_TOTAL, voidsTotal);
                result.put(REFUNDS_TOTAL, refundsTotal);
                result.put(CANCELS_TOTAL, cancelsTotal);
                result.put(CREDIT_NOTE_TOTAL, creditNoteTotal);
            }
        }

        return result;
    }

    public Map<Integer, String> parseLastFiscalDataResponse(String response)
    {
        var result = new HashMap<Integer, String>();

        if (response != null && !response.isEmpty())
        {
            var resultParts = response.split("/");

            // Fields 5, 7 and 9 are read, so at least ten fields are needed.
            if (resultParts.length > 9)
            {
                String zNumber = resultParts[5];
                String grandTotal = resultParts[7];
                String creditNoteGrandTotal = resultParts[9];

                result.put(Z_NUMBER, zNumber);
                result.put(GRAND_TOTAL, grandTotal);
                result.put(CREDIT_NOTE_GRANDTOTAL, creditNoteGrandTotal);
            }
        }

        return result;
    }

    public String parseLastClosureNumber(String response)
    {
        if (response != null && !response.isEmpty()) {
            var resultParts = response.split("/");

            // Six fields suffice here because only field 5 is read.
            if (resultParts.length >= 6)
            {
                // The stored closure number is incremented to give the next one and padded to four
                // digits: field 5 "41" yields "0042"; if parsing falls back to the 0 passed in,
                // the result is "0001".
                var zNumber = NumbersHelper.tryParseInt(resultParts[5], 0) + 1;

                return StringsHelper.padLeft(String.valueOf(zNumber), 4, '0');
            }
        }

        // An empty string, not null, signals that the reply was missing or too short.
        return "";
    }

    public int parseLastTicketNumber(String response) {
        if (response != null && !response.isEmpty()) {
            var resultParts = response.split("/");

            // Field 9 must exist; a missing field or the fallback passed to tryParseInt both give
            // 0, so 0 cannot be told apart from a failed read.
            if (resultParts.length >= 10)
            {
                return NumbersHelper.tryParseInt(resultParts[9], 0);
            }
        }

        return 0;
    }

    public String encodePrintNonFiscalLine(String description, MicrelecFontType type) {
        String fontValue;

        // Each font style maps to a one-digit code; an unmatched value leaves the field empty,
        // producing "7/1//text/".
        switch (type) {
            case BOLD -> fontValue = "5";
            case DOUBLE_WIDTH -> fontValue = "3";
            case DOUBLE_HEIGHT -> fontValue = "2";
            case DOUBLE_WIDTH_AND_HEIGHT -> fontValue = "4";
            case DEFAULT -> fontValue = "1";
            default -> fontValue = "";
        }

        // BOLD with "Hi" gives "7/1/5/Hi/"; the description is inserted as is, so a "/" inside it
        // would split it into extra fields.
        return "7/1/" + fontValue + "/" + description + "/";
    }

    public String encodePrintNonFiscalLine(String description) {
        return encodePrintNonFiscalLine(description, MicrelecFontType.DEFAULT);
    }

    /**
     * Always emits exactly nine heading slots: entries past the ninth are dropped and missing ones
     * are left empty, so ["A","B"] gives "j/A/B///////0/"; a null list throws.
     */
    public String sendHeadingLines(List<String> headingLines) {
        var lines = new StringBuilder();

        for (int i = 0; i < 9; i++) {
            if (i < headingLines.size()) {
                lines.append(headingLines.get(i));
            }

            lines.append("/");
        }

        // A literal "0" follows the nine slots as the final field before the closing slash.
        lines.append("0");

        return "j/" + lines + "/";
    }

    public String encodeRefundOpen(DateTime dateTime) {
        // The date is formatted as eight digits, day then month then year, and followed by six
        // empty fields.
        var dateTimeString = DateTimeHelper.getDateTimeString(dateTime, "ddMMyyyy");

        return "-/" + dateTimeString + "//////";
    }

    public MicrelecError getErrors(String response) {
        // The error code is the first field; a null reply throws, unlike in the parse methods.
        String[] resultParts = response.split("/");

        String errorCode = resultParts[0];

        // Codes are compared as two-character strings, so "0" or "1" without a leading zero fall
        // through to UNKNOWN.
        switch (errorCode) {
            case "00":
                return new MicrelecError(MicrelecErrorType.NO_ERROR, errorCode);
            case "01", "02", "03", "04", "06":
                return new MicrelecError(MicrelecErrorType.INVALID_COMMAND, errorCode);
            case "05":
                return new MicrelecError(MicrelecErrorType.INVALID_DEPARTMENT, errorCode);
            case "09":
                return new MicrelecError(MicrelecErrorType.INVALID_VAT_CODE, errorCode);
            case "12":
                return new MicrelecError(MicrelecErrorType.INVALID_PAYMENT, errorCode);
            case "44":
                return new MicrelecError(MicrelecErrorType.PAPER_END, errorCode);
            default:
                // For unknown codes the second argument is a readable message wrapping the code,
                // whereas every other branch passes the bare code.
                return new MicrelecError(MicrelecErrorType.UNKNOWN, "Unknown Error ("+errorCode+")");
        }
    }

    /**
     * Same command string as encodeFiscalClosing, so a closure report and a fiscal closing send
     * identical bytes.
     */
    public String encodeClosureReport() {
        return "x/7//////";
    }

    protected String encodeFiscalClosing() throws Exception {
        return "x/7//////";
    }

    public String encodeGetDailyTotals() {
        return "0/";
    }

    protected String encodeOpenCashDrawer() throws Exception {
        // The cash-drawer command has no trailing slash, unlike the other fixed commands here.
        return "q/3";
    }

    protected String encodePaperCut() throws Exception {
        return "=/";
    }

    public String encodeReadECRIdentification() {
        return "a/";
    }

    public String encodeReadFPStatus() {
        return "X/";
    }

    public String encodeReadLastFiscalData() {
        return  "i/";
    }

    public String encodeReadVatRates() {
        return "e/";
    }
}
