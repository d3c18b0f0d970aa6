/*
 * Builds framed command packets for a fiscal printer and parses its fixed-position text replies.
 * Each encode method assembles a payload from padded fields and passes it, with a group code and a
 * sub-code, to buildCommand. That method adds the rolling packet counter, a two-digit checksum and
 * STX/ETX framing; encodeGenericCommand uses the raw overload instead. The parse and verify
 * methods read digits at fixed offsets, many of them first skipping an ACK char plus the echoed
 * request header when it is present. The counter is the only mutable state, so every packet built
 * on an instance advances it, whether or not it is ever sent.
 */
package it.solvatia.rtextractor.classes.printers.customdll;

import it.solvatia.rtextractor.classes.printers.BasePrinterProtocol;
import it.solvatia.rtextractor.classes.printers.DocumentReport;
import it.solvatia.rtextractor.classes.printers.PrinterCommandParams;
import it.solvatia.rtextractor.classes.printers.PrinterLineFontStyle;
import it.solvatia.rtextractor.classes.printers.PrinterStatus;
import it.solvatia.rtextractor.classes.printers.PrintersCommon;
import it.solvatia.rtextractor.helpers.DateTimeHelper;
import it.solvatia.rtextractor.helpers.NumbersHelper;
import it.solvatia.rtextractor.helpers.StringsHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Protocol subclass that turns printer operations into packet strings and reply strings into
 * values. Its own methods do no I/O, so a caller sends each packet and hands the reply to the
 * matching parse or verify method.
 */
public class CustomDLLProtocol extends BasePrinterProtocol
{
    /**
     * Last packet number used. Both buildCommand overloads advance it, so mixing them still yields
     * a single sequence per instance.
     */
    private int packetCNT = 0;

    /**
     * Fixed digit placed right after the counter in every packet, ahead of the group and sub-code
     * digits.
     */
    private static final String PACKET_IDENT = "0";

    /**
     * Framing and reply control chars. STX and ETX wrap each built packet, and getErrors and the
     * parsers look for ACK or NACK as the first char of a reply.
     */
    private static final int PACKET_STX = 2;
    private static final int PACKET_ETX = 3;
    private static final int PACKET_ACK = 6;
    private static final int PACKET_NACK = 21;
    
    /**
     * Request-data group. REQDATA_H1 goes in as h1 and each H2 value as the three-digit sub-code,
     * so the date request gets header "1001".
     */
    private static final int REQDATA_H1 = 1;
    private static final int REQDATA_H2_DATE = 1;
    private static final int REQDATA_H2_DAILY_TOTALS = 4;
    private static final int REQDATA_H2_READ_CREDIT_NOTE_TOTALS = 18;
    private static final int REQDATA_H2_READ_SERIAL = 8;
    private static final int REQDATA_H2_SUSPENDED_DOCS = 514;
    private static final int REQDATA_H2_RT_LOGIC_STATUS = 511;
    private static final int REQDATA_H2_LAST_ECR_CLOSURE = 104;
    private static final int REQDATA_H2_TICKET_STATUS = 11;
    private static final int REQDATA_H2_TICKET_GRAND_TOTAL = 105;
    private static final int REQDATA_H2_PRINTER_STATUS = 109;
    private static final int REQDATA_H2_MF_STATUS = 211;
    private static final int REQDATA_H2_EXTENDED_DAILY_TOTALS = 115;
    private static final int REQDATA_H2_DAYLI_COUNTERS = 116;
    
    /**
     * Document group. Each block below pairs one H1 value with its H2 sub-codes in the same way.
     */
    private static final int DOCS_H1 = 4;
    private static final int DOCS_H2_OPEN_OTHERS = 1;
    private static final int DOCS_H2_PRINT_HEADING = 2;
    private static final int DOCS_H2_PRINT_DESCLINE = 3;
    private static final int DOCS_H2_CLOSE_NONFISCAL_DOC = 4;
    private static final int DOCS_H2_CLOSE_INVOICE = 6;
    
    private static final int FISCALDOCS_H1 = 3;
    private static final int FISCALDOCS_H2_FISCAL_OP = 1;
    private static final int FISCALDOCS_H2_PRINT_SUBTOTAL = 3;
    private static final int FISCALDOCS_H2_PAYMENT = 4;
    private static final int FISCALDOCS_H2_PAYMENT_UNPAID = 5;
    private static final int FISCALDOCS_H2_PAYMENT_POS = 6;
    private static final int FISCALDOCS_H2_PAYMENT_ADDITIONAL_LINE = 8;
    private static final int FISCALDOCS_H2_ITEM_RETURN = 9;
    private static final int FISCALDOCS_H2_FIXED_LINE = 10;
    private static final int FISCALDOCS_H2_TICKET_CLOSING = 11;
    private static final int FISCALDOCS_H2_PARTIAL_CUT = 13;
    private static final int FISCALDOCS_H2_BUFFERED_PRINT = 16;
    private static final int FISCALDOCS_H2_FISCAL_OP_DEPARTMENT = 101;
    
    private static final int FISCALMEM_H1 = 5;
    private static final int FISCALMEM_H2_PRINT_ALL = 4;
    private static final int FISCALMEM_H2_PRINT_DAILY_TOTAL = 2;

    private static final int FISCALOPS_H1 = 2;
    private static final int FISCALOPS_H2_SET_DATETIME = 1;
    private static final int FISCALOPS_H2_DAILY_CLOSING = 2;
    private static final int FISCALOPS_H2_RESET_DEPARTMENTS = 102;
    private static final int FISCALOPS_H2_PRINT_FM_BY_DEPARTMENTS = 103;
    private static final int FISCALOPS_H2_REPORT_WITH_RESET = 202;
    private static final int FISCALOPS_H2_PERIODIC_CHECKUP = 6;
    private static final int FISCALOPS_H2_SET_FISCAL = 5;

    private static final int VARIOUS_H1 = 7;
    private static final int VARIOUS_H2_OPEN_CASH_DRAWER = 8;
    private static final int VARIOUS_H2_SET_DEPARTMENTS = 9;
    private static final int VARIOUS_H2_SET_TAXRATE = 113;
    private static final int VARIOUS_H2_DOCUMENT_ENABLE = 101;
    private static final int VARIOUS_H2_SET_MULTIPLE_TAXRATES = 13;

    private static final int EJOURNAL_H1 = 8;
    private static final int EJOURNAL_H2_PRINT_BY_DATE = 1;
    private static final int EJOURNAL_H2_PRINT_BY_TICKET = 2;
    private static final int EJOURNAL_H2_PRINT_BY_CLOSING = 3;
    private static final int EJOURNAL_H2_PRINT_ALL = 5;
    private static final int EJOURNAL_H2_DGFE_PERCENT_USED = 8;
    private static final int EJOURNAL_H2_SET_NEW = 7;
    
    private static final int PRINTFORMAT_H1 = 6;
    private static final int PRINTFORMAT_H2_SET_MAX_COMPANY_NAMES = 301;
    private static final int PRINTFORMAT_H2_SET_COMPANY_NAMES = 302;
    
    /**
     * Sent as a sub-code of REQDATA_H1 by encodeWaitEndOperation.
     */
    private static final int WAIT_END_OPERATION = 513;
    
    private static final String FISCAL_CODE_PRINT = "39F";

