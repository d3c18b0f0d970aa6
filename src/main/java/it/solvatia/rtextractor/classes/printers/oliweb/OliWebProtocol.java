/*
 * Builds the XML command strings a printer accepts and reads the XML replies it sends back. Each
 * encode method joins fixed tags with values from its arguments or from a PrinterCommandParams
 * map. Along the way it zero-pads dates and counters, passes most free text through
 * StringsHelper.toASCII, and writes amounts with two decimals and a comma. Some methods return
 * bare CMD fragments for the caller to concatenate, while others wrap their command in EcrTickets
 * or another top-level element; encodePrintDocumentHeading and encodePrintDocumentClosingHeading
 * supply an enclosing SOAP envelope. Base-class commands with no encoding here throw the shared
 * not-supported message, and the three reply parsers return default values instead of throwing.
 */
package it.solvatia.rtextractor.classes.printers.oliweb;

import it.solvatia.rtextractor.classes.printers.BasePrinterProtocol;
import it.solvatia.rtextractor.classes.printers.PrinterCommandParams;
import it.solvatia.rtextractor.classes.printers.PrintersCommon;
import it.solvatia.rtextractor.helpers.NumbersHelper;
import it.solvatia.rtextractor.helpers.StringsHelper;

import java.io.StringReader;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Declares no fields besides constants, so each encoder's output depends only on its arguments
 * and, for quantities, on the JVM default locale.
 */
public class OliWebProtocol extends BasePrinterProtocol {

    /**
     * Scale passed to setScale in encodeAmount, so every value sent through it carries exactly two
     * decimal places.
     */
    private static final int DECIMAL_VARIATION = 2;
    /**
     * Sent as the DOCTYPE value by encodeAddInvoiceOpen, paired with ENABLE as the PRINTPOST
     * value.
     */
    private static final String LOCALINVOICE = "LOCALINVOICE";
    private static final String ENABLE = "ENABLE";
    private static final String PAPER = "PAPER";
    /**
     * NUM and DESC fill the MODE tag and READ and WRITE the ACTION tag of encodeSlipNumDocInfo;
     * the four wrappers cover each pairing.
     */
    private static final String NUM = "NUM";
    private static final String DESC = "DESC";
    private static final String READ = "READ";
    private static final String WRITE = "WRITE";

    /**
     * The line length goes straight to the base constructor; the encoders in this class do not
     * read it.
     */
    public OliWebProtocol(int lineMaxLength) {
        super(lineMaxLength);
    }

    /**
     * Uses a default DecimalFormat, so grouping and decimal separators follow the default locale
     * and at most three fraction digits are kept, rounded half-even; 1234.5 becomes 1,234.5 under
     * an English locale and 1.234,5 under an Italian one.
     */
    private String encodeQuantity(BigDecimal quantity) {
        // A null quantity is treated as zero instead of failing, so the QUANTITY tag is always
        // filled.
        if (quantity == null) quantity = NumbersHelper.getBigDecimalZERO();
        return new DecimalFormat().format(quantity);
    }

    /**
     * Rounds half-even to two places and writes a comma for the point: 3.145 gives 3.14 and then
     * 3,14, while 7 gives 7.00 and then 7,00. The amount must not be null, because setScale is
     * called on it directly.
     */
    private String encodeAmount(BigDecimal amount) {
        amount = amount.setScale(DECIMAL_VARIATION, BigDecimal.ROUND_HALF_EVEN);
        // With a scale of two, BigDecimal.toString always prints plain digits, so replacing the
        // single point is enough; no grouping separators are added.
        return amount.toString().replace(".", ",");
    }

    /**
     * Methods that throw PrintersCommon.MSG_COMMAND_NOT_SUPPORTED report that this protocol has no
     * encoding for the command, so callers must handle the exception rather than expect a string.
     */
    @Override
    protected String encodeRtOutOfServiceCommand(PrinterCommandParams params) throws Exception {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }


