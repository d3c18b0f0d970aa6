/*
 * Builds the text commands for a fiscal printer that speaks a XON-XOFF protocol in two dialects,
 * XONXOFF_3I and XONXOFF_CUSTOM, chosen once in the constructor and read by many encoders through
 * a switch. Each encoder returns a string made of an optional quoted field followed by a command
 * code, so receipt, invoice, payment, report and setup operations all map onto the same small
 * grammar. Free text goes through prepareString first, and amounts go through NumbersHelper.
 * Printer replies are read by getErrors, which checks the leading ACK or NAK byte, and by the
 * status parsers, which slice fixed character positions. Operations this protocol lacks throw
 * MSG_COMMAND_NOT_SUPPORTED, and a few return null instead.
 */
package it.solvatia.rtextractor.classes.printers.xonxoff;

import it.solvatia.rtextractor.classes.printers.BasePrinterProtocol;
import it.solvatia.rtextractor.classes.printers.PrinterCommandParams;
import it.solvatia.rtextractor.classes.printers.PrintersCommon;
import it.solvatia.rtextractor.helpers.NumbersHelper;
import it.solvatia.rtextractor.helpers.StringsHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class XONXOFFProtocol extends BasePrinterProtocol {

	/**
	 * Thrown from the default branch of the dialect switches, which is reached only by an enum
	 * value other than the two handled; a null compatibility makes a switch throw
	 * NullPointerException before any branch runs.
	 */
	public static final String XONXOFF_INTERNAL_COMPATIBILITY_ERROR = "XON-XOFF: internal error, compatibility not specified";
	
	/**
	 * Dialect chosen at construction and never changed afterwards; it selects command codes, field
	 * order and which commands are supported.
	 */
	private XONXOFFCompatibility compatibility;
	/**
	 * Width to which the three 3I invoice customer heading lines are right-padded with spaces.
	 */
	private static final int MAX_HEAD_CHARS = 40;
	/**
	 * ASCII ACK and NAK control bytes; a reply whose first character is one of these is judged a
	 * success or a failure.
	 */
	private final static int PACKET_ACK = 0x06; 
	private final static int PACKET_NACK = 0x15;
	
	/**
	 * Numeric modifier codes for line or subtotal discounts and increases, by amount or by
	 * percent; encodeAddModifier and encodeAddModifierPercent write such a code just before the
	 * trailing 'M'.
	 */
	private int CMD_LINE_PRICE_INCREASE = 7;
	private int CMD_SUBT_PRICE_INCREASE = 8;
	private int CMD_LINE_PRICE_INCREASE_PERC = 5;
	private int CMD_SUBT_PRICE_INCREASE_PERC = 6;
	private int CMD_LINE_PRICE_DISCOUNT = 3;
	private int CMD_SUBT_PRICE_DISCOUNT = 4;
	private int CMD_LINE_PRICE_DISCOUNT_PERC = 1;
	private int CMD_SUBT_PRICE_DISCOUNT_PERC = 2;
		
	/**
	 * lineMaxLength is handed to the base class and is not read again here.
	 */
	public XONXOFFProtocol(int lineMaxLength, XONXOFFCompatibility compatibility) {
		super(lineMaxLength);
		
		this.compatibility = compatibility;
	}
	
	/**
	 * Quoted text followed by '@'; because prepareString turns every '"' into an apostrophe, the
	 * description cannot close the quote early.
	 */
	protected String encodeAddNonFiscalLine(String description) {
		return "\"" + prepareString(description) + "\"@";
	}
	
	/**
	 * Same quoted layout as a non-fiscal line, with 39F for the customer fiscal code and 38F for a
	 * customer line.
	 */
	protected String encodeAddFiscalCode(String taxCode) {
		return "\"" + prepareString(taxCode) + "\"@39F";
	}
	
	private String encodeAddCustomerLine(String customer) {
		return "\"" + prepareString(customer) + "\"@38F";
	}
	
	@Override
	protected String encodeRtOutOfServiceCommand(PrinterCommandParams parameters) throws Exception {
		throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
	}
	
	/**
	 * Returns the heading commands in the order they should be issued. 3I emits three padded
	 * heading lines and ignores customerHead4, while CUSTOM emits four 38F lines. In both dialects
	 * a non-empty taxCode wins over vatCode, and if both are null or empty no code command is
	 * added. CUSTOM sends either code through the same 39F encoder.
	 */
	protected List<String> getInvoiceCustomerHeadingCommands(String customerHead1, 
															 String customerHead2, 
															 String customerHead3, 
															 String customerHead4,
															 String taxCode, 
															 String vatCode) throws Exception {
		List<String> commands = new ArrayList<String>();
		
		switch (compatibility) {
			case XONXOFF_3I:
				commands.add(encodeInvoiceHeadCustomer1_3I(customerHead1)); 
				commands.add(encodeInvoiceHeadCustomer2_3I(customerHead2));
				commands.add(encodeInvoiceHeadCustomer3_3I(customerHead3));
				
				if (taxCode != null && taxCode.length() > 0) {
					// 3I
					commands.add(encodeInvoiceHeadCustomerFiscalCode_3I(taxCode));						
											
				} else if (vatCode != null && vatCode.length() > 0) {
					commands.add(encodeInvoiceHeadCustomerVatNumber_3I(vatCode)); 
				}
				
				break;	
			case XONXOFF_CUSTOM:
				commands.add(encodeAddCustomerLine(customerHead1)); 
				commands.add(encodeAddCustomerLine(customerHead2));
				commands.add(encodeAddCustomerLine(customerHead3));
				commands.add(encodeAddCustomerLine(customerHead4));
				if (taxCode != null && taxCode.length() > 0) {
					commands.add(encodeAddFiscalCode(taxCode));						
				} else if (vatCode != null && vatCode.length() > 0) {
					commands.add(encodeAddFiscalCode(vatCode));
				}  
				
			break;
			
			default:
				// non deve mai succedere
				throw new Exception(XONXOFF_INTERNAL_COMPATIBILITY_ERROR);			
		}
		return commands;
	}
	
	private String encodeInvoiceHeadCustomer1_3I(String customer) {
		// Like the CUSTOM customer lines, this text goes through prepareString, then is
		// right-padded to MAX_HEAD_CHARS.
		return "\"" + StringsHelper.padRight(prepareString(customer), MAX_HEAD_CHARS, ' ') + "\"192F";
	}
	
	private String encodeInvoiceHeadCustomer2_3I(String customer) {
		return "\"" + StringsHelper.padRight(prepareString(customer), MAX_HEAD_CHARS, ' ') + "\"193F";
	}
	
	private String encodeInvoiceHeadCustomer3_3I(String customer) {
		return "\"" + StringsHelper.padRight(prepareString(customer), MAX_HEAD_CHARS, ' ') + "\"194F";
	}
	
	/**
	 * Unlike the heading lines, VAT number and fiscal code skip prepareString and are only
	 * right-padded, to 11 and 16 characters, so any '"' they contain is written unchanged.
	 */
	private String encodeInvoiceHeadCustomerVatNumber_3I(String vatCode) {
		return "\"" + StringsHelper.padRight(vatCode, 11, ' ') + "\"195F";
	}
	
	private String encodeInvoiceHeadCustomerFiscalCode_3I(String taxCode) {
		return "\"" + StringsHelper.padRight(taxCode, 16, ' ') + "\"196F";
	}
	
	/**
	 * Layout is quoted description, quantity, '*', price from formatAmountValue, 'H', department
	 * and 'R'; for department 3 the command ends in "H3R".
	 */
	protected String encodeAddSaleLine(String description, BigDecimal quantity, BigDecimal price, int departmentNumber) {
				
		return "\"" + prepareString(description) 
					+ "\"" + formatQuantityValue(quantity) 
					+ "*" + formatAmountValue(price) 
					+ "H" + String.valueOf(departmentNumber) + "R";
	}

	/**
	 * Same layout without the quantity and '*', so one unit at the given price is implied.
	 */
	protected String encodeAddSaleLine(String description, BigDecimal price, int departmentNumber) {
			return "\"" + prepareString(description) 
						+ "\"" + formatAmountValue(price) 
						+ "H" + String.valueOf(departmentNumber) + "R";			
	}

	/**
	 * The code "9M" between the closing quote and the amount marks the line as a return; the rest
	 * matches a sale line.
	 */
	protected String encodeAddItemReturn(String description, BigDecimal price, int departmentNumber) {
			return "\"" + prepareString(description) 
					+ "\"9M" 
					+ formatAmountValue(price) 
					+ "H" + String.valueOf(departmentNumber) + "R";
	}		
	
	/**
	 * The two dialects use different codes for the same reset: 190F for 3I and 9F for CUSTOM.
	 */
	protected String encodeResetInvoiceNumber() throws Exception {
		
		switch (compatibility) {
			case XONXOFF_3I:
				return "190F";
			case XONXOFF_CUSTOM:
				return "9F";
			
			default:
				// non deve mai succedere
				throw new Exception(XONXOFF_INTERNAL_COMPATIBILITY_ERROR);						
		}
		
	}
	
	/**
	 * The invoice number is left-padded with zeros to five digits, so "42" becomes "00042",
	 * followed by 19F in 3I or 101M in CUSTOM.
	 */
	protected String encodeOpenInvoice(String invoiceNumber) throws Exception {				

		switch (compatibility) {
			case XONXOFF_3I:
				return "\"" + StringsHelper.padLeft(invoiceNumber, 5, '0') + "\"19F";
			case XONXOFF_CUSTOM:
				return "\"" + StringsHelper.padLeft(invoiceNumber, 5, '0') + "\"101M";
			
			default:
				// non deve mai succedere
				throw new Exception(XONXOFF_INTERNAL_COMPATIBILITY_ERROR);						
		}
	}	
	
	/**
	 * Amount modifier: amount, 'H', modifier code and 'M'.
	 */
	private String encodeAddModifier(BigDecimal modifier, int modifierType) {	
		return formatAmountValue(modifier) + "H" + modifierType + "M";
	}
	
	/**
	 * The percent form uses '*' instead of 'H', and intValue truncates toward zero, so 12.9
	 * percent is sent as 12.
	 */
	private String encodeAddModifierPercent(BigDecimal modifier, int modifierType) {
		return formatAmountPercentValue(modifier) + "*" + modifierType + "M";
	}	
	
	/**
	 * Cash, check and credit card payments use codes 1T, 2T and 3T in both dialects.
	 */
	protected String encodeAddCashPaymentLine(BigDecimal amount) {
		return formatAmountValue(amount) + "H1T";
	}
	
	protected String encodeAddCheckPaymentLine(BigDecimal amount) {
		return formatAmountValue(amount) + "H2T";
	}

	protected String encodeAddCreditCardPaymentLine(BigDecimal amount) {
		return formatAmountValue(amount) + "H3T";
	}
	
	/**
	 * Credit and ticket payments swap codes between dialects: credit is 5T in 3I and 6T in CUSTOM,
	 * ticket is 6T in 3I and 5T in CUSTOM.
	 */
	protected String encodeAddCreditPaymentLine(BigDecimal amount) throws Exception { 
		switch (compatibility) {
			case XONXOFF_3I: 
				return formatAmountValue(amount) + "H5T";
			case XONXOFF_CUSTOM:
				return formatAmountValue(amount) + "H6T";
			
			default:
				// non deve mai succedere
				throw new Exception(XONXOFF_INTERNAL_COMPATIBILITY_ERROR);						
		}				
	}
	
	protected String encodeAddTicketPaymentLine(BigDecimal amount) throws Exception {		
		switch (compatibility) {
			case XONXOFF_3I:
				return formatAmountValue(amount) + "H6T";
			case XONXOFF_CUSTOM:
				return formatAmountValue(amount) + "H5T";
			
			default:
				// non deve mai succedere
				throw new Exception(XONXOFF_INTERNAL_COMPATIBILITY_ERROR);						
		}						
	}	
	
	/**
	 * Payment by number alone with no amount before it, so 4 becomes "4T".
	 */
	protected String encodeAddPaymentLine(int parNum) {
		return parNum + "T";
	}
	
	/**
	 * Reads only the first character: ACK gives NO_ERROR, and NAK followed by more text gives the
	 * type looked up from everything after the NAK, for example the "12" in NAK + "12". A bare
	 * NAK, an empty reply or any other first character gives UNKNOWN. Any exception, such as a
	 * NullPointerException on a null reply or one thrown by the lookup, is caught and turned into
	 * UNKNOWN with its message.
	 */
	public XONXOFFError getErrors(String responseData) {
        try {                    
            if (responseData.length() > 0 && responseData.charAt(0) == PACKET_ACK) {
                return new XONXOFFError(XONXOFFErrorType.NO_ERROR);                    
            } else if (responseData.length() > 0 && responseData.charAt(0) == PACKET_NACK) {
                if (responseData.length() > 1) {
                	String errorCode = responseData.substring(1, responseData.length());
                    return new XONXOFFError(XONXOFFErrorType.getFromString(errorCode), responseData);
                } else {
                    // Errore generico perche' non fornito dalla stampante
                    return new XONXOFFError(XONXOFFErrorType.UNKNOWN);                     
                }
            }  else {
                // Errore non gestito
                return new XONXOFFError(XONXOFFErrorType.UNKNOWN);                 
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new XONXOFFError(XONXOFFErrorType.UNKNOWN, e.getMessage());
        }
	}	
	
	@Override
	protected String encodePrintFMByDate(PrinterCommandParams parameters) throws Exception {
		
		// Only checks that some parameters exist, not that each key is present. Every part is
		// left-padded to two digits, so day "5" becomes "05". 3I writes year-month-day for both
		// dates with 16F, while CUSTOM writes day-month-year with 2w.
		if (parameters.size() > 0) {		
			String fromDay = StringsHelper.padLeft(parameters.get("datetime_day"), 2, '0');
			String fromMonth = StringsHelper.padLeft(parameters.get("datetime_month"), 2, '0');
			String fromYear = StringsHelper.padLeft(parameters.get("datetime_year"), 2, '0');
			
			String toDay = StringsHelper.padLeft(parameters.get("datetime_day2"), 2, '0');
			String toMonth = StringsHelper.padLeft(parameters.get("datetime_month2"), 2, '0');
			String toYear = StringsHelper.padLeft(parameters.get("datetime_year2"), 2, '0');

			switch (compatibility) {
				case XONXOFF_3I:
					return "\"" + fromYear + fromMonth + fromDay + toYear + toMonth + toDay + "\"16F";
				case XONXOFF_CUSTOM:
					return "\"" + fromDay + fromMonth + fromYear + toDay + toMonth + toYear + "\"2w";
				
				default:
					// non deve mai succedere
					throw new Exception(XONXOFF_INTERNAL_COMPATIBILITY_ERROR);						
			}					
		} else {
			throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);
		}
		
	
	}	
	
	/**
	 * No command string is produced for this report in either dialect; null is returned instead of
	 * an exception.
	 */
	@Override
	protected String encodePrintFMByDepartments() throws Exception {
		return null;
	}	
	
	@Override
	protected String encodePrintFMAll() throws Exception {		
		return null;
	}	
	
	@Override
	protected String encodeSetNewDGFE() throws Exception {
		throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
	}
	
	/**
	 * Only CUSTOM can print the whole DGFE, with code 4w.
	 */
	@Override
	protected String encodePrintDGFEAll() throws Exception {		
		switch (compatibility) {
			case XONXOFF_3I:
				throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
			case XONXOFF_CUSTOM:
				return "4w";
			
			default:
				// non deve mai succedere
				throw new Exception(XONXOFF_INTERNAL_COMPATIBILITY_ERROR);						
		}				
	}	
	
	@Override
	protected String encodePrintDGFEByClosing(PrinterCommandParams parameters) throws Exception {
		// Parameters are read and padded before the dialect check, so 3I still needs a non-empty
		// parameter set to reach its not-supported exception. Closing numbers are padded to four
		// digits, so 7 becomes "0007".
		if (parameters.size() > 0) {		
			String day = StringsHelper.padLeft(parameters.get("datetime_day"), 2, '0');
			String month = StringsHelper.padLeft(parameters.get("datetime_month"), 2, '0');
			String year = StringsHelper.padLeft(parameters.get("datetime_year"), 2, '0');

			String number1 = StringsHelper.padLeft(parameters.get("closing_number"), 4, '0');
			String number2 = StringsHelper.padLeft(parameters.get("closing_number2"), 4, '0');
			
			switch (compatibility) {
				case XONXOFF_3I:
					throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
				case XONXOFF_CUSTOM:
					return "\"" + day + month + year + number1 + number2 + "\"6w";

				default:
					// non deve mai succedere
					throw new Exception(XONXOFF_INTERNAL_COMPATIBILITY_ERROR);				
			}					
		} else {
			throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);
		}					
	}	
	
	@Override
	protected String encodePrintDGFEByTicket(PrinterCommandParams parameters) throws Exception {
		// The 3I form writes year-month-day with 15F. The CUSTOM form has exactly the same layout
		// and 6w suffix as encodePrintDGFEByClosing.
		if (parameters.size() > 0) {		
			String day = StringsHelper.padLeft(parameters.get("datetime_day"), 2, '0');
			String month = StringsHelper.padLeft(parameters.get("datetime_month"), 2, '0');
			String year = StringsHelper.padLeft(parameters.get("datetime_year"), 2, '0');

			String number1 = StringsHelper.padLeft(parameters.get("ticket_number"), 4, '0');
			String number2 = StringsHelper.padLeft(parameters.get("ticket_number2"), 4, '0');
			
			switch (compatibility) {
				case XONXOFF_3I:
					return "\"" + year + month + day + number1 + number2 + "\"15F";
				case XONXOFF_CUSTOM:
					return "\"" + day + month + year + number1 + number2 + "\"6w";

				default:
					// non deve mai succedere
					throw new Exception(XONXOFF_INTERNAL_COMPATIBILITY_ERROR);				
			}					
		} else {
			throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);
		}					
	}	
	
	@Override
	protected String encodePrintDGFEByDate(PrinterCommandParams parameters) throws Exception {
		// Date-range DGFE print: 3I writes year-month-day for both dates with 14F, CUSTOM writes
		// day-month-year with 5w.
		if (parameters.size() > 0) {		
			String day = StringsHelper.padLeft(parameters.get("datetime_day"), 2, '0');
			String month = StringsHelper.padLeft(parameters.get("datetime_month"), 2, '0');
			String year = StringsHelper.padLeft(parameters.get("datetime_year"), 2, '0');
			
			String day2 = StringsHelper.padLeft(parameters.get("datetime_day2"), 2, '0');
			String month2 = StringsHelper.padLeft(parameters.get("datetime_month2"), 2, '0');
			String year2 = StringsHelper.padLeft(parameters.get("datetime_year2"), 2, '0');

			switch (compatibility) {
				case XONXOFF_3I:
					return "\"" + year + month + day + year2 + month2 + day2 + "\"14F";
				case XONXOFF_CUSTOM:
					return "\"" + day + month + year + day2 + month2 + year2 + "\"5w";

				default:
					// non deve mai succedere
					throw new Exception(XONXOFF_INTERNAL_COMPATIBILITY_ERROR);				
			}					
		} else {
			throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);
		}					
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
		if (parameters.size() > 0) {
			// Ten digits, day, month, year, hour and minute, each padded to two, so hour "9"
			// becomes "09", followed by 'D'. This format is the same in both dialects.
			return "\"" + StringsHelper.padLeft(parameters.get("datetime_day"), 2, '0') + StringsHelper.padLeft(parameters.get("datetime_month"), 2, '0') +  StringsHelper.padLeft(parameters.get("datetime_year"), 2, '0') + StringsHelper.padLeft(parameters.get("datetime_hour"), 2, '0') + StringsHelper.padLeft(parameters.get("datetime_minute"), 2, '0') + "\"D";
		} else {
			throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);
		}				
	}	
	
	@Override
	protected String encodeFiscalClosing() throws Exception {
		
		// 3I closes with "z1Fc" and CUSTOM with "1F".
		switch (compatibility) {
			case XONXOFF_3I:
				return "z1Fc";
			case XONXOFF_CUSTOM:
				return "1F";
			
			default:
				// non deve mai succedere
				throw new Exception(XONXOFF_INTERNAL_COMPATIBILITY_ERROR);						
		}		
		
	}	
	
	@Override
	protected String encodeSetFiscal() throws Exception {
		throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
	}	
	
	
	@Override
	protected String encodeSetCompanyNameLine(PrinterCommandParams parameters) throws Exception {		
		throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
	}	
	
	@Override
	protected String encodeSetMaxCompanyNames(PrinterCommandParams parameters) throws Exception {		
		throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
	}
	
	/**
	 * "=" asks for a subtotal with no argument.
	 */
	protected String encodeAddSubTotal() {
		return "=";
	}
	
	@Override
	protected String encodeCancelTicket(PrinterCommandParams parameters) throws Exception {
		// This method does not check the parameter count. Both numbers are padded to four digits
		// before the dialect check, so closing 12 and ticket 7 give "\"0012-0007\"52F", which is
		// supported only in 3I.
		String ticketNumber = parameters.get("ticket_number");
		String printerNumber = parameters.get("fiscal_closing_number");
		ticketNumber = StringsHelper.padLeft(ticketNumber, 4, '0');
		printerNumber = StringsHelper.padLeft(printerNumber, 4, '0');
		
		if (compatibility != XONXOFFCompatibility.XONXOFF_3I) {
			throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
		}
		return "\"" + printerNumber + "-" + ticketNumber + "\"52F";
	}
	
	@Override
	protected String encodeGetTaxRate(PrinterCommandParams parameters) throws Exception {
		throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
	}
	
	@Override
	protected String encodeSetTaxRate(PrinterCommandParams parameters) throws Exception {
		throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
	}	
	
	/**
	 * "J" closes a non-fiscal document, and encodeOpenNonFiscalDocument opens one with lowercase
	 * "j".
	 */
	protected String encodeCloseNonFiscalDocument() {
		return "J";
	}
	
	protected String encodeOpenCashDrawer() throws Exception {
		return "a";
	}	
	
	@Override
	protected String encodeRequestConfiguration() throws Exception {
		throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
	}	
	
	@Override
	protected String encodePaperCut() throws Exception {
		return null;
	}	
	
	/**
	 * Ignores its parameters and sends the same "a" as the no-argument form.
	 */
	@Override
	protected String encodeOpenCashDrawer(PrinterCommandParams parameters) throws Exception {		
		return encodeOpenCashDrawer();
	}	
	
	@Override
	protected String encodeDisplayTotalCommand(PrinterCommandParams parameters) throws Exception {
		throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
	}		
	
	protected String encodeOpenNonFiscalDocument() {
		return "j";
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
	
	/**
	 * The status request "89F" exists only in 3I.
	 */
	@Override
	protected String encodeCheckPrinterStatus() throws Exception {		
		if (compatibility != XONXOFFCompatibility.XONXOFF_3I) {
			throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
		}
		return "89F";
	}
	
	protected String encodeGetSerialNumber() throws Exception {		
		throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
	}	
	
	protected String encodeCheckRTDocumentsStatus() throws Exception {
		throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
	}
	
	/**
	 * When an ACK is present the reply is cut to start at the first ACK, so every offset below
	 * counts from that ACK at index 0; without an ACK the offsets count from the raw start. Here
	 * characters 17 to 22 are parsed as an int. Non-digits give NumberFormatException and a
	 * shorter reply gives StringIndexOutOfBoundsException.
	 */
	protected int parseTicketNumberFromStatusResponse(String statusResponse) {		
		if (statusResponse.contains(String.valueOf((char) PACKET_ACK))) {
			// può arrivare la risposta ACK
			statusResponse = statusResponse.substring(statusResponse.indexOf(PACKET_ACK));
		}
		return Integer.parseInt(statusResponse.substring(17, 23));
	}
	
	protected String parseSerialNumberFromStatusResponse(String statusResponse) {
		if (statusResponse.contains(String.valueOf((char) PACKET_ACK))) {
			// può arrivare la risposta ACK
			statusResponse = statusResponse.substring(statusResponse.indexOf(PACKET_ACK));
		}
		// Reorders three slices into ten characters: positions 4-5, then 1-2, then 7-12. For
		// "x12y34z567890" the result is "3412567890".
		return statusResponse.substring(4, 6) + statusResponse.substring(1, 3) + statusResponse.substring(7, 13);
	}
	
	protected int parseDGFEPercentUsedFromStatusResponse(String statusResponse) {
		if (statusResponse.contains(String.valueOf((char) PACKET_ACK))) {
			// può arrivare la risposta ACK
			statusResponse = statusResponse.substring(statusResponse.indexOf(PACKET_ACK));
		}
		
		// Three characters at 28-30 are read as a whole number, so "045" gives 45.
		return Integer.parseInt(statusResponse.substring(28, 31));
	}
	
	protected String parseMFStatusFromStatusResponse(String statusResponse) {		
		if (statusResponse.contains(String.valueOf((char) PACKET_ACK))) {
			// può arrivare la risposta ACK
			statusResponse = statusResponse.substring(statusResponse.indexOf(PACKET_ACK));
		}
		
		// Characters 32-34 are returned as text without parsing.
		return statusResponse.substring(32, 35);
	}
	
	private String formatQuantityValue(BigDecimal quantity) {
		return NumbersHelper.getBigDecimalString(quantity, 2); 
	}
	
	private String formatAmountValue(BigDecimal amount) {
		
		// The string is whatever number NumbersHelper.getBigDecimalHundreds returns, with no
		// separator added here.
		return String.valueOf(NumbersHelper.getBigDecimalHundreds(amount));
		
	}
	
	private String formatAmountPercentValue(BigDecimal amountPercent) {
		
		// intValue drops the fraction without rounding.
		return String.valueOf(amountPercent.intValue());		
	}
	
	/**
	 * Produces one output character per UTF-16 unit, so a character outside the BMP becomes two
	 * spaces, and a null text throws NullPointerException. Printable ASCII is kept, plus DEL.
	 * Quote-like marks become an apostrophe, listed accented letters lose their accent, and
	 * everything else becomes a space. For example "Caffè \"Ñ\"" turns into "Caffe 'N'" before the
	 * final normalizeToASCII pass.
	 */
	protected String prepareString(String text) {
		
		StringBuilder builder = new StringBuilder();
		for (int i=0;i<text.length();i++) {
			
			char currentCharacter = text.charAt(i);
			// '"' (0x22) falls in the gap between '!' and '#', so it skips this branch and reaches
			// the apostrophe case, which keeps quoted fields from closing early.
			if (currentCharacter == ' ' 
					|| currentCharacter == '!' 
					|| (currentCharacter >= '#' && currentCharacter <= '\u007f')  
					) {
				
				builder.append(currentCharacter);
			} else if (currentCharacter == 'Š') {
				builder.append('S');
			} else if (currentCharacter == 'š') {
				builder.append('s');
			} else if (currentCharacter == '"' 
					|| currentCharacter == '´') {
				
				builder.append('\''); // il doppio apice va sostituito con apice
			} else {
				
				// caratteri accentati e speciali ricondotti alla lettera semplice,
				// tutti gli altri sostituiti da uno spazio
				switch (currentCharacter) {
					case 'Ž':
						builder.append('Z');
						break;
					case 'ž':
						builder.append('z');
						break;
					// Non-letter symbols map to a look-alike letter: '£' becomes 'L' and '©'
					// becomes 'C'.
					case '£':
						builder.append('L');
						break;
					case '©':
					case 'Ç':
						builder.append('C');
						break;
					case 'ç':
						builder.append('c');
						break;
					case 'Ñ':
						builder.append('N');
						break;
					case 'ñ':
						builder.append('n');
						break;
					case 'Ý':
						builder.append('Y');
						break;
					case 'ý':
					case 'ÿ':
						builder.append('y');
						break;
					case 'À':
					case 'Á':
					case 'Â':
					case 'Ã':
					case 'Ä':
						builder.append('A');
						break;						
					case 'à':
					case 'á':
					case 'â':
					case 'ã':
					case 'ä':
						builder.append('a');	
						break;
					// Ligature 'Æ' is reduced to 'E' and 'æ' to 'e' rather than expanded to two
					// letters, which keeps the one-to-one character count.
					case 'Æ':
					case 'È':
					case 'É':
					case 'Ê':
					case 'Ë':
						builder.append('E');	
						break;
					case 'æ':
					case 'è':
					case 'é':
					case 'ê':
					case 'ë':
						builder.append('e');
						break;
					case 'Ì':
					case 'Í':
					case 'Î':
					case 'Ï':
						builder.append('I');
						break;
					case 'ì':
					case 'í':
					case 'î':
					case 'ï':
						builder.append('i');
						break;
					case 'Ò':
					case 'Ó':
					case 'Ô':
					case 'Õ':
					case 'Ö':
						builder.append('O');
						break;
	
					case 'ò':
					case 'ó':						
					case 'ô':
					case 'õ':
					case 'ö':
						builder.append('o');
						break;
					case 'Ù':
					case 'Ú':
					case 'Û':								
					case 'Ü':
						builder.append('U');
						break;
					// 'ß' becomes the single letter 'B', not "ss".
					case 'ß':
						builder.append('B');
						break;
					case 'ù':
					case 'ú':
					case 'û':								
					case 'ü':
						builder.append('u');
						break;				 	
					// Control characters such as tab and newline, and symbols not listed such as
					// '€', become a space.
					default:
						builder.append(' ');
						break;
				}
			}
		}
		

		return StringsHelper.normalizeToASCII(builder.toString());					
	}
	
}
