/*
 * Drives an RCH PrintF printer over HTTP by posting request strings built with PrintFProtocol to
 * the printer's CGI address and parsing the text that comes back. Every exchange goes through
 * sendRequest, which stores the body in the inherited lastResponse. The two sendSingleCommand
 * overloads wrap sendRequest, record the outcome in lastError and reduce it to a boolean. Each
 * parse reads lastResponse, so it must run straight after its own request, before another request
 * replaces the response. Commands that need Z key mode are sent between two key-switch documents,
 * and requestClosingData runs a fixed sequence: counter reads, the fiscal closing, then the grand
 * total.
 */
package it.solvatia.rtextractor.classes.printers.rchprintf;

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
import it.solvatia.rtextractor.classes.print.PrintRawLineType;
import it.solvatia.rtextractor.classes.print.PrintersConfiguration;
import it.solvatia.rtextractor.classes.printers.BaseIPPrinter;
import it.solvatia.rtextractor.classes.printers.PrinterCommand;
import it.solvatia.rtextractor.classes.printers.PrinterCommandType;
import it.solvatia.rtextractor.classes.printers.PrinterStatus;
import it.solvatia.rtextractor.helpers.NumbersHelper;
import it.solvatia.rtextractor.helpers.StringsHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

public class PrintFWebPrinter extends BaseIPPrinter {
    private static final String HTTP_PROTOCOL = "http://";
    private static final String CGI_PATH = "/service.cgi";

    /**
     * Encodes requests and parses responses; sized from the line length given to the superclass.
     */
    private PrintFProtocol protocol;
    private String address;
    private AsyncHttpRequest httpClient;

    /**
     * Outcome of the most recent command; starts as NO_ERROR and is replaced by each
     * sendSingleCommand, printRaw or mode-switched command.
     */
    private PrintFError lastError;

    public PrintFWebPrinter(Context context, String host, int port, String username, String password, boolean logActive, boolean blockSendData, boolean isTelematicEcr, Object printLockObject) {
        super(context, host, port, username, password, logActive, blockSendData, PrintersConfiguration.RCHPRINTF_MAX_LINE_LENGHT, printLockObject, false);
        // Must follow the super call, because getLineMaxLength returns the
        // RCHPRINTF_MAX_LINE_LENGHT value passed there.
        this.protocol = new PrintFProtocol(getLineMaxLength());
        // Every request is posted to this one URL, made of the scheme, the host and the CGI path.
        address = HTTP_PROTOCOL + host + CGI_PATH;
        lastError = new PrintFError(PrintFErrorType.NO_ERROR);
        this.telematicEcr = isTelematicEcr;

        clearLogData();
    }

    @Override
    public PrinterUpdateError updatePrinterFw(UpdateCheckReport updateCheckReport, String vatNumber, String fiscalCode) throws Exception {
        // Returns a fixed success result without sending any request.
        return new PrinterUpdateError(true, "");
    }

    @Override
    public void activatePrinterFW(String vatNumber, String fiscalCode, String activationCode) {
    }

    @Override
    public boolean checkPrinterFWActivated() {
        // Reports the firmware as activated without querying the printer.
        return true;
    }

    /**
     * Sends one raw request string and returns the protocol's reading of the reply. It does not
     * set lastError itself; callers that want the outcome kept must assign it.
     */
    public PrintFError sendRequest(String request) throws Exception {
        if (logActive) {
            appendLogData(request);
        }

        // When sending is blocked, nothing goes out and lastResponse keeps the previous reply, so
        // a parse that follows reads stale data.
        if (blockSendData)
            return new PrintFError(PrintFErrorType.NO_ERROR, "");

        // A new client is made for each request, and the stored username and password go with
        // every POST.
        httpClient = new AsyncHttpRequest(address, request, HttpRequestMethod.POST, new AsyncHttpRequestProperties());
        lastResponse = httpClient.sendRequest(username, password);
        return protocol.checkResponse(lastResponse);
    }

    /**
     * Lists the fiscal memory print, electronic journal print and SET_NEW_DGFE commands, which are
     * run in Z key mode; all others run as they are.
     */
    private boolean requireZMode(PrinterCommandType command){
        switch(command){
            case PRINT_FM_ALL:
            case PRINT_FM_BY_DATE:
            case PRINT_FM_BY_DEPARTMENTS:
            case PRINT_DGFE_BY_DATE:
            case PRINT_DGFE_BY_CLOSING:
            case PRINT_DGFE_PRINT_ALL:
            case SET_NEW_DGFE:
                return true;
            default:
                return false;
        }
    }

    /**
     * The key change is sent as a separate document, framed by the same heading and closing
     * heading as printed documents.
     */
    private String encodeSwitchToZKeyRequest(){
        return protocol.encodePrintDocumentHeading() +
                protocol.encodeZKeySelection() +
                protocol.encodePrintDocumentClosingHeading();
    }

