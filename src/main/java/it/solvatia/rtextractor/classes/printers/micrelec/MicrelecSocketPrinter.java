/*
 * Drives a Micrelec fiscal register over a TCP socket: MicrelecProtocol encodes each request and
 * parses each reply into a map keyed by MicrelecProtocol constants. Every exchange goes through
 * sendSingleCommand(String, boolean), which stores the reply in the inherited lastResponse field
 * and the printer's error state in lastError, so callers read those fields right after each send.
 * Commands coming through sendCommandImplementation open and close the connection around
 * themselves. requestClosingData instead opens one connection, runs its reads, issues the fiscal
 * closing and reads the closure counters before disconnecting and building an RtClosingReport.
 */
package it.solvatia.rtextractor.classes.printers.micrelec;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import it.solvatia.rtextractor.classes.cloud.helpme.HelpMeReport;
import it.solvatia.rtextractor.classes.data.GrandTotalsReport;
import it.solvatia.rtextractor.classes.data.PrinterUpdateError;
import it.solvatia.rtextractor.classes.data.RTFile;
import it.solvatia.rtextractor.classes.data.RtClosingReport;
import it.solvatia.rtextractor.classes.data.UpdateCheckReport;
import it.solvatia.rtextractor.classes.data.VatReport;
import it.solvatia.rtextractor.classes.net.AsyncSocket;
import it.solvatia.rtextractor.classes.print.PrintRawContent;
import it.solvatia.rtextractor.classes.printers.BaseIPPrinter;
import it.solvatia.rtextractor.classes.printers.PrinterCommand;
import it.solvatia.rtextractor.classes.printers.PrinterCommandType;
import it.solvatia.rtextractor.classes.printers.PrinterStatus;
import it.solvatia.rtextractor.helpers.ApplicationHelper;
import it.solvatia.rtextractor.helpers.NumbersHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class MicrelecSocketPrinter extends BaseIPPrinter {

    /**
     * Created only when the address and port pass the constructor check; every send uses it.
     */
    private AsyncSocket socket;
    private MicrelecProtocol protocol;


    /**
     * Replaced after every exchange by the parsed reply or by the caught exception, and returned
     * by getLastError.
     */
    private MicrelecError lastError;

    public MicrelecSocketPrinter(Context context, String printerIpAddress, int printerPort, String username, String password, boolean logActive,
                                 boolean blockSendData, Object printLockObject) throws Exception {
        super(context, printerIpAddress, printerPort, username, password, logActive, blockSendData, 40, printLockObject, true);

        // An empty address or a zero port stops construction, so socket, protocol and lastError
        // are never left unset on a built instance.
        if (printerIpAddress.equals("") || printerPort == 0) {
            throw new Exception("Ip address or port not correctly specified");
        } else {
            this.socket = new AsyncSocket(printerIpAddress, printerPort, 0);
            // The protocol formats text to the same line length the base class was set up with.
            this.protocol = new MicrelecProtocol(this.getLineMaxLength());
            this.lastError = new MicrelecError(MicrelecErrorType.NO_ERROR, "");
            clearLogData();
        }
    }

    private void connectSocket() {
        if(this.socket != null) {
            this.socket.asyncConnect();
        }
    }

    private void disconnectSocket() {
        if(this.socket != null) {
            this.socket.asyncDisconnect();
        }
    }

    @Override
    protected boolean sendCommandImplementation(PrinterCommand command) {
        // Only the current command's log is kept, because log data is cleared before each
        // top-level command.
        if (this.logActive) {
            this.clearLogData();
        }

        try {
            // Passing true makes the lower-level send open and close the socket around this single
            // command.
            this.sendSingleCommand(command, true);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // sendSingleCommand already records an error before rethrowing; UNKNOWN is only set if
            // that record still reads NO_ERROR, so a more specific printer error is kept.
            if (this.lastError.getErrorType() == MicrelecErrorType.NO_ERROR) {
                this.lastError = new MicrelecError(MicrelecErrorType.UNKNOWN, e.getMessage());
            }
        }

        return false;
    }

    @Override
    public List<PrinterStatus> checkPrinterStatus() throws Exception {
        List<PrinterStatus> errors = new ArrayList<>();

        // The call's result is discarded; only an exception from it stops this method, since
        // errors is never filled and the method otherwise returns a list holding just READY.
        this.isTelematicEcr();

        if (errors.isEmpty()) {
            errors.add(PrinterStatus.READY);
        }
        return errors;
    }


    @Override
    public RtClosingReport requestClosingData() throws Exception {

        HelpMeReport helpMeReport = new HelpMeReport();
        helpMeReport.setEcrModel("Micrelec");

        List<VatReport> vatReports = new ArrayList<>();
        GrandTotalsReport grandTotals = new GrandTotalsReport(0, 0.0, 0.0);
        ArrayList<RTFile> files = new ArrayList<>();
        Map<Integer, Double> departmentReports = new HashMap<>();
        DateTime closingDate = DateTime.now();

        //STEP CHIUSURA GIORNALIERA E RITORNO DATI

        String serialNumber = "";
        // Stays 0 unless the status reply carries LAST_INVOICE.
        int lastInvoice = 0;

        // Every command below passes false, so they all share this one connection until
        // disconnectSocket at the end.
        connectSocket();

        this.sendSingleCommand(protocol.encodeReadECRIdentification(), false);


        // lastResponse now holds the identification reply stored by the send just above; each
        // parse must follow its own send for the same reason.
        Map<Integer, String> identificationData = protocol.parseECRIdentificationResponse(lastResponse);

        if(identificationData.containsKey(MicrelecProtocol.REGISTRATION_NUMBER)) {
            serialNumber = identificationData.get(MicrelecProtocol.REGISTRATION_NUMBER);
            helpMeReport.setEcrSerialNumber(serialNumber);
        }

        if(identificationData.containsKey(MicrelecProtocol.FW_VERSION)) {
            helpMeReport.setFwVersion(identificationData.get(MicrelecProtocol.FW_VERSION));
        }

        //SEQUENZA LETTURA DIPARTIMENTI

        for (int i = 1; i <= 20; i++) {
            // Departments 1 to 20 are queried in turn; only those whose reply has a TOTAL are
            // added, keyed by department number, so missing departments are simply absent from the
            // map.
            this.sendSingleCommand(protocol.encodeReadDepartmentInfo(i), false);
            Map<Integer, String> newDepartmentData = protocol.parseReadDepartmentResponse(lastResponse);

            if(newDepartmentData.containsKey(MicrelecProtocol.TOTAL)) {
                String departmentTotal = newDepartmentData.get(MicrelecProtocol.TOTAL);
                departmentReports.put(i, NumbersHelper.parseAmount(departmentTotal, false).doubleValue());
            }
        }

        this.sendSingleCommand(protocol.encodeReadFPStatus(), false);
        Map<Integer, String> fpStatus = protocol.parseReadFPStatusResponse(lastResponse);

        if(fpStatus.containsKey(MicrelecProtocol.LAST_INVOICE)) {
            // 0 is passed as the fallback when the field does not parse.
            lastInvoice = NumbersHelper.tryParseInt(fpStatus.get(MicrelecProtocol.LAST_INVOICE), 0);
        }

        //SEQUENZA LETTURA TOTALI


        this.sendSingleCommand(protocol.encodeGetDailyTotals(), false);
        Map<Integer, String> dailyTotals = protocol.parseDailyTotalsResponse(lastResponse);

        if(dailyTotals.containsKey(MicrelecProtocol.VAT_1)) {
            // Each of the five VAT slots gets a report only when its key is present, with the
            // parsed total as the third argument and the other values left at 0.
            vatReports.add(new VatReport(1, 0, NumbersHelper.parseAmount(dailyTotals.get(MicrelecProtocol.VAT_1), false).doubleValue(), 0));
        }
        if(dailyTotals.containsKey(MicrelecProtocol.VAT_2)) {
            vatReports.add(new VatReport(2, 0, NumbersHelper.parseAmount(dailyTotals.get(MicrelecProtocol.VAT_2), false).doubleValue(), 0));
        }
        if(dailyTotals.containsKey(MicrelecProtocol.VAT_3)) {
            vatReports.add(new VatReport(3, 0, NumbersHelper.parseAmount(dailyTotals.get(MicrelecProtocol.VAT_3), false).doubleValue(), 0));
        }
        if(dailyTotals.containsKey(MicrelecProtocol.VAT_4)) {
            vatReports.add(new VatReport(4, 0, NumbersHelper.parseAmount(dailyTotals.get(MicrelecProtocol.VAT_4), false).doubleValue(), 0));
        }
        if(dailyTotals.containsKey(MicrelecProtocol.VAT_5)) {
            vatReports.add(new VatReport(5, 0, NumbersHelper.parseAmount(dailyTotals.get(MicrelecProtocol.VAT_5), false).doubleValue(), 0));
        }

        if(dailyTotals.containsKey(MicrelecProtocol.RECEIPT_NUMBER)) {
            // Updates the inherited lastTicketNumber, which is later passed as the report's first
            // argument.
            lastTicketNumber = NumbersHelper.tryParseInt(dailyTotals.get(MicrelecProtocol.RECEIPT_NUMBER), 0);
        }

        // Each of these four totals falls back to 0 when the daily-totals reply lacks its key.
        double voidsTotal = dailyTotals.containsKey(MicrelecProtocol.VOIDS_TOTAL) ? NumbersHelper.parseAmount(dailyTotals.get(MicrelecProtocol.VOIDS_TOTAL), false).doubleValue() : 0;
        double refundsTotal = dailyTotals.containsKey(MicrelecProtocol.REFUNDS_TOTAL) ? NumbersHelper.parseAmount(dailyTotals.get(MicrelecProtocol.REFUNDS_TOTAL), false).doubleValue() : 0;
        double invoiceTotal = dailyTotals.containsKey(MicrelecProtocol.INVOICE_TOTAL) ? NumbersHelper.parseAmount(dailyTotals.get(MicrelecProtocol.INVOICE_TOTAL), false).doubleValue() : 0;
        double creditNoteTotal = dailyTotals.containsKey(MicrelecProtocol.CREDIT_NOTE_TOTAL) ? NumbersHelper.parseAmount(dailyTotals.get(MicrelecProtocol.CREDIT_NOTE_TOTAL), false).doubleValue() : 0;

        Log.v("MICRELEC", lastResponse);

        // This overload sends without reconnecting, so it relies on the connection opened at the
        // start of the method.
        this.sendSingleCommand(new PrinterCommand(PrinterCommandType.DO_FISCAL_CLOSING));

        // Blocks the calling thread for 50 seconds after the closing command before the last
        // fiscal data is read.
        Thread.sleep(50000);

        //LETTURA TOTALI GRANDI

        try {
            this.sendSingleCommand(protocol.encodeReadLastFiscalData(), false);
            Map<Integer, String> fiscalClosuresData = protocol.parseLastFiscalDataResponse(lastResponse);

            if(fiscalClosuresData.containsKey(MicrelecProtocol.Z_NUMBER)) {
                grandTotals.setFiscalClosuresQuantity(NumbersHelper.tryParseInt(fiscalClosuresData.get(MicrelecProtocol.Z_NUMBER), 0));
            }

            if(fiscalClosuresData.containsKey(MicrelecProtocol.GRAND_TOTAL)) {
                // The amount is scaled by 100 and truncated to an int, so a parsed 1234.56 is
                // stored as 123456.
                grandTotals.setGrandTotal(NumbersHelper.parseAmount(fiscalClosuresData.get(MicrelecProtocol.GRAND_TOTAL), false).multiply(new BigDecimal(100)).intValue());
            }

            if(fiscalClosuresData.containsKey(MicrelecProtocol.CREDIT_NOTE_GRANDTOTAL)) {
                grandTotals.setCreditNotesGrandTotal(NumbersHelper.parseAmount(fiscalClosuresData.get(MicrelecProtocol.CREDIT_NOTE_GRANDTOTAL), false).doubleValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ApplicationHelper.showApplicationToast(context, e.getMessage(), Toast.LENGTH_LONG);
        }

        disconnectSocket();

        // Most numeric fields are passed as zeros; only ticket, invoice, credit note, refund and
        // void figures, the VAT and department data, grand totals and identification come from the
        // printer.
        return new RtClosingReport(lastTicketNumber, 0.0, 0, invoiceTotal, 0, lastInvoice, 0, creditNoteTotal, 0, refundsTotal,
                0, voidsTotal, 0, 0.0, 0, 0.0, 0, 0.0, 0, 0.0, 0.0,
                0.0, 0.0, 0.0, 0.0, vatReports, grandTotals,
                files, departmentReports, serialNumber, closingDate, helpMeReport);
    }

    /**
     * Encodes a high-level command through the protocol and forwards the resulting text.
     */
    private void sendSingleCommand(PrinterCommand command, boolean connectSocketBefore) throws Exception {
        this.sendSingleCommand(this.protocol.encodeCommand(command), connectSocketBefore);
    }

    private void sendSingleCommand(PrinterCommand command) throws Exception {
        this.sendSingleCommand(command, false);
    }

    private void sendSingleCommand(String command) throws Exception {
        this.sendSingleCommand(command, false);
    }

    /**
     * When blockSendData is set, the command is only logged: nothing is sent, and lastResponse and
     * lastError keep their previous values.
     */
    private void sendSingleCommand(String command, boolean connectSocketBefore) throws Exception {
        try {
            if (this.logActive) {
                this.appendLogData(command);
            }

            if (!this.blockSendData) {

                if(connectSocketBefore) {
                    this.socket.asyncConnect();
                }

                // With connectSocketBefore false, an existing connection is required; otherwise
                // this fails as NO_RESPONSE with the message NOT CONNECTED.
                if(!this.socket.isConnected()) {
                    throw new MicrelecException(MicrelecErrorType.NO_RESPONSE, "NOT CONNECTED");
                }

                lastResponse = this.socket.asyncSendAndReceive(command);
                this.parseResponse(command, lastResponse);

                // The disconnect runs before the error check, so a reply that reports a printer
                // error still closes a connection opened for this command.
                if(connectSocketBefore) {
                    this.socket.asyncDisconnect();
                }

                if (lastError.getErrorType() != MicrelecErrorType.NO_ERROR) {
                    // A printer-reported error becomes an exception carrying the error type and
                    // the trimmed reply text.
                    throw new MicrelecException(lastError.getErrorType(), lastResponse.trim());
                }
            }
        } catch (MicrelecException e) {
            lastError = new MicrelecError(e.getErrorType(), e.getMessage());
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            lastError = new MicrelecError(MicrelecErrorType.UNKNOWN, e.getMessage());
            e.printStackTrace();
            throw e;
        }
    }

    private void parseResponse(String command, String response) throws Exception {
        // Reads the lastResponse field, which at this point holds the same reply passed in as
        // response.
        lastError = protocol.getErrors(lastResponse);
    }

    /**
     * Sends a fixed series of raw command strings, each on its own connection, and logs each
     * reply; any failing command stops the series.
     */
    public void test() throws Exception {
        sendSingleCommand("a/", true);
        Log.v("MICRELEC", lastResponse);
        sendSingleCommand("d/1/", true);
        Log.v("MICRELEC", lastResponse);
        sendSingleCommand("X/", true);
        Log.v("MICRELEC", lastResponse);
        sendSingleCommand("i/", true);
        Log.v("MICRELEC", lastResponse);
        sendSingleCommand("e/", true);
        Log.v("MICRELEC", lastResponse);
        sendSingleCommand("0/", true);
        Log.v("MICRELEC", lastResponse);
        sendSingleCommand("x/7//////", true);
        Log.v("MICRELEC", lastResponse);
    }

    @Override
    protected boolean printRawImplementation(PrintRawContent content) {
        // Raw printing is not handled for this printer, so every request reports failure.
        return false;
    }

    /**
     * Reports that mixed credit payments are not supported by this printer class.
     */
    public static boolean isSupportedMixedCreditPayment() {
        return false;
    }

    public MicrelecError getLastError() {
        return this.lastError;
    }

    @Override
    public void activatePrinterFW(String vatNumber, String fiscalCode, String activationCode) {

    }

    @Override
    public boolean checkPrinterFWActivated() {
        // Always reports the firmware as not activated.
        return false;
    }

    @Override
    public PrinterUpdateError updatePrinterFw(UpdateCheckReport updateCheckReport, String vatNumber, String fiscalCode) throws Exception {
        // Returns null without contacting the printer.
        return null;
    }
}