    /**
     * DOCTYPE_VOID is the first payload char of both document-enable commands, the check and the
     * cancel.
     */
    private static final String DOCTYPE_VOID = "A";
    private static final String DOCTYPE_REFUND = "R";

    /**
     * Sent as the first payload digit of the open-document command: 1 opens a non-fiscal document,
     * 2 an invoice.
     */
    private static final int DOCTYPE_NONFISCAL_CODE = 1;
    private static final int DOCTYPE_INVOICE_CODE = 2;

    /**
     * lineMaxLength is the width that non-fiscal and fixed lines are padded to, read back through
     * getLineMaxLength.
     */
    public CustomDLLProtocol(int lineMaxLength)
    {
        super(lineMaxLength);
    }

    /**
     * Frames a command as counter, PACKET_IDENT, h1, h2 zero-padded to three digits, b2d3
     * unchanged, then a checksum of everything after STX. Example: a first call with h1=1, h2=1
     * and empty b2d3 gives body "0101001". Its chars sum to 4*48+3*49=339, so the checksum is "39"
     * and the packet is STX "010100139" ETX.
     */
    public String buildCommand(int h1, int h2, String b2d3) throws Exception
    {
        try
        {
            String b2 = String.valueOf(h1);
            String d3 = StringsHelper.padLeft(String.valueOf(h2), 3, '0');

            // The counter is pre-incremented, so the first packet is "01". After "99" it wraps to
            // "01", so it always has two digits.
            String d1d2 = StringsHelper.padLeft(String.valueOf(packetCNT = packetCNT % 99 + 1), 2, '0');
            String d1d2d3d4 = PACKET_IDENT + b2 + d3;
            
            // The checksum covers the counter too, so the same command built twice gets different
            // checksums.
            String c1c2 = StringsHelper.padLeft(String.valueOf(calculateChecksum(d1d2 + d1d2d3d4 + b2d3)), 2, '0');

            return ((char) PACKET_STX) + (d1d2 + d1d2d3d4 + b2d3 + c1c2) + ((char) PACKET_ETX);
        }
        catch (Exception ex)
        {
            // Logs the exception and rethrows it, so callers still see the failure.
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Raw variant for callers that put the group and sub-code digits into b2d3 themselves. It adds
     * only the counter, PACKET_IDENT, the checksum and the framing; encodeGenericCommand uses it.
     */
    public String buildCommand(String b2d3) throws Exception
    {
        try
        {
            String d1d2 = StringsHelper.padLeft(String.valueOf(packetCNT = packetCNT % 99 + 1), 2, '0');
            String c1c2 = StringsHelper.padLeft(String.valueOf(calculateChecksum(d1d2 + PACKET_IDENT + b2d3)), 2, '0');

            return ((char) PACKET_STX) + (d1d2 + PACKET_IDENT + b2d3 + c1c2) + ((char) PACKET_ETX);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Sums each char cast to a signed byte, so only its low 8 bits count, and keeps the last two
     * decimal digits. For "0101001" the sum is 339 and the result is 39.
     */
    private int calculateChecksum(String data)
    {
        int pos;
        int checksum = 0;

        for (pos = 0; pos < data.length(); pos++)
        {
            checksum += (int)(byte)data.charAt(pos);
        }

        return checksum % 100;
    }

    /**
     * Classifies a reply by its first char. ACK means no error. NACK followed by text maps that
     * text through CustomDLLErrorType.getFromString and keeps the whole reply, while a bare NACK
     * is UNKNOWN. An empty reply, or one starting with any other char, also counts as NO_ERROR.
     * Any exception, a null reply included, becomes UNKNOWN carrying the exception message.
     */
    public CustomDLLError getErrors(String response)
    {
        try
        {
            if ((response.length() > 0) && (response.charAt(0) == (char)PACKET_ACK))
            {
                return new CustomDLLError(CustomDLLErrorType.NO_ERROR);
            }
            else if ((response.length() > 0) && (response.charAt(0) == (char)PACKET_NACK))
            {
                if (response.length() > 1)
                {
                    String errorIdent = response.substring(1, response.length());

                    return new CustomDLLError(CustomDLLErrorType.getFromString(errorIdent), response);
                }
            
                return new CustomDLLError(CustomDLLErrorType.UNKNOWN);
            }
            
            return new CustomDLLError(CustomDLLErrorType.NO_ERROR);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();

            return new CustomDLLError(CustomDLLErrorType.UNKNOWN, ex.getMessage());
        }
    }
    
    /**
     * Checks whether a reply answers a packet by comparing chars 3 to 7 of each; in a built packet
     * these are PACKET_IDENT, h1 and the three-digit h2. Both slices have five chars, so endsWith
     * acts as equality. Either string shorter than 9 chars gives false.
     */
    private boolean isPacketResponse(String response, String command)
    {
        try
        {
            if ((response.length() < 9) || (command.length() < 9))
            {
                return false;
            }
        
            return response.substring(3, 8).endsWith(command.substring(3, 8));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();

            return false;
        }
    }
    
    @Override
    protected String encodePrintFMByDepartments() throws Exception
    {
        return buildCommand(FISCALOPS_H1, FISCALOPS_H2_PRINT_FM_BY_DEPARTMENTS, "");
    }
    
    protected String encodeResetDepartments() throws Exception
    {
        return buildCommand(FISCALOPS_H1, FISCALOPS_H2_RESET_DEPARTMENTS, "");
    }
    
    protected String encodeGetTicketsGrandTotal() throws Exception
    {
        return buildCommand(REQDATA_H1, REQDATA_H2_TICKET_GRAND_TOTAL, "");
    }

    /**
     * Drops the first reply char and parses the rest as one integer. A non-numeric rest gives 0
     * through tryParseInt's default, and an empty reply gives 0 through the catch.
     */
    protected int parseGetTicketsGrandTotal(String response)
    {
        try
        {
            String b2c2c3 = response.substring(1);

            return NumbersHelper.tryParseInt(b2c2c3, 0);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();

            return 0;
        }
    }

    protected String encodeGetDGFEPercentUsed() throws Exception
    {
        return buildCommand(EJOURNAL_H1, EJOURNAL_H2_DGFE_PERCENT_USED, "");
    }
    
    /**
     * Parses everything after the first char and divides by 100 with integer division, so 4599
     * yields 45. There is no catch here, so an empty reply throws.
     */
    protected int parseDGFEPercentUsed(String response)
    {
        String b2c2c3 = response.substring(1);

        return (NumbersHelper.tryParseInt(b2c2c3, 0) / 100);
    }
    
    protected String encodeGetPrinterStatus() throws Exception
    {
        return buildCommand(REQDATA_H1, REQDATA_H2_PRINTER_STATUS, "");
    }
    
    /**
     * Reads the one-char flags at indexes 4 and 5. The index-4 flag wins when both are "1", and
     * "OK" is returned when neither is.
     */
    protected String parseDGFEStatusFromPrinterStatusResponse(String response)
    {
        String d11 = response.substring(4, 5);
        String d12 = response.substring(5, 6);
        
        if (d11.equals("1"))
        {
            return "Pieno";
        }
        else if (d12.equals("1"))
        {
            return "Quasi pieno";
        }
        
        return "OK";
    }
    
    protected String encodeGetMFStatus() throws Exception
    {
        return buildCommand(REQDATA_H1, REQDATA_H2_MF_STATUS, "");
    }

    /**
     * Checks five one-char flags at indexes 1 to 5 in order and returns the label of the first one
     * that is "1"; later flags are ignored once one matches. A reply shorter than 6 chars throws.
     */
    protected String parseMFStatusResponse(String response)
    {
        String d1 = response.substring(1, 2);
        String d2 = response.substring(2, 3);
        String d3 = response.substring(3, 4);
        String d4 = response.substring(4, 5);
        String d5 = response.substring(5, 6);
        
        if (d1.equals("1"))
        {
            return "Assente";
        }
        else if (d2.equals("1"))
        {
            return "Danneggiata";
        }
        else if (d3.equals("1"))
        {
            return "Fiscalizzata";
        }
        else if (d4.equals("1"))
        {
            return "Quasi esaurita";
        }        
        else if (d5.equals("1"))
        {
            return "Esaurita";
        }
        
        return "OK";        
    }
    
    protected String encodeGetCreditNotesTotals() throws Exception
    {
        return buildCommand(REQDATA_H1, REQDATA_H2_READ_CREDIT_NOTE_TOTALS, "");
    }
    
    /**
     * trim also strips a leading ACK, because its code is below the space char. A reply echoing
     * header "1018" (group 1, sub-code 18) therefore starts with it, and those 4 chars are
     * skipped. Next come a 4-digit count and a 9-char amount: "1018", then "0003", then nine
     * amount digits gives count 3 and the amount from parseAmount.
     */
    protected DocumentReport parseDCreditNoteTotals(String response)
    {
        String b2c2c3 = response.trim();
        int l1 = b2c2c3.startsWith("1018") ? 4 : 0;
        int l2, l3;

        l2 = l1 + 4;
        l3 = l1 + 13;

        return new DocumentReport(NumbersHelper.tryParseInt(b2c2c3.substring(l1, l2), 0), NumbersHelper.parseAmount(b2c2c3.substring(l2, l3)).doubleValue());
    }
    
    protected String encodeGetDate() throws Exception
    {
        return buildCommand(REQDATA_H1, REQDATA_H2_DATE, "");
    }
    
    /**
     * Parses the chars after the first as ddMMyyHHmm, the same layout encodeSetDateTime sends. A
     * null result or any exception falls back to the current time, so callers always receive a
     * DateTime.
     */
    protected DateTime parseGetDateResponse(String response)
    {
        try
        {
            DateTime dt = DateTimeHelper.parseDateTime(response.substring(1), "ddMMyyHHmm");

            return (dt != null ? dt :DateTime.now());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();

            return DateTime.now();
        }
    }

    /**
     * Payload is the department index zero-padded to two digits followed by "P"; for example, 5
     * becomes "05P".
     */
    protected String encodeGetDayliCounters(int deptIndex) throws Exception
    {
        String i = StringsHelper.padLeft(String.valueOf(deptIndex), 2, '0') + "P";

        return buildCommand(REQDATA_H1, REQDATA_H2_DAYLI_COUNTERS, i);
    }
    
    /**
     * Takes the 9 chars at indexes 16 to 24 as the department total. Nothing here catches the
     * exception Double.parseDouble throws on a short or non-numeric reply.
     */
    protected double parseDepartmentTotalFromDayliCounters(String response)
    {
        return Double.parseDouble(response.substring(16, 25));
    }

    /**
     * Sends the same request as encodeCheckPrinterStatus, so both methods get replies with one
     * layout.
     */
    protected String encodeGetSerial() throws Exception
    {
        return buildCommand(REQDATA_H1, REQDATA_H2_RT_LOGIC_STATUS, "");
    }

    /**
     * Returns the 11 chars at indexes 2 to 12 of the reply.
     */
    protected String parseGetSerial(String response)
    {
        return response.substring(2, 13);
    }

    /**
     * Joins two flags, at indexes 25 and 26, into one "x / y" text. In the 1-based byte list of
     * parseGetStatusCommandResponse these are bytes 26 and 27.
     */
    protected String parseGetRtStatus(String response)
    {
        String d24 = response.substring(25, 26);
        String d25 = response.substring(26, 27);
        
        return String.format("%s / %s", (d24.equals("1") ? "Attivo" : "Non attivo"), (d25.equals("1") ? "In servizio" : "Non in servizio"));
    }

    /**
     * Reads index 37 only when the reply is long enough to hold it; a shorter reply gives false
     * rather than throwing.
     */
    protected boolean parseInactive(String response)
    {
        if (response.length() > 37)
        {
            String d25 = response.substring(37, 38);
            
            return (d25.equals("1"));
        }
        
        return false;
    }
    
    protected String parseInactivityFromRtStatus(String response)
    {
        // Reads the same flag that parseGetRtStatus reports as "Attivo", and answers "no" when it
        // is "1".
        String d24 = response.substring(25, 26);
        
        return (d24.equals("1") ? "no" : "s\u00ec");
    }
    
    /**
     * Shares sub-code 202 with encodeFiscalReport; only the two-digit payload differs, "07" here
     * and "02" there.
     */
    protected String encodeResetTaxRatesHistoric() throws Exception
    {
        return buildCommand(FISCALOPS_H1, FISCALOPS_H2_REPORT_WITH_RESET, "07");
    }

    protected String encodeFiscalReport() throws Exception
    {
        return buildCommand(FISCALOPS_H1, FISCALOPS_H2_REPORT_WITH_RESET, "02");
    }
    
    protected String encodeAddNonFiscalLine(String description) throws Exception
    {
        return encodeAddNonFiscalLine(description, CustomDLLFontStyle.NORMAL);
    }
    
    /**
     * Payload is the style digit, a two-digit length, then the ASCII text right-padded to
     * getLineMaxLength. The length is measured on the padded text: with a width of 40, "Hi" is
     * sent as "Hi" plus 38 spaces and the field reads "40".
     */
    protected String encodeAddNonFiscalLine(String description, CustomDLLFontStyle style) throws Exception
    {
        String d = StringsHelper.padRight(StringsHelper.toASCII(description), getLineMaxLength(), ' ');
        String b2c2 = StringsHelper.padLeft(String.valueOf(d.length()), 2, '0');
        String b1 = String.valueOf(style.getValue());
        
        return buildCommand(DOCS_H1, DOCS_H2_PRINT_DESCLINE, b1 + b2c2 + d);
    }

    /**
     * Same payload layout as encodeAddNonFiscalLine, but sent in the fiscal-document group under
     * FISCALDOCS_H2_FIXED_LINE.
     */
    protected String encodeAddFixedLine(String description, CustomDLLFontStyle style) throws Exception
    {
        String d = StringsHelper.padRight(StringsHelper.toASCII(description), getLineMaxLength(), ' ');
        String b2c2 = StringsHelper.padLeft(String.valueOf(d.length()), 2, '0');
        String b1 = String.valueOf(style.getValue());
        
        return buildCommand(FISCALDOCS_H1, FISCALDOCS_H2_FIXED_LINE, b1 + b2c2 + d);
    }
    
    protected String encodeAddFixedLine(String description) throws Exception
    {
        return encodeAddFixedLine(description, CustomDLLFontStyle.NORMAL);
    }
    
    protected String encodePrintDocumentHeading() throws Exception
    {
        return buildCommand(DOCS_H1, DOCS_H2_PRINT_HEADING, "");
    }
    
    /**
     * Uses the same sub-code as encodeOpenInvoice; the first payload digit, 1 here and 2 there,
     * selects the kind of document.
     */
    protected String encodeOpenNonFiscalDocument() throws Exception
    {
        return buildCommand(DOCS_H1, DOCS_H2_OPEN_OTHERS, String.valueOf(DOCTYPE_NONFISCAL_CODE));
    }
    
    protected String encodeGetLastEcrClosureData() throws Exception
    {
        return buildCommand(REQDATA_H1, REQDATA_H2_LAST_ECR_CLOSURE, "");
    }
    
    protected String encodeCloseNonFiscalDocument() throws Exception
    {
        return buildCommand(DOCS_H1, DOCS_H2_CLOSE_NONFISCAL_DOC, "");
    }
    
    /**
     * Payload is DOCTYPE_INVOICE_CODE, a fixed "1", then the total as getTransportableString
     * renders it, zero-padded to 9 chars.
     */
    protected String encodeOpenInvoice(BigDecimal invoiceTotal) throws Exception
    {
        String d = StringsHelper.padLeft(NumbersHelper.getTransportableString(invoiceTotal), 9, '0');
        String b1b2d1 = String.valueOf(DOCTYPE_INVOICE_CODE) + "1" + d;
        
        return buildCommand(DOCS_H1, DOCS_H2_OPEN_OTHERS, b1b2d1);
    }
    
    /**
     * Reuses the description-line command. The payload is style INVOICE_BODY, a description
     * right-padded to 22 chars and a 9-char zero-padded total. For descriptions of at most 22
     * chars the length field is therefore "22".
     */
    protected String encodeAddInvoiceTotal(String description, BigDecimal total) throws Exception
    {
        String d1_22 = StringsHelper.padRight(StringsHelper.toASCII(description), 22, ' ');
        String b2c2 = StringsHelper.padLeft(String.valueOf(d1_22.length()), 2, '0');
        String b1 = String.valueOf(CustomDLLFontStyle.INVOICE_BODY.getValue());
        String p   = StringsHelper.padLeft(NumbersHelper.getTransportableString(total), 9, '0');

        return buildCommand(DOCS_H1, DOCS_H2_PRINT_DESCLINE, b1 + b2c2 + d1_22 + p);
    }
    
    protected String encodeCloseInvoice() throws Exception
    {
        return buildCommand(DOCS_H1, DOCS_H2_CLOSE_INVOICE, "");
    }
    
    protected String encodeTicketClosing() throws Exception
    {
        return buildCommand(FISCALDOCS_H1, FISCALDOCS_H2_TICKET_CLOSING, "");
    }

    @Override
    protected String encodePaperCut() throws Exception
    {
        return buildCommand(FISCALDOCS_H1, FISCALDOCS_H2_PARTIAL_CUT, "");
    }

    /**
     * One payload digit: "1" enables buffered printing, "0" disables it.
     */
    protected String encodeEnableBufferedPrint(boolean enable) throws Exception
    {
        return buildCommand(FISCALDOCS_H1, FISCALDOCS_H2_BUFFERED_PRINT, (enable ? "1" : "0"));
    }
    
    /**
     * Maps the style by its numeric value through PrinterLineFontStyle.getFontStyle, then converts
     * it to CustomDLLFontStyle. The text is padded to 32 chars. In this packet the two-digit
     * length comes after the text, not before it as in the other line commands.
     */
    protected String encodeAddAdditionalPaymentLine(String description, PrinterLineFontStyle style) throws Exception
    {
        CustomDLLFontStyle f = CustomDLLFontStyle.fromPrinterLineFontStyle(PrinterLineFontStyle.getFontStyle(style.getValue()));
        String m = StringsHelper.padRight(StringsHelper.toASCII(description), 32, ' ');
        String b2c2 = StringsHelper.padLeft(String.valueOf(m.length()), 2, '0');
        
        return buildCommand(FISCALDOCS_H1, FISCALDOCS_H2_PAYMENT_ADDITIONAL_LINE, f.getValue() + m + b2c2);
    }

    /**
     * Cash, card and unpaid payments share one payload: a two-digit length, a 22-char description
     * and a 9-char zero-padded amount. Only the sub-code differs: 4, 6 or 5.
     */
    protected String encodeAddPaymentUnpaid(String description, BigDecimal total) throws Exception
    {
        String d1_22 = StringsHelper.padRight(StringsHelper.toASCII(description), 22, ' ');
        String b2c2 = StringsHelper.padLeft(String.valueOf(d1_22.length()), 2, '0');
        String p           = StringsHelper.padLeft(NumbersHelper.getTransportableString(total), 9, '0');

        return buildCommand(FISCALDOCS_H1, FISCALDOCS_H2_PAYMENT_UNPAID, b2c2 + d1_22 + p);
    }
    
    protected String encodeAddPaymentCreditCard(String description, BigDecimal total) throws Exception
    {
        String d1_22 = StringsHelper.padRight(StringsHelper.toASCII(description), 22, ' ');
        String b2c2 = StringsHelper.padLeft(String.valueOf(d1_22.length()), 2, '0');
        String p   = StringsHelper.padLeft(NumbersHelper.getTransportableString(total), 9, '0');

        return buildCommand(FISCALDOCS_H1, FISCALDOCS_H2_PAYMENT_POS, b2c2 + d1_22 + p);
    }
    
    protected String encodeAddPaymentCash(String description, BigDecimal total) throws Exception
    {
        String d1_22 = StringsHelper.padRight(StringsHelper.toASCII(description), 22, ' ');
        String b2c2 = StringsHelper.padLeft(String.valueOf(d1_22.length()), 2, '0');
        String p   = StringsHelper.padLeft(NumbersHelper.getTransportableString(total), 9, '0');

        return buildCommand(FISCALDOCS_H1, FISCALDOCS_H2_PAYMENT, b2c2 + d1_22 + p);
    }
    
    /**
     * Increase, discount and return lines all use FISCALDOCS_H2_FISCAL_OP. The line-type code
     * comes first, followed by the same length, 22-char description and 9-char amount fields.
     */
    protected String encodeAddIncrease(String description, BigDecimal amount) throws Exception
    {
        String op = CustomDLLFiscalLineType.getValue(CustomDLLFiscalLineType.INCREASE);
        
        String d1_22 = StringsHelper.padRight(StringsHelper.toASCII(description), 22, ' ');
        String b2c2 = StringsHelper.padLeft(String.valueOf(d1_22.length()), 2, '0');
        String d    = StringsHelper.padLeft(NumbersHelper.getTransportableString(amount), 9, '0');

        return buildCommand(FISCALDOCS_H1, FISCALDOCS_H2_FISCAL_OP, op + b2c2 + d1_22 + d);
    }
    
    /**
     * Differs from encodeAddIncrease only in the line-type code taken from
     * CustomDLLFiscalLineType.
     */
    protected String encodeAddDiscount(String description, BigDecimal amount) throws Exception
    {
        String op = CustomDLLFiscalLineType.getValue(CustomDLLFiscalLineType.DISCOUNT);
        
        String d1_22 = StringsHelper.padRight(StringsHelper.toASCII(description), 22, ' ');
        String b2c2 = StringsHelper.padLeft(String.valueOf(d1_22.length()), 2, '0');
        String d    = StringsHelper.padLeft(NumbersHelper.getTransportableString(amount), 9, '0');

        return buildCommand(FISCALDOCS_H1, FISCALDOCS_H2_FISCAL_OP, op + b2c2 + d1_22 + d);
    }

    protected String encodeAddItemReturn(String description, BigDecimal amount) throws Exception
    {
        // Sends the magnitude only: -3.50 and 3.50 go out as the same amount, and the SALE_RETURN
        // line type marks the line as a return.
        BigDecimal a = (amount.compareTo(NumbersHelper.getBigDecimalZERO()) < 0 ? amount.negate() : amount);

        String op = CustomDLLFiscalLineType.getValue(CustomDLLFiscalLineType.SALE_RETURN);
        String d  = StringsHelper.padLeft(NumbersHelper.getTransportableString(a), 9, '0');

        String d1_22 = StringsHelper.padRight(StringsHelper.toASCII(description), 22, ' ');
        String b2c2  = StringsHelper.padLeft(String.valueOf(d1_22.length()), 2, '0');

        return buildCommand(FISCALDOCS_H1, FISCALDOCS_H2_FISCAL_OP, op + b2c2 + d1_22 + d);
    }

    protected String encodeGetTicketStatus() throws Exception
    {
        return buildCommand(REQDATA_H1, REQDATA_H2_TICKET_STATUS, "");
    }

    protected String encodeGetDailyTotals() throws Exception
    {
        return buildCommand(REQDATA_H1, REQDATA_H2_DAILY_TOTALS, "");
    }

    /**
     * Reads three fixed-width blocks after the prefix. The first two are 26 chars each: a 4-digit
     * count, a 9-digit total, a 4-digit count and a 9-digit total. The third holds four 9-digit
     * totals, for 88 chars in all. With the 5-char prefix, fields start at 5, 9, 18, 22, then 31,
     * 35, 44, 48, then 57, 66, 75, 84. The reply therefore needs at least 93 chars, or substring
     * throws.
     */
    protected CustomDLLDailyTotals parseDailyTotals(String response)
    {
        CustomDLLDailyTotals dt = new CustomDLLDailyTotals();
        // The prefix is the ACK char followed by the echoed header "1004". Without that prefix,
        // exactly one leading char (the ACK) is skipped.
        String b1 = String.valueOf((char) PACKET_ACK) + String.valueOf(REQDATA_H1);
        String b2 = StringsHelper.padLeft(String.valueOf(REQDATA_H2_DAILY_TOTALS), 3, '0');
        String b1b2b3 = b1 + b2;
        
        int l1, l2, l3, l4, l5;
        
        if (response.startsWith(b1b2b3))
        {
            l1 = b1b2b3.length();
        }
        else
        {
            l1 = 1;
        }
        
        l2 = l1 + 4;
        l3 = l1 + 13;
		l4 = l1 + 17;
        l5 = l1 + 26;
        
        // Each field goes through tryParseInt with default 0, so a non-numeric field reads as 0
        // instead of failing. A 9-digit total stays below 1,000,000,000 and fits in an int.
        dt.setNSF(NumbersHelper.tryParseInt(response.substring(l1, l2), 0));
        dt.setTSF(NumbersHelper.tryParseInt(response.substring(l2, l3), 0));
        dt.setNFA(NumbersHelper.tryParseInt(response.substring(l3, l4), 0));
        dt.setTFA(NumbersHelper.tryParseInt(response.substring(l4, l5), 0));

		// Moves the start to the next 26-char block and rebuilds the four offsets from it.
		l1 += 26;
        l2 = l1 + 4;
        l3 = l1 + 13;
		l4 = l1 + 17;
        l5 = l1 + 26;
		
        dt.setNRIC(NumbersHelper.tryParseInt(response.substring(l1, l2), 0));
        dt.setTRIC(NumbersHelper.tryParseInt(response.substring(l2, l3), 0));
        dt.setNSLM(NumbersHelper.tryParseInt(response.substring(l3, l4), 0));
        dt.setTMA(NumbersHelper.tryParseInt(response.substring(l4, l5), 0));

		// The last block holds four 9-char fields, so the offsets step by 9 instead of following
		// the 4/9 pattern.
		l1 += 26;
        l2 = l1 + 9;
        l3 = l1 + 18;
		l4 = l1 + 27;
        l5 = l1 + 36;
        
        dt.setTSC(NumbersHelper.tryParseInt(response.substring(l1, l2), 0));
        dt.setTRET(NumbersHelper.tryParseInt(response.substring(l2, l3), 0));
        dt.setTRE(NumbersHelper.tryParseInt(response.substring(l3, l4), 0));
        dt.setTCNP(NumbersHelper.tryParseInt(response.substring(l4, l5), 0));
        
        return dt;
    }

    protected String encodeGetExtendedDailyTotals() throws Exception
    {
        return buildCommand(REQDATA_H1, REQDATA_H2_EXTENDED_DAILY_TOTALS, "");
    }

    /**
     * Same prefix handling and 26-char block layout as parseDailyTotals, but with header "1115"
     * and only two blocks. With the prefix, the reply therefore needs at least 57 chars.
     */
    protected CustomDLLExtendedDayliTotals parseExtendedDailyTotals(String response)
    {
        CustomDLLExtendedDayliTotals ed = new CustomDLLExtendedDayliTotals();
        String b1 = String.valueOf((char) PACKET_ACK) + String.valueOf(REQDATA_H1);
        String b2 = StringsHelper.padLeft(String.valueOf(REQDATA_H2_EXTENDED_DAILY_TOTALS), 3, '0');
        String b1b2b3 = b1 + b2;
        int l1, l2, l3, l4, l5;
        
        if (response.startsWith(b1b2b3))
        {
            l1 = b1b2b3.length();
        }
        else
        {
            l1 = 1;
        }
        
        l2 = l1 + 4;
        l3 = l1 + 13;
		l4 = l1 + 17;
        l5 = l1 + 26;

        ed.setNSCO(NumbersHelper.tryParseInt(response.substring(l1, l2), 0));
        ed.setTOTSCO(NumbersHelper.tryParseInt(response.substring(l2, l3), 0));
        ed.setNNOTECR(NumbersHelper.tryParseInt(response.substring(l3, l4), 0));
        ed.setTOTNOTECR(NumbersHelper.tryParseInt(response.substring(l4, l5), 0));

		l1 += 26;
        l2 = l1 + 4;
        l3 = l1 + 13;
		l4 = l1 + 17;
        l5 = l1 + 26;
		
        ed.setNALLV(NumbersHelper.tryParseInt(response.substring(l1, l2), 0));
        ed.setTOTALLV(NumbersHelper.tryParseInt(response.substring(l2, l3), 0));
        ed.setNFOND(NumbersHelper.tryParseInt(response.substring(l3, l4), 0));
        ed.setTOTFOND(NumbersHelper.tryParseInt(response.substring(l4, l5), 0));
        
        return ed;
    }

    /**
     * Reads the 4-digit number after the prefix (header "1104") and returns it plus one,
     * zero-padded. "0127" gives "0128", and a non-numeric field gives "0001" because tryParseInt
     * falls back to 0.
     */
    protected String parseGetEcrClosureDataResponse(String response)
    {
        String b1 = String.valueOf((char) PACKET_ACK) + String.valueOf(REQDATA_H1);
        String b2 = StringsHelper.padLeft(String.valueOf(REQDATA_H2_LAST_ECR_CLOSURE), 3, '0');
        String b1b2b3 = b1 + b2;
        String d;
        int l1, l2;
        
        if (response.startsWith(b1b2b3))
        {
            l1 = b1b2b3.length();
        }
        else
        {
            l1 = 1;
        }
        
        l2 = l1 + 4;
        
        d = response.substring(l1, l2);

        return StringsHelper.padLeft(String.valueOf(NumbersHelper.tryParseInt(d, 0) + 1), 4, '0');
    }

    protected String encodeAddSubTotal() throws Exception
    {
        return buildCommand(FISCALDOCS_H1, FISCALDOCS_H2_PRINT_SUBTOTAL, "");
    }

    /**
     * Departments 1 to 20 select sub-code 101 and put the department number, as two digits, after
     * the line-type code; department 3, for example, adds "03". Any other number, 0 and negatives
     * included, sends a plain FISCALDOCS_H2_FISCAL_OP line with no department field.
     */
    protected String encodeAddSaleLine(String description, BigDecimal price, int deptNum) throws Exception
    {
        String op = CustomDLLFiscalLineType.getValue(CustomDLLFiscalLineType.SALE);

        String d1_22 = StringsHelper.padRight(StringsHelper.toASCII(description), 22, ' ');
        String b2c2 = StringsHelper.padLeft(String.valueOf(d1_22.length()), 2, '0');
        String p = StringsHelper.padLeft(NumbersHelper.getTransportableString(price), 9, '0');

        if ((deptNum >= 1) && (deptNum <= 20))
        {
            int b1 = FISCALDOCS_H2_FISCAL_OP_DEPARTMENT;
            int b2 = deptNum;

            return buildCommand(FISCALDOCS_H1, b1, op + StringsHelper.padLeft(String.valueOf(b2), 2, '0') + b2c2 + d1_22 + p);
        }
        
        int b1 = FISCALDOCS_H2_FISCAL_OP;

        return buildCommand(FISCALDOCS_H1, b1, op + b2c2 + d1_22 + p);
    }

    @Override
    protected String encodePrintFMAll() throws Exception
    {
        return buildCommand(FISCALMEM_H1, FISCALMEM_H2_PRINT_ALL, "");
    }
    
    /**
     * Payload is two ddMMyy values, each part zero-padded to two digits, followed by "0". An empty
     * parameter set throws MSG_PARAMETERS_NOT_FOUND instead.
     */
    @Override
    protected String encodePrintFMByDate(PrinterCommandParams commandParams) throws Exception
    {
        if (commandParams.size() > 0)
        {
            String d = StringsHelper.padLeft(commandParams.get("datetime_day"), 2, '0') +
                       StringsHelper.padLeft(commandParams.get("datetime_month"), 2, '0') +
                       StringsHelper.padLeft(commandParams.get("datetime_year"), 2, '0') +
                       StringsHelper.padLeft(commandParams.get("datetime_day2"), 2, '0') +
                       StringsHelper.padLeft(commandParams.get("datetime_month2"), 2, '0') +
                       StringsHelper.padLeft(commandParams.get("datetime_year2"), 2, '0') + "0";
            
            return buildCommand(FISCALMEM_H1, FISCALMEM_H2_PRINT_DAILY_TOTAL, d);
        }
        
        throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);
    }

    /**
     * Unsupported operations like this one throw MSG_COMMAND_NOT_SUPPORTED before buildCommand
     * runs, so the packet counter does not move.
     */
    @Override
    protected String encodeRtOutOfServiceCommand(PrinterCommandParams commandParams) throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    @Override
    protected String encodeSetNewDGFE() throws Exception
    {
        return buildCommand(EJOURNAL_H1, EJOURNAL_H2_SET_NEW, "");
    }

    @Override
    protected String encodePrintDGFEAll() throws Exception
    {
        return buildCommand(EJOURNAL_H1, EJOURNAL_H2_PRINT_ALL, "");
    }
    
    /**
     * Payload is the first and second closing numbers, each zero-padded to 4 digits, then "0000";
     * for example, 12 and 15 give "001200150000".
     */
    @Override
    protected String encodePrintDGFEByClosing(PrinterCommandParams commandParams) throws Exception
    {
        if (commandParams.size() > 0)
        {
            String d = StringsHelper.padLeft(commandParams.get("closing_number"), 4, '0') +
                       StringsHelper.padLeft(commandParams.get("closing_number2"), 4, '0') + "0000";
            
            return buildCommand(EJOURNAL_H1, EJOURNAL_H2_PRINT_BY_CLOSING, d);
        }
        
        throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);
    }
    
    /**
     * Payload is ddMMyy, two 4-digit ticket numbers and "0000", 18 chars in all.
     */
    @Override
    protected String encodePrintDGFEByTicket(PrinterCommandParams commandParams) throws Exception
    {
        if (commandParams.size() > 0)
        {
            String d = StringsHelper.padLeft(commandParams.get("datetime_day"), 2, '0') +
                       StringsHelper.padLeft(commandParams.get("datetime_month"), 2, '0') +
                       StringsHelper.padLeft(commandParams.get("datetime_year"), 2, '0') +
                       StringsHelper.padLeft(commandParams.get("ticket_number"), 4, '0') +
                       StringsHelper.padLeft(commandParams.get("ticket_number2"), 4, '0') + "0000";
            
            return buildCommand(EJOURNAL_H1, EJOURNAL_H2_PRINT_BY_TICKET, d);
        }
        
        throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);
    }

    /**
     * Same ddMMyy range payload as encodePrintFMByDate, sent in the EJOURNAL group instead.
     */
    @Override
    protected String encodePrintDGFEByDate(PrinterCommandParams commandParams)  throws Exception
    {
        if (commandParams.size() > 0)
        {
            String d = StringsHelper.padLeft(commandParams.get("datetime_day"), 2, '0') +
                       StringsHelper.padLeft(commandParams.get("datetime_month"), 2, '0') +
                       StringsHelper.padLeft(commandParams.get("datetime_year"), 2, '0') +
                       StringsHelper.padLeft(commandParams.get("datetime_day2"), 2, '0') +
                       StringsHelper.padLeft(commandParams.get("datetime_month2"), 2, '0') +
                       StringsHelper.padLeft(commandParams.get("datetime_year2"), 2, '0') + "0";
            
            return buildCommand(EJOURNAL_H1, EJOURNAL_H2_PRINT_BY_DATE, d);
        }
        
        throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);
    }

