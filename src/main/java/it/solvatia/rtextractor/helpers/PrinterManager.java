/*
 * Builds a driver object for the configured printer model and forwards each operation to it:
 * closing-data extraction, firmware update, activation, the activation check and single commands.
 * The firmware update check is only done for the EPSONFP model. It reads parameters from the
 * printer, downloads an inf descriptor over HTTP and parses its key=value lines into a
 * PrinterFileInfReport, which then becomes an UpdateCheckReport. VAT and fiscal code come from
 * preferences, and the LTM_PRODUCTION cloud type replaces them with a fixed pair. Every call
 * builds a fresh driver, and all drivers share the print lock object held by AppSessionSingleton.
 */
package it.solvatia.rtextractor.helpers;

import android.content.Context;
import android.widget.Toast;

import it.solvatia.rtextractor.R;
import it.solvatia.rtextractor.classes.cloud.CloudServerType;
import it.solvatia.rtextractor.classes.data.PrinterFileInfReport;
import it.solvatia.rtextractor.classes.data.PrinterUpdateCheckReport;
import it.solvatia.rtextractor.classes.data.PrinterUpdateError;
import it.solvatia.rtextractor.classes.data.RtClosingReport;
import it.solvatia.rtextractor.classes.data.UpdateCheckReport;
import it.solvatia.rtextractor.classes.net.AsyncHttpRequest;
import it.solvatia.rtextractor.classes.net.AsyncHttpRequestProperties;
import it.solvatia.rtextractor.classes.net.HttpRequestMethod;
import it.solvatia.rtextractor.classes.print.PrinterConfigurationData;
import it.solvatia.rtextractor.classes.printers.BasePrinter;
import it.solvatia.rtextractor.classes.printers.PrinterCommand;
import it.solvatia.rtextractor.classes.printers.customdll.CustomDLLSocketPrinter;
import it.solvatia.rtextractor.classes.printers.epsonfp.EpsonFPWebPrinter;
import it.solvatia.rtextractor.classes.printers.micrelec.MicrelecSocketPrinter;
import it.solvatia.rtextractor.classes.printers.oliweb.OliWebPrinter;
import it.solvatia.rtextractor.classes.printers.rchprintf.PrintFWebPrinter;
import it.solvatia.rtextractor.classes.printers.xonxoff.XONXOFFSocketPrinter;
import it.solvatia.rtextractor.singleton.AppSessionSingleton;

public class PrinterManager {
    /**
     * Builds a new driver and asks it for the closing data. Exceptions from model lookup or from
     * the printer reach the caller unchanged.
     */
    public static RtClosingReport extractFilesFromRT(Context ctx, PrinterConfigurationData selectedPrinter) throws Exception {
        return initiatePrinter(ctx, selectedPrinter).requestClosingData();
    }

    /**
     * VAT and fiscal code are read from preferences and default to empty strings. They are passed
     * with the caller's report to the driver, which performs the update and returns its error
     * result.
     */
    public static PrinterUpdateError updatePrinterFW(Context ctx, PrinterConfigurationData selectedPrinter, UpdateCheckReport updateCheckRpt, CloudServerType cloudServerType) throws Exception {
        String fiscalCode = "";
        String vat = "";

        PreferencesHelper pref = new PreferencesHelper(ctx);
        vat = pref.getString(R.string.pref_printupdate_vat, "");
        fiscalCode = pref.getString(R.string.pref_printupdate_fiscalcode, "");

        // The same fixed pair is used in checkForFwUpdate and activatePrinterFW, so the three
        // places have to change together.
        if (cloudServerType == CloudServerType.LTM_PRODUCTION) {
            vat = "00000000000";
            fiscalCode = "XXXXXX00X00X000X";
        }

        return initiatePrinter(ctx, selectedPrinter).updatePrinterFw(updateCheckRpt, vat, fiscalCode);
    }