    private String encodeSwitchToREGKeyRequest(){
        return protocol.encodePrintDocumentHeading() +
                protocol.encodeREGKeySelection() +
                protocol.encodePrintDocumentClosingHeading();
    }

    @Override
    protected boolean sendCommandImplementation(PrinterCommand printerCommand) {
        boolean result = true;

        // Clearing here keeps only this command's requests in the log.
        if (logActive)
            clearLogData();

        // Commands that need Z mode are wrapped between a switch to Z and a switch back to REG
        if(requireZMode(printerCommand.getCommand())){
            // If the switch to Z fails, the command is not sent and no switch back is tried;
            // lastError then holds the switch error.
            result = sendSingleCommand(encodeSwitchToZKeyRequest());

            if(result) {
                result = sendSingleCommand(printerCommand);
                // Back to REG even when the command failed, keeping the command's error
                PrintFError commandError = lastError;
                boolean backToREG = sendSingleCommand(encodeSwitchToREGKeyRequest());
                // When the command succeeded but the switch back failed, lastError is the REG
                // error and the result is false.
                if (!result)
                    lastError = commandError;
                result = result && backToREG;
            }
        } else {
            result = sendSingleCommand(printerCommand);
        }

        return result;
    }


    @Override
    public List<PrinterStatus> checkPrinterStatus() throws Exception {
        List<PrinterStatus> results = new ArrayList<>();

        // Only telematic ECRs are queried; the result codes of both requests are not checked, so
        // each parse runs on whatever reply came back.
        if (isTelematicEcr()){
            sendRequest(protocol.encodeCheckPrinterStatus());
            results.addAll(protocol.parsePrinterStatus(lastResponse));

            sendRequest(protocol.encodeCheckPrinterRTFilesStatus());
            results.addAll(protocol.parseRTFileStatusResponse(lastResponse));
        }

        // With no status parsed, or on a non-telematic ECR, the printer is reported READY.
        if (results.isEmpty())
            results.add(PrinterStatus.READY);

        return results;
    }

    @Override
    protected boolean printRawImplementation(PrintRawContent rawData) {
        try {
            if (logActive)
                clearLogData();

            // The whole print is built as one document and posted in a single request: heading,
            // non-fiscal opening, the lines, non-fiscal closing, closing heading.
            StringBuilder messageToSend = new StringBuilder();

            messageToSend.append(protocol.encodePrintDocumentHeading());
            messageToSend.append(protocol.encodeNFOpening());
            String line = "";

            int i;

            for (i = 0; i < rawData.size(); i++) {
                PrintRawLineType currentRawLineType = rawData.get(i).getLineType();

              switch (currentRawLineType){
                    case SEPARATOR:
                        line = getSeparatorLine();
                        break;
                    case EMPTY:
                        line = "";
                        break;
                    default:
                        // Plain lines keep only their text, with zero quantity and amount;
                        // truncated lines also pass text2, quantity and amount to the formatter.
                        if (!rawData.get(i).isTruncate())
                            line = formatNonFiscalLine(rawData.get(i).getText(), "", NumbersHelper.getBigDecimalZERO(), NumbersHelper.getBigDecimalZERO());
                        else
                            line = formatNonFiscalLine(rawData.get(i).getText(), rawData.get(i).getText2(), rawData.get(i).getQuantity(), rawData.get(i).getAmount());
                        break;
                }


                // Plain lines are wrapped to the maximum line length and each piece becomes its
                // own print command; a truncated line goes out as one command as formatted.
                if (!rawData.get(i).isTruncate()){
                    List<String> rawLines = StringsHelper.textToLines(line, getLineMaxLength());
                    for (String rawLine : rawLines) {
                        messageToSend.append(protocol.encodeAlphaNumericPrint(rawLine));
                    }
                } else {
                    messageToSend.append(protocol.encodeAlphaNumericPrint(line));
                }

            }

            messageToSend.append(protocol.encodeNFClosing());
            messageToSend.append(protocol.encodePrintDocumentClosingHeading());

            lastError = sendRequest(messageToSend.toString());
            return lastError.getErrorType() == PrintFErrorType.NO_ERROR;
        } catch (Exception ex) {
            // Any exception, from formatting or from sending, becomes UNKNOWN with its message.
            lastError = new PrintFError(PrintFErrorType.UNKNOWN, ex.getMessage());
            return false;
        }
    }