    /**
     * Payload is a 2-digit index, a 2-digit description length, the description, a 5-digit price
     * and a 2-digit tax value. The description goes through padLeft, so it is right-aligned in 16
     * chars, and the length field reads "16" for descriptions of up to 16 chars.
     */
    @Override
    protected String encodeSetDepartment(PrinterCommandParams commandParams) throws Exception
    {
        if (commandParams.size() > 0)
        {
            String deptNbr       = StringsHelper.padLeft(commandParams.get("department_index"), 2, '0');
            String deptDescr     = StringsHelper.padLeft(StringsHelper.toASCII(commandParams.get("department_description")), 16, ' ');
            String deptDescrSize = StringsHelper.padLeft(String.valueOf(deptDescr.length()), 2, '0');
            String deptPrice     = StringsHelper.padLeft(commandParams.get("department_price"), 5, '0');
            String deptTaxVal    = StringsHelper.padLeft(commandParams.get("department_taxrate_value"), 2, '0');
            
            return buildCommand(VARIOUS_H1, VARIOUS_H2_SET_DEPARTMENTS, deptNbr + deptDescrSize + 
                                                                                 deptDescr + 
                                                                                 deptPrice + 
                                                                                 deptTaxVal);
        }
        
        throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);
    }
    
    /**
     * Payload is the month then the year, two digits each.
     */
    @Override
    protected String encodePeriodicCheckup(PrinterCommandParams commandParams) throws Exception
    {
        if (commandParams.size() > 0)
        {
            String d = StringsHelper.padLeft(commandParams.get("datetime_month"), 2, '0') +
                       StringsHelper.padLeft(commandParams.get("datetime_year"), 2, '0');

            return buildCommand(FISCALOPS_H1, FISCALOPS_H2_PERIODIC_CHECKUP, d);
        }
        
        throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);
    }
    
    /**
     * Payload is ddMMyyHHmm, the layout parseGetDateResponse reads back.
     */
    @Override
    protected String encodeSetDateTime(PrinterCommandParams commandParams) throws Exception
    {
        if (commandParams.size() > 0)
        {
            String d =  StringsHelper.padLeft(commandParams.get("datetime_day"), 2, '0') +
                        StringsHelper.padLeft(commandParams.get("datetime_month"), 2, '0') +
                        StringsHelper.padLeft(commandParams.get("datetime_year"), 2, '0') +
                        StringsHelper.padLeft(commandParams.get("datetime_hour"), 2, '0') +
                        StringsHelper.padLeft(commandParams.get("datetime_minute"), 2, '0');
                    
            return buildCommand(FISCALOPS_H1, FISCALOPS_H2_SET_DATETIME, d);
        }
        
        throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);
    }
    
    @Override
    protected String encodeFiscalClosing() throws Exception
    {
        return buildCommand(FISCALOPS_H1, FISCALOPS_H2_DAILY_CLOSING, "");
    }

    protected String encodeWaitEndOperation() throws Exception
    {
        return buildCommand(REQDATA_H1, WAIT_END_OPERATION, "");
    }

    @Override
    protected String encodeSetFiscal() throws Exception
    {
        return buildCommand(FISCALOPS_H1, FISCALOPS_H2_SET_FISCAL, "");
    }
    
    /**
     * line_font_style falls back to the value of NORMAL when it is not a number, and is then
     * mapped to CustomDLLFontStyle. The text is centred in 32 chars. The payload is the line
     * index, the style, the length and the text.
     */
    @Override
    protected String encodeSetCompanyNameLine(PrinterCommandParams commandParams) throws Exception
    {
        if (commandParams.size() > 0)
        {
            CustomDLLFontStyle style =  CustomDLLFontStyle.fromPrinterLineFontStyle(PrinterLineFontStyle.getFontStyle(NumbersHelper.tryParseInt(commandParams.get("line_font_style"), PrinterLineFontStyle.NORMAL.getValue())));
            String lineIndex = StringsHelper.padLeft(commandParams.get("line_index"), 1, '0');
            String lineDesc  = StringsHelper.padCenter(StringsHelper.toASCII(commandParams.get("line_description")), 32, ' ');
            String lineSize  = StringsHelper.padLeft(String.valueOf(lineDesc.length()), 2, '0');

            return buildCommand(PRINTFORMAT_H1, PRINTFORMAT_H2_SET_COMPANY_NAMES, lineIndex + style.getValue() + lineSize + lineDesc);
        }
        
        throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);
    }
    
    /**
     * Payload is max_lines, zero-padded to at least one char.
     */
    @Override
    protected String encodeSetMaxCompanyNames(PrinterCommandParams commandParams) throws Exception
    {
        if (commandParams.size() > 0)
        {
            String d = StringsHelper.padLeft(commandParams.get("max_lines"), 1, '0');
            
            return buildCommand(PRINTFORMAT_H1, PRINTFORMAT_H2_SET_MAX_COMPANY_NAMES, d);
        }
        
        throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);
    }

    /**
     * Builds the document-enable query: DOCTYPE_VOID, a 4-digit closing number, a 4-digit ticket
     * number, ddMMyy and a final "0". encodeCancelTicket sends the same fields with a final "1",
     * so that last char is the only difference between the two packets.
     */
    protected String encodeCancelTicketPossible(PrinterCommandParams commandParams) throws Exception
    {
        String rtTicketNumber = StringsHelper.padLeft(commandParams.get("ticket_number"), 4, '0');
        String fiscalClosingNumber = StringsHelper.padLeft(commandParams.get("fiscal_closing_number"), 4, '0');

        String dd = StringsHelper.padLeft(commandParams.get("datetime_day"), 2, '0');
        String mm = StringsHelper.padLeft(commandParams.get("datetime_month"), 2, '0');
        String yy = StringsHelper.padLeft(commandParams.get("datetime_year"), 2, '0');

        // A longer year keeps only its last two digits, so a four-digit year fits the 6-char date
        // field.
        if (yy.length() > 2)
        {
            yy = yy.substring(yy.length() - 2);
        }
        
        String d = DOCTYPE_VOID + fiscalClosingNumber + rtTicketNumber + (dd + mm + yy) + StringsHelper.padLeft("0", 1, '0');   
            
        return buildCommand(VARIOUS_H1, VARIOUS_H2_DOCUMENT_ENABLE, d);
    }
    
    protected boolean verifyCancelTicketPossible(String response) throws Exception
    {
        return verifyEnableDocumentCheckResponse(response, VARIOUS_H1, VARIOUS_H2_DOCUMENT_ENABLE);
    }

    /**
     * Same reply check as verifyCancelTicketPossible, against header "7101".
     */
    protected boolean verifyRefundDocumentPossible(String response) throws Exception
    {
        return verifyEnableDocumentCheckResponse(response, VARIOUS_H1, VARIOUS_H2_DOCUMENT_ENABLE);
    }

    /**
     * Maps the status digit: "1" gives true, "2" throws "operation not allowed", "0" throws
     * "document not found", and any other char gives false. A reply that ends before the digit
     * makes substring throw.
     */
    private boolean verifyEnableDocumentCheckResponse(String response, int b1, int b2) throws Exception
    {
        // Expected prefix is the ACK char followed by "7101". After it (or after one skipped char)
        // a single status digit is read.
        String c1c2c3 = String.valueOf((char) PACKET_ACK) + String.valueOf(b1) + StringsHelper.padLeft(String.valueOf(b2), 3, '0');
        int l1;
        
        if (response.startsWith(c1c2c3))
        {
            l1 = c1c2c3.length();
        }
        else
        {
            l1 = 1;
        }

        String d = response.substring(l1, l1 + 1);
        
        if (d.equals("1"))
        {
            return true;
        }
        else if (d.equals("2"))
        {
            throw new Exception("operation not allowed");
        }
        else if (d.equals("0"))
        {
            throw new Exception("document not found");
        }
        
        return false;
    }
    
    /**
     * Identical to encodeCancelTicketPossible except that the final flag is "1".
     */
    @Override
    protected String encodeCancelTicket(PrinterCommandParams commandParams) throws Exception
    {
        String rtTicketNumber = StringsHelper.padLeft(commandParams.get("ticket_number"), 4, '0');
        String fiscalClosingNumber = StringsHelper.padLeft(commandParams.get("fiscal_closing_number"), 4, '0');

        String dd = StringsHelper.padLeft(commandParams.get("datetime_day"), 2, '0');
        String mm = StringsHelper.padLeft(commandParams.get("datetime_month"), 2, '0');
        String yy = StringsHelper.padLeft(commandParams.get("datetime_year"), 2, '0');

        if (yy.length() > 2)
        {
            yy = yy.substring(yy.length() - 2);
        }
        
        String d = DOCTYPE_VOID + fiscalClosingNumber + rtTicketNumber + (dd + mm + yy) + StringsHelper.padLeft("1", 1, '0');   
            
        return buildCommand(VARIOUS_H1, VARIOUS_H2_DOCUMENT_ENABLE, d);
    }

    @Override
    protected String encodeGetTaxRate(PrinterCommandParams commandParams) throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    @Override
    protected String encodeSetTaxRate(PrinterCommandParams commandParams) throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    @Override
    protected String encodeRequestConfiguration() throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    /**
     * cash_drawer_index defaults to 1 when the parameter set is empty or the value is not a
     * number.
     */
    @Override
    protected String encodeOpenCashDrawer(PrinterCommandParams commandParams) throws Exception
    {
        return encodeOpenCashDrawer((commandParams.size() > 0 ? NumbersHelper.tryParseInt(commandParams.get("cash_drawer_index"), 1) : 1));
    }
    
    /**
     * Only 1 and 2 pass through unchanged; 0, negatives and values of 3 or more become drawer 1.
     */
    protected String encodeOpenCashDrawer(int cashDrawerIdent) throws Exception
    {
        if ((cashDrawerIdent <= 0) || (cashDrawerIdent >= 3))
        {
            cashDrawerIdent = 1;
        }

        return buildCommand(VARIOUS_H1, VARIOUS_H2_OPEN_CASH_DRAWER, String.valueOf(cashDrawerIdent));
    }

    /**
     * command_data must already start with the group and sub-code digits, because the raw
     * buildCommand overload adds only the counter, PACKET_IDENT, the checksum and the framing.
     */
    @Override
    protected String encodeGenericCommand(PrinterCommandParams commandParams) throws Exception
    {
        return buildCommand(commandParams.get("command_data"));
    }

    @Override
    protected String encodeResetPrinterCommand() throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    @Override
    protected String encodeConfirmProgrammingCommand() throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    @Override
    protected String encodePrintProgrammingReportCommand() throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    /**
     * Same request as encodeGetSerial.
     */
    @Override
    protected String encodeCheckPrinterStatus() throws Exception
    {
        return buildCommand(REQDATA_H1, REQDATA_H2_RT_LOGIC_STATUS, "");
    }

    /**
     * Requests sub-code 514 with payload "0", the header that parsegetRTDocumentsResponse expects
     * to find echoed.
     */
    protected String encodeCheckRTDocuments() throws Exception
    {
        return buildCommand(REQDATA_H1, REQDATA_H2_SUSPENDED_DOCS, "0");
    }
    
    /**
     * Reads two 4-digit counts, at indexes 2 to 5 and 6 to 9; a non-numeric field gives 0.
     */
    protected FailAndNoRespDocumentsReport parseFailAndNoRespDocsNumbers(String response)
    {
        return new FailAndNoRespDocumentsReport(NumbersHelper.tryParseInt(response.substring(2, 6), 0), NumbersHelper.tryParseInt(response.substring(6, 10), 0));
    }

    @Override
    protected String encodeDisplayTotalCommand(PrinterCommandParams commandParams) throws Exception
    {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }
    
    /**
     * After the ACK plus "1514" prefix, or after one skipped char, it skips one more char and then
     * reads three 4-digit counts. With the prefix these sit at indexes 6-9, 10-13 and 14-17. Any
     * count above zero adds FILES_NOT_SENT once; otherwise the list stays empty.
     */
    protected List<PrinterStatus> parsegetRTDocumentsResponse(String response)
    {
        List<PrinterStatus> filesStatuses = new ArrayList<PrinterStatus>();
        String b1 = String.valueOf((char) PACKET_ACK) + String.valueOf(REQDATA_H1);
        String b2 = StringsHelper.padLeft(String.valueOf(REQDATA_H2_SUSPENDED_DOCS), 3, '0');
        String b1b2b3 = b1 + b2;
        int l1, l2, l3, l4;
        int totDocsPRE = 0;
        int totDocsDAL = 0;
        int totDocsVFA = 0;

        if (response.startsWith(b1b2b3))
        {
            l1 = b1b2b3.length();
        }
        else
        {
            l1 = 1;
        }
        
        l2 = l1 + 5;
        l3 = l1 + 9;
        l4 = l1 + 13;
        
        totDocsPRE = NumbersHelper.tryParseInt(response.substring(l1 + 1, l2), 0);
        totDocsDAL = NumbersHelper.tryParseInt(response.substring(l2, l3), 0);
        totDocsVFA = NumbersHelper.tryParseInt(response.substring(l3, l4), 0);

        if ((totDocsPRE > 0) || (totDocsDAL > 0) || (totDocsVFA > 0))
        {
            filesStatuses.add(PrinterStatus.FILES_NOT_SENT);
        }

        return filesStatuses;
    }
    
    /**
     * Compares chars 4 to 7 with "1004"; in a packet laid out as buildCommand builds it, those
     * chars are h1 and the three-digit h2. Only an empty string is guarded, so a string of 1 to 7
     * chars throws.
     */
    public boolean isDailyTotalsCommand(String response)
    {
        String b1b2b3 = String.valueOf(REQDATA_H1) + StringsHelper.padLeft(String.valueOf(REQDATA_H2_DAILY_TOTALS), 3, '0');

        return ((response.length() > 0) && (response.substring(4, 8).equals(b1b2b3)));
    }

    /**
     * Same check as isDailyTotalsCommand, against "1104", the header of the last-closure request.
     */
    public boolean isEcrTotalsCommand(String response)
    {
        String b1b2b3 = String.valueOf(REQDATA_H1) + StringsHelper.padLeft(String.valueOf(REQDATA_H2_LAST_ECR_CLOSURE), 3, '0');

        return ((response.length() > 0) && (response.substring(4, 8).equals(b1b2b3)));
    }

    /**
     * Returns an empty list for replies shorter than 37 chars. Otherwise each of the four flags at
     * indexes 23 to 26 that is not "1" adds its status, and the index-33 flag adds SIMULATION when
     * it is "1". Statuses appear in the order they are checked.
     */
    public List<PrinterStatus> parseGetStatusCommandResponse(String response)
    {
        List<PrinterStatus> statusCodes = new ArrayList<PrinterStatus>();

        if (!response.isEmpty() && (response.length() >= 37))
        {
            /**
             * Byte 24 -> G.K.
             * Byte 25 -> Registrato
             * Byte 26 -> Attivo
             * Byte 27 -> In servizio
             * Byte 34 -> Simulazione
             */

            boolean isSimulation = (response.substring(33, 34).equals("1"));

            if (!response.substring(23, 24).equals("1"))
            {
                statusCodes.add(PrinterStatus.MISSING_GEN_KEY);
            }
            
            if (!response.substring(24, 25).equals("1"))
            {
                statusCodes.add(PrinterStatus.TO_BE_REGISTERED);
            }
            
            if (!response.substring(25, 26).equals("1"))
            {
                statusCodes.add(PrinterStatus.NOT_ACTIVE);
            }
            
            if (!response.substring(26, 27).equals("1"))
            {
                statusCodes.add(PrinterStatus.NOT_IN_SERVICE);
            }
            
            if (isSimulation)
            {
                statusCodes.add(PrinterStatus.SIMULATION);
            }
        }

        return statusCodes;
    }
}
