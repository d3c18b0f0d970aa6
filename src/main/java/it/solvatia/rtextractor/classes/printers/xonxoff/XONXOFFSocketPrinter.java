/*
 * Drives a networked printer by sending commands encoded by XONXOFFProtocol over a socket and
 * recording the last reply and error. Every send funnels into the String form of
 * sendSingleCommand. That method logs the command, optionally connects, sends on one of two paths
 * and disconnects. The waiting path sends and reads in one step and judges the reply, while the
 * other path sends, sleeps, reads and assumes success. lastResponse and lastError are shared state
 * that callers such as requestClosingData read right after a send. The firmware and status
 * overrides return fixed values without contacting the printer.
 */
package it.solvatia.rtextractor.classes.printers.xonxoff;

import android.content.Context;

import it.solvatia.rtextractor.classes.cloud.helpme.HelpMeReport;
import it.solvatia.rtextractor.classes.data.GrandTotalsReport;
import it.solvatia.rtextractor.classes.data.PrinterUpdateError;
import it.solvatia.rtextractor.classes.data.RTFile;
import it.solvatia.rtextractor.classes.data.RtClosingReport;
import it.solvatia.rtextractor.classes.data.UpdateCheckReport;
import it.solvatia.rtextractor.classes.data.VatReport;
import it.solvatia.rtextractor.classes.net.AsyncSocket;
import it.solvatia.rtextractor.classes.print.PrintRawContent;
import it.solvatia.rtextractor.classes.print.PrintersConfiguration;
import it.solvatia.rtextractor.classes.printers.BaseIPPrinter;
import it.solvatia.rtextractor.classes.printers.PrinterCommand;
import it.solvatia.rtextractor.classes.printers.PrinterStatus;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

public class XONXOFFSocketPrinter extends BaseIPPrinter {

    /**
     * Only one transport is used per instance: asyncSocket when useAsyncSocket is true, otherwise
     * socket with its writer out.
     */
    private AsyncSocket asyncSocket;
    private Socket socket;
    private PrintWriter out;

    private boolean useAsyncSocket;

    private XONXOFFProtocol protocol;
    /**
     * This initializer runs before the constructor body, so the constructor's switch always takes
     * the XONXOFF_3I branch.
     */
    private XONXOFFCompatibility compatibility = XONXOFFCompatibility.XONXOFF_3I;
    /**
     * Outcome of the latest send. It is overwritten by every send that gets past the blockSendData
     * check.
     */
    private XONXOFFError lastError;

    public XONXOFFSocketPrinter(
            Context ctx,
            String address,
            int port,
            String username,
            String password,
            boolean logActive,
            boolean blockSendData,
            Object printLockObject) throws Exception {

        // The base class first gets the custom line length; the switch below then sets
        // lineMaxLength for the chosen compatibility.
        super(ctx, address, port, username, password, logActive, blockSendData, PrintersConfiguration.XONXOFF_CUSTOM_MAX_LINE_LENGHT, printLockObject, false);

        switch (this.compatibility){
            case XONXOFF_CUSTOM:
                this.useAsyncSocket = true;
                this.lineMaxLength = PrintersConfiguration.XONXOFF_CUSTOM_MAX_LINE_LENGHT;
                break;
            case XONXOFF_3I:
                this.useAsyncSocket = true;
                this.lineMaxLength = PrintersConfiguration.XONXOFF_3I_MAX_LINE_LENGHT;
                break;
            default:
                throw new Exception("XON-XOFF: internal error, compatibility not specified");
        }

        // Both switch branches set useAsyncSocket to true, so the asynchronous socket is created
        // here; it is not connected until connectSocket runs. The plain Socket constructor would
        // connect immediately.
        if(this.useAsyncSocket) {
            this.asyncSocket = new AsyncSocket(address, port);
        }else{
            this.socket = new Socket(address, port);
            this.out = new PrintWriter(this.socket.getOutputStream(),false);
        }

        this.protocol = new XONXOFFProtocol(getLineMaxLength(), this.compatibility);
        // Starting at NO_ERROR matters because the catch blocks below only replace lastError while
        // it still reads NO_ERROR.
        this.lastError = new XONXOFFError(XONXOFFErrorType.NO_ERROR, "");

        clearLogData();

    }

    /**
     * There is no firmware activation step: this does nothing, checkPrinterFWActivated always
     * reports true, and updatePrinterFw returns a PrinterUpdateError built with true and an empty
     * message.
     */
    @Override
    public void activatePrinterFW(String vatNumber, String fiscalCode, String activationCode) {

    }

    @Override
    public boolean checkPrinterFWActivated() {
        return true;
    }