    @Override
    public RtClosingReport requestClosingData() throws Exception {
        ArrayList<VatReport> vatReports = new ArrayList<>();
        GrandTotalsReport grandTotalsReport = new GrandTotalsReport(0, 0.0, 0.0);
        ArrayList<RTFile> rtFiles = new ArrayList<>();
        HashMap<Integer, Double> departmentsTotals = new HashMap<>();

        int ticketCount = 0;
        String serialNumber = "0";
        double receiptsAmount = 0;
        int creditNotesNumber = 0;
        double creditNotesAmount = 0;
        double voidAmount = 0;

        if (sendSingleCommand(protocol.encodeRequestTicketCount()))
            ticketCount = protocol.parseTicketCount(lastResponse);
        else
            throw new Exception(lastError.getAdditionalInfo());

        if (sendSingleCommand(protocol.encodeRequestSerialNumber()))
            serialNumber = protocol.parsePrinterValueResponse(lastResponse);
        else
            throw new Exception(lastError.getAdditionalInfo());

        if (sendSingleCommand(protocol.encodeRequestTicketAmount()))
            receiptsAmount = NumbersHelper.parseAmount(protocol.parsePrinterValueResponse(lastResponse).replaceAll("\\.",""), false).doubleValue() / 100d;
        else
            throw new Exception(lastError.getAdditionalInfo());

        if (sendSingleCommand(protocol.encodeRequestCreditNotesNumber()))
            creditNotesNumber = NumbersHelper.parseQuantity(protocol.parsePrinterValueResponse(lastResponse).replaceAll("\\.","")).intValue();
        else
            throw new Exception(lastError.getAdditionalInfo());

        if (sendSingleCommand(protocol.encodeRequestCreditNotesAmount()))
            creditNotesAmount = NumbersHelper.parseAmount(protocol.parsePrinterValueResponse(lastResponse).replaceAll("\\.",""), false).doubleValue() / 100d;
        else
            throw new Exception(lastError.getAdditionalInfo());

        if (sendSingleCommand(protocol.encodeRequestVoidAmount()))
            voidAmount = NumbersHelper.parseAmount(protocol.parsePrinterValueResponse(lastResponse).replaceAll("\\.",""), false).doubleValue() / 100d;
        else
            throw new Exception(lastError.getAdditionalInfo());

        //chiudo il fiscale e effettuo l'azzeramento
        requestClosureCount();
        if (!sendSingleCommand(protocol.encodeFiscalClosing()))
            throw new Exception(lastError.getAdditionalInfo());

        //faccio una richiesta per ottenere la grand_total
        grandTotalsReport.setFiscalClosuresQuantity(Double.parseDouble(nextFiscalClosingNumber));

        // A failed grand total read is ignored and the report keeps the grand total it was built
        // with; a parsed 12.34 is stored as 1234.
        if (sendSingleCommand(protocol.encodeRequestTicketGrandTotal()))
            grandTotalsReport.setGrandTotal(NumbersHelper.parseAmount(protocol.parsePrinterValueResponse(lastResponse).replaceAll("\\.",""), false).multiply(new BigDecimal(100)).intValue());

        // Only the values read above, the serial number and the current time are filled in; every
        // other total is zero, and the VAT, file and department collections are empty.
        return new RtClosingReport(ticketCount, receiptsAmount, 0,
                0.0, 0, 0, creditNotesNumber,
                creditNotesAmount, 0,  0.0, 0,
                voidAmount, 0, 0.0, 0, 0.0,
                0, 0.0, 0, 0.0,  0.0,
                0.0, 0.0, 0.0,0.0, vatReports, grandTotalsReport,
                rtFiles, departmentsTotals,
                serialNumber, DateTime.now());
    }

    /**
     * Sets the inherited lastTicketNumber only on NO_ERROR and leaves lastError untouched; this
     * request is framed with the document heading.
     */
    private void requestTicketCount() throws Exception {
        PrintFError printFError = sendRequest(protocol.encodePrintDocumentHeading() + protocol.encodeRequestTicketCount() + protocol.encodePrintDocumentClosingHeading());
        if (printFError.getErrorType() == PrintFErrorType.NO_ERROR)
            lastTicketNumber = protocol.parseTicketCount(lastResponse);
    }

    /**
     * Same pattern as requestTicketCount, but sent without the heading framing.
     */
    private void requestClosureCount() throws Exception {
        PrintFError printFError = sendRequest(protocol.encodeRequestFiscalClosureCount());
        if (printFError.getErrorType() == PrintFErrorType.NO_ERROR)
            nextFiscalClosingNumber = protocol.parseClosuresCount(lastResponse);
    }

    /**
     * Encoding errors are caught here and turned into UNKNOWN, so callers see only a boolean and
     * lastError.
     */
    private boolean sendSingleCommand(PrinterCommand command) {
        boolean result = false;
        try {
            result = sendSingleCommand(protocol.encodeCommand(command));
        } catch (Exception ex) {
            lastError = new PrintFError(PrintFErrorType.UNKNOWN, ex.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * Sets lastError on every call, so a success replaces an earlier error with NO_ERROR.
     */
    private boolean sendSingleCommand(String command) {
        boolean result = false;
        try {
            lastError = sendRequest(command);
            result = lastError.getErrorType() == PrintFErrorType.NO_ERROR;
        } catch (Exception ex) {
            lastError = new PrintFError(PrintFErrorType.UNKNOWN, ex.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * Read this after a false result to get the reason; after a Z-mode command it holds the
     * command's own error when the command failed.
     */
    public PrintFError getLastError() {
        return lastError;
    }
}
