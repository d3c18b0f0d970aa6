/*
 * Drives a networked fiscal cash register by posting digest-authenticated JSON to one CGI
 * endpoint: the protocol field encodes each command and parses each reply. Every exchange goes
 * through sendSingleCommand and sendRequest, which leave the raw reply in lastResponse and the
 * outcome in lastError. Callers must therefore read or parse lastResponse right after a successful
 * send, before the next command overwrites it. Built on that are the end-of-day closing (many
 * total queries, the closing itself, then downloading RT XML files from the device's web folders),
 * firmware activation and update polling, status checks and non-fiscal raw printing. All calls
 * block on network I/O.
 */
package it.solvatia.rtextractor.classes.printers.epsonfp;

import android.content.Context;
import android.util.Log;

import com.burgstaller.okhttp.AuthenticationCacheInterceptor;
import com.burgstaller.okhttp.CachingAuthenticatorDecorator;
import com.burgstaller.okhttp.digest.CachingAuthenticator;
import com.burgstaller.okhttp.digest.Credentials;
import com.burgstaller.okhttp.digest.DigestAuthenticator;

import it.solvatia.rtextractor.R;
import it.solvatia.rtextractor.classes.cloud.helpme.HelpMeReport;
import it.solvatia.rtextractor.classes.data.GrandTotalsReport;
import it.solvatia.rtextractor.classes.data.PrinterGeneralCommandReport;
import it.solvatia.rtextractor.classes.data.PrinterRTType;
import it.solvatia.rtextractor.classes.data.PrinterUpdateCheckReport;
import it.solvatia.rtextractor.classes.data.PrinterUpdateError;
import it.solvatia.rtextractor.classes.data.RTFile;
import it.solvatia.rtextractor.classes.data.RTFileHref;
import it.solvatia.rtextractor.classes.data.RTFileStatus;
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
import it.solvatia.rtextractor.classes.printers.PrinterCommandType;
import it.solvatia.rtextractor.classes.printers.PrinterStatus;
import it.solvatia.rtextractor.helpers.DateTimeHelper;
import it.solvatia.rtextractor.helpers.EncryptionHelper;
import it.solvatia.rtextractor.helpers.NumbersHelper;
import it.solvatia.rtextractor.helpers.PreferencesHelper;
import it.solvatia.rtextractor.helpers.StringsHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.joda.time.DateTime;

/**
 * Relies on BaseIPPrinter for the inherited fields used throughout: context, ipAddress, username,
 * password, logActive, blockSendData, lastResponse and lastTicketNumber, plus the log helpers.
 */
public class EpsonFPWebPrinter extends BaseIPPrinter {
    private static final String HTTP_PROTOCOL = "http://";
    /**
     * The query string fixes the device id and timeout parameters sent with every call; the
     * constructor appends it to the IP to build address.
     */
    private static final String CGI_PATH = "/cgi-bin/fpmate.cgi?devid=local_printer&timeout=10000";
    /**
     * Web folder on the device whose subfolders are listed and downloaded by extractFilesFromDir:
     * one per day named yyyyMMdd, plus "da-inviare" and "rifiutati".
     */
    private static final String RT_FILE_DIRECTORY = "/www/dati-rt/";
    /**
     * Overwritten by every send, so code that throws on failure reads getAdditionalInfo()
     * immediately after the failing call, before any other command replaces it.
     */
    private EpsonFPError lastError;
    public final static String FILE_INF_URL = "https://fw-upgrade.vendor.example/ECR/EPSON/";
    public final static String FILE_INF_URL_TEST = "https://fw-upgrade.vendor.example/ECR/EPSONTEST/";
    public final static String FILE_INF_URL_LTM = "https://fw-upgrade.vendor.example/ECR/EPSON-LTM/";
    public final static String FILE_INF_NAME = "FirmwareVersion7.inf";
    /**
     * Folder suffixes per RT type; IEA, IEB, IEC, MEX and MEY match the codes that
     * checkFWUpdateParameters builds from the serial number.
     */
    public final static String FILE_INF_ITYPE = "I/";
    public final static String FILE_INF_MTYPE = "M/";
    public final static String FILE_INF_IEATYPE = "IEA/";
    public final static String FILE_INF_IEBTYPE = "IEB/";
    public final static String FILE_INF_IECTYPE = "IEC/";
    public final static String FILE_INF_MEXTYPE = "MEX/";
    public final static String FILE_INF_MEYTYPE = "MEY/";
    private String address;
    /**
     * Field initializers run after the super constructor returns, so getLineMaxLength() here
     * already reflects what the base constructor set up.
     */
    private EpsonFPProtocol protocol = new EpsonFPProtocol(getLineMaxLength());
    /**
     * When false, sendSingleCommand prints an X report before every fiscal closing; when true the
     * closing is sent alone.
     */
    private boolean fastClosure;
    /**
     * Number of department totals requestClosingData reads, numbered 1..n; zero or a negative
     * value skips them.
     */
    private int departmentsNumber;

    public EpsonFPWebPrinter(Context context, String ipAddress, int ipPort, String userName, String password,
                             boolean logActive, boolean blockSendData, Object printLockObject, boolean telematicEcr,
                             int departmentsNumber,
                             boolean fastClosure) {
        // A null or empty user name or password falls back to a fixed default before it reaches
        // the base. The line width always comes from configuration, whatever the arguments.
        super(context, ipAddress, ipPort, (userName != null && !userName.isEmpty()) ? userName : "epson", (password != null && !password.isEmpty()) ? password : "epson", logActive, blockSendData, PrintersConfiguration.EPSONFP_MAX_LINE_LENGHT, printLockObject, telematicEcr);
        this.departmentsNumber = departmentsNumber;
        // The URL is built from the IP alone; ipPort goes only to the base, so requests use the
        // default HTTP port.
        this.address = HTTP_PROTOCOL + ipAddress + CGI_PATH;
        // Starting with NO_ERROR means getLastError never returns null, even before the first
        // send.
        lastError = new EpsonFPError(EpsonFPErrorType.NO_ERROR);
        this.fastClosure = fastClosure;
        // clearLogData is also called before each top-level command when logging is on, so the log
        // holds one command's traffic at a time.
        clearLogData();
    }

