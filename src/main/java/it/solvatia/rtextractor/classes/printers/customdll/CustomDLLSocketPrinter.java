/*
 * Drives a fiscal printer over a TCP socket by turning high-level requests into protocol commands.
 * Every command goes through sendSingleCommand, which encodes it with CustomDLLProtocol, sends it,
 * stores the reply in lastResponse and lets parseResponse derive lastError; an error other than
 * NO_ERROR is then thrown as a CustomDLLException. requestClosingData and printRawContent open the
 * socket once and send many commands on it, while checkPrinterStatus and sendCommandImplementation
 * connect and disconnect around each command. lastResponse and lastError are shared instance state
 * that each command overwrites, so a reply must be parsed before the next send.
 */
package it.solvatia.rtextractor.classes.printers.customdll;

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
import it.solvatia.rtextractor.classes.printers.PrinterLineFontStyle;
import it.solvatia.rtextractor.classes.printers.PrinterStatus;
import it.solvatia.rtextractor.helpers.NumbersHelper;
import it.solvatia.rtextractor.helpers.StringsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class CustomDLLSocketPrinter extends BaseIPPrinter
{

    /**
     * One socket serves every command; it is opened and closed per operation, not kept open
     * between calls.
     */
    private AsyncSocket socket;

    /**
     * Outcome of the latest reply or failure; it starts as NO_ERROR and is replaced on every
     * command.
     */
    private CustomDLLError lastError;

    private CustomDLLProtocol protocol;

    private int departmentsNumber;


    /**
     * super runs first, so a null ipAddress throws NullPointerException at equals; an empty
     * address or port 0 throws before any socket is created.
     */
    public CustomDLLSocketPrinter(Context context, String ipAddress, int port, String username, String password, boolean logActive, boolean blockSendData, Object printLockObject, int departmentNumber) throws Exception
    {
        super(context, ipAddress, port, username, password, logActive, blockSendData, PrintersConfiguration.CUSTOMDLL_MAX_LINE_LENGHT, printLockObject, false);
        if(ipAddress.equals("") || port == 0) {
            throw new Exception("Ip address or port not correctly specified");
        }
        lastError = new CustomDLLError(CustomDLLErrorType.NO_ERROR, "");
        socket = new AsyncSocket(ipAddress, port, 0);
        // The protocol gets the base class's line length, so lines it encodes match the wrapping
        // done in printRawContent.
        protocol = new CustomDLLProtocol(getLineMaxLength());
        departmentsNumber = departmentNumber;
        clearLogData();
    }

    @Override
    public void activatePrinterFW(String vatNumber, String fiscalCode, String activationCode) {
        //nothing to activate now
    }

    @Override
    public PrinterUpdateError updatePrinterFw(UpdateCheckReport updateCheckReport, String vatNumber, String fiscalCode) throws Exception {
        // Returns the same PrinterUpdateError for every input, without sending anything to the
        // printer.
        return new PrinterUpdateError(true, "");
    }

    /**
     * Reads all the data first, then closes the fiscal day, then reads the grand total. On any
     * exception it closes the socket and rethrows; only the DGFE percentage and the inactive-state
     * parse may fail silently.
     */
    @Override
    public RtClosingReport requestClosingData() throws Exception
    {
        HelpMeReport helpMeReport = new HelpMeReport();
        helpMeReport.setEcrModel("Custom");

        // These collections and counters are never filled here and go into the report empty or
        // zero.
        List<VatReport> vatReports = new ArrayList<>();
        GrandTotalsReport grandTotalsReport = new GrandTotalsReport(0, 0, 0);
        List<RTFile> rtFiles = new ArrayList<>();
        Map<Integer, Double> paymentAmounts = new HashMap<>();
        int creditNotesEmittedQuantity = 0;
        int lastTransactionVoidsQuantity = 0;

        // Commands below use the default connectAndDisconnect=false and rely on this connection;
        // if the socket is not connected, the first send throws NO_RESPONSE.
        socket.asyncConnect();
        try {
            sendSingleCommand(protocol.encodeGetDate());
            // Each parse directly follows its send because the next command overwrites
            // lastResponse.
            DateTime ecrCurrentDateTime = protocol.parseGetDateResponse(lastResponse);

            sendSingleCommand(protocol.encodeGetPrinterStatus());
            helpMeReport.setDgfeStatus(protocol.parseDGFEStatusFromPrinterStatusResponse(lastResponse));

            // A failure here leaves lastError set, but the next command's parseResponse overwrites
            // it, so later steps are not blocked.
            try {
                sendSingleCommand(protocol.encodeGetDGFEPercentUsed());
                helpMeReport.setDgfeUsedPercentage(protocol.parseDGFEPercentUsed(lastResponse));
            } catch (Exception e) {
                //nothing
            }


            sendSingleCommand(protocol.encodeCheckRTDocuments());
            FailAndNoRespDocumentsReport failNoResp = protocol.parseFailAndNoRespDocsNumbers(lastResponse);
            helpMeReport.setRtFilesToSend(failNoResp.getNoRespDocs());
            helpMeReport.setRtFilesRejected(failNoResp.getFailedDocs());

            sendSingleCommand(protocol.encodeGetMFStatus());
            helpMeReport.setMfStatus(protocol.parseMFStatusResponse(lastResponse));

            sendSingleCommand(protocol.encodeGetSerial());
            String serialNumber = protocol.parseGetSerial(lastResponse);
            helpMeReport.setEcrSerialNumber(serialNumber);

            // Reads the RT status and the inactive flag from the same serial-number reply; no
            // command is sent for them.
            helpMeReport.setRtStatus(protocol.parseGetRtStatus(lastResponse));

            // Stays false if parsing fails, so the totals are still requested in that case.
            boolean inactiveState = false;
            try {
                inactiveState = protocol.parseInactive(lastResponse);
                helpMeReport.setRtInactive(inactiveState ? "sì" : "no");
            } catch (Exception ignored) {}

            // Remain zero when the printer is inactive, because the totals commands below are then
            // skipped.
            int fiscalDoneTicketNumber = 0;
            double ticketImportTotal = 0;
            double invoicesAmount = 0;
            double refundAmount = 0;
            double discountsAmount = 0;
            double fiscalClosingQuantity = 0;
            double lastTransactionVoidsAmount = 0;

            if (!inactiveState) {
                sendSingleCommand(protocol.encodeGetDailyTotals());
                CustomDLLDailyTotals dailyTotals = protocol.parseDailyTotals(lastResponse);
                fiscalDoneTicketNumber = dailyTotals.getNSF();
                // For example, a raw 12345 becomes 123.45.
                ticketImportTotal = dailyTotals.getTSF() / 100d;
                refundAmount = dailyTotals.getTRE() / 100d;
                discountsAmount = dailyTotals.getTSC() / 100d;
                fiscalClosingQuantity = dailyTotals.getNSLM();
                lastTransactionVoidsAmount = dailyTotals.getTRET() / 100d;
            }

            // Set even when inactive, in which case it is 0.
            grandTotalsReport.setFiscalClosuresQuantity(fiscalClosingQuantity);

            int receiptVoidsQuantity = 0;
            double receiptVoidsAmount = 0;

            if (!inactiveState) {
                sendSingleCommand(protocol.encodeGetExtendedDailyTotals());
                CustomDLLExtendedDayliTotals extendedDailyTotals = protocol.parseExtendedDailyTotals(lastResponse);
                receiptVoidsQuantity = extendedDailyTotals.getNALLV();
                receiptVoidsAmount = extendedDailyTotals.getTOTALLV() / 100d;
            }

            // These commands change printer state, and only their error codes are checked. They
            // run even when inactive, and always after the totals above were read.
            sendSingleCommand(protocol.encodeResetDepartments());
            sendSingleCommand(protocol.encodeFiscalReport());
            sendSingleCommand(protocol.encodeFiscalClosing());
            // Waits for the closing to finish before the grand total is requested.
            sendSingleCommand(protocol.encodeWaitEndOperation());

            sendSingleCommand(protocol.encodeGetTicketsGrandTotal());
            grandTotalsReport.setGrandTotal(protocol.parseGetTicketsGrandTotal(lastResponse));

            // Closed on the success path here and in the catch on failure, so both paths
            // disconnect.
            socket.asyncDisconnect();
            return new RtClosingReport(fiscalDoneTicketNumber, ticketImportTotal,
                    0, invoicesAmount, 0, 0, creditNotesEmittedQuantity, 0, 0, refundAmount, 0, 0, lastTransactionVoidsQuantity, lastTransactionVoidsAmount, receiptVoidsQuantity, receiptVoidsAmount, 0, discountsAmount, 0, 0, 0, 0, 0, 0, 0, vatReports,
                    grandTotalsReport, rtFiles, paymentAmounts, serialNumber, ecrCurrentDateTime, helpMeReport);
        } catch (Exception e) {
            // Rethrows unchanged; lastError still describes the failing step.
            socket.asyncDisconnect();
            throw e;
        }
    }

    @Override
    protected boolean printRawImplementation(PrintRawContent printRawContent)
    {
        // Clearing first keeps only this print's commands in the log.
        if(logActive) {
            clearLogData();
        }

        return printRawContent(printRawContent);
    }

    @Override
    protected boolean sendCommandImplementation(PrinterCommand printerCommand)
    {
        if(logActive) {
            clearLogData();
        }

        try {
            // The true flag opens and closes the socket around this single command.
            sendSingleCommand(printerCommand, true);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Replaces only a NO_ERROR state, so a specific error recorded by sendSingleCommand is
            // kept.
            if(lastError.getCustomDLLErrorType() == CustomDLLErrorType.NO_ERROR) {
                lastError = new CustomDLLError(CustomDLLErrorType.UNKNOWN, e.getMessage());
            }
            return false;
        }
    }

    /**
     * Sends two commands, each with its own connect and disconnect, and concatenates their
     * statuses. It returns READY only when neither reports anything; exceptions reach the caller.
     */
    @Override
    public List<PrinterStatus> checkPrinterStatus() throws Exception
    {
        List<PrinterStatus> printerStatus = new ArrayList<>();

        // If this throws, the RT-documents check is skipped.
        sendSingleCommand(protocol.encodeCheckPrinterStatus(), true);
        printerStatus.addAll(protocol.parseGetStatusCommandResponse(lastResponse));

        sendSingleCommand(protocol.encodeCheckRTDocuments(), true);
        printerStatus.addAll(protocol.parsegetRTDocumentsResponse(lastResponse));

        if(printerStatus.isEmpty()) {
            printerStatus.add(PrinterStatus.READY);
        }

        return printerStatus;
    }

    @Override
    public boolean checkPrinterFWActivated() {
        return true;
    }

    /**
     * Connects unless blockSendData is set, enables buffered print, opens a non-fiscal document
     * with a leading empty line, sends each item and closes the document. Failures return false
     * instead of throwing.
     */
    private boolean printRawContent(PrintRawContent printRawContent)
    {
        String header = "", trailer = "";

        try {
            if(!blockSendData) {
                socket.asyncConnect();
            }

            sendSingleCommand(protocol.encodeEnableBufferedPrint(true));

            sendSingleCommand(protocol.encodeOpenNonFiscalDocument());
            sendSingleCommand(protocol.encodeAddNonFiscalLine(getEmptyLine()));

            for(int i = 0; i < printRawContent.size(); i++)
            {

                // SEPARATOR and EMPTY items use generated lines and drop the trailer; other types
                // take the item's two texts.
                switch(printRawContent.get(i).getLineType())
                {
                    case SEPARATOR:
                        header = getSeparatorLine();
                        trailer = "";
                        break;

                    case EMPTY:
                        header = getEmptyLine();
                        trailer = "";
                        break;

                    default:
                        header = printRawContent.get(i).getText();
                        trailer = printRawContent.get(i).getText2();
                        break;

                }

                // Non-truncated items are wrapped to getLineMaxLength, and each piece is sent with
                // an empty trailer and zero quantity and amount, so the trailer is dropped.
                // Truncated items go out as one formatted line that includes trailer, quantity and
                // amount.
                if(!printRawContent.get(i).isTruncate()) {
                   for(String line : StringsHelper.textToLines(header, getLineMaxLength())) {
                       // The style passes through its code value,
                       // PrinterLineFontStyle.getFontStyle and fromPrinterLineFontStyle before the
                       // protocol encodes it.
                       sendSingleCommand(protocol.encodeAddNonFiscalLine(formatNonFiscalLine(line, "", NumbersHelper.getBigDecimalZERO(), NumbersHelper.getBigDecimalZERO()),
                                                                         CustomDLLFontStyle.fromPrinterLineFontStyle(PrinterLineFontStyle.getFontStyle(printRawContent.get(i).getFontStyle().getValue()))));
                   }
                } else {
                    sendSingleCommand(protocol.encodeAddNonFiscalLine(formatNonFiscalLine(header, trailer, printRawContent.get(i).getQuantity(), printRawContent.get(i).getAmount()),
                                                                      CustomDLLFontStyle.fromPrinterLineFontStyle(PrinterLineFontStyle.getFontStyle(printRawContent.get(i).getFontStyle().getValue()))));
                }
            }

            sendSingleCommand(protocol.encodeCloseNonFiscalDocument());

            if(!blockSendData) {
                socket.asyncDisconnect();
            }

            // With blockSendData nothing is sent and lastError keeps its earlier value, so an
            // earlier error still makes this false.
            return lastError.getCustomDLLErrorType() == CustomDLLErrorType.NO_ERROR;
        } catch (Exception e) {
            if(lastError.getCustomDLLErrorType() == CustomDLLErrorType.NO_ERROR) {
                lastError = new CustomDLLError(CustomDLLErrorType.UNKNOWN, e.getMessage());
            }
            e.printStackTrace();
            return false;
        }
    }

    private void sendSingleCommand(PrinterCommand printerCommand) throws Exception
    {
        sendSingleCommand(printerCommand, false);
    }

    /**
     * Encodes through the protocol, then goes through the same path as raw strings.
     */
    private void sendSingleCommand(PrinterCommand printerCommand, boolean connectAndDisconnect) throws Exception
    {
        String command = protocol.encodeCommand(printerCommand);
        sendSingleCommand(command, connectAndDisconnect);
    }

    private void sendSingleCommand(String command) throws Exception
    {
        sendSingleCommand(command, false);
    }

    /**
     * Logs every command, including blocked ones. When blocked it returns early and leaves
     * lastResponse and lastError unchanged. Otherwise it may connect, requires a connection, sends
     * and parses, may disconnect, and then throws if the reply carried an error.
     */
    private void sendSingleCommand(String command, boolean connectAndDisconnect) throws Exception
    {
        try{
            if(logActive) {
                appendLogData(command);
            }

            if(blockSendData) {
                return;
            }

            if(connectAndDisconnect) {
                socket.asyncConnect();
            }

            if(!socket.isConnected()) {
                throw new CustomDLLException(CustomDLLErrorType.NO_RESPONSE, "NOT CONNECTED");
            }

            lastResponse = socket.asyncSendAndReceive(command);
            parseResponse(command, lastResponse);

            // The disconnect comes before the error check, so a printer-reported error still
            // closes a per-command connection.
            if(connectAndDisconnect) {
                socket.asyncDisconnect();
            }

            if(lastError.getCustomDLLErrorType() != CustomDLLErrorType.NO_ERROR) {
                // The message is the trimmed reply, which the catch below stores as
                // additionalInfo.
                throw new CustomDLLException(lastError.getCustomDLLErrorType(), lastResponse.trim());
            }
        } catch (CustomDLLException e) {
            lastError = new CustomDLLError(e.getErrorType(), e.getMessage());
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            // Any other failure, such as socket I/O, is recorded as UNKNOWN with the exception
            // message.
            lastError = new CustomDLLError(CustomDLLErrorType.UNKNOWN, e.getMessage());
            e.printStackTrace();
            throw e;
        }
    }

    private void parseResponse(String command, String response) throws Exception
    {
        // Every reply resets lastError, so an error from an earlier command does not carry over.
        lastError = protocol.getErrors(response);

        if(lastError.getCustomDLLErrorType() == CustomDLLErrorType.NO_ERROR) {
            // Only on success does it update the base-class counters. This also happens when
            // requestClosingData sends daily totals, so that reply is parsed twice.
            if(protocol.isDailyTotalsCommand(command)) {
                lastTicketNumber = protocol.parseDailyTotals(response).getNSF();
            }

            if(protocol.isEcrTotalsCommand(command)) {
                nextFiscalClosingNumber = protocol.parseGetEcrClosureDataResponse(response);
            }
        }
    }

    public CustomDLLError getLastError() {
        return lastError;
    }

}