    // Articoli e corrispettivi
    protected String encodeAddSaleLine(BigDecimal qty, String text, int vatCode, List<OliWebLineOpt> opts) {
        // The quantity goes through encodeAmount, not encodeQuantity, so the AMOUNT tag carries
        // two decimals and a comma; for example, 2 becomes 2,00.
        String qtyAmount = encodeAmount(qty);
        String desc = StringsHelper.toASCII(text);
        // A VAT code of zero or below omits the VATVALUE element entirely, which the shorter
        // overloads rely on when they pass 0.
        String vatStr = vatCode > 0 ? "<VATVALUE>" + vatCode + "</VATVALUE>" : "";
        // Line options, if any, follow the VAT element inside SALE; a null list adds nothing.
        String msg = "<CMD><SALE><AMOUNT>" + qtyAmount + "</AMOUNT><DESCRIPTION>" + desc + "</DESCRIPTION>" + vatStr + generateLineOptsTags(opts) + "</SALE></CMD>";
        return msg;
    }

    protected String encodeAddRefundLine(BigDecimal qty, BigDecimal upAmount, String desc, int vatCode, List<OliWebLineOpt> opts) {
        // The absolute value is taken, so a refund given as a negative quantity such as -3 is sent
        // as 3,00.
        String qtyAmount = encodeAmount(qty.abs());
        desc = StringsHelper.toASCII(desc);
        String vatStr = vatCode > 0 ? "<VATVALUE>" + vatCode + "</VATVALUE>" : "";
        String msg = "<CMD><RETGOODS_RT><AMOUNT>" + qtyAmount + "</AMOUNT><DESCRIPTION>" + desc + "</DESCRIPTION>" + vatStr + "</RETGOODS_RT></CMD>";
        return msg;
    }

    protected String encodePayRefundLine(String text) {
        String descr = StringsHelper.toASCII(text);
        String msg = "<CMD><PAYRETGOODS_RT><DESCRIPTION>" + descr + "</DESCRIPTION></PAYRETGOODS_RT></CMD>";
        return msg;
    }

    protected String encodeAddSaleLine(BigDecimal qty, String text, int vatCode) throws Exception {
        // Passes a null option list, which generateLineOptsTags turns into an empty string.
        return encodeAddSaleLine(qty, text, vatCode, null);
    }

    protected String encodeAddSaleLine(BigDecimal qty, String text) throws Exception {
        // Passes VAT code 0, so the sale line has no VATVALUE element.
        return encodeAddSaleLine(qty, text, 0);
    }

    protected String encodeRequestPayment(BigDecimal totalAmount, String text, List<OliWebLineOpt> opts) {
        // The total uses the same two-decimal comma format as sale lines, so 12.5 becomes 12,50.
        String qtyAmount = encodeAmount(totalAmount);
        String msg = "<CMD><PAYMENT><AMOUNT>" + qtyAmount + "</AMOUNT><DESCRIPTION>" + text + "</DESCRIPTION>" + generateLineOptsTags(opts) + "</PAYMENT></CMD>";
        return msg;
    }

    protected String encodeRequestPayment(BigDecimal totalAmount, String text) {
        return encodeRequestPayment(totalAmount, text, null);
    }

    /**
     * For each option it writes a LINEOPT element holding the ASCII-converted content, followed by
     * an ATTRIBUTE element holding the attribute's getValue result.
     */
    public String generateLineOptsTags(List<OliWebLineOpt> opts) {
        StringBuilder optsTags = new StringBuilder();
        // A null or empty list yields an empty string, so callers can always concatenate the
        // result.
        if (opts != null && opts.size() > 0) {
            for (int i = 0; i < opts.size(); i++) {
                optsTags.append("<LINEOPT>");
                optsTags.append(StringsHelper.toASCII(opts.get(i).getContent()));
                optsTags.append("</LINEOPT>");
                optsTags.append("<ATTRIBUTE>");
                optsTags.append(opts.get(i).getAttribute().getValue());
                optsTags.append("</ATTRIBUTE>");
                // The check runs after appending, so indices 0 to 4 are written and the loop stops
                // at i equal to 4; a list of seven options therefore produces five pairs.
                if (i > 3) break; // Massimo 5 opzioni per riga
            }
        }

        return optsTags.toString();
    }

    protected String encodeDiscountLine(BigDecimal amount, String text) throws Exception {
        // The amount keeps its sign, since no abs is applied here; only the scale and separator
        // change.
        String amountStr = encodeAmount(amount);
        String descr = StringsHelper.toASCII(text);
        String msg = "<CMD><DISCOUNT><AMOUNT>" + amountStr + "</AMOUNT><DESCRIPTION>" + descr + "</DESCRIPTION></DISCOUNT></CMD>";
        return msg;
    }