    /**
     * Returns NO_ERROR straight away when blockSendData is set, without touching lastResponse, so
     * any parser called next reads the previous reply. Otherwise it POSTs the data and stores
     * either the body or an "HTTP CODE: n" text in lastResponse. The verdict comes from
     * protocol.checkResponse on that text. Network failures throw, and callers turn them into
     * UNKNOWN errors.
     */
    private EpsonFPError sendRequest(String data) throws Exception {
        if (blockSendData)
            return new EpsonFPError(EpsonFPErrorType.NO_ERROR,"");

        // The authenticator and its cache are created per call, so the digest challenge is
        // negotiated again on every request.
        final DigestAuthenticator authenticator = new DigestAuthenticator(new Credentials(username, password));

        final Map<String, CachingAuthenticator> authCache = new ConcurrentHashMap<>();

        // Only the read timeout is set, to 30 seconds; connect and write timeouts keep OkHttp's
        // defaults.
        OkHttpClient client = new OkHttpClient.Builder()
                .authenticator(new CachingAuthenticatorDecorator(authenticator, authCache))
                .addInterceptor(new AuthenticationCacheInterceptor(authCache))
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        MediaType mediaType = MediaType.parse("application/json");

        RequestBody body = RequestBody.create(mediaType, data);

        Request request = new Request.Builder()
                .url(this.address)
                .post(body)
                .build();

        // execute() blocks the calling thread until the reply arrives or an IOException is thrown.
        Response response = client.newCall(request).execute();

        String responseData = "";
        // On a non-2xx reply the body is not read. lastResponse gets, for example, "HTTP CODE:
        // 401", and checkResponse decides which error that is.
        if (response.isSuccessful()) {
            responseData = response.body().string();
        }
        else {
            responseData = "HTTP CODE: " + String.valueOf(response.code());
            response.close();
        }

        // Set on both branches, so after an HTTP failure parsers see the code text, not an older
        // reply.
        lastResponse = responseData;
        return this.protocol.checkResponse(responseData);
    }

