/*
 * Drives a fiscal printer over HTTP: each command is encoded by OliWebProtocol, POSTed with the
 * stored credentials to the printer's CGI endpoint, and the reply is checked back into an
 * OliWebError. sendRequest stores both the raw reply in lastResponse and the checked result in
 * lastError. The protocol parsers read lastResponse afterwards, so each parse must come after its
 * own request and before the next one. requestClosingData chains many of these reads, sends the
 * fiscal closing, and then reads grand totals. When blockSendData is set, sendRequest sends
 * nothing and reports NO_ERROR.
 */
package it.solvatia.rtextractor.classes.printers.oliweb;

import android.content.Context;

import it.solvatia.rtextractor.classes.data.GrandTotalsReport;
import it.solvatia.rtextractor.classes.data.PrinterUpdateError;
import it.solvatia.rtextractor.classes.data.RTFile;
import it.solvatia.rtextractor.classes.data.RtClosingReport;
import it.solvatia.rtextractor.classes.data.UpdateCheckReport;
import it.solvatia.rtextractor.classes.data.VatReport;
import it.solvatia.rtextractor.classes.net.AsyncHttpRequest;
import it.solvatia.rtextractor.classes.net.AsyncHttpRequestProperties;
import it.solvatia.rtextractor.classes.net.HttpRequestMethod;
import it.solvatia.rtextractor.classes.print.PrintRawContent;
import it.solvatia.rtextractor.classes.print.PrintersConfiguration;
import it.solvatia.rtextractor.classes.printers.BaseIPPrinter;
import it.solvatia.rtextractor.classes.printers.PrinterCommand;
import it.solvatia.rtextractor.classes.printers.PrinterStatus;
import it.solvatia.rtextractor.helpers.DateTimeHelper;
import it.solvatia.rtextractor.helpers.NumbersHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

public class OliWebPrinter extends BaseIPPrinter {

    private static final String HTTP_PROTOCOL = "http://";
    private static final String CGI_PATH = "/oli_webservice.cgi";

    /**
     * A new client replaces this on every real sendRequest call; it is not reused across requests.
     */
    private AsyncHttpRequest httpClient;
    private OliWebProtocol protocol;
    private String address;
    /**
     * Holds the result of the latest request or of a caught failure; starting it as NO_ERROR lets
     * getLastError return a value before anything is sent.
     */
    private OliWebError lastError;
    private int departmentNumber;

    public OliWebPrinter(Context context, String ipAddress, int port, String username, String password, boolean logActive, boolean blockSendData, Object printLockObject, int departmentNumber) {
        super(context, ipAddress, port, username, password, logActive, blockSendData, PrintersConfiguration.OLIWEB_MAX_LINE_LENGHT, printLockObject, false);
        // The line length comes from the base class, which was given OLIWEB_MAX_LINE_LENGHT in the
        // super call, so the base class must be set up before the protocol is built.
        this.protocol = new OliWebProtocol(getLineMaxLength());
        this.address = HTTP_PROTOCOL.concat(ipAddress).concat(CGI_PATH);

        this.lastError = new OliWebError(OliWebErrorType.NO_ERROR);
        this.departmentNumber = departmentNumber;
        // Starts the instance with an empty command log.
        this.clearLogData();
    }

    /**
     * Returns the checked error for the reply, and exceptions from the HTTP call propagate; when
     * blocked it returns a new NO_ERROR and leaves lastResponse and lastError untouched.
     */
    public OliWebError sendRequest(String commandString) throws Exception {
        if(this.blockSendData) {
            return new OliWebError(OliWebErrorType.NO_ERROR, "");
        }else {
            this.httpClient = new AsyncHttpRequest(this.address, commandString, HttpRequestMethod.POST, new AsyncHttpRequestProperties());
            // lastResponse is inherited state that the protocol's parse methods read once this
            // call returns.
            this.lastResponse = this.httpClient.sendRequest(this.username, this.password);
            this.lastError = this.protocol.checkResponse(this.lastResponse);
            return this.lastError;
        }
    }