    protected String encodeIncreaseLine(BigDecimal amount, String text) throws Exception {
        // Same layout as the discount command, under an INCREASE element.
        String amountStr = encodeAmount(amount);
        String descr = StringsHelper.toASCII(text);
        String msg = "<CMD><INCREASE><AMOUNT>" + amountStr + "</AMOUNT><DESCRIPTION>" + descr + "</DESCRIPTION></INCREASE></CMD>";
        return msg;
    }

    protected String encodeNoPayment(BigDecimal amount, String text) throws Exception {
        String amountStr = encodeAmount(amount);
        String msg = "<CMD><NOPAYMENT><AMOUNT>" + amountStr + "</AMOUNT><DESCRIPTION>" + text + "</DESCRIPTION></NOPAYMENT></CMD>";
        return msg;
    }

    protected String encodeAutomaticPaperCut(boolean activate) throws Exception {
        // Maps true to 1 and false to 0 for the ENABLE tag.
        int value = activate ? 1 : 0;
        String msg = "<CMD><SETPAPERCUT><ENABLE>" + value + "</ENABLE></SETPAPERCUT></CMD>";
        return msg;
    }

    // Stampa fattura

    protected String encodeSlipSetLine(String text, int type) throws Exception {
        // Only a type of exactly 8 is forwarded as TEXTSTYLE; every other value, negatives
        // included, is sent as 0.
        String msg = "<CMD><SLIPSETLINE><DESCRIPTION>" + StringsHelper.toASCII(text) + "</DESCRIPTION><TEXTSTYLE>" + (type == 8 ? 8 : 0) + "</TEXTSTYLE></SLIPSETLINE></CMD>";
        return msg;
    }

    protected String encodeSlipSetItem(BigDecimal qty, BigDecimal price) throws Exception {
        // Quantity and price use different formatters. A quantity of 2.5 becomes 2,5 under an
        // Italian default locale, while a price of 2.5 becomes 2,50. A null quantity is sent as 0,
        // whereas a null price fails in setScale.
        String qtyAmount = encodeQuantity(qty);
        String dueToPayment = encodeAmount(price);
        String msg = "<CMD><SLIPSETITEM><QUANTITY>" + qtyAmount + "</QUANTITY><AMOUNT>" + dueToPayment + "</AMOUNT></SLIPSETITEM></CMD>";
        return msg;
    }

    private String encodeSlipNumDocInfo(String action, String type, String text) throws Exception {
        // TYPE is fixed to INVOICE; the action and mode come from the wrappers below and are
        // inserted unchecked.
        String msg = "<CMD><SLIPNUMDOCINFO><ACTION>" + action + "</ACTION><MODE>" + type + "</MODE><TYPE>INVOICE</TYPE><DESCRIPTION>" + StringsHelper.toASCII(text) + "</DESCRIPTION></SLIPNUMDOCINFO></CMD>";
        return msg;
    }

    protected String encodeSlipNumDocInfoReadNum(String text) throws Exception {
        return encodeSlipNumDocInfo(READ, NUM, text);
    }

    protected String encodeSlipNumDocInfoReadDesc(String text) throws Exception {
        return encodeSlipNumDocInfo(READ, DESC, text);
    }

    protected String encodeSlipNumDocInfoWriteNum(String text) throws Exception {
        return encodeSlipNumDocInfo(WRITE, NUM, text);
    }

    protected String encodeSlipNumDocInfoWriteDesc(String text) throws Exception {
        return encodeSlipNumDocInfo(WRITE, DESC, text);
    }

    // Visualizza

    protected String encodeShowOperatorMessage(int row, String text) throws Exception {
        String descr = StringsHelper.toASCII(text);
        // The row number is sent as given, with no range check, unlike the barcode, key and drawer
        // encoders, which clamp their numbers.
        String msg = "<CMD><SHOWOPERATOR><ROW>" + row + "</ROW><MESSAGE>" + descr + "</MESSAGE></SHOWOPERATOR></CMD>";
        return msg;
    }

    protected String encodeShowClientMessage(int row, String text) throws Exception {
        String descr = StringsHelper.toASCII(text);
        // Same layout as the operator message, under SHOWCLIENT.
        String msg = "<CMD><SHOWCLIENT><ROW>" + row + "</ROW><MESSAGE>" + descr + "</MESSAGE></SHOWCLIENT></CMD>";
        return msg;
    }