    @Override
    public void activatePrinterFW(String vatNumber, String fiscalCode, String solvatiaPublicKey){
        try {
            EpsonRtStatusReport rtStatusReport;
            EpsonFiscalPrinterStatusReport fpStatusReport;

            //get ECR FW version
            if (sendSingleCommand(protocol.encodeGetFiscalPrinterStatus())) {
                fpStatusReport = protocol.parseGetFiscalPrinterStatusResponse(lastResponse);

                //get ECR FW Build version
                if (sendSingleCommand(protocol.encodeGetFiscalPrinterRTStatus())) {
                    rtStatusReport = protocol.parseGetFiscalPrinterRTStatusResponse(lastResponse);

                    // get Activation Code
                    if (sendSingleCommand(protocol.encodeGetFwUpdateAuthCode())) {
                        String systemId = protocol.parseResponseData(lastResponse);
                        if (systemId != null) {
                            String encryptedString = EncryptionHelper.rsaEncryptString(systemId.trim(), solvatiaPublicKey);
                            // Line breaks are removed so the encrypted text goes to the device as
                            // one unbroken field.
                            encryptedString = encryptedString.replaceAll("\n", "");

                            // The fiscal code is upper-cased and the VAT number is prefixed with
                            // "IT", e.g. "01234567890" becomes "IT01234567890". The version and
                            // build just read are sent along with them.
                            if (!sendSingleCommand(protocol.encodeExtendedStartUpdate(fiscalCode.toUpperCase(), "IT" + vatNumber, encryptedString, fpStatusReport.getFwVersion(), String.valueOf(rtStatusReport.getFwBuild())))) {
                                throw new Exception(lastError.getAdditionalInfo());
                            }
                        } else
                            throw new Exception("encryption key is null");
                    }
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    //to check if firmware has been activated
    @Override
    public boolean checkPrinterFWActivated() {
        boolean activated;

        if (sendSingleCommand(protocol.encodeGetFirmWareActivationStatus())) {
            try {
                activated = protocol.parsegetFwActivationStatusResponse(lastResponse);
            } catch (Exception e) {
                e.printStackTrace();
                activated = true;
            }
        } else
            activated = true;

        return activated;
    }

    //to update firmware
    @Override
    public PrinterUpdateError updatePrinterFw(UpdateCheckReport updateCheckReport, String vatNumber, String fiscalCode) throws Exception {
        // Stays 0 if this first query fails, and then any positive build seen while polling counts
        // as new.
        int actualBuild = 0;

        if (sendSingleCommand(protocol.encodeGetFiscalPrinterRTStatus()))
            actualBuild = protocol.parseGetFiscalPrinterRTStatusResponse(lastResponse).getFwBuild();

        //to set file names
        if (sendSingleCommand(protocol.encodeSetMotFileUrl(updateCheckReport.getMotFileUrl()))) {
            if (sendSingleCommand(protocol.encodeSetSigFileUrl(updateCheckReport.getSigFileUrl()))) {
                sendSingleCommand(protocol.encodeStartUpdate(fiscalCode.toUpperCase(), "IT" + vatNumber));

                //ask printer status:
                //-check if error appened: store it, consider job complete and exit
                //-check if new build is installed
                //-continue until timeout have elapsed (andfire a timeout error if timeout has elapsed)
                DateTime beginTime = DateTime.now();
                boolean mustExit = false;
                // Each pass reads the firmware status, then the RT status. An empty last-update
                // result with a build above actualBuild means success: e.g. 182 before and 185
                // now. A non-empty result text means failure, and that text is returned. Any other
                // pass just waits and polls again.
                do {
                    try {
                        EpsonRtStatusReport rtStatusReport;
                        EpsonFiscalPrinterStatusReport fpStatusReport;
                        if (sendSingleCommand(protocol.encodeGetFiscalPrinterStatus())) {
                            fpStatusReport = protocol.parseGetFiscalPrinterStatusResponse(lastResponse);
                            if (sendSingleCommand(protocol.encodeGetFiscalPrinterRTStatus())) {
                                rtStatusReport = protocol.parseGetFiscalPrinterRTStatusResponse(lastResponse);
                                if (rtStatusReport.getResultLastUpdate().isEmpty() && rtStatusReport.getFwBuild() > actualBuild) {
                                    // Follows the same encrypt-and-send steps as
                                    // activatePrinterFW, but with the key from
                                    // getActivationCode(). If the auth-code query fails,
                                    // activation is skipped and success is still reported. The
                                    // "encryption key is null" exception is caught by the loop's
                                    // own catch, so polling continues instead of failing.
                                    if (updateCheckReport.isActivationRequired()) {
                                        // get Activation Code
                                        String systemId = "";
                                        if (sendSingleCommand(protocol.encodeGetFwUpdateAuthCode())) {
                                            //getKey
                                            systemId = protocol.parseResponseData(lastResponse);
                                            if (systemId != null) {
                                                String encryptedString = EncryptionHelper.rsaEncryptString(systemId.trim(), updateCheckReport.getActivationCode());
                                                encryptedString = encryptedString.replaceAll("\n", "");

                                                if (!sendSingleCommand(protocol.encodeExtendedStartUpdate(fiscalCode.toUpperCase(), "IT" + vatNumber, encryptedString, fpStatusReport.getFwVersion(), String.valueOf(rtStatusReport.getFwBuild()))))
                                                    return new PrinterUpdateError(false, lastError.getAdditionalInfo());
                                            } else
                                                throw new Exception("encryption key is null");
                                        }
                                    }
                                    return new PrinterUpdateError(true, context.getString(R.string.printer_update_successfull));
                                }
                                if (!rtStatusReport.getResultLastUpdate().isEmpty())
                                    return new PrinterUpdateError(false, rtStatusReport.getResultLastUpdate());
                            }
                        }

                        // An exception thrown earlier in the pass jumps past this sleep, so the
                        // next poll starts at once.
                        Thread.sleep(1000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The cast applies to the millisecond difference, which is then cut down to
                    // whole minutes. E.g. 1,860,000 ms gives 1860 s and then 31 min, which is more
                    // than 30, so polling stops after at least 31 whole minutes.
                    if ((int) (DateTime.now().getMillis() - beginTime.getMillis()) / 1000 / 60 > 30)
                        mustExit = true;
                } while (!mustExit);

                return new PrinterUpdateError(false, context.getString(R.string.printer_update_timeout_error));
            }
        }
        // Reached when setting either file URL fails; it carries that call's error text.
        return new PrinterUpdateError(false, lastError.getAdditionalInfo());
    }

    public void test(){
       // Sends the auth-code query on a new thread; the reply goes into a local variable and is
       // not returned or stored anywhere else.
       new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (sendSingleCommand(protocol.encodeGetFwUpdateAuthCode())) {
                            //getKey
                            String systemId = lastResponse;
                        }
                    }
                }
        ).start();

    }

    /* get mf and ej closing report data */
    @Override
    public RtClosingReport requestClosingData() throws Exception {
        //vars to record data
        HelpMeReport helpMeReport = new HelpMeReport();
        // Every query runs in a fixed order, and any failure throws with lastError's text before
        // DO_FISCAL_CLOSING is sent. So totals are read from the open day, and the closing happens
        // only if all of them succeeded. The RT status query is the one exception: its failure
        // only leaves those report fields unset.
        helpMeReport.setEcrModel("Epson");
        List<VatReport> vatReports = new ArrayList<VatReport>();
        // These zeros are returned if the grand-totals query after the closing fails; that failure
        // is not fatal.
        GrandTotalsReport grandTotalsReport = new GrandTotalsReport(0,0,0);
        List<RTFile> rtFiles = new ArrayList<RTFile>();
        Map<Integer, Double> departmentData = new HashMap<>();

        //get dgfe data
        if (sendSingleCommand(protocol.encodeGetEJStatus())) {
            EpsonDGFEStatusReport dgfeStatusReport = protocol.parseGetEJStatusResponse(lastResponse);
            helpMeReport.setDgfeSize(dgfeStatusReport.getSize());
            helpMeReport.setDgfeStatus(dgfeStatusReport.getStatus());
            helpMeReport.setDgfeUsedPercentage(dgfeStatusReport.getPercentageUsed());
        }
        else
            throw new Exception(lastError.getAdditionalInfo());

        //get fw version
        if (sendSingleCommand(protocol.encodeGetFiscalPrinterStatus())) {
            EpsonFiscalPrinterStatusReport fpStatusReport = protocol.parseGetFiscalPrinterStatusResponse(lastResponse);
            helpMeReport.setFwVersion(fpStatusReport.getFwVersion());
            helpMeReport.setMfStatus(fpStatusReport.getMfStatus());
        }
        else
            throw new Exception(lastError.getAdditionalInfo());

        //get next verification date
        if (sendSingleCommand(protocol.encodeGetNextVerificationDate())) {
            helpMeReport.setNextVerificationDate(protocol.parseDayDate(lastResponse));
        }
        else
            throw new Exception(lastError.getAdditionalInfo());

        //get RT status
        EpsonRtStatusReport rtStatusReport;
        // Has no else branch, unlike its neighbours, so a failure here continues with the RT
        // fields of helpMeReport left unset.
        if (sendSingleCommand(protocol.encodeGetFiscalPrinterRTStatus())) {
            rtStatusReport = protocol.parseGetFiscalPrinterRTStatusResponse(lastResponse);
            helpMeReport.setRtDayliOpen(rtStatusReport.getDailyOpen());
            helpMeReport.setRtExpirationCD(rtStatusReport.getExpirationCD());
            helpMeReport.setRtExpirationCA(rtStatusReport.getExpirationCA());
            helpMeReport.setRtFilesToSend(rtStatusReport.getFilesToSend());
            helpMeReport.setRtFilesRejected(rtStatusReport.getRejectedFiles());
            helpMeReport.setRtInactive(rtStatusReport.getInactive());

            String status = rtStatusReport.getMainStatus() + " " + rtStatusReport.getSubStatus();
            helpMeReport.setRtStatus(status);
        }

        //get printer date
        DateTime reportDate;
        if (sendSingleCommand(protocol.encodeGetDate())) {
            // The device's own date is the report date and the starting point for the ten dated
            // folders read after the closing.
            reportDate = protocol.parseGetDate(lastResponse);
        }
        else
            throw new Exception(lastError.getAdditionalInfo());

        //get printer serial number
        String printerSerialNumber;
        if (sendSingleCommand(protocol.encodeGetSerialNumber())) {
            printerSerialNumber = protocol.parseGetSerialNumberResponse(lastResponse);
            helpMeReport.setEcrSerialNumber(printerSerialNumber);
        }
        else
            throw new Exception(lastError.getAdditionalInfo());

        //get summary data
        requestNextTicketNumber();
        if (lastError.getErrorType() != EpsonFPErrorType.NO_ERROR)
            throw new Exception(lastError.getAdditionalInfo());

        //get ticket import
        double importo;
        if (sendSingleCommand(protocol.encodeGetTicketImport())) {
            PrinterGeneralCommandReport importoReport = protocol.parseGeneralCommandReport(lastResponse);
            // value3 holds the amount in cents, divided down to 2 decimals: e.g. 12345 becomes
            // 123.45. HALF_DOWN only matters if the value carries a fraction of a cent.
            importo = new BigDecimal(importoReport.getValue3()).divide(new BigDecimal(100), 2, RoundingMode.HALF_DOWN).doubleValue();
        }
        else
            throw new Exception(lastError.getAdditionalInfo());

        //get invoice data
        double invoicesTotal;
        int invoicesQuantity;
        if (sendSingleCommand(protocol.encodeGetInvoicesReport())) {
            // In these total reports value2 is the count, cast to int, and value3 is the amount in
            // cents.
            PrinterGeneralCommandReport invoicesReport = protocol.parseGeneralCommandReport(lastResponse);
            invoicesTotal = new BigDecimal(invoicesReport.getValue3()).divide(new BigDecimal(100), 2, RoundingMode.HALF_DOWN).doubleValue();
            invoicesQuantity = (int)invoicesReport.getValue2();
        }
        else
            throw new Exception(lastError.getAdditionalInfo());

        //get first and last invoice number
        int firstInvoiceNumber;
        int lastInvoiceNumber;
        // Here value2 and value3 are the first and last invoice numbers, not a count and an
        // amount.
        if (sendSingleCommand(protocol.encodeGetFirstAndLastInvoiceNumber())) {
            PrinterGeneralCommandReport invoicesNumbersReport = protocol.parseGeneralCommandReport(lastResponse);
            firstInvoiceNumber = (int)invoicesNumbersReport.getValue2();
            lastInvoiceNumber = (int)invoicesNumbersReport.getValue3();
        }
        else
            throw new Exception(lastError.getAdditionalInfo());

        //get credit notes data
        double creditNotesTotal;
        int creditNotesQuantity;
        if (sendSingleCommand(protocol.encodeGetCreditNotesReport())) {
            PrinterGeneralCommandReport creditNotesReport = protocol.parseGeneralCommandReport(lastResponse);
            creditNotesQuantity = (int)creditNotesReport.getValue2();
            creditNotesTotal = new BigDecimal(creditNotesReport.getValue3()).divide(new BigDecimal(100), 2, RoundingMode.HALF_DOWN).doubleValue();
        }
        else
            throw new Exception(lastError.getAdditionalInfo());

        //get refund data
        double refundsTotal;
        int refundsQuantity;
        if (sendSingleCommand(protocol.encodeGetRefundsReport())) {
            PrinterGeneralCommandReport refundsReport = protocol.parseGeneralCommandReport(lastResponse);
            refundsQuantity = (int)refundsReport.getValue2();
            refundsTotal = new BigDecimal(refundsReport.getValue3()).divide(new BigDecimal(100), 2, RoundingMode.HALF_DOWN).doubleValue();
        }
        else
            throw new Exception(lastError.getAdditionalInfo());

        //get voids data
        double voidsTotal;
        int voidsQuantity;
        if (sendSingleCommand(protocol.encodeGetVoidsReport())) {
            PrinterGeneralCommandReport voidsReport = protocol.parseGeneralCommandReport(lastResponse);
            voidsQuantity = (int)voidsReport.getValue2();
            voidsTotal = new BigDecimal(voidsReport.getValue3()).divide(new BigDecimal(100), 2, RoundingMode.HALF_DOWN).doubleValue();
        }
        else
            throw new Exception(lastError.getAdditionalInfo());

        //get last transaction voids data
        double lastTransactionVoidsTotal;
        int lastTransactionVoidsQuantity;
        if (sendSingleCommand(protocol.encodeGetLastTransactionVoidsReport())) {
            PrinterGeneralCommandReport lastTransactionVoidsReport = protocol.parseGeneralCommandReport(lastResponse);
            lastTransactionVoidsQuantity = (int)lastTransactionVoidsReport.getValue2();
            lastTransactionVoidsTotal = new BigDecimal(lastTransactionVoidsReport.getValue3()).divide(new BigDecimal(100), 2, RoundingMode.HALF_DOWN).doubleValue();
        }
        else
            throw new Exception(lastError.getAdditionalInfo());

        //get receipt voids data
        double receiptVoidsTotal;
        int receiptVoidsQuantity;
        if (sendSingleCommand(protocol.encodeGetReceiptsVoidsReport())) {
            PrinterGeneralCommandReport receiptVoidsReport = protocol.parseGeneralCommandReport(lastResponse);
            receiptVoidsQuantity = (int)receiptVoidsReport.getValue2();
            receiptVoidsTotal = new BigDecimal(receiptVoidsReport.getValue3()).divide(new BigDecimal(100), 2, RoundingMode.HALF_DOWN).doubleValue();
        }
        else
            throw new Exception(lastError.getAdditionalInfo());

        //get discounts data
        double discountsTotal;
        int discountsQuantity;
        if (sendSingleCommand(protocol.encodeGetDiscountsReport())) {
            PrinterGeneralCommandReport discountsReport = protocol.parseGeneralCommandReport(lastResponse);
            discountsQuantity = (int)discountsReport.getValue2();
            discountsTotal = new BigDecimal(discountsReport.getValue3()).divide(new BigDecimal(100), 2, RoundingMode.HALF_DOWN).doubleValue();
        }
        else
            throw new Exception(lastError.getAdditionalInfo());

        //get percentage discounts data
        double percentageDiscountsTotal;
        int percentageDiscountsQuantity;
        if (sendSingleCommand(protocol.encodeGetPercentageDiscountsReport())) {
            PrinterGeneralCommandReport percentageDiscountsReport = protocol.parseGeneralCommandReport(lastResponse);
            percentageDiscountsQuantity = (int)percentageDiscountsReport.getValue2();
            percentageDiscountsTotal = new BigDecimal(percentageDiscountsReport.getValue3()).divide(new BigDecimal(100), 2, RoundingMode.HALF_DOWN).doubleValue();
        }
        else
            throw new Exception(lastError.getAdditionalInfo());

        //get cash payments data
        BigDecimal cashPaymentsTotal = NumbersHelper.getBigDecimalZERO();

        if (sendSingleCommand(protocol.encodeGetCashTransactionsReport())) {
            PrinterGeneralCommandReport cashPaymentsReport = protocol.parseGeneralCommandReport(lastResponse);
            cashPaymentsTotal = cashPaymentsTotal.add(new BigDecimal(cashPaymentsReport.getValue3()).divide(new BigDecimal(100), 2, RoundingMode.HALF_DOWN));
        }
        else
            throw new Exception(lastError.getAdditionalInfo());
        if (sendSingleCommand(protocol.encodeGetCashTransactionsByDescriptionReport())) {
            PrinterGeneralCommandReport cashPaymentsReport = protocol.parseGeneralCommandReport(lastResponse);
            cashPaymentsTotal = cashPaymentsTotal.add(new BigDecimal(cashPaymentsReport.getValue3()).divide(new BigDecimal(100), 2, RoundingMode.HALF_DOWN));
        }
        else
            throw new Exception(lastError.getAdditionalInfo());

        //get cheques payments data
        double chequePaymentsTotal = 0;
        //get cheques
        if (sendSingleCommand(protocol.encodeGetChequesReport())) {
            PrinterGeneralCommandReport chequesPaymentReport = protocol.parseGeneralCommandReport(lastResponse);
            chequePaymentsTotal += new BigDecimal(chequesPaymentReport.getValue3()).divide(new BigDecimal(100), 2, RoundingMode.HALF_DOWN).doubleValue();
        }
        else
            throw new Exception(lastError.getAdditionalInfo());

        //get credit payments data
        double creditPaymentsTotal;
        //get credit
        if (sendSingleCommand(protocol.encodeGetCreditAndCreditCardPaymentsReport(0))) {
            PrinterGeneralCommandReport creditPaymentsReport = protocol.parseGeneralCommandReport(lastResponse);
            creditPaymentsTotal = new BigDecimal(creditPaymentsReport.getValue3()).divide(new BigDecimal(100), 2, RoundingMode.HALF_DOWN).doubleValue();
        }
        else
            throw new Exception(lastError.getAdditionalInfo());

        //get credit cards data
        double creditCardPaymentsTotal = 0;
        //get credit cards
        for (int i = 1; i <= 10; i++){
            if (sendSingleCommand(protocol.encodeGetCreditAndCreditCardPaymentsReport(i))) {
                PrinterGeneralCommandReport creditPaymentsReport = protocol.parseGeneralCommandReport(lastResponse);
                creditCardPaymentsTotal += new BigDecimal(creditPaymentsReport.getValue3()).divide(new BigDecimal(100), 2, RoundingMode.HALF_DOWN).doubleValue();
            }
            else
                throw new Exception(lastError.getAdditionalInfo());
        }

        double ticketPaymentsTotal = 0;
        //get ticket payments
        for (int i = 1; i <= 10; i++){
            if (sendSingleCommand(protocol.encodeGetTicketPaymentsReport(i))) {
                PrinterGeneralCommandReport ticketPaymentsReport = protocol.parseGeneralCommandReport(lastResponse);
                ticketPaymentsTotal += new BigDecimal(ticketPaymentsReport.getValue3()).divide(new BigDecimal(100), 2, RoundingMode.HALF_DOWN).doubleValue();
            }
            else
                throw new Exception(lastError.getAdditionalInfo());
        }

        //get vat description
        for (int i=1;i<=9;i++ ) {
            if (sendSingleCommand(protocol.encodeGetVatTableEntry(i)))
                vatReports.add(new VatReport(i, protocol.parseGetVatTableEntry(lastResponse), 0.00, 0.00));
            else
                throw new Exception(lastError.getAdditionalInfo());
        }

        // Ids 0 and 10..14 are added with a zero rate and are not read from the VAT table.
        vatReports.add(new VatReport(0, 0.00, 0.00, 0.00));

        vatReports.add(new VatReport(10, 0.00, 0.00, 0.00));
        vatReports.add(new VatReport(11, 0.00, 0.00, 0.00));
        vatReports.add(new VatReport(12, 0.00, 0.00, 0.00));
        vatReports.add(new VatReport(13, 0.00, 0.00, 0.00));
        vatReports.add(new VatReport(14, 0.00, 0.00, 0.00));

        List<VatReport> activeVats = new ArrayList<VatReport>();

        //get registered vats data
        for (VatReport vr : vatReports) {
            if (sendSingleCommand(protocol.encodeGetTaxReportByVatId(vr.getVatId()))) {
                PrinterGeneralCommandReport generalCommandReport = protocol.parseGeneralCommandReport(lastResponse);
                vr.setVatNetAmount(new BigDecimal(generalCommandReport.getValue2()).divide(new BigDecimal(100), 2, RoundingMode.HALF_DOWN).doubleValue());
                vr.setVatAmount(new BigDecimal(generalCommandReport.getValue3()).divide(new BigDecimal(100), 2, RoundingMode.HALF_DOWN).doubleValue());
                //store only vat active
                if (vr.getVatNetAmount() > 0)
                    activeVats.add(vr);
            }
            else
                throw new Exception(lastError.getAdditionalInfo());
        }

        //get departments
        if (departmentsNumber >= 1) {
            for (int i = 1; i <= departmentsNumber; i++) {
                if (sendSingleCommand(protocol.encodeGetDepartmentTotal(i))) {
                    PrinterGeneralCommandReport departmentReport = protocol.parseGeneralCommandReport(this.lastResponse);
                    // Uses plain double division with no BigDecimal rounding: e.g. 1999 becomes
                    // 19.99, keyed by department number.
                    departmentData.put(i, departmentReport.getValue3() / 100.0);
                } else
                    throw new Exception(lastError.getAdditionalInfo());
            }
        }

        //fiscal closure
        if (sendSingleCommand(new PrinterCommand(PrinterCommandType.DO_FISCAL_CLOSING))) {
            //get grand totals
            if (sendSingleCommand(protocol.encodeGetGrandTotals()))
                grandTotalsReport = protocol.parseGetGrandTotalsReport(lastResponse);
        }
        else
            throw new Exception(lastError.getAdditionalInfo());

        //get rt files
        for (int i = 0; i<10; i++)
            rtFiles.addAll(extractFilesFromDateDir(reportDate.minusDays(i)));

        // The to-send and refused folders are stamped with the current time, not the report date.
        rtFiles.addAll(extractFilesFromToSendDir());
        rtFiles.addAll(extractFilesFromRefusedDir());


        // Ticket number minus one gives the last ticket, e.g. 57 reported yields 56.
        return new RtClosingReport(lastTicketNumber - 1, importo, invoicesQuantity, invoicesTotal, firstInvoiceNumber,
                lastInvoiceNumber, creditNotesQuantity, creditNotesTotal, refundsQuantity, refundsTotal, voidsQuantity,
                voidsTotal, lastTransactionVoidsQuantity, lastTransactionVoidsTotal, receiptVoidsQuantity, receiptVoidsTotal,
                discountsQuantity, discountsTotal, percentageDiscountsQuantity, percentageDiscountsTotal,
                cashPaymentsTotal.doubleValue(), chequePaymentsTotal, creditPaymentsTotal, creditCardPaymentsTotal, ticketPaymentsTotal,
                activeVats, grandTotalsReport, rtFiles, departmentData, printerSerialNumber, reportDate, helpMeReport);
    }

    @Override
    protected boolean sendCommandImplementation(PrinterCommand command) {
        // Clearing here, not in sendSingleCommand, keeps an X report sent before a closing in the
        // same log as the closing itself.
        if (logActive)
            clearLogData();
        return sendSingleCommand(command);
    }

    //get Printer status
    @Override
    public List<PrinterStatus> checkPrinterStatus() throws Exception {
        // Only telematic registers are supported; any other gets an exception.
        if (!isTelematicEcr())
            throw new Exception("function not implemented");

        List<PrinterStatus> statusList = new ArrayList<>();

        // The error sendRequest returns is dropped and the reply is checked again below. A thrown
        // request propagates to the caller. With blockSendData set, lastResponse is whatever the
        // previous call left.
        sendRequest(this.protocol.encodeCheckPrinterStatus());
        String response = this.lastResponse;

        EpsonFPError error = protocol.checkResponse(response);
        // On an error the list is returned empty, not READY. Statuses combine: e.g. sub status 7
        // with files waiting gives ACTIVE plus FILES_NOT_SENT.
        if (error.getErrorType() == EpsonFPErrorType.NO_ERROR) {
            int mainStatus = this.protocol.parseMainStatus(response);
            // Main status 2 skips the sub-status mapping, and sub statuses other than 5, 6 and 7
            // add nothing.
            if (mainStatus != 2) {
                int subStatus = this.protocol.parseSubStatus(response);
                switch (subStatus) {
                    case 5:
                        statusList.add(PrinterStatus.TO_BE_REGISTERED);
                        break;
                    case 6:
                        statusList.add(PrinterStatus.REGISTERED);
                        break;
                    case 7:
                        statusList.add(PrinterStatus.ACTIVE);
                        break;
                }
            }

            //fiscal closing needed
            int noWorkingPeriod = this.protocol.parseNoWorkingPeriod(response);
            if (noWorkingPeriod == 1)
                statusList.add(PrinterStatus.ECR_CLOSING_NEEDED);

            //files to send
            int filesToSend = this.protocol.parseFilesToSend(response);
            if (filesToSend > 0)
                statusList.add(PrinterStatus.FILES_NOT_SENT);

            // READY is added only when no other status was found.
            if (statusList.isEmpty())
                statusList.add(PrinterStatus.READY);
        }

        return statusList;
    }

    /**
     * Any failed send ends in the final throw carrying lastError's text. Parse errors and
     * substring errors propagate as they are.
     */
    public PrinterUpdateCheckReport checkFWUpdateParameters() throws Exception {
        PrinterUpdateCheckReport updateCheckReport;
        //get serial number
        if (sendSingleCommand(protocol.encodeGetSerialNumber())) {
            String printerSerialNumber = protocol.parseGetSerialNumberResponse(this.lastResponse);
            // Keeps the raw serial-number reply before the next command overwrites lastResponse.
            String serialnumberResponse = this.lastResponse;

            //get RT status
                if (sendSingleCommand(protocol.encodeGetFiscalPrinterRTStatus())) {
                    EpsonRtStatusReport rtStatusReport = protocol.parseGetFiscalPrinterRTStatusResponse(this.lastResponse);

                    // The letter is "I" for RT, "M" for MF, and empty for any other type.
                    String rtCode = "";
                    switch (rtStatusReport.getRtType()){
                        case RT:{rtCode = "I"; break;}
                        case MF:{rtCode = "M"; break;}
                    }

                    // Inserts the letter after the first two characters, e.g. "99ABC123" with RT
                    // becomes "99IABC123". The serial must be at least 4 characters long, or the
                    // substrings below throw.
                    String newSerialNumber = printerSerialNumber.substring(0, 2) + rtCode + printerSerialNumber.substring(2);

                    // The code becomes the letter plus serial characters 2 and 3, e.g. "I" + "EA"
                    // = "IEA". Any combination not listed, including one with an empty letter,
                    // maps to UNKNOWN.
                    rtCode += printerSerialNumber.substring(2,4);

                    switch (rtCode){
                        case "IEA":{rtStatusReport.setRtType(PrinterRTType.IEA); break;}
                        case "IEB":{rtStatusReport.setRtType(PrinterRTType.IEB); break;}
                        case "IEC":{rtStatusReport.setRtType(PrinterRTType.IEC); break;}
                        case "MEX":{rtStatusReport.setRtType(PrinterRTType.MEX); break;}
                        case "MEY":{rtStatusReport.setRtType(PrinterRTType.MEY); break;}
                        default:{rtStatusReport.setRtType(PrinterRTType.UNKNOWN);break;}
                    }

                    //get fp firmware
                    if (sendSingleCommand(protocol.encodeGetFiscalPrinterStatus())) {
                        EpsonFiscalPrinterStatusReport fpStatusReport = protocol.parseGetFiscalPrinterStatusResponse(this.lastResponse);
                        // The firmware text is trimmed before the helper turns it into a
                        // BigDecimal.
                        BigDecimal ecrFwVersion = NumbersHelper.getAmountDecimal(fpStatusReport.getFwVersion().trim());
                        boolean isFwEnabled = rtStatusReport.getFwBuild() >= 182;//minimum firmware build for updates
                        // The string comparisons are exact and case-sensitive, so only a literal
                        // "no" for both daily open and inactive allows an update. The type must
                        // also be known and the build must meet the minimum.
                        boolean canBeUpdated = rtStatusReport.getDailyOpen().equals("no") && rtStatusReport.getInactive().equals("no") && rtStatusReport.getRtType() != PrinterRTType.UNKNOWN && isFwEnabled;

                        updateCheckReport = new PrinterUpdateCheckReport(ecrFwVersion, rtStatusReport.getFwBuild(), rtStatusReport.getRtType(), canBeUpdated, newSerialNumber);
                        updateCheckReport.setSerialResponse(serialnumberResponse);

                        return updateCheckReport;
                    }
                }
        }

        throw new Exception(lastError.getAdditionalInfo());
    }

    @Override
    protected boolean printRawImplementation(PrintRawContent list) {
        try {
            if (logActive)
                clearLogData();

            StringBuilder commands = new StringBuilder();
            commands.append(protocol.encodePrintDocumentHeading());
            commands.append(protocol.encodeOpenNonFiscalDocument());
            for (int i = 0; i < list.size(); i++) {
                String line = "";
                // A separator becomes the configured separator line and an empty item a blank
                // line. Other items use only their text, unless marked truncate, in which case
                // text, text2, quantity and amount are formatted into one line.
                switch (list.get(i).getLineType()) {
                    case SEPARATOR:
                        line = getSeparatorLine();
                        break;
                    case EMPTY:
                        line = "";
                        break;
                    default:
                        if (!list.get(i).isTruncate())
                            line = formatNonFiscalLine(list.get(i).getText(), "", NumbersHelper.getBigDecimalZERO(), NumbersHelper.getBigDecimalZERO());
                        else
                            line = formatNonFiscalLine(list.get(i).getText(), list.get(i).getText2(), list.get(i).getQuantity(), list.get(i).getAmount());
                }

                // Lines that are not truncated are wrapped to the maximum line length, one command
                // per chunk. Truncated lines go out as one command, exactly as formatted.
                if (!list.get(i).isTruncate())
                    for (String l : StringsHelper.textToLines(line, this.getLineMaxLength()))
                        commands.append(protocol.encodeAddNonFiscalLine(l));
                else
                    commands.append(protocol.encodeAddNonFiscalLine(line));
            }
            commands.append(protocol.encodeCloseNonFiscalDocument());
            commands.append(protocol.encodePrintDocumentClosingHeading());

            String allCommand = commands.toString();

            // The log receives the full batch, since it is one request.
            if (logActive)
                appendLogData(allCommand);

            lastError = sendRequest(allCommand);
            if (lastError.getErrorType() == EpsonFPErrorType.NO_ERROR)
                return true;
        } catch (Exception e) {
            lastError = new EpsonFPError(EpsonFPErrorType.UNKNOWN, e.getMessage());
        }

        return false;
    }


    /* get last ticket number */
    private void requestNextTicketNumber() {
        // Bypasses isSuccessResponse, like printRawImplementation. lastTicketNumber changes only
        // on NO_ERROR and otherwise keeps its old value; the outcome is left in lastError for the
        // caller.
        try {
            String commandText = protocol.encodeGetCurrentTicketNumber();

            if (logActive)
                appendLogData(commandText);

            lastError = sendRequest(commandText);
            if (lastError.getErrorType() == EpsonFPErrorType.NO_ERROR) {
                lastTicketNumber = protocol.parseCurrentTicketNumber(lastResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
            lastError = new EpsonFPError(EpsonFPErrorType.UNKNOWN, e.getMessage());
        }
    }

    /**
     * Success needs two checks to pass. First, checkResponse in sendRequest must report NO_ERROR.
     * Then isSuccessResponse must return empty text; non-empty text is the device's error and
     * becomes an UNKNOWN error. Any exception also becomes UNKNOWN carrying its message.
     */
    private boolean sendSingleCommand(PrinterCommand command) {
        try {
            String commandText;
            //print an X report before the closure unless fast closure is enabled
            if ((command.getCommand() == PrinterCommandType.DO_FISCAL_CLOSING) && !fastClosure){
                // Recurses to print the X report first. If that fails, the closing is never sent
                // and lastError keeps the X report's error.
                if (!sendSingleCommand(protocol.encodePrintXReport()))
                    return false;
                else
                    commandText = protocol.encodeCommand(command);
            }
            else
                commandText = protocol.encodeCommand(command);

            if (logActive)
                appendLogData(commandText);

            lastError = sendRequest(commandText);
            if (lastError.getErrorType() == EpsonFPErrorType.NO_ERROR) {
                String error = protocol.isSuccessResponse(lastResponse);
                if (!error.isEmpty()) {
                    this.lastError = new EpsonFPError(EpsonFPErrorType.UNKNOWN, error);
                    return false;
                }
            }
            if (lastError.getErrorType() == EpsonFPErrorType.NO_ERROR)
                return true;
        } catch (Exception e) {
            lastError = new EpsonFPError(EpsonFPErrorType.UNKNOWN, e.getMessage());
        }

        return false;
    }

    /**
     * String overload: the text is wrapped by encodeGenericCommand and goes through the same two
     * checks. On both success and device error paths that reach it, the raw reply is also written
     * to the verbose log.
     */
    public boolean sendSingleCommand(String command) {
        try {
            String commandText = protocol.encodeGenericCommand(command);

            if (logActive)
                appendLogData(commandText);

            lastError = sendRequest(commandText);
            if (lastError.getErrorType() == EpsonFPErrorType.NO_ERROR) {
                String error = protocol.isSuccessResponse(lastResponse);
                if (!error.isEmpty()) {
                    this.lastError = new EpsonFPError(EpsonFPErrorType.UNKNOWN, error);
                    return false;
                }
            }

            Log.v("rtextractorPrint", lastResponse);
            if (lastError.getErrorType() == EpsonFPErrorType.NO_ERROR)
                return true;
        } catch (Exception e) {
            lastError = new EpsonFPError(EpsonFPErrorType.UNKNOWN, e.getMessage());
        }

        return false;
    }

    private String getRtFileUrl(String fileName) {
        // Joins scheme, IP, the RT folder and the given name. No port and none of the CGI
        // credentials go into this URL.
        return HTTP_PROTOCOL + ipAddress + RT_FILE_DIRECTORY + fileName;

    }

    private List<RTFile> extractFilesFromDateDir(DateTime date) {
        PreferencesHelper preferencesHelper = new PreferencesHelper(context);

        // Day folders are named yyyyMMdd. The preference is read on every call and, when set,
        // moves the lookup into the "e-receipt" subfolder.
        String dirName = DateTimeHelper.getDateTimeString(date, "yyyyMMdd");
        boolean findClosureDataInEReceipt = preferencesHelper.getBoolean(R.string.pref_find_closure_data_in_erecipt, false);
        if (findClosureDataInEReceipt)
            dirName = "e-receipt/" + dirName;
        return extractFilesFromDir(dirName, RTFileStatus.SENT, date);
    }

    private List<RTFile> extractFilesFromToSendDir() {
        return extractFilesFromDir("da-inviare", RTFileStatus.TO_SEND, DateTime.now());
    }

    private List<RTFile> extractFilesFromRefusedDir() {
        return extractFilesFromDir("rifiutati", RTFileStatus.REFUSED, DateTime.now());
    }

    /**
     * Fetches the folder listing, pairs content files with result files, then downloads each
     * content file and, when paired, its result file. That is up to two extra GETs per file. Every
     * file in the list gets the given status and closure date.
     */
    private List<RTFile> extractFilesFromDir(String dirName, RTFileStatus fileStatus, DateTime closureDate) {
        String url = getRtFileUrl(dirName);
        List<RTFile> rtFiles = new ArrayList<RTFile>();
        AsyncHttpRequestProperties properties = new AsyncHttpRequestProperties();
        properties.put("Content-Type", "text/html; charset=UTF-8");
        properties.put("Accept", "*/*");

        AsyncHttpRequest request = new AsyncHttpRequest(url, "", HttpRequestMethod.GET, properties);
        String response = request.sendRequest();
        List<RTFileHref> files = extractHrefsFromDir(response);
        for (RTFileHref ref : files) {
            AsyncHttpRequest contentRequest = new AsyncHttpRequest(url + "/" + ref.getContentFileRef(), "", HttpRequestMethod.GET, properties);
            RTFile rtFile = new RTFile();
            rtFile.setFileName(ref.getContentFileRef());
            rtFile.setFileContent(contentRequest.sendRequest());
            if (!ref.getResultFileRef().isEmpty()) {
                AsyncHttpRequest resultRequest = new AsyncHttpRequest(url + "/" + ref.getResultFileRef(), "", HttpRequestMethod.GET, properties);
                rtFile.setResultName(ref.getResultFileRef());
                rtFile.setResultContent(resultRequest.sendRequest());
            }
            rtFile.setStatus(fileStatus);
            rtFile.setClosureDate(closureDate);
            rtFiles.add(rtFile);
        }
        return rtFiles;
    }

    private List<RTFileHref> extractHrefsFromDir(String response) {
        Map<String, String> files = new HashMap<String, String>();
        List<RTFileHref> rtFileHrefs = new ArrayList<RTFileHref>();

        // String.split takes a regex, so the dot matches any character. For `<a
        // href="A_CORRISP.xml">A_CORRISP.xml</a>` the pieces are `<a href="A_CORRISP`,
        // `">A_CORRISP` and `</a>`. Only the piece starting with `">` becomes a name,
        // "A_CORRISP.xml"; the others turn empty and match nothing.
        String[] elements = response.split(".xml");
        for (String e : elements) {
            String el = (e.startsWith("\">")) ? e.replaceFirst("\">", "") + ".xml" : "";
            // CORRISP files map to an empty result name. ESITO files are keyed by their first 33
            // characters plus "CORRISP.xml", so a pair must share that prefix, and an ESITO name
            // shorter than 33 characters throws. A later put for the same key replaces an earlier
            // one, so the pairing depends on listing order.
            if (el.contains("CORRISP"))
                files.put(el, "");
            else {
                if (el.contains("ESITO"))
                    files.put(el.substring(0, 33) + "CORRISP.xml", el);
            }
        }

        // HashMap order is unspecified, so the list does not follow the listing order.
        for (Map.Entry<String, String> entry : files.entrySet()) {
            rtFileHrefs.add(new RTFileHref(entry.getKey(), entry.getValue()));
        }

        return rtFileHrefs;
    }

    /**
     * Never null: the constructor sets NO_ERROR, and every send replaces it.
     */
    public EpsonFPError getLastError() {
        return lastError;
    }

}
