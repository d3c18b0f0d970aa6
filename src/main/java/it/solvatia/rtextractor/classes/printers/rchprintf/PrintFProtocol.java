/*
 * Builds the XML command documents sent to a fiscal printer and reads the XML replies it sends
 * back. Most whole-command encoders wrap one or more <cmd> elements between
 * encodePrintDocumentHeading and encodePrintDocumentClosingHeading. Settings changes switch to the
 * PRG key (=C4) before the programming command and back to REG (=C1) after it, and closings go
 * through the Z key (=C3). Smaller encoders return bare <cmd> fragments (sale lines, payments,
 * discounts, barcodes, text) that the caller assembles, with free text passed through
 * prepareString. Replies are parsed by a DOM parser from createDocumentBuilderFactory:
 * checkResponse reads Service/Request/errorCode, and the value parsers read Service/Enq/value.
 */
package it.solvatia.rtextractor.classes.printers.rchprintf;

import it.solvatia.rtextractor.classes.printers.BasePrinterProtocol;
import it.solvatia.rtextractor.classes.printers.PrinterCommandParams;
import it.solvatia.rtextractor.classes.printers.PrinterStatus;
import it.solvatia.rtextractor.classes.printers.PrintersCommon;
import it.solvatia.rtextractor.helpers.NumbersHelper;
import it.solvatia.rtextractor.helpers.StringsHelper;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PrintFProtocol extends BasePrinterProtocol {
    
    //#region CONST
    
    private static final int MULTIPLIER = 100;
  
    private static final int MAX_ALPHANUMERIC_CODE = 25;
    
    private static final int DECIMAL_VARIATION = 2;
    
    private static final int MAX_ALPHANUMERIC_CODE_NF = 32;
    
    private static final int PAYMENT_BY_CHECK = 3;
    
    //#endregion CONST
    
    //#region CONSTRUCTOR
    
    public PrintFProtocol(int lineMaxLength) {
        super(lineMaxLength);
    }
    
    //#endregion CONSTRUCTOR
    
    //#region ENCODING
    
    @Override
    protected String encodePrintFMByDepartments() throws Exception {
        // Overrides that this printer does not offer throw a plain Exception carrying
        // PrintersCommon.MSG_COMMAND_NOT_SUPPORTED instead of returning a string, so callers get a
        // failure rather than an empty command.
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }
    
    @Override
    protected String encodePaperCut() throws Exception {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }
    
    /**
     * Fiscal memory print of every record: a single =C400 command in its own Service document,
     * needing no parameters.
     */
    @Override
    protected String encodePrintFMAll() throws Exception {
        
        String result = "";
        
        result += encodePrintDocumentHeading(); 
        
        result += "<cmd>=C400</cmd>";
        
        result += encodePrintDocumentClosingHeading(); 
        
        return result;
        
    }
    
    @Override
    protected String encodeRtOutOfServiceCommand(PrinterCommandParams parameters) throws Exception {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }
    
    @Override
    protected String encodePrintFMByDate(PrinterCommandParams parameters) throws Exception {
        
        String result = "";
        
        String fromDate;
        String toDate;
        
        // verify if exist parameters
        if (parameters.size() <= 0) {
            // Only an empty parameter set is rejected here; the individual keys read below are not
            // checked one by one.
            throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);
        }
        
        // Each date becomes six characters, two each for day, month and year in that order, each
        // left-padded with '0', so a day of 5 becomes 05.
        fromDate = StringsHelper.padLeft(parameters.get("datetime_day"), 2, '0') + StringsHelper.padLeft(parameters.get("datetime_month"), 2, '0') + StringsHelper.padLeft(parameters.get("datetime_year"), 2, '0');
        toDate = StringsHelper.padLeft(parameters.get("datetime_day2"), 2, '0') + StringsHelper.padLeft(parameters.get("datetime_month2"), 2, '0') + StringsHelper.padLeft(parameters.get("datetime_year2"), 2, '0');
        
        result += encodePrintDocumentHeading(); 
        
        // The start date follows "/&" and the end date follows "/[", giving =C401/&<from>/[<to>.
        result += "<cmd>=C401/&" + fromDate + "/" + "[" + toDate + "</cmd>";
        
        result += encodePrintDocumentClosingHeading();        
        
        return result;
        
    }
    
    @Override
    protected String encodeSetNewDGFE() throws Exception {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }
     
    @Override
    protected String encodePrintDGFEByClosing(PrinterCommandParams parameters) throws Exception {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }
    
    @Override
    protected String encodePrintDGFEByTicket(PrinterCommandParams parameters) throws Exception {
        
        String result = "";
        
        String fromDate;
        String ticketNumberF;
        String ticketNumberT;
        
        // verify if exist parameters
        if (parameters.size() <= 0) {
            throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);
        }
        
        // A single date plus a range of ticket numbers selects the journal entries; both ticket
        // numbers are padded to four digits, so ticket 7 becomes 0007.
        fromDate = StringsHelper.padLeft(parameters.get("datetime_day"), 2, '0') + StringsHelper.padLeft(parameters.get("datetime_month"), 2, '0') + StringsHelper.padLeft(parameters.get("datetime_year"), 2, '0');
        ticketNumberF = StringsHelper.padLeft(parameters.get("ticket_number"), 4, '0');
        ticketNumberT = StringsHelper.padLeft(parameters.get("ticket_number2"), 4, '0');
      
        result += encodePrintDocumentHeading(); 
        
        // Layout is =C452/$1/&<date>/[<first ticket>/]<last ticket>, with the same /$1 selector
        // that encodePrintDGFEByDate and encodePrintDGFEAll send.
        result += "<cmd>=C452" + "/$1/" + "&" + fromDate + "/[" + ticketNumberF + "/" + "]" + ticketNumberT + "</cmd>";
        
        result += encodePrintDocumentClosingHeading();        
        
        return result;
        
    }
    
    @Override
    protected String encodePeriodicCheckup(PrinterCommandParams parameters) throws Exception {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }
    
    @Override
    protected String encodePrintDGFEByDate(PrinterCommandParams parameters) throws Exception {

        String result = "";

        String fromDate;
        String toDate;

        // verify if exist parameters
        if (parameters.size() <= 0) {
            throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);
        }

        fromDate = StringsHelper.padLeft(parameters.get("datetime_day"), 2, '0') + StringsHelper.padLeft(parameters.get("datetime_month"), 2, '0') + StringsHelper.padLeft(parameters.get("datetime_year"), 2, '0');
        toDate = StringsHelper.padLeft(parameters.get("datetime_day2"), 2, '0') + StringsHelper.padLeft(parameters.get("datetime_month2"), 2, '0') + StringsHelper.padLeft(parameters.get("datetime_year2"), 2, '0');

        result += encodePrintDocumentHeading();

        // Same date layout as encodePrintFMByDate, but with command C451 and the /$1 selector.
        result += "<cmd>=C451/$1/&" + fromDate + "/[" + toDate + "</cmd>";

        result += encodePrintDocumentClosingHeading();

        return result;

    }
    
    @Override
    protected String encodeSetDepartment(PrinterCommandParams parameters) throws Exception {
       
        String result = "";
        
        String depNumber;
        String depPrice;
        String depDescription;
        String vatCode;

        // verify if exist parameters
        if (parameters.size() <= 0) {
            throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);
        }

        // Department values are used exactly as received, with no padding or number formatting;
        // only the description goes through prepareString.
        depNumber = parameters.get("department_index");
        depPrice = parameters.get("department_price");
        depDescription = parameters.get("department_description");
        vatCode = parameters.get("department_taxrate_id");
        
        result += encodePrintDocumentHeading(); 

        result += encodePRGKeySelection();

        result += "<cmd>>R" + depNumber + "/?A/$" + depPrice + "/*" + vatCode + "/(" + prepareString(depDescription) + ")</cmd>";
        
        result += encodeREGKeySelection();
        
        result += encodePrintDocumentClosingHeading();        
        
        return result;
        
    }
      
    @Override
    protected String encodeSetDateTime(PrinterCommandParams parameters) throws Exception {
       
        String result = "";
        
        String dayString;
        String monthString;
        String yearString;
        String hourString;
        String minuteString;
        String dateString;
        String timeString;
        
        // verify if exist parameters
        if (parameters.size() <= 0) {
            throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);
        }

        // Every date and time part is left-padded to two digits before being joined.
        dayString = StringsHelper.padLeft(parameters.get("datetime_day"), 2, '0');
        monthString = StringsHelper.padLeft(parameters.get("datetime_month"), 2, '0');
        yearString = StringsHelper.padLeft(parameters.get("datetime_year"), 2, '0');
        hourString = StringsHelper.padLeft(parameters.get("datetime_hour"), 2, '0');
        minuteString = StringsHelper.padLeft(parameters.get("datetime_minute"), 2, '0');

        dateString = dayString + monthString + yearString;
        // Seconds are always sent as 00, so hour 9 and minute 5 give 090500.
        timeString = hourString + minuteString + "00";
        
        result += encodePrintDocumentHeading(); 
        
        // The sequence is Z key, =C10 closing, PRG key, the >>/?d date and time command, then back
        // to REG, all inside one Service document.
        result += encodeZKeySelection();
        
        result += "<cmd>=C10</cmd>"; // chiusura fiscale

        result += encodePRGKeySelection();
        
        result += "<cmd>>>/?d/$" + dateString + "/*" + timeString + "</cmd>";
        
        result += encodeREGKeySelection();
        
        result += encodePrintDocumentClosingHeading();        
        
        return result;
        
    }
      
    @Override
    protected String encodeFiscalClosing() throws Exception {
        
        String result = "";
        
        result += encodePrintDocumentHeading(); 
        
        // Z key, then the =C10 closing, then a return to the REG key, so the device is left in the
        // same key state as the programming encoders leave it.
        result += encodeZKeySelection();
        
        result += "<cmd>=C10</cmd>"; // chiusura fiscale
        
        result += encodeREGKeySelection();
        
        result += encodePrintDocumentClosingHeading();        
        
        return result;
        
    }
    
    @Override
    protected String encodeSetFiscal() throws Exception {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }
    
    @Override
    protected String encodeSetMaxCompanyNames(PrinterCommandParams parameters) throws Exception {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }
    
    @Override
    protected String encodeCancelTicket(PrinterCommandParams parameters) throws Exception {
        
        String result = "";
        
        String receiptNumber;
        String closingNumber;
        String day;
        String month;
        String year;

        // No parameter-count check is made here, unlike the other parameterised encoders; receipt
        // and closing numbers are padded to four digits.
        receiptNumber = StringsHelper.padLeft(parameters.get("ticket_number"), 4, '0');
        closingNumber = StringsHelper.padLeft(parameters.get("fiscal_closing_number"), 4, '0');
        day = StringsHelper.padLeft(parameters.get("datetime_day"), 2, '0');
        month = StringsHelper.padLeft(parameters.get("datetime_month"), 2, '0');
        year = StringsHelper.padLeft(parameters.get("datetime_year"), 2, '0');
        // Only here is the year cut to its last two characters when it is longer than two, so a
        // four-character year such as 1234 becomes 34.
        if (year.length() > 2) {
            year = year.substring(year.length() - 2);
        }
        
        result += encodePrintDocumentHeading(); 
        
        // Cancels a stored receipt identified by date, fiscal closing number and receipt number:
        // =k/&ddMMyy/[closing/]receipt.
        result += "<cmd>=k/&" + day + month + year + "/" + "[" + closingNumber + "/" + "]" + receiptNumber + "</cmd>";
        
        result += encodePrintDocumentClosingHeading();  
        
        return result;
        
    }
    
    @Override
    protected String encodeGetTaxRate(PrinterCommandParams parameters) throws Exception {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }
    
    @Override
    protected String encodeSetTaxRate(PrinterCommandParams parameters) throws Exception {
        
        String result = "";
        
        String taxRateId;
        String taxRateValue;
        String taxRateExemptionNature;
        String taxRateValueLS;
        
        BigDecimal temp;
        
        // verify if exist parameters
        if (parameters.size() <= 0) {
            throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);
        }

        // The id, value and exemption nature are each left-padded to two characters before use.
        taxRateId = StringsHelper.padLeft(parameters.get("taxrate_id"), 2, '0');
        taxRateValue = StringsHelper.padLeft(parameters.get("taxrate_value"), 2, '0');
        taxRateExemptionNature = StringsHelper.padLeft(parameters.get("taxrate_exempion_nature"), 2, '0');
        
        // A recognised exemption nature N1 to N6 replaces the padded id with a fixed code, and N4
        // maps to the one-character "0" while the others are two digits; any other nature keeps
        // taxrate_id.
        switch (taxRateExemptionNature) {
            case "N1":
                taxRateId = "08";
                break;
            case "N2":
                taxRateId = "09";
                break;
            case "N3":
                taxRateId = "10";
                break;
            case "N4":
                taxRateId = "0";
                break;
            case "N5":
                taxRateId = "11";
                break;
            case "N6":
                taxRateId = "12";
                break;
        }
        
        // The rate is multiplied by 100 and truncated by intValue, so a decimal of 22.00 gives
        // 2200 and 4.5 gives 450; any fraction left after the multiplication is dropped, not
        // rounded.
        temp = NumbersHelper.getTaxRateDecimal(taxRateValue);
        temp = temp.multiply(new BigDecimal("100.00"));
        taxRateValueLS = String.valueOf(temp.intValue());
        
        result += encodePrintDocumentHeading(); 
        
        result += encodePRGKeySelection();

        result += "<cmd>>>/?V/$" + taxRateId + "/*" + taxRateValueLS + "</cmd>";
        
        result += encodeREGKeySelection();
        
        result += encodePrintDocumentClosingHeading();  
        
        return result;
        
    }
    
    protected String encodeRequestTicketCount() throws Exception {
        
        String result = "";
        
        result += encodePrintDocumentHeading(); 
        
        result += "<cmd><</?p</cmd>";
        
        result += encodePrintDocumentClosingHeading(); 
        
        return result;
        
    }
    
    protected String encodeRequestTicketAmount() throws Exception {
        
        String result = "";
        
        result += encodePrintDocumentHeading(); 
        
        result += "<cmd><</?1</cmd>";
        
        result += encodePrintDocumentClosingHeading(); 
        
        return result;
        
    }
    
    protected String encodeRequestSerialNumber() throws Exception {
        
        String result = "";
        
        result += encodePrintDocumentHeading(); 
        
        result += "<cmd><</?m</cmd>";
        
        result += encodePrintDocumentClosingHeading(); 
        
        return result;
        
    }
    
    protected String encodeRequestCreditNotesNumber() throws Exception {
        
        String result = "";
        
        result += encodePrintDocumentHeading(); 
        
        result += "<cmd><</?F/*3</cmd>";
        
        result += encodePrintDocumentClosingHeading(); 
        
        return result;
        
    }
    
    protected String encodeRequestCreditNotesAmount() throws Exception {
        
        String result = "";
        
        result += encodePrintDocumentHeading(); 
        
        result += "<cmd><</?r</cmd>";
        
        result += encodePrintDocumentClosingHeading(); 
        
        return result;
        
    }
    
    protected String encodeRequestFiscalClosureCount() throws Exception {
        
        String result = "";
        
        result += encodePrintDocumentHeading(); 
        
        result += "<cmd><</?7</cmd>";
        
        result += encodePrintDocumentClosingHeading(); 
        
        return result;
        
    }
    
    protected String encodeRequestVoidAmount() throws Exception {
        
        String result = "";
        
        result += encodePrintDocumentHeading(); 
        
        result += "<cmd><</?k</cmd>";
        
        result += encodePrintDocumentClosingHeading(); 
        
        return result;
        
    }
    
    /**
     * Unlike the plain <</? reads, this request goes through the X key with =C503/$1 and then
     * returns to REG.
     */
    protected String encodeRequestCashPaymentAmount() throws Exception {
        
        String result = "";
        
        result += encodePrintDocumentHeading(); 
        
        result += encodeXKeySelection();
        
        result += "<cmd>=C503/$1</cmd>";
        
        result += encodeREGKeySelection();
        
        result += encodePrintDocumentClosingHeading(); 
        
        return result;
        
    }
    
    /**
     * After the X key and =C508/$0, this appends encodeDailyReading's =C10, the same code the
     * fiscal closing sends after the Z key, and no REG key selection follows.
     */
    protected String encodeRequestVatDailyReport() throws Exception {
        
        String result = "";
        
        result += encodePrintDocumentHeading(); 
        
        result += encodeXKeySelection();
        
        result += "<cmd>=C508/$0</cmd>";
        
        result += encodeDailyReading();
        
        result += encodePrintDocumentClosingHeading(); 
        
        return result;
        
    }
    
    /**
     * Reads the device configuration with <</?C wrapped in a single Service document.
     */
    @Override
    protected String encodeRequestConfiguration() throws Exception {
        
        String result = "";
        
        result += encodePrintDocumentHeading(); 
        
        result += "<cmd><</?C</cmd>"; 
        
        result += encodePrintDocumentClosingHeading(); 
        
        return result;
        
    }
    
    /**
     * The parameters are not read; the drawer command =C86 is fixed.
     */
    @Override
    protected String encodeOpenCashDrawer(PrinterCommandParams parameters) throws Exception {
        
        String result = "";
        
        result += encodePrintDocumentHeading(); 
        
        result += "<cmd>=C86</cmd>";
        
        result += encodePrintDocumentClosingHeading(); 
        
        return result;
        
    }  
    
    /**
     * The command_data value is placed between the Service tags as it stands, with no
     * prepareString pass, so it has to already hold complete <cmd> elements.
     */
    @Override
    protected String encodeGenericCommand(PrinterCommandParams parameters) throws Exception {
        
        String result = "";
        
        result += encodePrintDocumentHeading(); 
        
        result += parameters.get("command_data");
        
        result += encodePrintDocumentClosingHeading();
        
        return result;
        
    }
    
    protected String encodeRequestTicketGrandTotal() throws Exception {
        
        String result = "";
        
        result += encodePrintDocumentHeading(); 
        
        result += "<cmd><</?8</cmd>";
        
        result += encodePrintDocumentClosingHeading(); 
        
        return result;
        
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
        
        String result = "";
        
        result += encodePrintDocumentHeading(); 
        
        result += "<cmd><</?i/*3</cmd>";
        
        result += encodePrintDocumentClosingHeading();
        
        return result;
        
    }
    
    /**
     * Turns the status reply into a list of problems; a null, blank or error reply gives an empty
     * list, as does a healthy device.
     */
    protected List<PrinterStatus> parsePrinterStatus(String response) throws Exception {
            
            List<PrinterStatus> printerStatusList = new ArrayList<>();
            
            Element service;
            Element enq;
            Element value;
                    
            String valueOfNode;
        
            boolean registered;
            boolean active;
            boolean inService;

            if ((response != null) && (!response.trim().isEmpty())) {
                
                // checkResponse parses the same text once more, so each reply is parsed twice when
                // it carries no error.
                if (checkResponse(response).getErrorType() == PrintFErrorType.NO_ERROR) {

                    // Only the first Service, its first Enq and that element's first value are
                    // read; a missing element makes item(0) return null and the following call
                    // throw.
                    service = (Element)createDocumentBuilderFactory().newDocumentBuilder().parse(new InputSource(new StringReader(response))).getElementsByTagName("Service").item(0);
                    
                    enq = (Element)service.getElementsByTagName("Enq").item(0);
                    value = (Element)enq.getElementsByTagName("value").item(0);
                    
                    // The value text needs at least four characters, or substring throws
                    // StringIndexOutOfBoundsException.
                    valueOfNode = value.getChildNodes().item(0).getNodeValue();
                    
                    // Flags are read by position: '1' at index 0 means registered, '1' at index 1
                    // means active and '0' at index 3 means in service, while index 2 is not read.
                    // "0101" gives TO_BE_REGISTERED and NOT_IN_SERVICE.
                    registered = valueOfNode.substring(0, 1).equals("1");
                    active = valueOfNode.substring(1, 2).equals("1");
                    inService = valueOfNode.substring(3, 4).equals("0");
                    
                    if (!registered) { 
                        printerStatusList.add(PrinterStatus.TO_BE_REGISTERED);
                    }
                    
                    if (!active) { 
                        printerStatusList.add(PrinterStatus.NOT_ACTIVE);
                    }
                    
                    if (!inService) { 
                        printerStatusList.add(PrinterStatus.NOT_IN_SERVICE);
                    }
                }
                
            }
            
            return printerStatusList;
            
    }
    
    protected String encodeCheckPrinterRTFilesStatus() throws Exception {
        
        String result = "";
        
        result += encodePrintDocumentHeading(); 
        
        result += "<cmd><</?i/*5</cmd>";
        
        result += encodePrintDocumentClosingHeading();
        
        return result;
        
    }
    
    /**
     * Same reply path as parsePrinterStatus: a null, blank or error reply gives an empty list.
     */
    protected List<PrinterStatus> parseRTFileStatusResponse(String response) throws Exception {
            
        List<PrinterStatus> printerStatusList = new ArrayList<>();
        
        Element service;
        Element enq;
        Element value;

        String valueOfNode;

        boolean noClosingNeeded;
        int filesNotSent;

        if ((response != null) && (!response.trim().isEmpty())) {

            if (checkResponse(response).getErrorType() == PrintFErrorType.NO_ERROR) {

                service = (Element)createDocumentBuilderFactory().newDocumentBuilder().parse(new InputSource(new StringReader(response))).getElementsByTagName("Service").item(0);

                enq = (Element)service.getElementsByTagName("Enq").item(0);
                value = (Element)enq.getElementsByTagName("value").item(0);
                valueOfNode = value.getChildNodes().item(0).getNodeValue();

                // Index 0 set to '0' means no closing is needed; characters 1 and 2 are read as a
                // count, with 0 passed to tryParseInt as the default. "105" gives
                // ECR_CLOSING_NEEDED and FILES_NOT_SENT with a count of 5.
                noClosingNeeded = valueOfNode.substring(0, 1).equals("0");
                filesNotSent = NumbersHelper.tryParseInt(valueOfNode.substring(1, 3), 0);

                if (!noClosingNeeded) {
                    printerStatusList.add(PrinterStatus.ECR_CLOSING_NEEDED);
                }

                if (filesNotSent > 0) {
                    printerStatusList.add(PrinterStatus.FILES_NOT_SENT);
                }
            }

        }

        return printerStatusList;
        
    }
    
    /**
     * Builds the programming document for heading lines between the PRG and REG key selections,
     * using a StringBuilder because the command is appended inside a loop.
     */
    @Override
    protected String encodeSetCompanyNameLine(PrinterCommandParams parameters) throws Exception {
        
        StringBuilder result = new StringBuilder();
        
        String lineNumber;
        String lineDescription;
        
        // verify if exist parameters
        if (parameters.size() <= 0) {
            throw new Exception(PrintersCommon.MSG_PARAMETERS_NOT_FOUND);
        }
        
        result.append(encodePrintDocumentHeading());
        
        result.append(encodePRGKeySelection());
        
        for (int i = 0; i < parameters.size(); i++) {
            
            lineNumber = parameters.get("line_index");
            lineDescription = parameters.get("line_description");
            
            // Each heading command is >>/?H/$<line index>/(<text>), with the text passed through
            // prepareString.
            result.append("<cmd>>>/?H/$");
            result.append(lineNumber);
            result.append("/(");
            result.append(prepareString(lineDescription));
            result.append(")</cmd>");
            
        }
        
        result.append(encodeREGKeySelection());
        
        result.append(encodePrintDocumentClosingHeading());
        
        return result.toString();
        
    }  
    
    /**
     * Returns only a sale-line fragment with no Service wrapper, for a caller to place inside a
     * receipt document.
     */
    protected String encodeAddSaleLine(int departmentNumber, BigDecimal price, BigDecimal quantity, String itemDescription) throws Exception {
        
        String result = "";
        
        String tempDepartment;
        String tempPrice;
        String tempQuantity;
        
        // A department of zero or below falls back to department 1.
        if (departmentNumber > 0) {
            tempDepartment = String.valueOf(departmentNumber);
        } else {
            tempDepartment = "1";
        }
        
        // Price and quantity are converted by NumbersHelper, not by formatDecimalValue, so their
        // layout comes from getTransportableString and getQuantityString.
        tempPrice = NumbersHelper.getTransportableString(price);
        tempQuantity = NumbersHelper.getQuantityString(quantity);
        
        if (itemDescription == null) {
            
            // A null description leaves out the /( ) part entirely; an empty string still sends an
            // empty /().
            result = "<cmd>=R" + tempDepartment + "/$" + tempPrice + "/*" + tempQuantity + "</cmd>";
            
        } else {
            
            result = "<cmd>=R" + tempDepartment + "/$" + tempPrice + "/*" + tempQuantity + "/(" + prepareString(itemDescription) + ")</cmd>";
            
        }
        
        return result;
        
    }
    
    /**
     * Rounds to two decimals with HALF_DOWN, then multiplies by 100 while keeping scale 2: 12.345
     * becomes 12.34 and then "1234.00", and 12.346 becomes "1235.00".
     */
    protected String formatDecimalValue(BigDecimal value){
        BigDecimal tempValue;
        tempValue = new BigDecimal(value.toString()).setScale(2, RoundingMode.HALF_DOWN);
        tempValue = tempValue.multiply(new BigDecimal(MULTIPLIER));
        return tempValue.toString();
    }
    
    /*
     * Encodes a payment line of the given type
     * /$ carries the amount
     */
    
    protected String encodePaymentType(int paymentType, BigDecimal cash) throws Exception{
        
        String result = "";
        String amount = null;
        amount = NumbersHelper.getTransportableString(cash);
        // The payment type number follows =T directly, so type 1 with an amount gives
        // =T1/$<amount>, where the amount comes from getTransportableString.
        result = "<cmd>=T" + String.valueOf(paymentType) + "/$" + amount + "</cmd>";
        return result;
    }
    
    /*
     * Encode a discount line
     */
    
    protected String encodeDiscountLine(BigDecimal discount, String description) {
        
        String result = "";
        String percentValue = null;
        // The percentage is sent with two decimals using HALF_EVEN rounding: 10 becomes "10.00"
        // and 2.345 becomes "2.34".
        percentValue = discount.setScale(2, RoundingMode.HALF_EVEN).toString();
            
        if (description == null) {

            result = "<cmd>=%-/*" + percentValue + "</cmd>";

        } else {


            result = "<cmd>=%-/*" + percentValue + "/(" + prepareString(description) + ")</cmd>";

        }

        return result;
        
    }
    
    protected String encodeIncreaseLine(BigDecimal increase, String description) {
        
        String result = "";
        String percentValue = null;
        percentValue = increase.setScale(2, RoundingMode.HALF_EVEN).toString();
            
        if (description == null) {

            result = "<cmd>=%+/*" + percentValue + "</cmd>";

        } else {


            result = "<cmd>=%+/*" + percentValue + "/(" + prepareString(description) + ")</cmd>";

        }

        return result;
        
    }
    
    /**
     * A =S subtotal command comes first, so the percentage then applies to the subtotal instead of
     * the last line.
     */
    protected String encodeDiscountOnSubTotal(BigDecimal discount, String description) {
        
        String result = "";
        String percentValue = null;
        percentValue = discount.setScale(2, RoundingMode.HALF_EVEN).toString();
        
        if (description == null) {
        
        result = "<cmd>=S</cmd>" + "<cmd>=%-/*" + percentValue + "</cmd>";
        
        } else {
        
        result = "<cmd>=S</cmd>" + "<cmd>=%-/*" + percentValue + "/(" + prepareString(description) + ")</cmd>";
        
        }
        
        return result;
        
    }
    
    protected String encodeIncreaseOnSubTotal(BigDecimal increase, String description) {
        
        String result = "";
        String percentValue = null;
        percentValue = increase.setScale(2, RoundingMode.HALF_EVEN).toString();
        
        if (description == null) {
        
        result = "<cmd>=S</cmd>" + "<cmd>=%+/*" + percentValue + "</cmd>";
        
        } else {
        
        result = "<cmd>=S</cmd>" + "<cmd>=%+/*" + percentValue + "/(" + prepareString(description) + ")</cmd>";
        
        }
        
        return result;
        
    }
    
    protected String encodePositivePriceVariation(BigDecimal value, String description) throws Exception{
        
        String result = "";
        String amount = null;
        amount = NumbersHelper.getTransportableString(value);
        
        if (description == null) {
            
            result = "<cmd>=V+/$" + amount + "</cmd>";
            
        } else {
            
            result = "<cmd>=V+/*" + amount + "/(" + prepareString(description) + ")" + "</cmd>";
            
        }
        
        return result;
        
    }
    
    protected String encodeNegativePriceVariation(BigDecimal value, String description) throws Exception{
        
        String result = "";
        String amount = null;
        amount = NumbersHelper.getTransportableString(value);
          
        if (description == null) {
            
            result = "<cmd>=V-/$" + amount + "</cmd>";
            
        } else {
            
            result = "<cmd>=V-/*" + amount + "/(" + prepareString(description) + ")" + "</cmd>";
            
        }
        
        return result;
        
    }
    
    /**
     * The amount goes through formatDecimalValue, so 1.5 is sent as "150.00" after the =S subtotal
     * command.
     */
    protected String encodePositiveVariationOnSubtotal(BigDecimal value, String description) {
        
        String result = "";
        String amount = null;
        amount = formatDecimalValue(value);
        
        if (description == null) {
        
        result = "<cmd>=S</cmd>" + "<cmd>=V+/$" + amount + "</cmd>";
        
        } else {
        
        result = "<cmd>=S</cmd>" + "<cmd>=V+/$" + amount + "/(" + prepareString(description) + ")</cmd>";
        
        }
        
        return result;
        
    }
    
    protected String encodeNegativeVariationOnSubtotal(BigDecimal value, String description) {
        
        String result = "";
        String amount = null;
        amount = formatDecimalValue(value);
        
        if (description == null) {
        
        result = "<cmd>=S</cmd>" + "<cmd>=V-/$" + amount + "</cmd>";
        
        } else {
        
        result = "<cmd>=S</cmd>" + "<cmd>=V-/$" + amount + "/(" + prepareString(description) + ")</cmd>";
        
        }
        
        return result;
        
    }
    
    /**
     * Selects the operator by its numeric id appended to =O.
     */
    protected String encodeOperatorSelection(int id) {
        
        String result = "";
        result = "<cmd>=O" + id + "</cmd>";
        return result;
        
    }
    
    /*
     * Print a string
    */
    
    protected String encodeAlphaNumericPrint(String description){
    
        return encodeAlphaNumericPrint(description, false);
        
    }
   
    protected String encodeAlphaNumericPrint(String description, boolean size){
    
        String result = "";
        String sized = null;
        
        if (size) {
            sized = "/*2";
        } else {
            sized = "";
        }

        // The /?A marker sits between =" and the text; encodeTextLine sends =" with the text only,
        // and encodeFiscalCodePrint uses /?C in its place.
        result = "<cmd>=\"" + "/?A/(" + prepareString(description) + ")" + sized +  "</cmd>";
        return result;
        
    }
    
    /*
     * Transfer - works on a discrete amount
     */
    
    protected String encodeTransfer(int department, BigDecimal amount) {

        String result = "";
        String money = null;
        String dept = null;
        
        // A department of zero or below leaves the department number empty, giving =R/$<amount>,
        // unlike encodeAddSaleLine, which falls back to 1.
        if (department > 0){
           dept = String.valueOf(department);
        } else {
            dept = "";
        }
        
        money = formatDecimalValue(amount);
        // Two commands are emitted: =s first, then the department line with the amount from
        // formatDecimalValue.
        result = "<cmd>=s" + "</cmd>" + "<cmd>=R" + dept + "/$" + money + "</cmd>";
        
        return result;
        
    }
    
    /*
     * ItemReturn - works on a discrete amount
     */
    
    protected String encodeItemReturn(int department, BigDecimal amount) throws Exception{

        String result = "";
        String dept = null;
        String temp = null;
        BigDecimal val;
        
        if (department > 0){
           dept = String.valueOf(department);
        } else {
            dept = "";
        }
        
        // A negative amount is negated, so -3.50 and 3.50 both produce the same =R line with a
        // positive amount.
        if (amount.compareTo(NumbersHelper.getBigDecimalZERO()) < 0){
           val = amount.negate();
        } else {
            val = amount;
        }
        
        // The item return uses getTransportableString, while encodeTransfer uses
        // formatDecimalValue, so the two send their amounts in different layouts.
        temp = NumbersHelper.getTransportableString(val);
        result = "<cmd>=R" + dept + "/$" + temp + "</cmd>";
        
        return result;
        
    }
    
    
    protected String encodeFiscalCodePrint(String description){
    
        return "<cmd>=\"" + "/?C/(" + prepareString(description) + ")" + "</cmd>";
        
    }
    
    /**
     * Cash in (=e) and the withdrawal below (=p) both send the amount from formatDecimalValue
     * after /$.
     */
    protected String encodeIncoming(BigDecimal value){
        
        String result = "";
        String amount = null;
        amount = formatDecimalValue(value);
        result = "<cmd>=e" + "/$" + amount + "</cmd>";
        return result;
        
    }
    
    protected String encodeWithdrawals(BigDecimal amount){
    
        String result = "";
        String value = null;
        value = formatDecimalValue(amount);
        result = "<cmd>=p" + "/$" + value + "</cmd>";
        return result;
        
    }
    
    /**
     * Barcode fragments differ only in the number after /$, which selects the symbology: EAN13 2,
     * UPCE 1, EAN8 3, CODE39 4, UPCA 5, ITF 6, CODABAR 7, CODE128 8, CODE93 9, UPCE conversion 10
     * and QR code 11.
     */
    protected String encodeBarcodeEAN13Print(String barcodeNumber){
    
        return "<cmd>=\"" + "/$2/(" + prepareString(barcodeNumber) + ")" + "</cmd>";
        
    }
    
    protected String encodeBarcodeUPCEPrint(String barcodeNumber){
    
        return "<cmd>=\"" + "/$1/(" + prepareString(barcodeNumber) + ")" + "</cmd>";
        
    }
    
    protected String encodeBarcodeEAN8Print(String barcodeNumber){
    
        return "<cmd>=\"" + "/$3/(" + prepareString(barcodeNumber) + ")" + "</cmd>";
        
    }
    
    protected String encodeBarcodeCODE39Print(String barcodeNumber){
    
        return "<cmd>=\"" + "/$4/(" + prepareString(barcodeNumber) + ")" + "</cmd>";
        
    }
    
    protected String encodeBarcodeUPCAPrint(String barcodeNumber){
    
        return "<cmd>=\"" + "/$5/(" + prepareString(barcodeNumber) + ")" + "</cmd>";
        
    }
    
    protected String encodeBarcodeITFPrint(String barcodeNumber){
    
        return "<cmd>=\"" + "/$6/(" + prepareString(barcodeNumber) + ")" + "</cmd>";
    
    }
    
    protected String encodeBarcodeCODABARPrint(String barcodeNumber){
    
        return "<cmd>=\"" + "/$7/(" + prepareString(barcodeNumber) + ")" + "</cmd>";
        
    }
    
    protected String encodeBarcodeCODE128Print(String barcodeNumber){
    
        return "<cmd>=\"" + "/$8/(" + prepareString(barcodeNumber) + ")" + "</cmd>";
        
    }
    
    protected String encodeBarcodeCODE93Print(String barcodeNumber){
    
        return "<cmd>=\"" + "/$9/(" + prepareString(barcodeNumber) + ")" + "</cmd>";
        
    }
    
    protected String encodeBarcodeUPCEConversion(String barcodeNumber){
    
        return "<cmd>=\"" + "/$10/(" + prepareString(barcodeNumber) + ")" + "</cmd>";
        
    }
    
    protected String encodeQRCodePrint(String barcodeNumber){
    
        return "<cmd>=\"" + "/$11/(" + prepareString(barcodeNumber) + ")" + "</cmd>";
        
    }
    
    protected String encodePublicitaryMessage(String description){
    
        // Uses the >> programming prefix with the /?h selector, returned as a fragment.
        return "<cmd>>>/?h/(" + prepareString(description) + ")" + "</cmd>";
        
    }
    
    protected String encodeCustomerInfo(List<String> infos){
    
        StringBuilder result = new StringBuilder();
        
        // Customer lines are numbered from 1, so a two-item list gives =A/$1 and =A/$2; an empty
        // list returns an empty string.
        for(int i=0; i < infos.size();i++){
           result.append("<cmd>=A/$");
           result.append(i+1);
           result.append("/(");
           result.append(prepareString(infos.get(i)));
           result.append(")</cmd>");
        } 
        
        return result.toString();
        
    }
    
    protected String encodeTextLine(String description){
         
        return "<cmd>=\"/(" + prepareString(description) + ")" + "</cmd>";
        
    }
    
    //#endregion ENCODING
    
    //#region OTHER   
    
    private String prepareString (String value) {
        
        // Text is first converted by StringsHelper.toASCII, then the word TOTALE in its three
        // spellings is altered.
        String asciiValue = StringsHelper.toASCII(value);
        // The replacements are case-sensitive and keep the length: "TOTALE" becomes "T0TALE" with
        // a zero, and "totale" or "Totale" become six-character "tot.  " or "Tot.  " padded with
        // two spaces; mixed spellings such as "ToTale" are left as they are.
        return asciiValue.replaceAll("TOTALE", "T0TALE").replaceAll("totale", "tot.  ").replaceAll("Totale", "Tot.  ");
        
    }
    
    // responses come from the device: doctypes and external entities are not processed
    private DocumentBuilderFactory createDocumentBuilderFactory() {
        
        // A new factory is built for every parse, so the settings below apply to each reply on its
        // own.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        
        trySetFeature(factory, "http://apache.org/xml/features/disallow-doctype-decl", true);
        trySetFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
        trySetFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
        factory.setExpandEntityReferences(false);
        
        return factory;
        
    }
    
    private void trySetFeature(DocumentBuilderFactory factory, String feature, boolean enabled) {
        
        try {
            // Parsers that reject a feature throw ParserConfigurationException; it is ignored so
            // the factory is still returned with the settings that were accepted.
            factory.setFeature(feature, enabled);
        } catch (ParserConfigurationException ex) {
            // feature not supported by this parser
        }
        
    }
    
    /**
     * Turns a reply into a PrintFError by reading the text of Service/Request/errorCode and
     * mapping it with PrintFErrorType.getFromString.
     */
    protected PrintFError checkResponse(String value) throws Exception {

        String errorCode;
        PrintFErrorType errorType;
        
        Element service;
        Element request;
        Element error;
        
        try {

            service = (Element)createDocumentBuilderFactory().newDocumentBuilder().parse(new InputSource(new StringReader(value))).getElementsByTagName("Service").item(0);
            request = (Element)service.getElementsByTagName("Request").item(0);
            error = (Element)request.getElementsByTagName("errorCode").item(0);
            
            errorCode = error.getChildNodes().item(0).getNodeValue();
            
            errorType = PrintFErrorType.getFromString(errorCode);
            
            // The message joins the tag name and the code, for example errorCode:0.
            return new PrintFError(errorType, error.getTagName() + ":" + errorCode);

        } catch (Exception ex) {

            // Any failure, whether a parse error or a missing element that leaves item(0) null, is
            // printed and falls through to an UNKNOWN error that carries the raw reply.
            ex.printStackTrace();
            
        }
        
        return new PrintFError(PrintFErrorType.UNKNOWN, value);
        
    }
    
    /**
     * Returns the text of Service/Enq/value when checkResponse finds no error, and an empty string
     * for a null, blank or error reply.
     */
    protected String parsePrinterValueResponse(String response) throws Exception {

        if ((response != null) && (!response.trim().isEmpty())) {
            if (checkResponse(response).getErrorType() == PrintFErrorType.NO_ERROR) {

                Element service = (Element)createDocumentBuilderFactory().newDocumentBuilder().parse(new InputSource(new StringReader(response))).getElementsByTagName("Service").item(0);
                Element enq = (Element)service.getElementsByTagName("Enq").item(0);
                Element value = (Element)enq.getElementsByTagName("value").item(0);
                
                return value.getChildNodes().item(0).getNodeValue();

            }

        }

        return "";

    }
    
    /**
     * Unlike parsePrinterValueResponse, no error code is checked; the value is parsed with 0
     * passed to tryParseInt as the default, and a null or blank reply gives 0.
     */
    protected int parseTicketCount(String responseString) throws ParserConfigurationException, IOException, SAXException {

        if ((responseString != null) && (!responseString.trim().isEmpty())) {

            Element service = (Element)createDocumentBuilderFactory().newDocumentBuilder().parse(new InputSource(new StringReader(responseString))).getElementsByTagName("Service").item(0);
            Element enq = (Element)service.getElementsByTagName("Enq").item(0);
            Element value = (Element)enq.getElementsByTagName("value").item(0);
            
            return NumbersHelper.tryParseInt(value.getChildNodes().item(0).getNodeValue(), 0);

        } else {

            return 0;

        }

    }
    
    protected String parseClosuresCount(String responseString) throws ParserConfigurationException, IOException, SAXException {

        if ((responseString != null) && (!responseString.trim().isEmpty())) {

            Element service = (Element)createDocumentBuilderFactory().newDocumentBuilder().parse(new InputSource(new StringReader(responseString))).getElementsByTagName("Service").item(0);
            Element enq = (Element)service.getElementsByTagName("Enq").item(0);
            Element value = (Element)enq.getElementsByTagName("value").item(0);
            
            // The returned number is one more than the count read, padded to four digits: a value
            // of 41 gives "0042", and a null or blank reply gives "0000".
            return StringsHelper.padLeft(String.valueOf(NumbersHelper.tryParseInt(value.getChildNodes().item(0).getNodeValue(), 0) + 1), 4, '0');

        } else {

            return "0000";

        }

    }
    
    //#endregion OTHER
    
    //#region STRING COMMANDS

    @Override
    protected String encodeDisplayTotalCommand (PrinterCommandParams parameters) throws Exception {
        throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
    }
    
    /**
     * The fixed fragments below are single <cmd> elements; some share the same text, such as =c
     * for both fidelity and free invoice closing, =o for both non-fiscal opening and closing, and
     * =k for both receipt and free invoice cancellation.
     */
    protected String encodeCancellation() {
        
        return "<cmd>=a</cmd>";
        
    }
    
    protected String encodeClear() {
        
        return "<cmd>=K</cmd>";
        
    }
    
    protected String encodeDailyReading() {
        
        return "<cmd>=C10</cmd>";
        
    }
    
    protected String encodeFidelityOptionClosing() {
        
        return "<cmd>=c</cmd>";
        
    }
    
    protected String encodeFreeInvoiceCancellation() {
        
        return "<cmd>=k</cmd>";
        
    }
    
    protected String encodeFreeInvoiceClosing() {
        
        return "<cmd>=c</cmd>";
        
    }
    
    protected String encodeHeadingRePrintNF() {
        
        return "<cmd>=H</cmd>";
        
    }
    
    protected String encodeInvoiceOpening() {
        
        return "<cmd>=F/*4</cmd>";
        
    }
    
    protected String encodeInvoiceOpeningCancellation() {
        
        return "<cmd>=F/*4/$99</cmd>";
        
    }
    
    /**
     * Key selections all use =C and a digit: 0 LOCK, 1 REG, 2 X, 3 Z, 4 PRG and 5 SRV.
     */
    protected String encodeLOCKKeySelection() {
        
        return "<cmd>=C0</cmd>";
        
    }
    
    protected String encodeNFClosing() {
        
        return "<cmd>=o</cmd>";
        
    }
    
    protected String encodeNFOpening() {
        
        return "<cmd>=o</cmd>";
        
    }
    
    protected String encodeNFOpeningWithPaperCut() {
        
        return "<cmd>=o/*1</cmd>";
        
    }
    
    protected String encodePRGKeySelection() {
        
        return "<cmd>=C4</cmd>";
        
    }
    
    protected String encodePreBillOpening() {
        
        return "<cmd>=F/*0</cmd>";
        
    }
    
    protected String encodePriceReleaseFunction() {
        
        return "<cmd>=l</cmd>";
        
    }
    
    @Override
    protected String encodePrintDGFEAll() {
        
        // Prints the whole electronic journal with =C450/$1, using the same /$1 selector as the
        // date and ticket variants.
        return encodePrintDocumentHeading() + "<cmd>=C450/$1</cmd>" + encodePrintDocumentClosingHeading();
        
    }
    
    protected String encodePrintDocumentClosingHeading() {
        
        return "</Service>";
        
    }
    
    /**
     * Each whole-command encoder opens with this XML declaration and <Service> and ends with
     * encodePrintDocumentClosingHeading, so every document has exactly one Service root.
     */
    protected String encodePrintDocumentHeading() {
        
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Service>";
        
    }
    
    protected String encodePrintSubTotal() {
        
        return "<cmd>=S</cmd>";
        
    }
    
    protected String encodeREGKeySelection() {
        
        return "<cmd>=C1</cmd>";
        
    }
    
    protected String encodeReceiptAdvancement() {
        
        return "<cmd>=f</cmd>";
        
    }
    
    protected String encodeReceiptCancellation() {
        
        return "<cmd>=k</cmd>";
        
    }
    
    protected String encodeSRVKeySelection() {
        
        return "<cmd>=C5</cmd>";
        
    }
    
    protected String encodeSummaryInvoiceOpening() {
        
        return "<cmd>=F/*6</cmd>";
        
    }
    
    protected String encodeXKeySelection() {
        
        return "<cmd>=C2</cmd>";
        
    }
    
    protected String encodeZKeySelection() {
        
        return "<cmd>=C3</cmd>";
        
    }
    
    //#endregion STRING COMMANDS
            
}