    // Stampa

    protected String encodePrintMessage(String text, OliWebLineOptAttribute attribute) throws Exception {
        String descr = StringsHelper.toASCII(text);
        // A null attribute counts as 0, and only an attribute whose value is 8 is forwarded; any
        // other value is sent as 0.
        String msg = "<CMD><PRINT><MESSAGE>" + descr + "</MESSAGE><ATTRIBUTE>" + ((attribute != null ? attribute.getValue() : 0) == 8 ? 8 : 0) + "</ATTRIBUTE></PRINT></CMD>";
        return msg;
    }

    protected String encodePrintMessage(String text) throws Exception {
        // Defaults to the NORMAL attribute, which then follows the same 8-or-0 rule.
        return encodePrintMessage(text, OliWebLineOptAttribute.NORMAL);
    }

    protected String encodePrintInvoiceMessage(String text, int type) throws Exception {
        // Applies the same 8-or-0 rule as encodeSlipSetLine and adds FONT and STATION, both fixed
        // at 1.
        String msg = "<CMD><PRINT><MESSAGE>" + StringsHelper.toASCII(text) + "</MESSAGE><ATTRIBUTE>" + (type == 8 ? 8 : 0) + "</ATTRIBUTE><FONT>1</FONT><STATION>1</STATION></PRINT></CMD>";
        return msg;
    }

    protected String encodePrintInvoiceMessage(String text) throws Exception {
        // Type 0 always yields ATTRIBUTE 0.
        return encodePrintInvoiceMessage(text, 0);
    }

    protected String encodePrintBarcode(int type, String text) throws Exception {
        // Types outside 1 to 7 fall back to 1, so 0 and 9 both produce BARCODETYPE 1.
        if (type <= 0 || type > 7) type = 1;
        String msg = "<CMD><PRINTBARCODE><BARCODETYPE>" + type + "</BARCODETYPE><CODE>" + StringsHelper.toASCII(text) + "</CODE><STATION>PAPER</STATION></PRINTBARCODE></CMD>";
        return msg;
    }

