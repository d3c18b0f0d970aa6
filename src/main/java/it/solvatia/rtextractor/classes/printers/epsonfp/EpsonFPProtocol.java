/*
 * Builds XML command text for a fiscal printer and reads the XML, JSON or HTML replies it returns.
 * The encoders that override the base protocol pass their body through buildCommand, which wraps
 * it between the SOAP envelope heading and closing. The other public and protected encoders return
 * bare fragments that only become a sendable envelope once they are joined and passed to
 * encodeGenericCommand(String). Free text goes through prepareString, other attribute values
 * through escapeXmlAttribute, and amounts through formatDecimalValue. Each parser gets a fresh
 * builder from newDocumentBuilder, walks response, addInfo and a named child, and slices that
 * child's text at fixed positions. The static operator number is the only shared state, and it
 * feeds the operator attributes.
 */
package it.solvatia.rtextractor.classes.printers.epsonfp;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.solvatia.rtextractor.classes.data.GrandTotalsReport;
import it.solvatia.rtextractor.classes.data.PrinterGeneralCommandReport;
import it.solvatia.rtextractor.classes.data.PrinterRTType;
import it.solvatia.rtextractor.classes.printers.BasePrinterProtocol;
import it.solvatia.rtextractor.classes.printers.PrinterCommandParams;
import it.solvatia.rtextractor.classes.printers.PrintersCommon;
import it.solvatia.rtextractor.helpers.DateTimeHelper;
import it.solvatia.rtextractor.helpers.NumbersHelper;
import it.solvatia.rtextractor.helpers.StringsHelper;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.joda.time.DateTime;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Protocol for the XML-based printer. Instances keep nothing of their own beyond what the base
 * class holds, so all state here is static.
 */
public class EpsonFPProtocol extends BasePrinterProtocol {

	/**
	 * Decimal separator used by formatDecimalValue, so amounts and quantities go to the printer as
	 * text such as 12,5. The field is static and not final, so changing it affects every instance.
	 */
	private static char DECIMAL_SEPARATOR = ',';

	/**
	 * Operator number written into each operator attribute. Left-padded to "01", it also opens
	 * several directIO data strings, while encodeGetSerialNumber writes it unpadded as "1".
	 */
	private static int DEFAULT_OPERATOR = 1;

	/**
	 * Fixed value appended after "01" in the data of encodeSetFiscal, which is the only place that
	 * reads it.
	 */
	private static final String DEFAULT_SET_FISCAL_PASSWORD = "1973";

	/**
	 * lineMaxLength is only handed to the base class; no method here reads it.
	 */
	public EpsonFPProtocol(int lineMaxLength) {
		super(lineMaxLength);
	}

	/* PUBLIC METHODS */
	public String encodeGenericCommand(String commandData) throws Exception {
		// Public way to wrap a finished body, such as joined receipt or non-fiscal fragments, in
		// the SOAP envelope. The text is not escaped here, so it must already be well-formed XML.
		return buildCommand(commandData);
	}

	/**
	 * Turns an amount into printer text. The value is first scaled to two decimals with the
	 * project's rounding mode, then printed with a comma, no grouping and no trailing zeros. For
	 * example 12.5 becomes 12.50 and prints as "12,5", 10 prints as "10", and 1234.5 prints as
	 * "1234,5", not "1.234,5". A null argument throws NullPointerException at setScale.
	 */
	private String formatDecimalValue(BigDecimal decimalValue) {
		decimalValue = decimalValue.setScale(2, NumbersHelper.DECIMAL_ROUNDMODE);

		DecimalFormat decimalFormat = new DecimalFormat();
		// A maximum of two fraction digits matches the scale set above, so no second rounding
		// takes place. A minimum of zero is what drops trailing zeros.
		decimalFormat.setMaximumFractionDigits(2);
		decimalFormat.setMinimumFractionDigits(0);
		decimalFormat.setGroupingUsed(false);

		// Only the decimal separator is overridden and the other symbols come from the default
		// locale. Grouping is off, so no grouping symbol ever appears.
		DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
		decimalFormatSymbols.setDecimalSeparator(DECIMAL_SEPARATOR);
		decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);