    /**
     * Returns at once; all work runs on a new thread, so the caller gets no result. Failures are
     * only reported through a toast.
     */
    public static void activatePrinterFW(final Context ctx, final PrinterConfigurationData selectedPrinter, final CloudServerType cloudServerType, final boolean addSerialToModule, final String vatNumber) {
        Thread thActiv = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Passing true as activationRequest makes checkForFwUpdate build a full report
                    // even when no newer build exists. That way the activation code from the inf
                    // file is filled in whenever the printer is EPSONFP, has credentials and is
                    // ready.
                    UpdateCheckReport updateCheckRpt = checkForFwUpdate(ctx, selectedPrinter, cloudServerType, true);
                    PreferencesHelper pref = new PreferencesHelper(ctx);
                    String fiscalCode = pref.getString(R.string.pref_printupdate_fiscalcode, "");

                    // Activation happens only if the license check passes. The caller's vatNumber
                    // is used here and for the default activation, while the fiscal code still
                    // comes from preferences.
                    boolean activationResult = ApplicationHelper.checkLicenseModules(ctx, updateCheckRpt, cloudServerType, vatNumber, addSerialToModule);
                    if (activationResult) {
                        // With LTM_PRODUCTION the printer is activated twice: first with the fixed
                        // pair, then with the caller's VAT. Each activation uses its own driver
                        // instance.
                        if (cloudServerType == CloudServerType.LTM_PRODUCTION) {
                            // prova a fare l'attivazione 'nascosta' dell'LTM
                            initiatePrinter(ctx, selectedPrinter).activatePrinterFW(
                                    "00000000000",
                                    "XXXXXX00X00X000X",
                                    updateCheckRpt.getActivationCode());
                        }

                        // fa by default l'attivazione (del vatNumber corrente)
                        initiatePrinter(ctx, selectedPrinter).activatePrinterFW(vatNumber, fiscalCode, updateCheckRpt.getActivationCode());
                    }
                } catch (Exception e) {
                    // Any failure in the check, the license step or either activation ends here,
                    // so a failed first activation skips the second.
                    e.printStackTrace();
                    ApplicationHelper.showApplicationToast(ctx, e.getMessage(), Toast.LENGTH_LONG);
                }
            }
        });

        thActiv.start();
    }

    /**
     * The driver's answer is returned as is. When building the driver or querying the printer
     * fails, callers cannot tell that failure from an activated printer.
     */
    public static boolean checkPrinterActivation(Context ctx, PrinterConfigurationData selectedPrinter) {
        try {
            return initiatePrinter(ctx, selectedPrinter).checkPrinterFWActivated();
        } catch (Exception e) {
            e.printStackTrace();
            ApplicationHelper.showApplicationToast(ctx, e.getMessage(), Toast.LENGTH_LONG);

            // su eccezione torna vero
            return true;
        }
    }

    /**
     * Produces a not-available report (false, empty URLs and serial) for every model other than
     * EPSONFP, and for EPSONFP when credentials are missing, the printer is not ready, or no newer
     * build exists and activation was not requested.
     */
    public static UpdateCheckReport checkForFwUpdate(Context ctx, PrinterConfigurationData selectedPrinter, CloudServerType cloudServerType, boolean activationRequest) throws Exception {
        UpdateCheckReport result = null;
        PreferencesHelper pref = new PreferencesHelper(ctx);

        // Only EPSONFP is checked; the default branch never contacts a printer or server.
        switch (selectedPrinter.getModelId()) {
            case EPSONFP:
                String fiscalCode = "";
                String vat = "";

                vat = pref.getString(R.string.pref_printupdate_vat, "");
                fiscalCode = pref.getString(R.string.pref_printupdate_fiscalcode, "");

                if (cloudServerType == CloudServerType.LTM_PRODUCTION) {
                    vat = "00000000000";
                    fiscalCode = "XXXXXX00X00X000X";
                }

                // Without both VAT and fiscal code, neither the printer nor the server is
                // contacted.
                if (fiscalCode.isEmpty() || vat.isEmpty()) {
                    result = new UpdateCheckReport(false, "", "", false, false, "", "");
                } else {
                    // leggo i parametri della stampante
                    PrinterUpdateCheckReport printerParams = new EpsonFPWebPrinter(ctx, selectedPrinter.getIp(), selectedPrinter.getPort(), selectedPrinter.getUsername(), selectedPrinter.getPassword(), false, selectedPrinter.isBlockSendData(),
                            AppSessionSingleton.getInstance().getPrintLockObject(), selectedPrinter.isTelematicECR(), selectedPrinter.getDepartmentNumber(), selectedPrinter.isFastClosure()).checkFWUpdateParameters();

                    // The printer's own readiness flag decides whether the server is queried at
                    // all.
                    if (printerParams.isReadyForUpdate()) {
                        String baseURL = "";
                        AsyncHttpRequest http;
                        AsyncHttpRequestProperties reqProps = new AsyncHttpRequestProperties();
                        // These request headers are also used for the inf download below.
                        reqProps.put("Content-Type", "application");
                        reqProps.put("Accept", "*/*");

                        // recupero il contenuto del "FirmwareVersion7.inf"
                        switch (cloudServerType) {
                            // The cloud server type selects the folder; any type other than TEST
                            // and LTM_PRODUCTION falls back to the default folder.
                            case TEST:
                                baseURL = "https://fw-upgrade.example/ECR/EPSONTEST/";
                                break;
                            case LTM_PRODUCTION:
                                baseURL = "https://fw-upgrade.example/ECR/EPSON-LTM/";
                                break;
                            default:
                                baseURL = "https://fw-upgrade.example/ECR/EPSON/";
                                break;
                        }

                        // The URL is the chosen folder plus the model-type fragment reported by
                        // the printer plus the fixed inf file name. The response text goes
                        // straight to parseEpsonFileInf.
                        http = new AsyncHttpRequest(baseURL + printerParams.getTypeURLChar() + "FirmwareVersion7.inf", "", HttpRequestMethod.GET, reqProps);
                        PrinterFileInfReport fwFileReport = parseEpsonFileInf(http.sendRequest());

                        // controllo se la versione disponibile è superiore
                        if (fwFileReport.getFwBuild() > printerParams.getFwBuild() || activationRequest) {
                            // An update is offered when the server build is higher, for example
                            // FW_BUILD_NUM 120 against a printer build of 118, or when activation
                            // was requested. The MOT and SIG URLs share the inf file's folder.
                            // Both boolean arguments get the same test: true when the printer
                            // version is below FW_VERSION_NUM_REQUIRED converted by
                            // NumbersHelper.getAmountDecimal.
                            result = new UpdateCheckReport(true, baseURL + printerParams.getTypeURLChar() + fwFileReport.getMotFile(),
                                    baseURL + printerParams.getTypeURLChar() + fwFileReport.getSigFile(),
                                    printerParams.getFwVersion().compareTo(NumbersHelper.getAmountDecimal(fwFileReport.getFwMinVersionRequired())) < 0,
                                    printerParams.getFwVersion().compareTo(NumbersHelper.getAmountDecimal(fwFileReport.getFwMinVersionRequired())) < 0,
                                    printerParams.getSerialNumber(), fwFileReport.getActivationCode());

                            // The printer's raw serial response travels with the report alongside
                            // the parsed serial number.
                            result.setSerialResponse(printerParams.getSerialResponse());
                        } else {
                            // An equal or older server build with no activation request gives the
                            // empty report.
                            result = new UpdateCheckReport(false, "", "", false, false, "", "");
                        }
                    } else {
                        result = new UpdateCheckReport(false, "", "", false, false, "", "");
                    }
                }
                break;
            default:
                // non cerca aggiornamenti per altri modelli
                result = new UpdateCheckReport(false, "", "", false, false, "", "");
                break;
        }

        return result;
    }

    /**
     * Splits the content on carriage returns and matches each line by key prefix. The value is the
     * second field after splitting on '='. Unknown lines are ignored, and a repeated key
     * overwrites the earlier value.
     */
    public static PrinterFileInfReport parseEpsonFileInf(String fileContent) {
        PrinterFileInfReport result = new PrinterFileInfReport();
        String[] lines = fileContent.split("\r");
        String[] avLine;
        for (String avL : lines) {
            if (avL.startsWith("FW_BUILD_NUM")) {
                avLine = avL.split("=");
                // A missing or non-numeric build number becomes 0, so it never counts as newer
                // than a printer build of 0 or more.
                result.setFwBuild(avLine.length > 1 ? NumbersHelper.tryParseInt(avLine[1], 0) : 0);
            } else if (avL.startsWith("MOT_FILE")) {
                avLine = avL.split("=");
                result.setMotFile(avLine.length > 1 ? avLine[1] : "");
            } else if (avL.startsWith("SIG_FILE")) {
                avLine = avL.split("=");
                result.setSigFile(avLine.length > 1 ? avLine[1] : "");
            } else if (avL.startsWith("ACTIVATION_REQUIRED")) {
                avLine = avL.split("=");
                // Only the value "1", after trimming, counts as true; anything else, or no value,
                // is false.
                result.setActivationRequired(avLine.length > 1 ? avLine[1].trim().equals("1") : false);
            } else if (avL.startsWith("LICENSE_REQUIRED")) {
                avLine = avL.split("=");
                result.setLicenseRequired(avLine.length > 1 ? avLine[1].trim().equals("1") : false);
            } else if (avL.startsWith("ACTIVATION_CODE")) {
                avLine = avL.split("=");
                try {
                    // The code is stored only after decryption. If decryption throws, the stack
                    // trace is printed and the report keeps whatever activation code it already
                    // had.
                    result.setActivationCode(EncryptionHelper.decryptPrinterActivationCode(avLine.length > 1 ? avLine[1] : ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (avL.startsWith("FW_VERSION_NUM_REQUIRED")) {
                avLine = avL.split("=");
                result.setFwMinVersionRequired(avLine.length > 1 ? avLine[1] : "");
            }
        }

        return result;
    }

    /**
     * Each command builds a new driver, so no connection state survives between calls.
     */
    public static boolean sendCommand(Context ctx, PrinterConfigurationData selectedPrinter, PrinterCommand command) throws Exception {
        return initiatePrinter(ctx, selectedPrinter).sendCommand(command);
    }

    /**
     * Maps the model id to a driver class. Every driver gets the configured address and
     * credentials, false as the sixth argument, the configured block-send flag and the shared
     * print lock. Some models also take a department number or model-specific flags. An unknown
     * model throws IllegalArgumentException, which only checkPrinterActivation catches.
     */
    private static BasePrinter initiatePrinter(Context ctx, PrinterConfigurationData selectedPrinter) throws Exception {
        switch (selectedPrinter.getModelId()) {
            case EPSONFP:
                return new EpsonFPWebPrinter(ctx, selectedPrinter.getIp(), selectedPrinter.getPort(), selectedPrinter.getUsername(), selectedPrinter.getPassword(), false, selectedPrinter.isBlockSendData(),
                        AppSessionSingleton.getInstance().getPrintLockObject(), selectedPrinter.isTelematicECR(), selectedPrinter.getDepartmentNumber(), selectedPrinter.isFastClosure());
            case CUSTOMDLL:
                return new CustomDLLSocketPrinter(ctx, selectedPrinter.getIp(), selectedPrinter.getPort(), selectedPrinter.getUsername(), selectedPrinter.getPassword(), false, selectedPrinter.isBlockSendData(),
                        AppSessionSingleton.getInstance().getPrintLockObject(), selectedPrinter.getDepartmentNumber());
            case RCHPRINTF:
                return new PrintFWebPrinter(ctx, selectedPrinter.getIp(), selectedPrinter.getPort(), selectedPrinter.getUsername(), selectedPrinter.getPassword(), false, selectedPrinter.isBlockSendData(),
                        true, AppSessionSingleton.getInstance().getPrintLockObject());
            case XONXOFF_3I:
                return new XONXOFFSocketPrinter(ctx, selectedPrinter.getIp(), selectedPrinter.getPort(), selectedPrinter.getUsername(), selectedPrinter.getPassword(), false,
                        selectedPrinter.isBlockSendData(), AppSessionSingleton.getInstance().getPrintLockObject());
            case MICRELEC:
                return new MicrelecSocketPrinter(ctx, selectedPrinter.getIp(), selectedPrinter.getPort(), selectedPrinter.getUsername(), selectedPrinter.getPassword(), false,
                        selectedPrinter.isBlockSendData(), AppSessionSingleton.getInstance().getPrintLockObject());
            case OLIWEB:
                return new OliWebPrinter(ctx, selectedPrinter.getIp(), selectedPrinter.getPort(), selectedPrinter.getUsername(), selectedPrinter.getPassword(), false, selectedPrinter.isBlockSendData(),
                        AppSessionSingleton.getInstance().getPrintLockObject(), selectedPrinter.getDepartmentNumber());

            default:
                throw new IllegalArgumentException("could nof find selected printer's model");
        }
    }
}