    /**
     * Reports success without contacting the printer.
     */
    @Override
    public PrinterUpdateError updatePrinterFw(UpdateCheckReport updateCheckReport, String vatNumber, String fiscalCode) throws Exception{
        return new PrinterUpdateError(true, "");
    }

    /**
     * Each read is one request followed by a parse of lastResponse. Any result other than NO_ERROR
     * before the closing throws an exception carrying that error's detail, so the fiscal closing
     * is sent only after every earlier read has succeeded.
     */
    @Override
    public RtClosingReport requestClosingData() throws Exception {
        ArrayList<VatReport> vatReports = new ArrayList<VatReport>();
        GrandTotalsReport grandTotalsReport = new GrandTotalsReport(0, 0.0, 0.0);
        ArrayList<RTFile> rtFiles = new ArrayList<>();
        HashMap<Integer, Double> departmentsTotals = new HashMap<>();
        double invoicesAmount, ticketImportTotal = 0;
        double refundAmount, voidsAmount, discountsAmount;
        int refundQuantity, invoicesQuantity, voidsQuantity, discountsQuantity, ticketNumber;
        String serialNumber;
        String rawExtraInfo;
        DateTime printerDateTime;

        if(this.sendRequest(this.protocol.encodeGetDate()).getErrorType() != OliWebErrorType.NO_ERROR) {
            throw new Exception(this.lastError.getAdditionalInfo());
        } else {
            rawExtraInfo = this.protocol.parseExtraInfo(this.lastResponse);
            // The extra info is a timestamp with day, month, four-digit year, hours, minutes and
            // seconds joined with no separators.
            printerDateTime = DateTimeHelper.parseDateTime(rawExtraInfo, "ddMMyyyyHHmmss");
        }

        if(this.sendRequest(this.protocol.encodeGetInfo(1)).getErrorType() != OliWebErrorType.NO_ERROR) {
            throw new Exception(this.lastError.getAdditionalInfo());
        } else {
            rawExtraInfo = this.protocol.parseExtraInfo(this.lastResponse);
            serialNumber = rawExtraInfo;
        }

        if(this.sendRequest(this.protocol.encodeGetRegisterInfo(20)).getErrorType() != OliWebErrorType.NO_ERROR) {
            throw new Exception(this.lastError.getAdditionalInfo());
        } else {
            rawExtraInfo = this.protocol.parseExtraInfo(this.lastResponse);
            // The amounts from registers 20 and 21 are added together into ticketImportTotal.
            ticketImportTotal += NumbersHelper.parseAmount(rawExtraInfo, false).doubleValue();
        }

        if(this.sendRequest(this.protocol.encodeGetRegisterInfo(21)).getErrorType() != OliWebErrorType.NO_ERROR) {
            throw new Exception(this.lastError.getAdditionalInfo());
        } else {
            rawExtraInfo = this.protocol.parseExtraInfo(this.lastResponse);
            ticketImportTotal += NumbersHelper.parseAmount(rawExtraInfo, false).doubleValue();
        }

        // The registers are read as amount and count pairs: 24/25 for voids, 26/27 for discounts,
        // 33/34 for refunds and 60/65 for invoices, with 30 giving the ticket number.
        if(this.sendRequest(this.protocol.encodeGetRegisterInfo(24)).getErrorType() != OliWebErrorType.NO_ERROR) {
            throw new Exception(this.lastError.getAdditionalInfo());
        } else {
            rawExtraInfo = this.protocol.parseExtraInfo(this.lastResponse);
            voidsAmount = NumbersHelper.parseAmount(rawExtraInfo, false).doubleValue();
        }

        if (this.sendRequest(this.protocol.encodeGetRegisterInfo(25)).getErrorType() != OliWebErrorType.NO_ERROR) {
            throw new Exception(this.lastError.getAdditionalInfo());
        } else {
            rawExtraInfo = this.protocol.parseExtraInfo(this.lastResponse);
            voidsQuantity = NumbersHelper.parseQuantity(rawExtraInfo).intValue();
        }

        if (this.sendRequest(this.protocol.encodeGetRegisterInfo(26)).getErrorType() != OliWebErrorType.NO_ERROR) {
            throw new Exception(this.lastError.getAdditionalInfo());
        } else {
            rawExtraInfo = this.protocol.parseExtraInfo(this.lastResponse);
            discountsAmount = NumbersHelper.parseAmount(rawExtraInfo, false).doubleValue();
        }

        if (this.sendRequest(this.protocol.encodeGetRegisterInfo(27)).getErrorType() != OliWebErrorType.NO_ERROR) {
            throw new Exception(this.lastError.getAdditionalInfo());
        } else {
            rawExtraInfo = this.protocol.parseExtraInfo(this.lastResponse);
            discountsQuantity = NumbersHelper.parseQuantity(rawExtraInfo).intValue();
        }

        if (this.sendRequest(this.protocol.encodeGetRegisterInfo(30)).getErrorType() != OliWebErrorType.NO_ERROR) {
            throw new Exception(this.lastError.getAdditionalInfo());
        } else {
            rawExtraInfo = this.protocol.parseExtraInfo(this.lastResponse);
            ticketNumber = NumbersHelper.parseQuantity(rawExtraInfo).intValue();
        }

        if (this.sendRequest(this.protocol.encodeGetRegisterInfo(33)).getErrorType() != OliWebErrorType.NO_ERROR) {
            throw new Exception(this.lastError.getAdditionalInfo());
        } else {
            rawExtraInfo = this.protocol.parseExtraInfo(this.lastResponse);
            refundAmount = NumbersHelper.parseAmount(rawExtraInfo, false).doubleValue();
        }

        if (this.sendRequest(this.protocol.encodeGetRegisterInfo(34)).getErrorType() != OliWebErrorType.NO_ERROR) {
            throw new Exception(this.lastError.getAdditionalInfo());
        } else {
            rawExtraInfo = this.protocol.parseExtraInfo(this.lastResponse);
            refundQuantity = NumbersHelper.parseQuantity(rawExtraInfo).intValue();
        }

        if (this.sendRequest(this.protocol.encodeGetRegisterInfo(60)).getErrorType() != OliWebErrorType.NO_ERROR) {
            throw new Exception(this.lastError.getAdditionalInfo());
        } else {
            rawExtraInfo = this.protocol.parseExtraInfo(this.lastResponse);
            invoicesAmount = NumbersHelper.parseAmount(rawExtraInfo, false).doubleValue();
        }

        if (this.sendRequest(this.protocol.encodeGetRegisterInfo(65)).getErrorType() != OliWebErrorType.NO_ERROR) {
            throw new Exception(this.lastError.getAdditionalInfo());
        } else {
            rawExtraInfo = this.protocol.parseExtraInfo(this.lastResponse);
            invoicesQuantity = NumbersHelper.parseQuantity(rawExtraInfo).intValue();
        }

        // The closing is the one request here that changes printer state. Once it succeeds, failed
        // reads of registers 40 and 42 are tolerated and leave those grand-total fields at the
        // values set when the report was created.
        if (this.sendRequest(this.protocol.encodeFiscalClosing()).getErrorType() != OliWebErrorType.NO_ERROR) {
            throw new Exception(this.lastError.getAdditionalInfo());
        } else { // chiusura fiscale fatta
            if (this.sendRequest(this.protocol.encodeGetRegisterInfo(40)).getErrorType() == OliWebErrorType.NO_ERROR) {
                rawExtraInfo = this.protocol.parseExtraInfo(this.lastResponse);
                grandTotalsReport.setFiscalClosuresQuantity(NumbersHelper.parseQuantity(rawExtraInfo).intValue());
            }

            if (this.sendRequest(this.protocol.encodeGetRegisterInfo(42)).getErrorType() == OliWebErrorType.NO_ERROR) {
                rawExtraInfo = this.protocol.parseExtraInfo(this.lastResponse);
                // Scales the amount to hundredths and truncates it to an int, so 1234.567 becomes
                // 123456; BigDecimal.intValue keeps only the low 32 bits if the result is outside
                // int range.
                grandTotalsReport.setGrandTotal(NumbersHelper.parseAmount(rawExtraInfo, false).multiply(new BigDecimal(100)).intValue());
            }
        }

        // Counters this method does not read are passed as zero, and vatReports, rtFiles and
        // departmentsTotals are returned empty.
        return new RtClosingReport(ticketNumber, ticketImportTotal, invoicesQuantity, invoicesAmount, 0, 0, 0, 0.0,
                refundQuantity, refundAmount, voidsQuantity, voidsAmount, 0, 0.0, 0, 0.0,
                discountsQuantity, discountsAmount, 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                vatReports, grandTotalsReport, rtFiles, departmentsTotals, serialNumber, printerDateTime);
    }