    // Reparti FM
    @Override
    protected String encodePrintFMByDepartments() throws Exception {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    protected String encodeKeyRotation(int keyRotationPosition) throws Exception {
        // Positions outside 1 to 5 fall back to 1; for example, 6 is sent as 1.
        if (keyRotationPosition < 1 || keyRotationPosition > 5) keyRotationPosition = 1;
        String msg = "<CMD><KEYROTATION><POSITION>" + keyRotationPosition + "</POSITION></KEYROTATION></CMD>";
        return msg;
    }

    protected String encodeGetInfo(int index) throws Exception {
        // Wrapped by the paired EcrTickets header and footer methods, so the result is a complete
        // top-level element rather than a bare CMD fragment.
        return encodeEcrTickets() + "<CMD><GETINFO><ATTRIBUTE>" + index + "</ATTRIBUTE></GETINFO></CMD>" + encodeEcrTicketsFooter();
    }

    protected String encodeGetRegisterInfo(int index) throws Exception {
        // Uses the same wrapping as encodeGetInfo; the register ID is not range-checked.
        return encodeEcrTickets() + "<CMD><READREGISTER><ID>" + index + "</ID></READREGISTER></CMD>" + encodeEcrTicketsFooter();
    }

    protected String encodeQrcodePrint(String url, String frame) throws Exception {
        // A null frame becomes an empty FRAME element; the URL is inserted as given.
        if (frame == null) frame = "";
        return "<CMD><E_QRCODE_PRINT><URL>" + url + "</URL><FRAME>" + frame + "</FRAME></E_QRCODE_PRINT></CMD>";
    }

    protected String encodeGetDate() throws Exception {
        return encodeEcrTickets() + "<CMD><GETDATE/></CMD>" + encodeEcrTicketsFooter();
    }

    @Override
    protected String encodeCancelTicket(PrinterCommandParams parameters) {
        // DOCNUM is the fiscal closing number followed by the ticket number, each left-padded to
        // four digits; closing 12 with ticket 7 gives 00120007.
        String ticket = parameters.get("ticket_number");
        ticket = StringsHelper.padLeft(ticket, 4, '0');
        String ficalClosing = StringsHelper.padLeft(parameters.get("fiscal_closing_number"), 4, '0');
        String month = StringsHelper.padLeft(parameters.get("datetime_month"), 2, '0');
        // DOCDATE joins day, month and four-digit year with no separators, day first, so day 5
        // with month 3 gives a value starting 0503.
        String day = StringsHelper.padLeft(parameters.get("datetime_day"), 2, '0');
        String year = StringsHelper.padLeft(parameters.get("datetime_year"), 4, '0');

        // OPTYPE and TYPE are fixed to 1, and SERIES is sent as an empty element.
        return "<EcrTickets><CANCEL_RT><OPTYPE>1</OPTYPE><TYPE>1</TYPE><SERIES/><DOCNUM>" + ficalClosing + ticket + "</DOCNUM><DOCDATE>" + day + month + year + "</DOCDATE></CANCEL_RT></EcrTickets>";

    }

    @Override
    protected String encodeGetTaxRate(PrinterCommandParams parameters) throws Exception {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    @Override
    protected String encodeSetTaxRate(PrinterCommandParams parameters) throws Exception {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    @Override
    protected String encodeRequestConfiguration() throws Exception {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    @Override
    protected String encodeOpenCashDrawer(PrinterCommandParams parameters) throws Exception {
        // Drawer 1 is used when the map holds no parameters at all.
        int index = 1;
        if (parameters.size() > 0) {
            // A missing or unparsable cash_drawer_index gives 1, the fallback passed to
            // tryParseInt.
            index = NumbersHelper.tryParseInt(parameters.get("cash_drawer_index"), 1);
        }
        // The int overload clamps the index before the command is wrapped in EcrTickets.
        return encodeEcrTickets() + encodeOpenCashDrawer(index) + encodeEcrTicketsFooter();
    }

    protected String encodeRequestTicketCount() throws Exception {
        // Asks for a fixed register inside EcrTickets; parseTicketCountResponse turns the
        // extraInfo element of a reply into an int.
        return encodeEcrTickets() + "<CMD><READREGISTER><ID>30</ID></READREGISTER></CMD>" + encodeEcrTicketsFooter();
    }

    protected String encodeOpenCashDrawer(int index) throws Exception {
        // Only drawers 1 and 2 pass through; 0, negatives, and 3 or more fall back to 1.
        if (index <= 0 || index >= 3) index = 1;
        String msg = "<CMD><OPENDRAWER><DRAWER>" + index + "</DRAWER></OPENDRAWER></CMD>";
        return msg;
    }

    @Override
    protected String encodeGenericCommand(PrinterCommandParams parameters) throws Exception {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    @Override
    protected String encodeResetPrinterCommand() throws Exception {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    @Override
    protected String encodeConfirmProgrammingCommand() throws Exception {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    @Override
    protected String encodePrintProgrammingReportCommand() throws Exception {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    @Override
    protected String encodeCheckPrinterStatus() throws Exception {
        // The GETINFO_RT element sits directly inside EcrTickets, without the CMD wrapper the
        // other queries use.
        return encodeEcrTickets() + "<GETINFO_RT><OPTYPE>1</OPTYPE></GETINFO_RT>" + encodeEcrTicketsFooter();
    }

    protected String encodeGetSerialNumber() throws Exception {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    @Override
    protected String encodeSetFiscal() throws Exception {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    @Override
    protected String encodeSetCompanyNameLine(PrinterCommandParams parameters) throws Exception {
        // An empty map is rejected before any value is read.
        if (parameters.size() <= 0) throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);

        String rowNumber = StringsHelper.padLeft(parameters.get("line_index"), 1, '0');

        // center text (32 chars)
        String lineText = StringsHelper.padCenter(StringsHelper.toASCII(parameters.get("line_description")), 32, ' ');
        // The row and centred text go into a PresetEcrTicket document, with ATTRIBUTE fixed at 0
        // and FONT at 1.
        return "<PresetEcrTicket><PRESETTING><LINETYPE>HEADER</LINETYPE><ROW>" + rowNumber + "</ROW><DESCRIPTION>" + lineText + "</DESCRIPTION><ATTRIBUTE>0</ATTRIBUTE><FONT>1</FONT></PRESETTING></PresetEcrTicket>";
    }

    @Override
    protected String encodeSetMaxCompanyNames(PrinterCommandParams parameters) throws Exception {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    @Override
    protected String encodePrintFMAll() throws Exception {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    @Override
    protected String encodePrintFMByDate(PrinterCommandParams parameters) throws Exception {
        // Only an empty map is rejected, so a single missing key among the six date parts is not
        // caught here.
        if (parameters.size() <= 0) throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);

        String day1 = StringsHelper.padLeft(parameters.get("datetime_day"), 2, '0');
        String month1 = StringsHelper.padLeft(parameters.get("datetime_month"), 2, '0');
        String year1 = StringsHelper.padLeft(parameters.get("datetime_year"), 4, '0');
        String day2 = StringsHelper.padLeft(parameters.get("datetime_day2"), 2, '0');
        String month2 = StringsHelper.padLeft(parameters.get("datetime_month2"), 2, '0');
        String year2 = StringsHelper.padLeft(parameters.get("datetime_year2"), 4, '0');

        // DATEFROM and DATETO each use the day-month-year digit layout of encodeCancelTicket;
        // ATTRIBUTE is fixed at 1.
        return "<ExecuteDateTrend><DATEREPORT><DATEFROM>" + day1 + month1 + year1 + "</DATEFROM><DATETO>" + day2 + month2 + year2 + "</DATETO><ATTRIBUTE>1</ATTRIBUTE></DATEREPORT></ExecuteDateTrend>";
    }

    @Override
    protected String encodeSetNewDGFE() throws Exception {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    @Override
    protected String encodePrintDGFEAll() throws Exception {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    @Override
    protected String encodePrintDGFEByClosing(PrinterCommandParams parameters) throws Exception {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    @Override
    protected String encodePrintDGFEByTicket(PrinterCommandParams parameters) throws Exception {
        if (parameters.size() <= 0) throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);

        String day1 = StringsHelper.padLeft(parameters.get("datetime_day"), 2, '0');
        String month1 = StringsHelper.padLeft(parameters.get("datetime_month"), 2, '0');
        String year1 = StringsHelper.padLeft(parameters.get("datetime_year"), 4, '0');

        // The single date fills both DATEFROM and DATETO, and the receipt range runs from
        // ticket_number to ticket_number2, inserted without padding.
        return "<ElectronicJournalPrint><EJPRINT><TYPE>1</TYPE><DATEFROM>" + day1 + month1 + year1 + "</DATEFROM><DATETO>" + day1 + month1 + year1 + "</DATETO><RECFROM>" + parameters.get("ticket_number") + "</RECFROM><RECTO>" + parameters.get("ticket_number2") + "</RECTO></EJPRINT></ElectronicJournalPrint>";
    }

    @Override
    protected String encodePrintDGFEByDate(PrinterCommandParams parameters) throws Exception {
        if (parameters.size() <= 0) throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);

        String day1 = StringsHelper.padLeft(parameters.get("datetime_day"), 2, '0');
        String month1 = StringsHelper.padLeft(parameters.get("datetime_month"), 2, '0');
        String year1 = StringsHelper.padLeft(parameters.get("datetime_year"), 4, '0');
        String day2 = StringsHelper.padLeft(parameters.get("datetime_day2"), 2, '0');
        String month2 = StringsHelper.padLeft(parameters.get("datetime_month2"), 2, '0');
        String year2 = StringsHelper.padLeft(parameters.get("datetime_year2"), 4, '0');

        // Same journal command, but with two separate dates and no RECFROM or RECTO elements.
        return "<ElectronicJournalPrint><EJPRINT><TYPE>1</TYPE><DATEFROM>" + day1 + month1 + year1 + "</DATEFROM><DATETO>" + day2 + month2 + year2 + "</DATETO></EJPRINT></ElectronicJournalPrint>";
    }

    @Override
    protected String encodeSetDepartment(PrinterCommandParams parameters) throws Exception {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    @Override
    protected String encodePeriodicCheckup(PrinterCommandParams parameters) throws Exception {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    @Override
    protected String encodeSetDateTime(PrinterCommandParams parameters) throws Exception {
        // An empty map is rejected; seconds are never read from it.
        if (parameters.size() <= 0) throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);
        String day = StringsHelper.padLeft(parameters.get("datetime_day"), 2, '0');
        String month = StringsHelper.padLeft(parameters.get("datetime_month"), 2, '0');
        String year = StringsHelper.padLeft(parameters.get("datetime_year"), 4, '0');
        String hour = StringsHelper.padLeft(parameters.get("datetime_hour"), 2, '0');
        String min = StringsHelper.padLeft(parameters.get("datetime_minute"), 2, '0');

        // TIME is the hour and minute followed by a literal 00, so hour 9 with minute 5 becomes
        // 090500.
        return "<SetEcrDate><SETDATE><DATE>" + day + month + year + "</DATE><TIME>" + hour + min + "00</TIME></SETDATE></SetEcrDate>";
    }

    // Parser factory with DOCTYPE declarations and entity expansion disabled
    private static DocumentBuilderFactory newDocumentBuilderFactory() {
        // A new factory is built on every parse; nothing is cached between calls.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // setFeature throws on parsers that do not recognise this feature name; the exception
            // is swallowed, so the factory is still returned with only the entity setting applied.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception e) {
            // feature not supported by this parser
        }
        factory.setExpandEntityReferences(false);
        return factory;
    }

    /**
     * Reads the first ActionResultCode, ActionResultStr and cmdResult elements, each left empty
     * when absent; the code alone picks the error type.
     */
    protected OliWebError checkResponse(String responseText) {
        String errorCode = "";
        String errorMessage = "";
        String cmdResult = "";

        try {

            DocumentBuilderFactory factory = newDocumentBuilderFactory();
            // Any failure here, including malformed XML or a null reply (which makes StringReader
            // throw), lands in the catch block below.
            Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(responseText)));

            // Only the first element with each name is used; later duplicates are ignored.
            if (doc.getElementsByTagName("ActionResultCode").getLength() > 0)
                errorCode = doc.getElementsByTagName("ActionResultCode").item(0).getTextContent();

            if (doc.getElementsByTagName("ActionResultStr").getLength() > 0)
                errorMessage = doc.getElementsByTagName("ActionResultStr").item(0).getTextContent();

            if (doc.getElementsByTagName("cmdResult").getLength() > 0)
                cmdResult = doc.getElementsByTagName("cmdResult").item(0).getTextContent();

            // When ActionResultCode is absent, the empty string is what getFromString receives.
            OliWebErrorType errorType = OliWebErrorType.getFromString(errorCode);
            // Joins all three values, so code C, text T and result R give the message "C, T (R)".
            String message = errorCode.concat(", ").concat(errorMessage).concat(" (").concat(cmdResult).concat(")");
            return new OliWebError(errorType, message);

        } catch (Exception e) {
            // On failure the raw reply text becomes the message, with type UNKNOWN, so no
            // exception reaches the caller.
            return new OliWebError(OliWebErrorType.UNKNOWN, responseText);
        }

    }

    /**
     * Returns the integer in the first extraInfo element. A missing element, non-numeric text and
     * a parse failure all give 0, so a zero result cannot be told apart from a failed read.
     */
    protected int parseTicketCountResponse(String responseText) {

        try {

            DocumentBuilderFactory factory = newDocumentBuilderFactory();
            Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(responseText)));

            String ticketCountText = "";
            if (doc.getElementsByTagName("extraInfo").getLength() > 0)
                ticketCountText = doc.getElementsByTagName("extraInfo").item(0).getTextContent();
            return NumbersHelper.tryParseInt(ticketCountText, 0);

        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the first extraInfo element's text unchanged; an absent element and a parse failure
     * both give an empty string.
     */
    protected String parseExtraInfo(String responseText) {

        try {
            String extraInfo = "";
            DocumentBuilderFactory factory = newDocumentBuilderFactory();
            Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(responseText)));
            if (doc.getElementsByTagName("extraInfo").getLength() > 0)
                extraInfo = doc.getElementsByTagName("extraInfo").item(0).getTextContent();

            return extraInfo;
        } catch (Exception e) {
            return "";
        }
    }

    protected String encodeCheckRTDocumentsStatus() throws Exception {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    @Override
    protected String encodeDisplayTotalCommand(PrinterCommandParams parameters) throws Exception {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }

    /**
     * This method and encodeAddInvoiceOpen produce the SLIPCLOSE and SLIPOPEN commands of a slip
     * document; TYPE is fixed at 1 here.
     */
    protected String encodeAddInvoiceClose() throws Exception {
        String msg = "<CMD><SLIPCLOSE><TYPE>1</TYPE></SLIPCLOSE></CMD>";
        return msg;
    }

    protected String encodeAddInvoiceOpen() throws Exception {
        // The slip opens with PRINTPOST set to ENABLE and DOCTYPE set to LOCALINVOICE, taken from
        // the class constants.
        String msg = "<CMD><SLIPOPEN><PRINTPOST>" + ENABLE + "</PRINTPOST><DOCTYPE>" + LOCALINVOICE + "</DOCTYPE></SLIPOPEN></CMD>";
        return msg;
    }

    protected String encodeCancelCurrentTicket(PrinterCommandParams parameters) {
        // Returns a fixed CANCEL command with no ticket data, whereas encodeCancelTicket builds a
        // CANCEL_RT document from the map.
        return "<CMD><CANCEL/></CMD>";
    }

    /**
     * Opening tag of the wrapper used by the query, status and drawer encoders; each use must be
     * matched by encodeEcrTicketsFooter for the XML to be well formed.
     */
    protected String encodeEcrTickets() {
        return "<EcrTickets>";
    }

    protected String encodeEcrTicketsFooter() {
        return "</EcrTickets>";
    }

    /**
     * Returns a bare tag without the CMD wrapper, while encodeRefundFiscalClose wraps the same
     * FISCALCLOSE element in CMD.
     */
    protected String encodeFiscalClose() {
        return "<FISCALCLOSE/>";
    }

    @Override
    protected String encodeFiscalClosing() throws Exception {
        // Fixed report document; PRINTREP, REPTYPE and REPNUM take the same values on every call.
        return "<ExecuteReport><PRINTREP>1</PRINTREP><REPTYPE>1</REPTYPE><REPNUM>10</REPNUM></ExecuteReport>";
    }

    protected String encodeFiscalOpen() {
        return "<FISCALOPEN/>";
    }

    /**
     * Each of these status queries takes no arguments and returns one fixed, self-closing element
     * inside CMD.
     */
    protected String encodeGetDsoStatus() throws Exception {
        return "<CMD><GETDSOSTATUS/></CMD>";
    }

    protected String encodeGetDsyStatus() throws Exception {
        return "<CMD><GETDSYSTATUS/></CMD>";
    }

    protected String encodeGetFisStatus() throws Exception {
        return "<CMD><GETFISSTATS/></CMD>";
    }

    protected String encodeGetKeyPos() throws Exception {
        return "<CMD><GETKEYPOS/></CMD>";
    }

    protected String encodeGetNumTot() throws Exception {
        return "<CMD><GETNUMTOT/></CMD>";
    }

    protected String encodeGetPrintPost() throws Exception {
        return "<CMD><GETPRINTPOST/></CMD>";
    }

    protected String encodeGetPrnStatus() throws Exception {
        return "<CMD><GETPRNSTATUS/></CMD>";
    }

    protected String encodeGetVatCode() throws Exception {
        return "<CMD><GETVATCODE/></CMD>";
    }

    protected String encodeLastCmdExecStatus() throws Exception {
        return "<CMD><LASTCMDEXECSTATUS/></CMD>";
    }

    protected String encodeNoFiscalClose() throws Exception {
        String msg = "<CMD><NOFISCALCLOSE/></CMD>";
        return msg;
    }

    protected String encodeNoFiscalOpen() throws Exception {
        String msg = "<CMD><NOFISCALOPEN/></CMD>";
        return msg;
    }

    @Override
    protected String encodePaperCut() {
        // Fixed PAPERCUT command; the SETPAPERCUT setting is built separately by
        // encodeAutomaticPaperCut.
        return "<CMD><PAPERCUT/></CMD>";
    }

    protected String encodePrintDocumentClosingHeading() {
        // Closes the Body and Envelope opened by encodePrintDocumentHeading, so the two must be
        // used as a pair around the command fragments.
        return "</soap:Body></soap:Envelope>";
    }

    protected String encodePrintDocumentHeading() {
        // Starts with an XML declaration, so it must be the first text in the document, ahead of
        // any fragment from the other encoders.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2001/12/soap-envelope\"><soap:Body>";
    }

    protected String encodePrintRecovery() throws Exception {
        return "<CMD><PRINTRECOVERY/></CMD>";
    }

    protected String encodeRefundFiscalClose() {
        return "<CMD><FISCALCLOSE/></CMD>";
    }

    protected String encodeSubTotal() throws Exception {
        return "<CMD><SUBTOTAL/></CMD>";
    }


}