    @Override
    public PrinterUpdateError updatePrinterFw(UpdateCheckReport updateCheckReport, String vatNumber, String fiscalCode) throws Exception {
        return new PrinterUpdateError(true, "");
    }

    /**
     * Reads the status and then triggers the fiscal closing, each in its own
     * connect-send-disconnect cycle on the no-wait path. Only the ticket number, the serial number
     * and the HelpMe fields come from the printer; every total is zero and the lists and map stay
     * empty.
     */
    @Override
    public RtClosingReport requestClosingData() throws Exception {
        HelpMeReport helpMeReport = new HelpMeReport();
        helpMeReport.setEcrModel("3I");

        ArrayList<VatReport> vatReports = new ArrayList<>();
        GrandTotalsReport grandTotalsReport = new GrandTotalsReport(0,0,0);
        ArrayList<RTFile> rtFiles = new ArrayList<>();
        HashMap<Integer, Double> departmentsTotals = new HashMap<>();
        // Taken before any command is sent, so it marks when the closing was requested.
        DateTime closingDateTime = DateTime.now();

        sendSingleCommand(protocol.encodeCheckPrinterStatus(), true, false);
        // All four parsers read the same status reply, which the no-wait path read after its
        // two-second pause.
        lastTicketNumber = this.protocol.parseTicketNumberFromStatusResponse(lastResponse);
        String serialNumber = this.protocol.parseSerialNumberFromStatusResponse(lastResponse);
        helpMeReport.setEcrSerialNumber(serialNumber);
        helpMeReport.setMfStatus(this.protocol.parseMFStatusFromStatusResponse(lastResponse));
        helpMeReport.setDgfeUsedPercentage(this.protocol.parseDGFEPercentUsedFromStatusResponse(lastResponse));

        // Its reply is not parsed. An exception from this send propagates, and then no report is
        // returned.
        sendSingleCommand(protocol.encodeFiscalClosing(), true, false);

        return new RtClosingReport(
                lastTicketNumber,
                0,
                0,
                0,
                0,
                0,0,0,
                0,
                0,
                0,0,
                0,
                0,0,
                0,
                0,0,
                0,
                0,0,0,0,0,0,
                vatReports,
                grandTotalsReport,
                rtFiles,
                departmentsTotals,
                serialNumber,
                closingDateTime,
                helpMeReport);

    }

    @Override
    protected boolean printRawImplementation(PrintRawContent printRawContent) {
        return false;
    }

    @Override
    protected boolean sendCommandImplementation(PrinterCommand printerCommand) {

        if(logActive) clearLogData();

        try {
            // Connects, sends, waits for the reply, checks it and disconnects. Any error type
            // other than NO_ERROR arrives here as an exception.
            sendSingleCommand(printerCommand, true, true);

            return true;

        } catch (Exception e) {
            e.printStackTrace();

            // sendSingleCommand has already stored the specific error before rethrowing, so this
            // only fills in UNKNOWN if lastError still reads NO_ERROR.
            if(lastError.getXONXOFFErrorType() == XONXOFFErrorType.NO_ERROR){
                this.lastError = new XONXOFFError(XONXOFFErrorType.UNKNOWN, e.getMessage());
            }

            return false;
        }

    }

    /**
     * Always returns a one-element list holding READY, without contacting the printer.
     */
    @Override
    public List<PrinterStatus> checkPrinterStatus() throws Exception {

        List<PrinterStatus> printerStatuses = new ArrayList<>();
        printerStatuses.add(PrinterStatus.READY);

        return printerStatuses;

    }