    @Override
    protected boolean sendCommandImplementation(PrinterCommand command){

        // Clearing the log first means that, with logging on, the log holds only the text of this
        // command once sendSingleCommand appends it.
        if(logActive) {
            this.clearLogData();
        }

        return this.sendSingleCommand(command);
    }

    @Override
    public List<PrinterStatus> checkPrinterStatus() throws Exception {
        List<PrinterStatus> result = new ArrayList<>();
        String commandString = this.protocol.encodeCheckPrinterStatus();

        if(this.logActive) {
            this.appendLogData(commandString);
        }

        this.lastError = this.sendRequest(commandString);

        if(result.isEmpty()) {
            result.add(PrinterStatus.READY);
        }
        return result;
    }

    /**
     * Turns every outcome into a boolean that is true only for NO_ERROR. Encoding or network
     * exceptions are caught and recorded as UNKNOWN with the exception message, so callers read
     * the reason from getLastError.
     */
    private boolean sendSingleCommand(PrinterCommand command) {
        boolean result = false;
        try {
            final String commandString = this.protocol.encodeCommand(command);

            if(this.logActive) {
                this.appendLogData(commandString);
            }

            //invio il comando
            this.lastError = this.sendRequest(commandString);
            if(this.lastError.getErrorType() == OliWebErrorType.NO_ERROR){
                result = true;
            }
        } catch (Exception e) {
            this.lastError = new OliWebError(OliWebErrorType.UNKNOWN, e.getMessage());
        }
        return result;
    }

    @Override
    public void activatePrinterFW(String vatNumber, String fiscalCode, String activationCode) {
        // NO ACTIVATION needed for OliWeb
        return;
    }

    @Override
    public boolean checkPrinterFWActivated() {
        // NO ACTIVATION needed for OliWeb
        return true;
    }

    /**
     * Updates the inherited lastTicketNumber only when the reply is NO_ERROR; otherwise it keeps
     * its previous value, and exceptions from sending propagate.
     */
    private void requestLastTicketNumber() throws Exception {
        String commandString = this.protocol.encodeRequestTicketCount();

        if(this.logActive) {
            this.appendLogData(commandString);
        }

        //invio il comando
        if(this.sendRequest(commandString).getErrorType() == OliWebErrorType.NO_ERROR){
            this.lastTicketNumber = this.protocol.parseTicketCountResponse(this.lastResponse);
        }
    }

    /**
     * May hold an UNKNOWN error built from an exception caught in sendSingleCommand, not only a
     * checked printer reply.
     */
    public OliWebError getLastError() {
        return this.lastError;
    }

    @Override
    protected boolean printRawImplementation(PrintRawContent content) {
        return false;
    }
}