		return decimalFormat.format(decimalValue);
	}

	/**
	 * Wraps a body between the envelope heading and closing. Any exception from the three steps is
	 * printed and then rethrown unchanged, so callers still receive it.
	 */
	private String buildCommand(String commandText) throws Exception {
		StringBuilder commandBuilder = new StringBuilder();
		try {
			// The heading carries the XML declaration, which must be the first thing in the
			// document. That is why it is appended before the body and the closing after it.
			commandBuilder.append(encodePrintDocumentHeading());
			commandBuilder.append(commandText);
			commandBuilder.append(encodePrintDocumentClosingHeading());
			return commandBuilder.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Printing the fiscal memory by department is not offered here. The method throws with the
	 * shared not-supported message instead of returning text.
	 */
	@Override
	protected String encodePrintFMByDepartments() throws Exception {
		throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
	}

	/**
	 * Builds a printNormal line for non-fiscal documents. prepareString turns an ampersand into
	 * 'E' and escapes quotes and angle brackets, and the font attribute takes the font type's
	 * value.
	 */
	protected String encodeAddNonFiscalLine(String lineText, EpsonFPFontType font) {

		lineText = this.prepareString(lineText);

		return "<printNormal operator = \"" + DEFAULT_OPERATOR + "\" font=\"" + font.getValue() + "\" data=\"" + lineText + "\"/>";
	}

	/**
	 * Overload that uses the default font type.
	 */
	protected String encodeAddNonFiscalLine(String text) {
		return encodeAddNonFiscalLine(text, EpsonFPFontType.DEFAULT);
	}

	/**
	 * Same as the non-fiscal line, but the text goes in the documentLine attribute of
	 * printFiscalDocumentLine. Note the operator attribute is written with spaces around the
	 * equals sign, which XML allows.
	 */
	protected String encodeAddPrintFiscalDocumentLine(String lineText, EpsonFPFontType font) {

		lineText = this.prepareString(lineText);

		return "<printFiscalDocumentLine  operator = \"" + DEFAULT_OPERATOR + "\" font=\"" + font.getValue() + "\" documentLine=\"" + lineText + "\" />";
	}

	protected String encodeAddPrintFiscalDocumentLine(String text) {
		return encodeAddPrintFiscalDocumentLine(text, EpsonFPFontType.DEFAULT);
	}

	/**
	 * Opens the printerNonFiscal container and begins the document in one fragment. Both are left
	 * open, so the text is only well-formed once lines follow and encodeCloseNonFiscalDocument
	 * closes both.
	 */
	protected String encodeOpenNonFiscalDocument() throws Exception {
		return "<printerNonFiscal><beginNonFiscal operator=\"" + DEFAULT_OPERATOR + "\"/>";
	}

	protected String encodeCloseNonFiscalDocument() throws Exception {
		return "<endNonFiscal operator=\"" + DEFAULT_OPERATOR + "\"/></printerNonFiscal>";
	}

	/**
	 * Direct invoices carry only the document number. It is escaped but not passed through
	 * prepareString, so an ampersand stays as an entity instead of becoming 'E'.
	 */
	protected String encodeDirectInvoiceBegin(String documentNumber) {
		return "<beginFiscalDocument operator=\"" + DEFAULT_OPERATOR + "\" documentType=\"directInvoice\" documentNumber=\"" + escapeXmlAttribute(documentNumber) + "\" />";
	}

	/**
	 * Free invoices also carry the total, formatted like every other amount, so 150 becomes "150"
	 * and 99.9 becomes "99,9". The document is ended with encodeFreeInvoiceEnd.
	 */
	protected String encodeFreeInvoiceBegin(String documentNumber, BigDecimal documentAmount) {
		String amount = this.formatDecimalValue(documentAmount);
		return "<beginFiscalDocument operator=\"" + DEFAULT_OPERATOR + "\" documentType=\"freeInvoice\" documentAmount=\"" + amount + "\" documentNumber=\"" + escapeXmlAttribute(documentNumber) + "\" />";
	}

	/**
	 * Builds a printRecTotal payment line. Only payment type 3 gets index 1, and every other type
	 * sends an empty index attribute. For example, type 3 with 20.5 gives paymentType="3"
	 * payment="20,5" index="1", while type 0 gives index="".
	 */
	protected String encodeAddPaymentLine(String paymentDescription, int paymentType, BigDecimal paymentAmount) throws Exception {

		paymentDescription = this.prepareString(paymentDescription);

		String paymentTypeValue = String.valueOf(paymentType);
		String indexValue = paymentTypeValue.equals("3") ? "1" : "";
		String amount = this.formatDecimalValue(paymentAmount);

		return "<printRecTotal operator=\"" + DEFAULT_OPERATOR + "\" description=\"" + paymentDescription + "\" paymentType=\"" + paymentTypeValue + "\" payment=\"" + amount + "\" index=\"" + indexValue + "\" justification=\"1\"/>";
	}

	/**
	 * Message line with message type 6 and font 1 fixed. The index is written as given, with no
	 * padding or range check.
	 */
	public String encodePrintRecMessage(String messageText, Integer index) {
		messageText = this.prepareString(messageText);
		return "<printRecMessage operator=\"" + DEFAULT_OPERATOR + "\" messageType=\"6\" index=\"" + index + "\" font=\"1\" message=\"" + messageText + "\"/>";
	}

	/**
	 * Fills a 40-character display line. The left text is space-padded on the right to 20 and the
	 * right text on the left to 20, so "TOT." and "12,50" become "TOT." plus 16 spaces, then 15
	 * spaces and "12,50". Padding happens before escaping, so the width counts characters, not
	 * their entities.
	 */
	public String encodeAddDisplayText(String leftText, String rightText) {
		leftText = StringsHelper.padRight(leftText, 20, ' ');
		rightText = StringsHelper.padLeft(rightText, 20, ' ');
		return "<displayText operator=\"" + DEFAULT_OPERATOR + "\" data=\"" + escapeXmlAttribute(leftText.concat(rightText)) + "\" />";
	}

	// ******************************
	// COMANDI FATTURA
	// ******************************

	public String encodeFiscalReceiptBegin() {
		// Receipt begin and end elements, which go inside the container from
		// encodePrinterFiscalReceiptBegin and encodePrinterFiscalReceiptEnd; neither carries
		// anything but the operator.
		return "<beginFiscalReceipt operator=\"" + DEFAULT_OPERATOR + "\" />";
	}

	public String encodeFiscalReceiptEnd() {
		return "<endFiscalReceipt operator=\"" + DEFAULT_OPERATOR + "\" />";
	}

	/**
	 * Ends an invoice with operation type 0, pairing with either invoice begin encoder.
	 */
	public String encodeFreeInvoiceEnd() {
		return "<endFiscalDocument operator=\"" + DEFAULT_OPERATOR + "\" operationType=\"0\" />";
	}

	/**
	 * Barcode with fixed position, size, readable-text placement and CODE39 type. Only the code
	 * varies, and it is escaped for the attribute.
	 */
	public String encodePrintBarCode(String barCodeData) {
		return "<printBarCode operator=\"" + DEFAULT_OPERATOR + "\" position=\"10\" width=\"1\" height=\"66\" hRIPosition=\"2\" hRIFont=\"A\" codeType=\"CODE39\" code=\"" + escapeXmlAttribute(barCodeData) + "\" />";
	}

	/**
	 * No paper cut is offered on this printer. The method throws the not-supported message.
	 */
	@Override
	protected String encodePaperCut() throws Exception {
		throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
	}

	/**
	 * Subtotal line with option 0 fixed. It takes no arguments and returns a bare fragment.
	 */
	protected String encodeAddSubTotal() throws Exception {
		return "<printRecSubtotal operator =\"" + DEFAULT_OPERATOR + "\" option=\"0\"/>";
	}

	/**
	 * Item line. Quantity and unit price both go through formatDecimalValue, so quantity 2 and
	 * price 1.5 send quantity="2" unitPrice="1,5". A department of zero or below falls back to
	 * department 1.
	 */
	protected String encodeAddSaleLine(String description, BigDecimal quantity, BigDecimal unitPrice, int department) throws Exception {

		description = this.prepareString(description);
		String quantityValue = this.formatDecimalValue(quantity);
		String priceValue = this.formatDecimalValue(unitPrice);
		String departmentValue = (department > 0) ? String.valueOf(department) : "1";

		return "<printRecItem operator=\"" + DEFAULT_OPERATOR + "\" description=\"" + description + "\" quantity=\"" + quantityValue + "\" unitPrice=\"" + priceValue + "\" department=\"" + departmentValue + "\" justification=\"1\" />";
	}

	/**
	 * Refund line with the same layout as an item line. The amount argument is sent in the
	 * unitPrice attribute, and a department of zero or below again becomes 1.
	 */
	protected String encodeAddRefund(String description, BigDecimal quantity, BigDecimal amount, int department) {

		description = this.prepareString(description);
		String quantityValue = this.formatDecimalValue(quantity);
		String amountValue = this.formatDecimalValue(amount);
		String departmentValue = (department > 0) ? String.valueOf(department) : "1";

		return "<printRecRefund operator=\"" + DEFAULT_OPERATOR + "\" description=\"" + description + "\" quantity=\"" + quantityValue + "\" unitPrice=\"" + amountValue + "\" department=\"" + departmentValue + "\" justification=\"1\" />";
	}

	// Comandi di stampa

	@Override
	protected String encodePrintFMAll() throws Exception {
		// The data is only the operator padded to two digits, "01". Unlike the receipt fragments,
		// the result is already enveloped by buildCommand.
		String commandText = "<printerCommand><directIO command=\"3015\" data=\"" + StringsHelper.padLeft(String.valueOf(DEFAULT_OPERATOR), 2, '0') + "\"/></printerCommand>";
		return this.buildCommand(commandText);
	}

	@Override
	protected String encodePrintFMByDate(PrinterCommandParams commandParams) throws Exception {

		// Any non-empty parameter set passes this check. Individual keys are not checked here, so
		// a missing day or month reaches padLeft as whatever the parameter set returns.
		if (commandParams.size() <= 0)
			throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);

		// Data layout: operator "01", then start day, month and year and end day, month and year,
		// each left-padded to two digits, 14 characters in all. A day of 7 becomes "07". Years are
		// two digits here, unlike the four-digit year in encodeCancelTicket.
		StringBuilder dataBuilder = new StringBuilder();
		dataBuilder.append(StringsHelper.padLeft(String.valueOf(DEFAULT_OPERATOR), 2, '0'));
		dataBuilder.append(StringsHelper.padLeft(commandParams.get("datetime_day"), 2, '0'));
		dataBuilder.append(StringsHelper.padLeft(commandParams.get("datetime_month"), 2, '0'));
		dataBuilder.append(StringsHelper.padLeft(commandParams.get("datetime_year"), 2, '0'));
		dataBuilder.append(StringsHelper.padLeft(commandParams.get("datetime_day2"), 2, '0'));
		dataBuilder.append(StringsHelper.padLeft(commandParams.get("datetime_month2"), 2, '0'));
		dataBuilder.append(StringsHelper.padLeft(commandParams.get("datetime_year2"), 2, '0'));

		String commandText = "<printerCommand><directIO command=\"3013\" data=\"" + dataBuilder.toString() + "\"/></printerCommand >";
		return this.buildCommand(commandText);
	}

	/**
	 * Neither this nor the next two journal commands are offered here; all three throw the
	 * not-supported message.
	 */
	@Override
	protected String encodeSetNewDGFE() throws Exception {
		throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
	}

	@Override
	protected String encodePrintDGFEAll() throws Exception {
		throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
	}

	@Override
	protected String encodePrintDGFEByClosing(PrinterCommandParams commandParams) throws Exception {
		throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
	}

	/**
	 * Ticket-range request for one day. The data is operator "01", then day, month and year at two
	 * digits each, then first and last ticket numbers at four digits each, 16 characters in all;
	 * ticket 12 becomes "0012".
	 */
	@Override
	protected String encodePrintDGFEByTicket(PrinterCommandParams commandParams) throws Exception {
		if (commandParams.size() <= 0) {
			throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);
		}
		StringBuilder dataBuilder = new StringBuilder();
		dataBuilder.append(StringsHelper.padLeft(String.valueOf(DEFAULT_OPERATOR), 2, '0'));
		dataBuilder.append(StringsHelper.padLeft(commandParams.get("datetime_day"), 2, '0'));
		dataBuilder.append(StringsHelper.padLeft(commandParams.get("datetime_month"), 2, '0'));
		dataBuilder.append(StringsHelper.padLeft(commandParams.get("datetime_year"), 2, '0'));
		dataBuilder.append(StringsHelper.padLeft(commandParams.get("ticket_number"), 4, '0'));
		dataBuilder.append(StringsHelper.padLeft(commandParams.get("ticket_number2"), 4, '0'));

		String commandText = "<printerCommand><directIO command=\"3098\" data=\"" + dataBuilder.toString() + "\"/></printerCommand >";
		return this.buildCommand(commandText);
	}

	/**
	 * Same 14-character layout as encodePrintFMByDate, sent under a different directIO code.
	 */
	@Override
	protected String encodePrintDGFEByDate(PrinterCommandParams commandParams) throws Exception {
		if (commandParams.size() <= 0) {
			throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);
		}
		StringBuilder dataBuilder = new StringBuilder();
		dataBuilder.append(StringsHelper.padLeft(String.valueOf(DEFAULT_OPERATOR), 2, '0'));
		dataBuilder.append(StringsHelper.padLeft(commandParams.get("datetime_day"), 2, '0'));
		dataBuilder.append(StringsHelper.padLeft(commandParams.get("datetime_month"), 2, '0'));
		dataBuilder.append(StringsHelper.padLeft(commandParams.get("datetime_year"), 2, '0'));
		dataBuilder.append(StringsHelper.padLeft(commandParams.get("datetime_day2"), 2, '0'));
		dataBuilder.append(StringsHelper.padLeft(commandParams.get("datetime_month2"), 2, '0'));
		dataBuilder.append(StringsHelper.padLeft(commandParams.get("datetime_year2"), 2, '0'));

		String commandText = "<printerCommand><directIO command=\"3099\" data=\"" + dataBuilder.toString() + "\"/></printerCommand >";
		return this.buildCommand(commandText);
	}

	@Override
	protected String encodeSetDepartment(PrinterCommandParams commandParams) throws Exception {
		// directIO=\"4002\"
		if (commandParams.size() <= 0) {
			throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);
		}
		// Fixed-width record of 69 characters. It holds the index at 2 digits, the description at
		// 20, the price at 9 digits, two fields of nine zeros, a single "0", the tax rate id at 2
		// digits, nine more zeros, "00", "00", two spaces and "00". The price only gets left zero
		// padding, so "150" is sent as "000000150".
		StringBuilder dataBuilder = new StringBuilder();
		dataBuilder.append(StringsHelper.padLeft(commandParams.get("department_index"), 2, '0'));
		// Here the description is prepared before padding, so the 20 columns include any entity
		// text. encodeSetCompanyNameLine does the reverse: it pads first and prepares afterwards.
		dataBuilder.append(StringsHelper.padRight(prepareString(commandParams.get("department_description")), 20, ' '));
		dataBuilder.append(StringsHelper.padLeft(commandParams.get("department_price"), 9, '0'));
		dataBuilder.append(StringsHelper.lineOfChars('0', 9));
		dataBuilder.append(StringsHelper.lineOfChars('0', 9));
		dataBuilder.append("0");
		dataBuilder.append(StringsHelper.padLeft(commandParams.get("department_taxrate_id"), 2, '0')); // aliquota
		dataBuilder.append(StringsHelper.lineOfChars('0', 9));
		dataBuilder.append(StringsHelper.lineOfChars('0', 2));
		dataBuilder.append(StringsHelper.lineOfChars('0', 2));
		dataBuilder.append(StringsHelper.lineOfChars(' ', 2));
		dataBuilder.append(StringsHelper.lineOfChars('0', 2));

		StringBuilder commandBuilder = new StringBuilder();
		commandBuilder.append("<printerCommand><directIO command=\"4002\" data=\"");
		commandBuilder.append(dataBuilder.toString());
		commandBuilder.append("\"/></printerCommand>");
		return this.buildCommand(commandBuilder.toString());
	}

	@Override
	protected String encodePeriodicCheckup(PrinterCommandParams commandParams) throws Exception {
		// Periodic checkup is not offered here; the method throws the not-supported message.
		throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
	}

	@Override
	protected String encodeSetDateTime(PrinterCommandParams commandParams) throws Exception {
		if (commandParams.size() <= 0) {
			throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);
		}
		// Data is day, month, year, hour and minute, each left-padded to two digits, 10 characters
		// in all. Hour 9 and minute 5 end the string with "0905", and no seconds are sent.
		StringBuilder dataBuilder = new StringBuilder();
		dataBuilder.append(StringsHelper.padLeft(commandParams.get("datetime_day"), 2, '0'));
		dataBuilder.append(StringsHelper.padLeft(commandParams.get("datetime_month"), 2, '0'));
		dataBuilder.append(StringsHelper.padLeft(commandParams.get("datetime_year"), 2, '0'));
		dataBuilder.append(StringsHelper.padLeft(commandParams.get("datetime_hour"), 2, '0'));
		dataBuilder.append(StringsHelper.padLeft(commandParams.get("datetime_minute"), 2, '0'));

		String commandText = "<printerCommand><directIO command=\"4001\" data=\"" + dataBuilder.toString() + "\"/></printerCommand>";
		return this.buildCommand(commandText);
	}

	@Override
	protected String encodeFiscalClosing() throws Exception {
		// The Z report is a printerFiscalReport element rather than a directIO, and it carries no
		// data or operator.
		String commandText = "<printerFiscalReport><printZReport/></printerFiscalReport>";
		return this.buildCommand(commandText);
	}

	/**
	 * Returns a bare printerCommand without the envelope, unlike the overridden print commands.
	 * The data is the operator padded to "01".
	 */
	protected String encodePrintXReport() throws Exception {
		return "<printerCommand><directIO command=\"2001\" data=\"" + StringsHelper.padLeft(String.valueOf(DEFAULT_OPERATOR), 2, '0') + "\" /></printerCommand>";
	}

	@Override
	protected String encodeSetCompanyNameLine(PrinterCommandParams commandParams) throws Exception {
		if (commandParams.size() <= 0) {
			throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);
		}
		// Data is the line index at two digits, then the description space-padded to 40 and
		// prepared. Padding comes first, so an escaped quote makes the raw text longer than 42
		// characters, while the value read back by an XML parser is still 42.
		StringBuilder dataBuilder = new StringBuilder();
		dataBuilder.append(StringsHelper.padLeft(commandParams.get("line_index"), 2, '0'));
		String desc = StringsHelper.padRight(commandParams.get("line_description"), 40, ' ');
		dataBuilder.append(prepareString(desc));

		String commandText = "<printerCommand><directIO command=\"3016\" data=\"" + dataBuilder.toString() + "\" /></printerCommand>";
		return this.buildCommand(commandText);
	}

	@Override
	protected String encodeSetMaxCompanyNames(PrinterCommandParams commandParams) throws Exception {
		// Setting the number of heading lines is not offered here; the method throws the
		// not-supported message.
		throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
	}

	@Override
	protected String encodeCancelTicket(PrinterCommandParams commandParams) throws Exception {

		// Unlike the other parameter encoders, this one makes no size check, so absent keys reach
		// padLeft directly. Closing number and ticket number are padded to four digits each;
		// closing 12 and ticket 34 give "0012-0034" after the fixed prefix.
		String ticketNumber = StringsHelper.padLeft(commandParams.get("ticket_number"), 4, '0');
		String fiscalClosingNumber = StringsHelper.padLeft(commandParams.get("fiscal_closing_number"), 4, '0');
		// Unlike the range requests, the day is written with dashes and a four-digit year, as
		// dd-MM-yyyy.
		String day = StringsHelper.padLeft(commandParams.get("datetime_day"), 2, '0') + "-" + StringsHelper.padLeft(commandParams.get("datetime_month"), 2, '0') + "-" + StringsHelper.padLeft(commandParams.get("datetime_year"), 4, '0');

		String description = "0140001ANNULLAMENTO N." + fiscalClosingNumber + "-" + ticketNumber + " del " + day;

		String commandText = "<printerCommand><directIO command=\"1078\" data=\"" + description + "\" timeout=\"10000\"/></printerCommand>";
		return this.buildCommand(commandText);
	}

	// ******************************
	// REPORT
	// ******************************

	public PrinterGeneralCommandReport parseGeneralCommandReport(String xmlResponse) throws ParserConfigurationException, IOException, SAXException {

		// Splits the responseData text from the right. The last 10 characters are value3, the 10
		// before them are value2, and everything left is value1. For "12345" + "0000000200" +
		// "0000000300" that gives 12345, 200 and 300. Text shorter than 20 characters throws
		// StringIndexOutOfBoundsException.
		PrinterGeneralCommandReport generalCommandReport = new PrinterGeneralCommandReport(0.0, 0.0, 0.0);

		Element responseElement = null;
		NodeList nl = null;
		Node node = null;
		String responseValue = null;

		// Leggo l'XML contenente la risposta dalla stampante
		responseElement = (Element) newDocumentBuilder().parse(new InputSource(new StringReader(xmlResponse))).getElementsByTagName("response").item(0);
		// Each step takes the first matching element under the previous one, so a reply without
		// addInfo or responseData fails with NullPointerException. Every parser below repeats this
		// same walk.
		responseElement = (Element) responseElement.getElementsByTagName("addInfo").item(0);
		responseElement = (Element) responseElement.getElementsByTagName("responseData").item(0);

		// REPERISCE IL CONTENUTO DELLA RISPOSTA DATO CHE TUTTI I DATI ID E
		// RISPOSTA SONO CONTENUTI NEL CONTENUTO DEL TAG responseData
		nl = responseElement.getChildNodes();
		// Only the first child node is read, so the value must arrive as one text node. An empty
		// responseData has no child and throws NullPointerException.
		node = nl.item(0);
		responseValue = node.getNodeValue();

		// Slices are taken from the end, so a longer leading part only widens value1.
		generalCommandReport.setValue3(Double.parseDouble(responseValue.substring(responseValue.length() - 10)));
		generalCommandReport.setValue2(Double.parseDouble(responseValue.substring(responseValue.length() - 20, responseValue.length() - 10)));
		generalCommandReport.setValue1(Double.parseDouble(responseValue.substring(0, responseValue.length() - 20)));

		return generalCommandReport;
	}

	/**
	 * Returns the responseData text without its first two characters, so "01ABC" gives "ABC". Text
	 * shorter than two characters throws.
	 */
	public String parseResponseData(String xmlResponse) throws ParserConfigurationException, IOException, SAXException {
		Element responseElement = (Element) newDocumentBuilder().parse(new InputSource(new StringReader(xmlResponse))).getElementsByTagName("response").item(0);
		responseElement = (Element) responseElement.getElementsByTagName("addInfo").item(0);
		responseElement = (Element) responseElement.getElementsByTagName("responseData").item(0);

		// REPERISCE IL CONTENUTO DELLA RISPOSTA DATO CHE TUTTI I DATI ID E RISPOSTA SONO CONTENUTI NEL CONTENUTO DEL TAG responseData

		NodeList nl = responseElement.getChildNodes();
		Node node = nl.item(0);
		return node.getNodeValue().substring(2);
	}

	/**
	 * Many report requests share directIO code 2050 and differ by a two-digit selector. Here the
	 * selector is "18", followed by the payment id at two digits, so id 3 sends "1803". These
	 * requests return bare printerCommand fragments.
	 */
	public String encodeGetCreditAndCreditCardPaymentsReport(int paymentId) {

		StringBuilder dataBuilder = new StringBuilder();
		dataBuilder.append("18"); // 1 e 2 char
		dataBuilder.append(StringsHelper.padLeft(String.valueOf(paymentId), 2, '0')); // 3 e 4 char

		return "<printerCommand><directIO command=\"2050\" data=\"" + dataBuilder.toString() + "\"/></printerCommand>";
	}

	/**
	 * Same request with selector "19"; id 12 sends "1912".
	 */
	public String encodeGetTicketPaymentsReport(int paymentId) {

		StringBuilder dataBuilder = new StringBuilder();
		dataBuilder.append("19"); // 1 e 2 char
		dataBuilder.append(StringsHelper.padLeft(String.valueOf(paymentId), 2, '0')); // 3 e 4 char

		return "<printerCommand><directIO command=\"2050\" data=\"" + dataBuilder.toString() + "\"/></printerCommand>";
	}

	/**
	 * Data is just the register number at two digits. encodeGetTaxRate sends the same code and
	 * data inside the envelope.
	 */
	public String encodeGetVatTableEntry(int registryNumber) {

		StringBuilder dataBuilder = new StringBuilder();
		dataBuilder.append(StringsHelper.padLeft(String.valueOf(registryNumber), 2, '0')); // 1 e 2 char

		return "<printerCommand><directIO command=\"4205\" data=\"" + dataBuilder.toString() + "\"/></printerCommand>";
	}

	/**
	 * Selector "01" plus the department id, so department 5 sends "0105".
	 */
	public String encodeGetDepartmentTotal(int departmentId) {

		StringBuilder dataBuilder = new StringBuilder();
		dataBuilder.append("01"); // 1 e 2 char
		dataBuilder.append(StringsHelper.padLeft(String.valueOf(departmentId), 2, '0')); // 3 e 4 char

		return "<printerCommand><directIO command=\"2050\" data=\"" + dataBuilder.toString() + "\"/></printerCommand>";
	}

	public GrandTotalsReport parseGetGrandTotalsReport(String xmlResponse) {
		int grandtotal;
		// Splits the responseData text from the right. The last 4 characters are the closure
		// count, the 14 before them are the credit-note total in hundredths, and the rest is the
		// grand total. For "123456" + "00000000012345" + "0042" that gives 42 closures, 123.45 and
		// 123456.
		GrandTotalsReport grandTotalsReport = new GrandTotalsReport(0, 0.0, 0.0);

		// response
		Element responseElement = null;
		// addInfo
		Element responseElementAddInfo = null;
		// responseData
		Element responseElementData = null;
		String responseValue = null;

		try {
			// Leggo l'XML contenente la risposta dalla stampante
			responseElement = (Element) newDocumentBuilder().parse(new InputSource(new StringReader(xmlResponse))).getElementsByTagName("response").item(0);

			// Elemento con all'interno i dati del della richiesta
			responseElementAddInfo = (Element) responseElement.getElementsByTagName("addInfo").item(0);

			responseElementData = (Element) responseElementAddInfo.getElementsByTagName("responseData").item(0);
			// Legge il contenuto dell'elemento responseElementData
			responseValue = responseElementData.getChildNodes().item(0).getNodeValue();

			// A partire dal valore indivduo i singoli stati
			grandTotalsReport.setFiscalClosuresQuantity(Double.parseDouble(responseValue.substring(responseValue.length() - 4)));
			// Totali di credito
			grandtotal = Integer.parseInt(responseValue.substring(responseValue.length() - 18, responseValue.length() - 4));
			// Casting to double before dividing keeps the cents, so 12345 becomes 123.45, not 123.
			// Fourteen digits can go above 2147483647, where parseInt throws
			// NumberFormatException. The catch below prints it, and the fields not yet set keep
			// the constructor's values.
			grandTotalsReport.setCreditNotesGrandTotal((double) grandtotal / 100);
			// Totali storici
			grandtotal = Integer.parseInt(responseValue.substring(0, responseValue.length() - 18));
			// The grand total is stored as a whole int, not divided by 100 as the credit notes
			// are.
			grandTotalsReport.setGrandTotal(grandtotal);

		} catch (Exception ex) {
			// Any failure, including a missing element or short text, is only printed. The caller
			// still gets the report, with whatever fields were set before the failure.
			ex.printStackTrace();
		}
		return grandTotalsReport;
	}

	/**
	 * ottiene l'iva di riga
	 */
	public double parseGetVatTableEntry(String xmlResponse) throws Exception {
		// Takes the last four characters of responseData and divides by 100, so "2200" gives 22.0
		// and "0400" gives 4.0. Earlier characters are ignored.
		double vatValue = 0;

		// Leggo l'XML contenente la risposta dalla stampante
		Element responseElement = (Element) newDocumentBuilder().parse(new InputSource(new StringReader(xmlResponse))).getElementsByTagName("response").item(0);
		responseElement = (Element) responseElement.getElementsByTagName("addInfo").item(0);
		responseElement = (Element) responseElement.getElementsByTagName("responseData").item(0);

		NodeList nl = responseElement.getChildNodes();
		Node node = nl.item(0);
		String responseValue = node.getNodeValue();

		vatValue = Double.parseDouble(responseValue.substring(responseValue.length() - 4));
		vatValue = vatValue / 100;

		return vatValue;
	}

	/**
	 * Selector "20" plus the VAT id at two digits; id 1 sends "2001".
	 */
	public String encodeGetTaxReportByVatId(int vatid) {
		StringBuilder dataBuilder = new StringBuilder();
		dataBuilder.append("20"); // 1 e 2 char
		dataBuilder.append(StringsHelper.padLeft(String.valueOf(vatid), 2, '0')); // 3 e 4 char

		return "<printerCommand><directIO command=\"2050\" data=\"" + dataBuilder.toString() + "\"/></printerCommand>";
	}

	public String encodeGetSerialNumber() {
		StringBuilder dataBuilder = new StringBuilder();

		// The operator goes in unpadded, so the data is the single character "1", unlike the
		// two-digit form used elsewhere.
		dataBuilder.append(String.valueOf(DEFAULT_OPERATOR));

		return "<printerCommand><directIO command=\"3217\" data=\"" + dataBuilder.toString() + "\"/></printerCommand>";
	}

	public String parseGetSerialNumberResponse(String xmlResponse) throws ParserConfigurationException, IOException, SAXException {

		Element responseElement = (Element) newDocumentBuilder().parse(new InputSource(new StringReader(xmlResponse))).getElementsByTagName("response").item(0);
		responseElement = (Element) responseElement.getElementsByTagName("addInfo").item(0);
		responseElement = (Element) responseElement.getElementsByTagName("responseData").item(0);

		NodeList nl = responseElement.getChildNodes();
		Node node = nl.item(0);
		// Drops the first two characters, then rebuilds the serial from the last ten: the last
		// two, then the two before them, then the six before those. For a tail of "ABCDEFGHIJ" the
		// result is "IJGHABCDEF". Characters before the last ten are dropped, and fewer than ten
		// throw StringIndexOutOfBoundsException.
		String tmpSerialNum = node.getNodeValue().substring(2);
		StringBuilder serialBuilder = new StringBuilder();
		serialBuilder.append(tmpSerialNum.substring(tmpSerialNum.length() - 2));
		serialBuilder.append(tmpSerialNum.substring(tmpSerialNum.length() - 4, tmpSerialNum.length() - 2));
		serialBuilder.append(tmpSerialNum.substring(tmpSerialNum.length() - 10, tmpSerialNum.length() - 4));

		return serialBuilder.toString();
	}

	public EpsonDGFEStatusReport parseGetEJStatusResponse(String xmlResponse) throws Exception {

		// Reads fixed positions of responseData. Index 2 is the status code, indexes 3 to 4 the
		// two-character day count, and index 7 the memory size code; positions 0 to 1 and 5 to 6
		// are skipped. Status and size codes are mapped to text by the value parser, and the day
		// count falls back to 0, so "1x" gives 0, not an error.
		EpsonDGFEStatusReport eJStatusResponse = null;

		// Leggo l'XML contenente la risposta dalla stampante
		Element responseElement = (Element) newDocumentBuilder().parse(new InputSource(new StringReader(xmlResponse))).getElementsByTagName("response").item(0);
		responseElement = (Element) responseElement.getElementsByTagName("addInfo").item(0);
		responseElement = (Element) responseElement.getElementsByTagName("responseData").item(0);

		NodeList nl = responseElement.getChildNodes();
		Node node = nl.item(0);
		String responseValue = node.getNodeValue();

		// stato
		String statoGDFEValue = responseValue.substring(2, 3);
		// numero di giorni rimanenti
		String statoGdfeDayValue;
		String statoGdfeDay = responseValue.substring(3, 5);
		// Grandezza memoria fiscale
		String statoGdfeMemorySizeValue;
		String statoGdfeMemorySize = responseValue.substring(7, 8);

		// Riempio l'oggetto princiale
		statoGDFEValue = EpsonValueParser.getDGFEStatusValue((statoGDFEValue));
		statoGdfeDayValue = statoGdfeDay;
		statoGdfeMemorySizeValue = EpsonValueParser.getDGFESizeValue(statoGdfeMemorySize);

		eJStatusResponse = new EpsonDGFEStatusReport(statoGDFEValue, NumbersHelper.tryParseInt(statoGdfeDayValue, 0), statoGdfeMemorySizeValue);

		return eJStatusResponse;
	}

	/**
	 * Data is "0" followed by the URL plus one space, space-padded to 256. The whole string is
	 * escaped afterwards, so entities are added after the width is fixed. A 20-character URL
	 * yields 257 characters before escaping.
	 */
	public String encodeSetMotFileUrl(String motFileURL) {

		// Url file mot
		StringBuilder dataBuilder = new StringBuilder();
		dataBuilder.append("0");
		dataBuilder.append(StringsHelper.padRight(motFileURL + " ", 256, ' '));
		motFileURL = escapeXmlAttribute(dataBuilder.toString());

		return "<printerCommand><directIO command=\"9010\" data=\"" + motFileURL + "\"/></printerCommand>";
	}

	/**
	 * Same layout and same directIO code as encodeSetMotFileUrl, with a leading "1" in place of
	 * "0", so the first character is what tells the two URLs apart.
	 */
	public String encodeSetSigFileUrl(String sigFileURL) {
		// Url file sig
		StringBuilder dataBuilder = new StringBuilder();
		dataBuilder.append("1");
		dataBuilder.append(StringsHelper.padRight(sigFileURL + " ", 256, ' '));
		sigFileURL = escapeXmlAttribute(dataBuilder.toString());

		return "<printerCommand><directIO command=\"9010\" data=\"" + sigFileURL + "\"/></printerCommand>";
	}

	public String encodeStartUpdate(String fiscalCode, String vatNumber) {

		StringBuilder dataBuilder = new StringBuilder();
		// The fiscal code and the VAT number go in unpadded, so their widths come from the caller.
		// Then come two 10-character fields and a fixed "0000" trailer.
		dataBuilder.append(fiscalCode);
		dataBuilder.append(vatNumber);
		dataBuilder.append(StringsHelper.padRight("epson", 10, ' '));
		dataBuilder.append(StringsHelper.padRight("epson", 10, ' '));
		dataBuilder.append("0000");
		String updateDataString = dataBuilder.toString();

		// Unlike the extended form, this data is not escaped, so fiscalCode and vatNumber must not
		// hold XML-reserved characters.
		return "<printerCommand><directIO command=\"9011\" data=\"" + updateDataString + "\"/></printerCommand>";
	}

	public String encodeExtendedStartUpdate(String fiscalCode, String vatNumber, String encryptedSystemId, String fwVersion, String fwBuild) {

		StringBuilder dataBuilder = new StringBuilder();
		// Same start as the plain update, with "0C01" in place of "0000". Then the encrypted
		// system id padded to 256 follows, and the firmware version and build are appended
		// unpadded.
		dataBuilder.append(fiscalCode);
		dataBuilder.append(vatNumber);
		dataBuilder.append(StringsHelper.padRight("epson", 10, ' '));
		dataBuilder.append(StringsHelper.padRight("epson", 10, ' '));
		dataBuilder.append("0C01");
		dataBuilder.append(StringsHelper.padRight(encryptedSystemId, 256, ' '));
		dataBuilder.append(fwVersion);
		dataBuilder.append(fwBuild);
		// Escaping runs once over the whole string, padded system id included, after every width
		// is fixed.
		String updateDataString = escapeXmlAttribute(dataBuilder.toString());

		return "<printerCommand><directIO command=\"9011\" data=\"" + updateDataString + "\"/></printerCommand>";
	}

	@Override
	protected String encodeRtOutOfServiceCommand(PrinterCommandParams commandParams) throws Exception {
		String commandText = null;
		// Data is "05", then the fiscal code upper-cased, or empty when null. Then come the
		// laboratory and customer VAT numbers, each prefixed with "IT" and space-padded to 30, a
		// 12-digit timestamp and 100 spaces. A laboratory number of 12345678901 becomes
		// "IT12345678901" plus 17 spaces.
		String lawFiscalCode = commandParams.get("fiscal_code");
		String laboratoryVatNumber = commandParams.get("laboratory_vatnumber");
		String customerVatNumber = commandParams.get("customer_vatnumber");
		// The timestamp is the current time in the default time zone, taken at encode time.
		// Encoding the same parameters twice can therefore give different data.
		String rtOutOfServiceDateTime = DateTimeHelper.getDateTimeString(DateTime.now(), "ddMMyyHHmmss");

		StringBuilder dataBuilder = new StringBuilder();
		dataBuilder.append("05"); // 1 e 2 char
		dataBuilder.append(lawFiscalCode != null ? lawFiscalCode.toUpperCase() : "");
		dataBuilder.append(StringsHelper.padRight("IT" + laboratoryVatNumber, 30, ' '));
		dataBuilder.append(StringsHelper.padRight("IT" + customerVatNumber, 30, ' '));
		dataBuilder.append(rtOutOfServiceDateTime);
		dataBuilder.append(StringsHelper.padRight("", 100, ' '));

		commandText = "<printerCommand><directIO command=\"9002\" data=\"" + dataBuilder.toString() + "\"/></printerCommand>";
		return this.buildCommand(commandText);
	}

	public EpsonRtStatusReport parseGetFiscalPrinterRTStatusResponse(String xmlResponse) throws Exception {
		// Slices responseData at fixed positions. Index 2 is the registration code, 3 to 4 the
		// main status, 5 to 6 the sub-status, 7 and 8 two flags, 9 to 12 minutes offline, 17 to 20
		// minutes online, 21 to 26 and 27 to 32 two dates, 33 to 36 the files to send, and 39 the
		// download error. Positions 13 to 16 and 37 to 38 are skipped, and text shorter than 40
		// characters throws StringIndexOutOfBoundsException.
		EpsonRtStatusReport fiscalPrinterRTStatus = null;

		// Leggo l'XML contenente la risposta dalla stampante
		Element responseElement = (Element) newDocumentBuilder().parse(new InputSource(new StringReader(xmlResponse))).getElementsByTagName("response").item(0);
		responseElement = (Element) responseElement.getElementsByTagName("addInfo").item(0);
		responseElement = (Element) responseElement.getElementsByTagName("responseData").item(0);

		NodeList nl = responseElement.getChildNodes();
		Node node = nl.item(0);

		String responseValue = node.getNodeValue();
		String mainStatusValue = responseValue.substring(3, 5); // 2 char
		String errorValue = EpsonValueParser.getMainStatusValue(mainStatusValue);
		String subStatusValue = responseValue.substring(5, 7); // 2 char
		String substatusTypeValue = EpsonValueParser.getSubStatusValue(subStatusValue);
		String rtTDVerified = responseValue.substring(7, 8); // 1 char

		// Each flag becomes display text: "1" gives "sì", and any other character gives "no".
		rtTDVerified = rtTDVerified.equals("1") ? "sì" : "no";
		String rtProgrammed = responseValue.substring(8, 9); // 1 char
		rtProgrammed = rtProgrammed.equals("1") ? "sì" : "no";
		String minutesOffline = responseValue.substring(9, 13); // 4 char
		// The minute counts fall back to -1 when not numeric, while the file count below falls
		// back to 0.
		int numMinutesOffline = NumbersHelper.tryParseInt(minutesOffline, -1);
		String minutesOnline = responseValue.substring(17, 21); // 4 char
		int numMinutesOnline = NumbersHelper.tryParseInt(minutesOnline, -1);
		String lastConnection = EpsonValueParser.convertDayDate(responseValue.substring(21, 27));
		String lastDownload = EpsonValueParser.convertDayDate(responseValue.substring(27, 33));
		String rtNFileToSend = responseValue.substring(33, 37); // 4 char
		int nFileToSend = NumbersHelper.tryParseInt(rtNFileToSend, 0);

		String rtRegistrationValue = responseValue.substring(2, 3);

		PrinterRTType rtType = PrinterRTType.UNKNOWN;
		switch (rtRegistrationValue) {
			case "M":
				rtType = PrinterRTType.MF;
				break;
			case "P":
			case "E":
				rtType = PrinterRTType.UNKNOWN;
				break;
			case "I":
				rtType = PrinterRTType.RT;
				break;
		}

		String downloadErrorValue = responseValue.substring(39, 40);

		// "0" clears the value and "1" to "3" map to error text. Any other character is passed on
		// unchanged as the raw code.
		switch (downloadErrorValue) {
			case "0":
				downloadErrorValue = "";
				break;
			case "1":
				downloadErrorValue = "DOWNLOAD ERROR";
				break;
			case "2":
				downloadErrorValue = "SIGNATURE ERROR";
				break;
			case "3":
				downloadErrorValue = "WRITING ERROR";
				break;
		}

		fiscalPrinterRTStatus = new EpsonRtStatusReport(errorValue,
				substatusTypeValue,
				rtTDVerified,
				rtProgrammed,
				numMinutesOffline,
				numMinutesOnline,
				lastConnection,
				lastDownload,
				rtType,
				nFileToSend,
				downloadErrorValue
		);

		return fiscalPrinterRTStatus;
	}

	public EpsonFiscalPrinterStatusReport parseGetFiscalPrinterStatusResponse(String xmlResponse) throws Exception {
		String responseValue;
		String printerStatusValue;
		String printerErrorStatusValue;
		EpsonFiscalPrinterStatusReport printerStatusResponse = null;

		// Leggo l'XML contenente la risposta dalla stampante
		Element responseElement = (Element) newDocumentBuilder().parse(new InputSource(new StringReader(xmlResponse))).getElementsByTagName("response").item(0);
		responseElement = (Element) responseElement.getElementsByTagName("addInfo").item(0);
		responseElement = (Element) responseElement.getElementsByTagName("responseData").item(0);

		NodeList nl = responseElement.getChildNodes();
		Node node = nl.item(0);
		responseValue = node.getNodeValue();

		// The five characters at indexes 2 to 6 pass through raw; only index 7 is mapped through
		// the value parser.
		printerStatusValue = responseValue.substring(2, 7); // 5 char
		printerErrorStatusValue = responseValue.substring(7, 8);
		printerErrorStatusValue = EpsonValueParser.getMFStatusValue(printerErrorStatusValue);
		// Riempio l'oggetto con gli errori
		printerStatusResponse = new EpsonFiscalPrinterStatusReport(printerStatusValue, printerErrorStatusValue);

		return printerStatusResponse;
	}

	public DateTime parseGetDate(String xmlResponse) throws ParserConfigurationException, IOException, SAXException {

		DateTime date = null;

		Element responseElement = (Element) newDocumentBuilder().parse(new InputSource(new StringReader(xmlResponse))).getElementsByTagName("response").item(0);
		responseElement = (Element) responseElement.getElementsByTagName("addInfo").item(0);
		responseElement = (Element) responseElement.getElementsByTagName("responseData").item(0);

		NodeList nl = responseElement.getChildNodes();
		Node node = nl.item(0);

		String dateString = node.getNodeValue();
		// The whole responseData text is parsed as ddMMyyHHmm, ten digits. If DateTimeHelper
		// returns null, the current time is used, so a bad reply cannot be told apart from a
		// correct one at the current minute.
		date = DateTimeHelper.parseDateTime(dateString, "ddMMyyHHmm");
		if (date == null)
			date = DateTime.now();

		return date;
	}

	public String parseDayDate(String xmlResponse) throws ParserConfigurationException, IOException, SAXException {

		String parsedDate = null;

		Element responseElement = (Element) newDocumentBuilder().parse(new InputSource(new StringReader(xmlResponse))).getElementsByTagName("response").item(0);
		responseElement = (Element) responseElement.getElementsByTagName("addInfo").item(0);
		responseElement = (Element) responseElement.getElementsByTagName("responseData").item(0);

		NodeList nl = responseElement.getChildNodes();
		Node node = nl.item(0);

		String dateString = node.getNodeValue();
		// The whole responseData text, prefix included, goes to convertDayDate, whereas the RT
		// status parser passes it six-character slices.
		parsedDate = EpsonValueParser.convertDayDate(dateString);

		return parsedDate;
	}

	@Override
	protected String encodeGetTaxRate(PrinterCommandParams commandParams) throws Exception {
		if (commandParams.size() <= 0) {
			throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);
		}
		// Same code and two-digit id as encodeGetVatTableEntry, but read from taxrate_id and
		// wrapped in the envelope; id 5 sends "05".
		String commandText = "<printerCommand><directIO command=\"4205\" data=\"" + StringsHelper.padLeft(commandParams.get("taxrate_id"), 2, '0') + "\"/></printerCommand>";
		return this.buildCommand(commandText);
	}

	@Override
	protected String encodeSetTaxRate(PrinterCommandParams commandParams) throws Exception {
		if (commandParams.size() <= 0) {
			throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);
		}
		// The id and rate are left-padded to two, then the rate is right-padded with zeros to
		// four. So rate "22" becomes "2200", and "4" becomes "04" and then "0400". The data is id,
		// rate and "00", 8 characters, so id 3 with rate 10 gives "03100000".
		String taxRateId = StringsHelper.padLeft(commandParams.get("taxrate_id"), 2, '0');
		String taxRateValue = StringsHelper.padLeft(commandParams.get("taxrate_value"), 2, '0');
		String taxExemptionNature = StringsHelper.padLeft(commandParams.get("taxrate_exempion_nature"), 2, '0');
		// Per le nature di esenzione l'identificativo viene sostituito dal codice della natura
		switch (taxExemptionNature) {
			case "N1":
				taxRateId = "10";
				break;
			case "N2":
				taxRateId = "11";
				break;
			case "N3":
				taxRateId = "12";
				break;
			case "N4":
				taxRateId = "00";
				break;
			case "N5":
				taxRateId = "13";
				break;
			case "N6":
				taxRateId = "14";
				break;
		}
		// The nature field always goes out as "00". The nature only acts through the id swap
		// above, and a value that matches none of the six cases keeps the padded id.
		String taxRateNature = StringsHelper.lineOfChars('0', 2);

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(taxRateId);
		stringBuilder.append(StringsHelper.padRight(taxRateValue, 4, '0'));
		stringBuilder.append(taxRateNature);

		String data = stringBuilder.toString();

		String commandText = "<printerCommand><directIO command=\"4005\" data=\"" + data + "\"/></printerCommand>";
		return this.buildCommand(commandText);
	}

	@Override
	protected String encodeRequestConfiguration() throws Exception {
		// Reading the configuration is not offered here; the method throws the not-supported
		// message.
		throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
	}

	@Override
	protected String encodeOpenCashDrawer(PrinterCommandParams commandParams) throws Exception {
		// The parameters are ignored; the drawer command carries only the operator.
		String commandText = "<printerCommand><openDrawer operator=\"" + DEFAULT_OPERATOR + "\"/></printerCommand>";
		return this.buildCommand(commandText);
	}

	@Override
	protected String encodeGenericCommand(PrinterCommandParams commandParams) throws Exception {
		// command_data becomes the directIO command code itself, with no data attribute and no
		// escaping. For example, "1074" sends a directIO element with command="1074".
		String commandText = "<printerCommand><directIO command=\"" + commandParams.get("command_data") + "\"/></printerCommand>";
		return this.buildCommand(commandText);
	}

	@Override
	protected String encodeResetPrinterCommand() throws Exception {
		// Reset carries only the operator and no data.
		String commandText = "<printerCommand><resetPrinter operator=\"" + DEFAULT_OPERATOR + "\" /></printerCommand >";
		return this.buildCommand(commandText);
	}

	@Override
	protected String encodeConfirmProgrammingCommand() throws Exception {
		// Uses the same directIO code as encodeSetCompanyNameLine, with "99" where the line index
		// would be. encodePrintProgrammingReportCommand below sends "98" in the same place.
		String commandText = "<printerCommand><directIO command=\"3016\" data=\"99\" /></printerCommand>";
		return this.buildCommand(commandText);
	}

	@Override
	protected String encodePrintProgrammingReportCommand() throws Exception {
		String commandText = "<printerCommand><directIO command=\"3016\" data=\"98\" /></printerCommand>";
		return this.buildCommand(commandText);
	}

	@Override
	protected String encodeCheckPrinterStatus() throws Exception {
		// Only statusType 1 is requested, and the result is enveloped.
		String commandText = "<printerCommand><queryPrinterStatus operator=\"" + DEFAULT_OPERATOR + "\" statusType =\"1\"/></printerCommand>";
		return this.buildCommand(commandText);
	}

	protected String encodeGetCurrentTicketNumber() throws Exception {
		// Unlike the report requests, this one is enveloped. Its data "00" is fixed.
		String commandText = "<printerCommand><directIO command=\"1070\" data=\"00\" /></printerCommand>";
		return this.buildCommand(commandText);

	}

	/**
	 * Builds a bare directIO element, with neither printerCommand nor the envelope. It holds
	 * operator "01", the line length unpadded, the font size at two digits, "01" and the prepared
	 * text. Length 42 with font 1 gives "01" + "42" + "01" + "01" + text; a length of 5 adds one
	 * digit only, so every later field shifts left.
	 */
	protected String encodeSendAdditionalLine(String additionalLineText, int lineLength, int fontSize) throws Exception {

		additionalLineText = this.prepareString(additionalLineText);

		StringBuilder dataBuilder = new StringBuilder();
		dataBuilder.append(StringsHelper.padLeft(String.valueOf(DEFAULT_OPERATOR), 2, '0'));
		dataBuilder.append(String.valueOf(lineLength));
		dataBuilder.append(StringsHelper.padLeft(String.valueOf(fontSize), 2, '0'));
		dataBuilder.append("01");
		dataBuilder.append(additionalLineText);

		String commandText = "<directIO command=\"1078\" data=\"" + dataBuilder.toString() + "\" />";
		return commandText;
	}

	/**
	 * Classifies a reply in four ways. Null gives NO DATA. Text that starts with "{" and contains
	 * "error" is read as JSON. XML with a response element gives its status and code, and XML
	 * without one is read as an HTML error page. Any failure in the XML branch falls back to the
	 * raw text.
	 */
	protected EpsonFPError checkResponse(String responseText) throws Exception {
		EpsonFPErrorType errorType = null;
		EpsonFPError printerError = null;
		String statusValue = null;
		String codeValue = null;
		String error = null;

		if (responseText != null) {
			// controllo tramite l'oggetto JSON se si tratta di un errore in
			// formato JSON: la stampante in alcuni casi da errore generico in XML
			// o in formato JSON con l'error
			if (responseText.contains("error") && responseText.trim().startsWith("{")) {
				// Malformed JSON here throws out of the method, because this branch sits outside
				// the try below. JSON without an error key returns the whole text as the message.
				// JSON whose text lacks the word error skips this branch, fails XML parsing, and
				// also ends as the raw text.
				JsonParser jsonParser = new JsonParser();
				JsonObject jsonObject = jsonParser.parse(responseText).getAsJsonObject();
				if (jsonObject.has("error")) {
					error = jsonObject.get("error").getAsString();
					return new EpsonFPError(EpsonFPErrorType.UNKNOWN, error);
				} else  return new EpsonFPError(EpsonFPErrorType.UNKNOWN, responseText);

			}
			try {
				Document document = newDocumentBuilder().parse(new InputSource(new StringReader(responseText)));
				Element responseElement = (Element) document.getElementsByTagName("response").item(0);
				// Se esiste lo status
				if (responseElement != null) {
					statusValue = responseElement.getAttribute("status");
					codeValue = responseElement.getAttribute("code");
					// The status attribute picks the error type through getFromString, and the
					// code goes along unchanged. A missing attribute comes back from getAttribute
					// as an empty string.
					errorType = EpsonFPErrorType.getFromString(statusValue);

					printerError = new EpsonFPError(errorType, codeValue);
				} else {
					// testa errore HTML
					String title = ((Element) document.getElementsByTagName("title").item(0)).getChildNodes().item(0).getNodeValue();
					String heading = ((Element) document.getElementsByTagName("h2").item(0)).getChildNodes().item(0).getNodeValue();
					String paragraph = ((Element) document.getElementsByTagName("p").item(0)).getChildNodes().item(0).getNodeValue();

					String errorString = title.concat(" (").concat(heading).concat(" - ").concat(paragraph).concat(")");

					printerError = new EpsonFPError(EpsonFPErrorType.UNKNOWN, errorString);
				}
			} catch (Exception ex) {
				printerError = new EpsonFPError(EpsonFPErrorType.UNKNOWN, responseText);
			}
		} else {
			printerError = new EpsonFPError(EpsonFPErrorType.UNKNOWN, "NO DATA");
		}

		return printerError;
	}

	protected int parseCurrentTicketNumber(String xmlResponse) {
		int currentTicketNumber = 0;
		try {

			Element responseDataElement = (Element) newDocumentBuilder().parse(new InputSource(new StringReader(xmlResponse))).getElementsByTagName("response").item(0);
			responseDataElement = (Element) responseDataElement.getElementsByTagName("addInfo").item(0);
			responseDataElement = (Element) responseDataElement.getElementsByTagName("responseData").item(0);

			NodeList nl = responseDataElement.getChildNodes();
			Node node = nl.item(0);
			String responseValue = node.getNodeValue();

			// Drops the first two characters and the last one, so "0012345" gives "1234". A
			// non-numeric result becomes 0, and so does any failure to reach the element.
			responseValue = responseValue.substring(2, responseValue.length() - 1);
			currentTicketNumber = NumbersHelper.tryParseInt(responseValue, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
			currentTicketNumber = 0;
		}

		return currentTicketNumber;
	}

	protected String parseNextFiscalClosingNumber(String xmlResponse) {
		String nextFiscalClosingNumber = null;
		try {
			Element responseDataElement = (Element) newDocumentBuilder().parse(new InputSource(new StringReader(xmlResponse))).getElementsByTagName("response").item(0);
			responseDataElement = (Element) responseDataElement.getElementsByTagName("addInfo").item(0);
			responseDataElement = (Element) responseDataElement.getElementsByTagName("zRepNumber").item(0);

			NodeList nl = responseDataElement.getChildNodes();
			Node node = nl.item(0);
			String responseValue = node.getNodeValue();

			// The zRepNumber text is parsed and padded again to four digits, so "17" and "0017"
			// both give "0017". A non-numeric value gives "0000" through the fallback, and a
			// lookup failure gives the same string from the catch.
			int intValue = NumbersHelper.tryParseInt(responseValue, 0);
			nextFiscalClosingNumber = StringsHelper.padLeft(String.valueOf(intValue), 4, '0');
		} catch (Exception ex) {
			ex.printStackTrace();
			nextFiscalClosingNumber = "0000";
		}

		return nextFiscalClosingNumber;
	}

	/**
	 * Like parseSubStatus, parseNoWorkingPeriod and parseDailyOpen, this reads one named element
	 * under addInfo instead of responseData. A missing element and a non-number both give 0, so
	 * that result cannot be told apart from a real zero.
	 */
	protected int parseMainStatus(String xmlResponse) {
		int mainStatus = 0;
		try {

			Element responseDataElement = (Element) newDocumentBuilder().parse(new InputSource(new StringReader(xmlResponse))).getElementsByTagName("response").item(0);
			responseDataElement = (Element) responseDataElement.getElementsByTagName("addInfo").item(0);
			responseDataElement = (Element) responseDataElement.getElementsByTagName("rtMainStatus").item(0);

			NodeList nl = responseDataElement.getChildNodes();
			Node node = nl.item(0);
			String responseValue = node.getNodeValue();
			mainStatus = NumbersHelper.tryParseInt(responseValue, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
			mainStatus = 0;
		}

		return mainStatus;
	}

	protected int parseSubStatus(String xmlResponse) {
		int subStatus = 0;
		try {

			Element responseDataElement = (Element) newDocumentBuilder().parse(new InputSource(new StringReader(xmlResponse))).getElementsByTagName("response").item(0);
			responseDataElement = (Element) responseDataElement.getElementsByTagName("addInfo").item(0);
			responseDataElement = (Element) responseDataElement.getElementsByTagName("rtSubStatus").item(0);

			NodeList nl = responseDataElement.getChildNodes();
			Node node = nl.item(0);
			String responseValue = node.getNodeValue();
			subStatus = NumbersHelper.tryParseInt(responseValue, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
			subStatus = 0;
		}

		return subStatus;
	}

	protected int parseFilesToSend(String xmlResponse) {
		int currentFileToSend = 0;
		try {

			Element responseDataElement = (Element) newDocumentBuilder().parse(new InputSource(new StringReader(xmlResponse))).getElementsByTagName("response").item(0);
			responseDataElement = (Element) responseDataElement.getElementsByTagName("addInfo").item(0);

			// Adds the counts of rtFileToSend and rtOldFileToSend, so 3 and 2 give 5. Both
			// elements must be present: if the second is missing, the NullPointerException is
			// caught and the result is 0, not the first count.
			Element fileToSend = (Element) responseDataElement.getElementsByTagName("rtFileToSend").item(0);
			NodeList nl = fileToSend.getChildNodes();
			Node node = nl.item(0);
			String responseValueFileToSend = node.getNodeValue();
			int fileToSendCount = NumbersHelper.tryParseInt(responseValueFileToSend, 0);

			Element oldFileToSend = (Element) responseDataElement.getElementsByTagName("rtOldFileToSend").item(0);
			nl = oldFileToSend.getChildNodes();
			node = nl.item(0);
			String responseValueoldFileToSend = node.getNodeValue();
			int oldFileToSendCount = NumbersHelper.tryParseInt(responseValueoldFileToSend, 0);

			currentFileToSend = fileToSendCount + oldFileToSendCount;

		} catch (Exception ex) {
			ex.printStackTrace();
			currentFileToSend = 0;
		}

		return currentFileToSend;
	}

	protected int parseNoWorkingPeriod(String xmlResponse) {
		int numOfDaysNoWork = 0;
		try {

			Element responseDataElement = (Element) newDocumentBuilder().parse(new InputSource(new StringReader(xmlResponse))).getElementsByTagName("response").item(0);
			responseDataElement = (Element) responseDataElement.getElementsByTagName("addInfo").item(0);
			responseDataElement = (Element) responseDataElement.getElementsByTagName("rtNoWorkingPeriod").item(0);

			NodeList nl = responseDataElement.getChildNodes();
			Node node = nl.item(0);
			String responseValue = node.getNodeValue();
			numOfDaysNoWork = NumbersHelper.tryParseInt(responseValue, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
			numOfDaysNoWork = 0;
		}

		return numOfDaysNoWork;
	}

	protected int parseDailyOpen(String xmlResponse) {
		int nDailyOpen = 0;
		try {

			Element responseDataElement = (Element) newDocumentBuilder().parse(new InputSource(new StringReader(xmlResponse))).getElementsByTagName("response").item(0);
			responseDataElement = (Element) responseDataElement.getElementsByTagName("addInfo").item(0);
			responseDataElement = (Element) responseDataElement.getElementsByTagName("rtDailyOpen").item(0);

			NodeList nl = responseDataElement.getChildNodes();
			Node node = nl.item(0);
			String responseValue = node.getNodeValue();
			nDailyOpen = NumbersHelper.tryParseInt(responseValue, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
			nDailyOpen = 0;
		}

		return nDailyOpen;
	}

	/* PRIVATE METHODS */
	private String prepareString(String s) {
		// Free text from callers goes through here. Document numbers, barcodes and URLs use
		// escapeXmlAttribute alone, so their ampersands stay as entities.
		s = StringsHelper.toASCII(s);
		// Ampersands become 'E' before escaping, so text never carries "&amp;" entities, while
		// quotes and angle brackets are still escaped by the call below. Swapping the two steps
		// would also turn the "&" of every entity into 'E'.
		s = s.replace('&', 'E'); // Carattere riservato
		return escapeXmlAttribute(s);
	}

	private static String escapeXmlAttribute(String s) {
		if (s == null)
			return s;
		// "&" must be replaced first. Doing it later would rewrite the "&" of the entities just
		// added, so a quote would end up as "&amp;quot;". Null is returned unchanged.
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("'", "&apos;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// Parser che non risolve le entità esterne delle risposte
	private static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
		// A new factory is made on each call, so the feature settings apply only to this builder.
		// If the parser rejects a feature, the exception is swallowed and the builder is still
		// returned with that feature at its default.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException ex) {
			// funzionalità non supportata dal parser in uso
		}
		return factory.newDocumentBuilder();
	}

	@Override
	protected String encodeDisplayTotalCommand(PrinterCommandParams commandParams) throws Exception {
		// The left label is fixed and command_data is placed right-aligned. The result is a bare
		// displayText element, not enveloped.
		return encodeAddDisplayText("TOT.", commandParams.get("command_data"));
	}

	public boolean parsegetFwActivationStatusResponse(String xmlResponse) throws Exception {
		// Leggo l'XML contenente la risposta dalla stampante
		Element responseElement = (Element) newDocumentBuilder().parse(new InputSource(new StringReader(xmlResponse))).getElementsByTagName("response").item(0);
		responseElement = (Element) responseElement.getElementsByTagName("addInfo").item(0);
		responseElement = (Element) responseElement.getElementsByTagName("responseData").item(0);

		NodeList nl = responseElement.getChildNodes();
		Node node = nl.item(0);
		// Only the character at index 4 of responseData counts: "1" gives true and anything else
		// false. Text shorter than five characters throws.
		String responseValue = node.getNodeValue().substring(4, 5);

		return responseValue.equals("1");
	}
	
	public String isSuccessResponse(String xmlResponse) throws Exception {
		// Leggo l'XML contenente la risposta dalla stampante

		Element responseElement = (Element) newDocumentBuilder().parse(new InputSource(new StringReader(xmlResponse))).getElementsByTagName("response").item(0);
       // Returns an empty string when success is "true", otherwise the code attribute, or a
       // generic message when it is empty. A reply with no response element raises
       // NullPointerException.
       if(responseElement.getAttribute("success")!=null && responseElement.getAttribute("success").equals("true")) {
    	   return "";
       }else {
    	   if(!responseElement.getAttribute("code").isEmpty())
    		   return responseElement.getAttribute("code");
    	   else return "Errore sconosciuto";
       }
	
	}

	/**
	 * These fixed report requests share directIO code 2050 with the parameterised ones above. Only
	 * the selector data differs, and each returns a bare printerCommand.
	 */
	public String encodeGetCashTransactionsByDescriptionReport() {
		return "<printerCommand><directIO command=\"2050\" data=\"2901\"/></printerCommand>";
	}

	public String encodeGetCashTransactionsReport() {
		return "<printerCommand><directIO command=\"2050\" data=\"13\"/></printerCommand>";
	}

	public String encodeGetChequesReport() {
		return "<printerCommand><directIO command=\"2050\" data=\"1700\"/></printerCommand>";
	}

	public String encodeGetCreditNotesReport() {
		return "<printerCommand><directIO command=\"2050\" data=\"31\"/></printerCommand>";
	}

	public String encodeGetDate() {
		// Sends an empty data attribute, as encodeGetNextVerificationDate also does.
		return "<printerCommand><directIO command=\"4201\" data=\"\"/></printerCommand>";
	}

	public String encodeGetDiscountsReport() {
		return "<printerCommand><directIO command=\"2050\" data=\"06\"/></printerCommand>";
	}

	public String encodeGetEJStatus() {
		// This group of requests uses its own directIO codes with two-digit data, "01" or "00",
		// and none of them is enveloped.
		return "<printerCommand><directIO command=\"1077\" data=\"01\"/></printerCommand>";
	}

	public String encodeGetFirmWareActivationStatus() {
		return "<printerCommand><directIO command=\"9224\" data=\"00\"/></printerCommand>";
	}

	public String encodeGetFirstAndLastInvoiceNumber() {
		return "<printerCommand><directIO command=\"2050\" data=\"61\"/></printerCommand>";
	}

	public String encodeGetFiscalPrinterRTStatus() {
		return "<printerCommand><directIO command=\"1138\" data=\"01\"/></printerCommand>";
	}

	public String encodeGetFiscalPrinterStatus() {
		return "<printerCommand><directIO command=\"1074\" data=\"01\"/></printerCommand>";
	}

	public String encodeGetFwUpdateAuthCode() {
		return "<printerCommand><directIO command=\"9223\" data=\"00\"/></printerCommand>";
	}

	public String encodeGetGrandTotals() {
		return "<printerCommand><directIO command=\"2050\" data=\"32\"/></printerCommand>";
	}

	public String encodeGetInvoicesReport() {
		return "<printerCommand><directIO command=\"2050\" data=\"22\"/></printerCommand>";
	}

	public String encodeGetLastTransactionVoidsReport() {
		return "<printerCommand><directIO command=\"2050\" data=\"04\"/></printerCommand>";
	}

	public String encodeGetNextVerificationDate() {
		return "<printerCommand><directIO command=\"4228\" data=\"\"/></printerCommand>";
	}

	public String encodeGetPercentageDiscountsReport() {
		return "<printerCommand><directIO command=\"2050\" data=\"07\"/></printerCommand>";
	}

	public String encodeGetReceiptsVoidsReport() {
		return "<printerCommand><directIO command=\"2050\" data=\"05\"/></printerCommand>";
	}

	public String encodeGetRefundsReport() {
		return "<printerCommand><directIO command=\"2050\" data=\"02\"/></printerCommand>";
	}

	public String encodeGetTicketImport() {
		return "<printerCommand><directIO command=\"2050\" data=\"28\"/></printerCommand>";
	}

	public String encodeGetVoidsReport() {
		return "<printerCommand><directIO command=\"2050\" data=\"03\"/></printerCommand>";
	}

	public String encodePrintDocumentClosingHeading() throws Exception {
		// Closing half of the envelope, matching encodePrintDocumentHeading. It must come after
		// the body.
		return "</s:Body></s:Envelope>";
	}

	protected String encodePrintDocumentHeading() throws Exception {
		// Declares UTF-8, then opens the SOAP envelope and body; buildCommand appends the body
		// right after it.
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">" + "<s:Body>";
	}

	public String encodePrinterFiscalDocumentBegin() {
		// Container tags for fiscal documents and receipts. Each method returns only one half of
		// the element, so begin and end must be paired around their lines.
		return "<printerFiscalDocument>";
	}

	protected String encodePrinterFiscalDocumentEnd() throws Exception {
		return "</printerFiscalDocument>";
	}

	public String encodePrinterFiscalReceiptBegin() {
		return "<printerFiscalReceipt>";
	}

	public String encodePrinterFiscalReceiptEnd() {
		return "</printerFiscalReceipt>";
	}

	@Override
	protected String encodeSetFiscal() throws Exception {
		// Data is "01" followed by the fixed password constant, enveloped like the other
		// overrides.
		return this.buildCommand("<printerCommand><directIO command=\"3018\" data=\"01" +
				DEFAULT_SET_FISCAL_PASSWORD + "\"/></printerCommand>");

	}

}