    /**
     * Uses the no-wait path, which sets lastError to NO_ERROR on success, so the ticket number is
     * parsed whenever the send completes. Errors are not thrown and are only recorded in
     * lastError.
     */
    private void requestTicketNumber(boolean connSocket)
    {

        if(logActive) clearLogData();

        try {
            sendSingleCommand(protocol.encodeCheckPrinterStatus(), connSocket, false);
            if(lastError.getXONXOFFErrorType() == XONXOFFErrorType.NO_ERROR) {
                lastTicketNumber = this.protocol.parseTicketNumberFromStatusResponse(lastResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(lastError.getXONXOFFErrorType() == XONXOFFErrorType.NO_ERROR){
                this.lastError = new XONXOFFError(XONXOFFErrorType.UNKNOWN, e.getMessage());
            }
        }

    }

    /**
     * The short overloads never open or close the connection, and unless waitResponse is passed
     * they wait for and check the reply. The PrinterCommand forms first encode through the
     * protocol.
     */
    private void sendSingleCommand(PrinterCommand command) throws Exception {
        sendSingleCommand(command, false);
    }

    private void sendSingleCommand(PrinterCommand command, boolean connSocket) throws Exception {
        sendSingleCommand(protocol.encodeCommand(command), connSocket, true);
    }

    private void sendSingleCommand(PrinterCommand command, boolean connSocket, boolean waitResponse) throws Exception {
        sendSingleCommand(protocol.encodeCommand(command), connSocket, waitResponse);
    }

    private void sendSingleCommand(String command) throws Exception {
        sendSingleCommand(command, false, true);
    }

    /**
     * Only the asynchronous socket needs an explicit connect; a plain socket connected when it was
     * constructed.
     */
    private void connectSocket(){
        if(useAsyncSocket){
            if(asyncSocket != null){
                asyncSocket.asyncConnect();
            }
        }
    }

    /**
     * The PrintWriter has no autoflush, so it is flushed before closing to push out the last
     * println.
     */
    private void disconnectSocket() throws IOException {
        if(useAsyncSocket){
            if(asyncSocket != null){
                asyncSocket.asyncDisconnect();
            }
        }else{
            out.flush();
            socket.close();
        }
    }

    /**
     * Checks only the transport in use and reports false when it is missing or not connected.
     */
    private boolean socketConnected()
    {
        boolean connected = true;

        if(useAsyncSocket){
            if(asyncSocket == null || !asyncSocket.isConnected()){
                connected = false;
            }
        }else{
            if(socket == null || !socket.isConnected()){
                connected = false;
            }
        }

        return connected;
    }

    /**
     * Core send routine that every overload reaches. It sets lastResponse and lastError and turns
     * any result other than NO_ERROR into an XONXOFFException.
     */
    private void sendSingleCommand(String commandToSend, boolean connSocket, boolean waitResponse) throws Exception {

        try {

            // Logging comes before the blockSendData check, so blocked commands still appear in
            // the log.
            if (logActive) {
                appendLogData(commandToSend);
            }

            // When sending is blocked, it returns with lastResponse and lastError left as they
            // were.
            if (this.blockSendData) {
                return;
            }

            if (connSocket) connectSocket();

            if (!socketConnected()) {
                throw new XONXOFFException(XONXOFFErrorType.NO_RESPONSE, "NOT CONNECTED");
            }

            // Cleared so that a reply-less send never leaves the previous reply for the parsers.
            this.lastResponse = "";

            if(waitResponse) {

                // The async path sends and collects the reply in one call and then pauses 100 ms.
                // The plain socket path only writes, so lastResponse stays empty before getErrors
                // judges it.
                if (useAsyncSocket) {
                    this.lastResponse = asyncSocket.asyncSendAndReceive(commandToSend);

                    Thread.sleep(100);
                } else {
                    out.println(commandToSend);
                }

                this.lastError = this.protocol.getErrors(lastResponse);

            }else{

                // The no-wait path still reads: after a synchronous send it sleeps 2000 ms and
                // reads whatever arrived. The reply is not checked and lastError is set to
                // NO_ERROR.
                if(useAsyncSocket) {
                    asyncSocket.syncSend(commandToSend);

                    Thread.sleep(2000);

                    this.lastResponse = asyncSocket.syncReceive();
                }else{
                    out.println(commandToSend);
                }

                this.lastError = new XONXOFFError(XONXOFFErrorType.NO_ERROR, "");

            }

            // Disconnecting comes before the error check, so an error reply does not leave the
            // connection open. Exceptions thrown earlier skip this step.
            if (connSocket) disconnectSocket();

            // The trimmed reply becomes the exception message and, through the catch below, the
            // detail of lastError.
            if (lastError.getXONXOFFErrorType() != XONXOFFErrorType.NO_ERROR) {
                throw new XONXOFFException(lastError.getXONXOFFErrorType(), lastResponse.trim());
            }

        }catch (XONXOFFException xonxoffE){

            this.lastError = new XONXOFFError(xonxoffE.getErrorType(), xonxoffE.getMessage());
            xonxoffE.printStackTrace();

            throw xonxoffE;

        }catch (Exception e){

            this.lastError = new XONXOFFError(XONXOFFErrorType.UNKNOWN, e.getMessage());
            e.printStackTrace();

            throw e;

        }

    }

    /**
     * Sent over the current connection without connecting or disconnecting, then waits for and
     * checks the reply.
     */
    private void sendResetInvoiceNumber() throws Exception {
        sendSingleCommand(protocol.encodeResetInvoiceNumber());
    }

    public XONXOFFError getLastError(){ return this.lastError; }

}
