/*
 * Runs the register export screen. On start it reads a printer key and/or a JSON connector
 * configuration from the launching intent. On a worker thread it then either sends an
 * out-of-service command to the register or runs the daily closing flow. The closing flow gets a
 * cloud token, activates the printer if needed and extracts the register's files. It uploads new
 * or changed closure files, monthly payment and department totals, a HelpMe status report and
 * dashboard closure data, retrying backlogs that earlier failed runs saved in preferences, then
 * checks for a firmware update the user can accept in a dialog. Progress lines are appended on the
 * UI thread, and the shared backEnabled flag blocks leaving the screen while uploading or
 * updating.
 */
package it.solvatia.rtextractor.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import cz.msebera.android.httpclient.extras.Base64;

import it.solvatia.rtextractor.R;
import it.solvatia.rtextractor.classes.cloud.CloudResponse;
import it.solvatia.rtextractor.classes.cloud.CloudServerType;
import it.solvatia.rtextractor.classes.cloud.helpme.HelpMeReport;
import it.solvatia.rtextractor.classes.cloud.helpme.UploadHelpMeReportRequest;
import it.solvatia.rtextractor.classes.cloud.mycloudhub.MCHApiEcrClosureExistResponse;
import it.solvatia.rtextractor.classes.cloud.mycloudhub.MCHApiEcrClosuresExistRequest;
import it.solvatia.rtextractor.classes.cloud.mycloudhub.MCHApiSynchronizedData;
import it.solvatia.rtextractor.classes.cloud.mycloudhub.MCHApiUploadEcrClosure;
import it.solvatia.rtextractor.classes.cloud.mycloudhub.MCHApiUploadEcrClosureDetails;
import it.solvatia.rtextractor.classes.cloud.mycloudhub.MCHEcrClosureDetails;
import it.solvatia.rtextractor.classes.cloud.mycloudhub.MCHEcrClosureStatus;
import it.solvatia.rtextractor.classes.cloud.mycloudhub.MCHEcrTotalsDepartment;
import it.solvatia.rtextractor.classes.cloud.mycloudhub.MCHEcrTotalsPayment;
import it.solvatia.rtextractor.classes.cloud.mycloudhub.MyCloudHubService;
import it.solvatia.rtextractor.classes.cloud.mycloudhub.MyCloudHubToken;
import it.solvatia.rtextractor.classes.dashboard.DashBoardErrorReport;
import it.solvatia.rtextractor.classes.dashboard.DatiRtSoapHelper;
import it.solvatia.rtextractor.classes.dashboard.DatiRtSoapModel;
import it.solvatia.rtextractor.classes.dashboard.DatiRtSoapModelComplex;
import it.solvatia.rtextractor.classes.dashboard.WebServiceResponse;
import it.solvatia.rtextractor.classes.dashboard.soaphelpers.SoapEnvelopeHelper;
import it.solvatia.rtextractor.classes.dashboard.soaphelpers.SoapRequestAsync;
import it.solvatia.rtextractor.classes.data.CloudConfigurations;
import it.solvatia.rtextractor.classes.data.MCHTotalsErrorReport;
import it.solvatia.rtextractor.classes.data.PrinterUpdateError;
import it.solvatia.rtextractor.classes.data.RTConnectorCommandType;
import it.solvatia.rtextractor.classes.data.RTConnectorConfigurationData;
import it.solvatia.rtextractor.classes.data.RTFile;
import it.solvatia.rtextractor.classes.data.RtClosingReport;
import it.solvatia.rtextractor.classes.data.UpdateCheckReport;
import it.solvatia.rtextractor.classes.data.VatReport;
import it.solvatia.rtextractor.classes.helpme.HelpMeService;
import it.solvatia.rtextractor.classes.print.PrinterConfigurationData;
import it.solvatia.rtextractor.classes.printers.PrinterCommand;
import it.solvatia.rtextractor.classes.printers.PrinterCommandParams;
import it.solvatia.rtextractor.classes.printers.PrinterCommandType;
import it.solvatia.rtextractor.helpers.AppConstants;
import it.solvatia.rtextractor.helpers.ApplicationHelper;
import it.solvatia.rtextractor.helpers.DateTimeHelper;
import it.solvatia.rtextractor.helpers.LogsHelper;
import it.solvatia.rtextractor.helpers.NumbersHelper;
import it.solvatia.rtextractor.helpers.PreferencesHelper;
import it.solvatia.rtextractor.helpers.PrinterManager;
import it.solvatia.rtextractor.helpers.StringsHelper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.joda.time.DateTime;

public class PrinterFileExportActivity extends AppCompatActivity {

    //region Fields
    private boolean backEnabled;
    //endregion

    //region Views
    private ProgressBar pgbExportProgress;
    private TextView txtExportProgress;
    private Button btnReturnToCaller;
    //endregion

    //region Activity Override Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_printer_file_export);

        // Views are looked up after setContentView, since findViewById searches the layout that
        // call inflated.
        pgbExportProgress = findViewById(R.id.pgbExportProgress);
        txtExportProgress = findViewById(R.id.txtExportProgress);
        btnReturnToCaller = findViewById(R.id.btnReturnToCaller);

        // Worker threads later change this flag and the UI thread reads it in onBackPressed and
        // returnToCallerClick. Only startCloudUpload and startPrinterUpdate ever set it to false,
        // and both set it back to true when they end.
        this.backEnabled = true;//always start true

        Intent intent = getIntent();
        // Because && binds tighter than ||, the activity finishes when the intent carries neither
        // a printer key nor connector data, or when it already carries the first_closure_check
        // marker set below. Only an unmarked intent with at least one of the two extras starts
        // work.
        if (!intent.hasExtra(getString(R.string.extra_printerkey)) && !intent.hasExtra(getString(R.string.rtconnector_intent_data)) || intent.hasExtra(getString(R.string.first_closure_check))) {
            finish();
        }

        else {

            // This stays null when only a printer key is given. Both workers then read printer
            // data, VAT number and server type from preferences instead.
            RTConnectorConfigurationData connectorConfigurationData = null;
            if(intent.hasExtra(getString(R.string.rtconnector_intent_data))){
                String rtConnectorIntentData = intent.getStringExtra(getString(R.string.rtconnector_intent_data));
                connectorConfigurationData = StringsHelper.fromJson(rtConnectorIntentData, RTConnectorConfigurationData.class);
            }

            //mark the intent so the operation is not started again
            intent.putExtra(getString(R.string.first_closure_check),"");
            // setIntent makes the marked intent the one getIntent returns for this activity from
            // now on.
            setIntent(intent);

            // getCommandType is mapped to an RTConnectorCommandType. Only SEND_OUT_OF_SERVICE
            // takes the out-of-service path; any other value, and a missing connector
            // configuration, runs the daily closing. printerKey may be null here when only
            // connector data came in, and the workers then use the connector's printer data.
            if(connectorConfigurationData != null && RTConnectorCommandType.getRTConnectorCommandTypeValue(connectorConfigurationData.getCommandType()) == RTConnectorCommandType.SEND_OUT_OF_SERVICE){
                sendRtOutOfService(intent.getStringExtra(getString(R.string.extra_printerkey)), connectorConfigurationData);
            }
            else {//daily PrinterClosing
                startCloudUpload(intent.getStringExtra(getString(R.string.extra_printerkey)), connectorConfigurationData);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //endregion

    //region Custom Methods

    /**
     * Used to send the RT out of service command to the printer
     */
    private void sendRtOutOfService(String printerKey, RTConnectorConfigurationData connectorConfigurationData) {
        // Runs on a new thread. Every screen change goes through the runOnUiThread helpers further
        // down.
        new Thread(() -> {
            PreferencesHelper preferencesHelper = new PreferencesHelper(this);
            CloudConfigurations configurations = preferencesHelper.getCloudConfiguration();
            // The stored server type defaults to 0 when the preference is unset.
            int serverType = preferencesHelper.getInt(R.string.pref_mycloudhub_servertype, 0);
            String vatNumber, fiscalCode, laboratoryVat;
            PrinterConfigurationData printerConfigurationData;

            if (connectorConfigurationData != null) {
                printerConfigurationData = connectorConfigurationData.getPrinterConfigurationData();
                // Printer data supplied by the connector gets its department number fixed to 9
                // before use, the same as in startCloudUpload.
                printerConfigurationData.setDepartmentNumber(9);

                // The stored cloud credentials are replaced only when the connector gives both a
                // non-empty password and a non-empty username. If either is empty, both stored
                // values are kept.
                if(!connectorConfigurationData.getPassword().isEmpty() && !connectorConfigurationData.getUsername().isEmpty()){
                    configurations.setMchPassword(connectorConfigurationData.getPassword());
                    configurations.setMchUsername(connectorConfigurationData.getUsername());
                }

                vatNumber = connectorConfigurationData.getVatNumber();
                // The connector's server type overrides the stored one, which decides the
                // LTM_PRODUCTION check below.
                serverType = connectorConfigurationData.getCloudServerType();
            }
            else {
                printerConfigurationData = preferencesHelper.getPrintersConfiguration().getPrinterData(printerKey);
                vatNumber = preferencesHelper.getString(R.string.pref_printupdate_vatnumber, "");
            }

            // Laboratory VAT and fiscal code always come from preferences, even on the connector
            // path, unless the server type replaces them just below.
            laboratoryVat = preferencesHelper.getString(R.string.pref_printupdate_vat, "");
            fiscalCode = preferencesHelper.getString(R.string.pref_printupdate_fiscalcode, "");

            // With the LTM_PRODUCTION server type, both preference values are overwritten with the
            // fixed strings below, whatever was stored.
            if (serverType == CloudServerType.LTM_PRODUCTION.getValue()) {
                laboratoryVat = "01234567890";
                fiscalCode = "XXXYYY00A00Z000X";
            }

            // Without printer data nothing is sent.
            if (printerConfigurationData != null) {
                try {
                    updateProgressBar(true);

                    // The three values travel as named parameters of the RT_OUT_OF_SERVICE
                    // command. A missing preference gives an empty string, not a missing key.
                    PrinterCommandParams params = new PrinterCommandParams();
                    params.put("customer_vatnumber", vatNumber);
                    params.put("laboratory_vatnumber", laboratoryVat);
                    params.put("fiscal_code", fiscalCode);

                    PrinterCommand printerCommand = new PrinterCommand(PrinterCommandType.RT_OUT_OF_SERVICE, params);
                    // Both outcomes of sendCommand end the same way: spinner hidden, back allowed
                    // and the return button shown. Only the message differs.
                    boolean success = PrinterManager.sendCommand(this, printerConfigurationData, printerCommand);

                    if (success) {
                        // The user-facing messages in this method are fixed Italian text rather
                        // than string resources.
                        writeProgressUpdate("Operazione Eseguita. Il registratore di cassa tornerà automaticamente \u201cin servizio\u201d alla prossima chiusura giornaliera.");
                        updateProgressBar(false);
                        this.backEnabled = true;
                        setReturnToCallerVisibility(View.VISIBLE);
                    } else {
                        writeProgressUpdate("Errore durante l'invio del comando.");
                        updateProgressBar(false);
                        this.backEnabled = true;
                        setReturnToCallerVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // ex.getMessage() can be null, and writeProgressUpdate then appends the text
                    // "null".
                    writeProgressUpdate(ex.getMessage());
                    this.backEnabled = true;
                    setReturnToCallerVisibility(View.VISIBLE);
                }
            }
        }).start();
    }

    /*** main method of rtextractor. the closure/fw update checks and the get of the files is in here **/
    private void startCloudUpload(String printerKey, RTConnectorConfigurationData connectorConfigurationData) {
        new Thread(() -> {

            //region Get Printer from printerConfiguration
            PreferencesHelper preferencesHelper = new PreferencesHelper(this);
            CloudConfigurations configurations = preferencesHelper.getCloudConfiguration();
            int serverType = preferencesHelper.getInt(R.string.pref_mycloudhub_servertype, 0);
            String vatNumber;
            PrinterConfigurationData printerConfigurationData;

            // Same source choice as in sendRtOutOfService: connector data when present, otherwise
            // the preferences entry for printerKey.
            if (connectorConfigurationData != null) {
                printerConfigurationData = connectorConfigurationData.getPrinterConfigurationData();
                printerConfigurationData.setDepartmentNumber(9);

                if(!connectorConfigurationData.getPassword().isEmpty() && !connectorConfigurationData.getUsername().isEmpty()){
                    configurations.setMchPassword(connectorConfigurationData.getPassword());
                    configurations.setMchUsername(connectorConfigurationData.getUsername());
                }

                // The stored warehouse id is replaced only by a non-zero connector value. It then
                // goes into every closure upload and every dashboard detail upload.
                if(connectorConfigurationData.getWarehouseId() != 0) {
                    configurations.setWarehouseId(connectorConfigurationData.getWarehouseId());
                }

                // The connector's server type replaces the stored one and decides which server the
                // token, activation and firmware calls use.
                serverType = connectorConfigurationData.getCloudServerType();
                vatNumber = connectorConfigurationData.getVatNumber();
            }
            else {
                printerConfigurationData = preferencesHelper.getPrintersConfiguration().getPrinterData(printerKey);
                vatNumber = preferencesHelper.getString(R.string.pref_printupdate_vatnumber, "");
            }
            //endregion

            if (printerConfigurationData != null) {
                updateProgressBar(true);//start loading spinner

                try {
                    UpdateCheckReport updateCheckReport;
                    // The int server type is turned into the CloudServerType passed to every cloud
                    // and firmware call in this run.
                    CloudServerType cloudServerType = CloudServerType.getMyCloudHubServerType(serverType);

                    // From here to the end of the try block, back navigation and the return button
                    // stay disabled, so the user can't leave in the middle of an upload.
                    this.backEnabled = false;
                    setReturnToCallerVisibility(View.GONE);

                    //get token
                    MyCloudHubService cloudHubService = new MyCloudHubService(this, configurations.getMchUsername(), configurations.getMchPassword(), cloudServerType);
                    // One token is fetched up front, and its access token is reused for every
                    // cloud call in this run.
                    MyCloudHubToken token = cloudHubService.getToken();

                    // activate the printer if it is not active yet
                    if (!PrinterManager.checkPrinterActivation(this, printerConfigurationData)) {
                        // Activation runs only when checkPrinterActivation reports false. It needs
                        // the server type and customer VAT number resolved above.
                        PrinterManager.activatePrinterFW(this, printerConfigurationData, cloudServerType, false, vatNumber);
                    }

                    // starting getting the files of the rt
                    writeProgressUpdate(getString(R.string.printer_daily_closing_running));
                    // The RtClosingReport built here feeds every later step: file upload, monthly
                    // totals, the HelpMe report and the dashboard data.
                    RtClosingReport rtClosingReport = PrinterManager.extractFilesFromRT(this, printerConfigurationData);

                    writeProgressUpdate(getString(R.string.uploading_rt_files));
                    // mchUpload only writes its failures to the screen. Only the totals and
                    // dashboard steps below keep a retry backlog in preferences.
                    mchUpload(cloudHubService, token, rtClosingReport, configurations);

                    //Attempt upload of previous non-uploaded monthly totals
                    MCHTotalsErrorReport mchTotalsErrorReport = new MCHTotalsErrorReport(new ArrayList<>());
                    // A fresh list collects this run's failures and then replaces the stored
                    // backlog at setMCHTotalsErrors. Retries that succeed drop out, and failed
                    // ones stay for the next closing.
                    for (MCHApiSynchronizedData mchErrorApiSynchronizedData : preferencesHelper.getMCHTotalsErrors().getApiSynchronizedData()) {//NOTE: loop will execute only if previous api calls failed!
                        CloudResponse cloudResponse = cloudHubService.uploadRtmMonthTotals(token.getAccessToken(), mchErrorApiSynchronizedData);
                        if (!cloudResponse.isSuccess()) {
                            writeProgressUpdate(cloudResponse.getResponseContent());
                            mchTotalsErrorReport.getApiSynchronizedData().add(mchErrorApiSynchronizedData);//keep only those files that didnt succed to be uploaded with the api uploadRtmMonthTotals
                        }
                    }

                    // The current closure's totals are sent after the backlog and join the same
                    // failure list if rejected.
                    MCHApiSynchronizedData mchApiSynchronizedData = prepareHubMonthlyTotals(rtClosingReport);
                    CloudResponse monthlyTotalsResult = cloudHubService.uploadRtmMonthTotals(token.getAccessToken(), mchApiSynchronizedData);

                    if (!monthlyTotalsResult.isSuccess()) {
                        writeProgressUpdate(monthlyTotalsResult.getResponseContent());
                        mchTotalsErrorReport.getApiSynchronizedData().add(mchApiSynchronizedData);
                    }
                    // An exception thrown before this line leaves the stored totals backlog as it
                    // was.
                    preferencesHelper.setMCHTotalsErrors(mchTotalsErrorReport);

                    //region HelpMe upload
                    writeProgressUpdate(getString(R.string.helpme_upload));
                    HelpMeService helpMeService = new HelpMeService(this);
                    HelpMeReport hmReport = rtClosingReport.getHelpMeReport();
                    // The request carries the register status fields of the HelpMe report, plus
                    // the cloud username, the point of sale and a detection time from the device
                    // clock formatted as a 17-digit yyyyMMddHHmmssSSS string.
                    UploadHelpMeReportRequest uhmReportRequest = new UploadHelpMeReportRequest(
                            configurations.getMchUsername(),//service_username,
                            DateTimeHelper.getDateTimeString(DateTime.now(), "yyyyMMddHHmmssSSS"),//datetime_detection,
                            configurations.getPointofsale(),//device_id,
                            hmReport.getEcrModel(),//manufacturer_model_name,
                            hmReport.getEcrSerialNumber(),//serial_number,
                            hmReport.getDgfeStatus(),
                            hmReport.getDgfeUsedPercentage(),
                            hmReport.getDgfeSize(),
                            hmReport.getFwVersion(),
                            hmReport.getMfStatus(),
                            hmReport.getNextVerificationDate(),//date_next_inspection,
                            hmReport.getRtStatus(),//rt_status,
                            hmReport.getRtDayliOpen(),//rt_is_daily_open,
                            hmReport.getRtInactive(),//rt_is_inactive,
                            hmReport.getRtFilesToSend(),//rt_sost_sub_quantity_not_sent,
                            hmReport.getRtFilesRejected(),//rt_sost_sub_quantity_rejected,
                            hmReport.getRtExpirationCD(),//date_expiration_crl,
                            hmReport.getRtExpirationCA()//date_expiration_ca
                    );
                    String hmrResult = helpMeService.uploadHelpMeReport(uhmReportRequest);
                    // Only a non-empty result is written to the screen; an empty one adds no line.
                    if (!hmrResult.isEmpty()) {
                        writeProgressUpdate(hmrResult);
                    }
                    //endregion

                    //region Dashboard upload
                    Date closureDate = rtClosingReport.getDate().toDate();
                    // SimpleDateFormat uses the device's default time zone. The 14-digit string it
                    // yields identifies this closure both in the cloud details and in the SOAP
                    // model key.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                    String datetimeString = dateFormat.format(closureDate);
                    // The rows hold values scaled to hundredths, as prepareDashboardData builds
                    // them.
                    List<MCHEcrClosureDetails> ecrClosureDetails = prepareDashboardData(rtClosingReport);

                    // The first argument is an empty string. The fiscal closures quantity is cast
                    // to int, as in the file and totals uploads.
                    MCHApiUploadEcrClosureDetails uploadEcrClosureDetails = new MCHApiUploadEcrClosureDetails(
                            "", datetimeString, rtClosingReport.getSerialNumber(),
                            (int)rtClosingReport.getGrandTotalsReport().getFiscalClosuresQuantity(),
                            configurations.getWarehouseId(), configurations.getPointofsale(),
                            ecrClosureDetails);


                    // The saved backlog from earlier failed runs is loaded and the current closure
                    // is appended, so the loop below uploads old and new entries alike.
                    DashBoardErrorReport dashBoardErrorReport = preferencesHelper.getDashBoardErrors();
                    dashBoardErrorReport.getClosureDetailsList().add(uploadEcrClosureDetails);
                    // The current closure's dashboard rows join the stored backlog the same way.
                    Vector<DatiRtSoapModel> datiRtRows = new Vector<>();
                    for (MCHEcrClosureDetails detail : ecrClosureDetails) {
                        datiRtRows.add(new DatiRtSoapModel(configurations.getPointofsale(), datetimeString, rtClosingReport.getSerialNumber(),
                                rtClosingReport.getSerialNumber(), detail.getValueType(), detail.getSubValueType(), detail.getValue()));
                    }
                    // The model key is the serial number followed by the 14-digit timestamp.
                    dashBoardErrorReport.getModelComplexList().add(new DatiRtSoapModelComplex(rtClosingReport.getSerialNumber() + datetimeString, datiRtRows));
                    // Each entry's outcome is written back to preferences. Failures are saved with
                    // addMCHClosureDetailError and successes removed with
                    // removeMCHClosureDetailError, so an entry that keeps failing is retried at
                    // every closing.
                    for (MCHApiUploadEcrClosureDetails uecd : dashBoardErrorReport.getClosureDetailsList()) {
                        CloudResponse cloudResponse = cloudHubService.uploadEcrClosureDetails(token.getAccessToken(), uecd);
                        if (!cloudResponse.isSuccess()) {//save the error
                            preferencesHelper.addMCHClosureDetailError(uecd);
                        } else {//remove the saved error
                            preferencesHelper.removeMCHClosureDetailError(uecd);
                        }
                    }

                    // The SOAP step runs only when both dashboard username and dashboard password
                    // are set. Otherwise the models built above are not sent in this run.
                    if (!configurations.getDashboardUsername().isEmpty() && !configurations.getDashboardPassword().isEmpty()) {
                        writeProgressUpdate(getString(R.string.uploading_dashboard_data));

                        // The current closure's rows are logged as JSON before any request is
                        // made.
                        LogsHelper.writeLog(this, StringsHelper.toJson(ecrClosureDetails));

                        if (dashBoardErrorReport.getModelComplexList() != null) {
                            for (DatiRtSoapModelComplex dashboardRequest : dashBoardErrorReport.getModelComplexList()) {//the list of models to upload
                                // Each queued model, past or current, gets its own envelope built
                                // with the dashboard credentials, and its own request.
                                SoapEnvelopeHelper soapEnvelopeHelper = DatiRtSoapHelper.getDatiRtEnvelope(dashboardRequest, configurations.getDashboardUsername(), configurations.getDashboardPassword());
                                // The callback parses the SOAP result as a JSON
                                // WebServiceResponse. A parse failure, or a null result or errors
                                // field, lands in the catch, which writes the raw result and the
                                // exception message.
                                SoapRequestAsync async = new SoapRequestAsync(soapEnvelopeHelper, result -> {
                                    String soapResult = result.getResult();
                                    try {
                                        WebServiceResponse webServiceResponse = new Gson().fromJson(soapResult, WebServiceResponse.class);

                                        // The " duplicat" match below is case-sensitive and
                                        // includes the leading space. Any other error text is
                                        // shown and the model is saved again for the next run.
                                        if (webServiceResponse.getResult().equals("error")) {
                                            if (webServiceResponse.getErrors().contains(" duplicat")) {//if it contains "duplicat" like "Dati duplicati per l'arricivo di numero.." remove it from list

                                                preferencesHelper.removeDashBoardErrors(result.getResult());//remove from the list if its a duplicate

                                            } else {
                                                writeProgressUpdate(webServiceResponse.getErrors());
                                                preferencesHelper.addDashBoardErrors(dashboardRequest);
                                            }
                                        } else {

                                            // Any result other than "error" counts as success and
                                            // clears the stored entry.
                                            preferencesHelper.removeDashBoardErrors(result.getResult());//remove from the list if it work
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        writeProgressUpdate(soapResult);
                                        writeProgressUpdate(ex.getMessage());
                                    }
                                });
                                // The loop reads no result from execute(); each outcome is handled
                                // only inside the callback above.
                                async.execute();//asynctask executed
                            }
                        }
                    }
                    //endregion

                    writeProgressUpdate(" ");
                    // The completion line is written once the dashboard requests have been
                    // started.
                    writeProgressUpdate(getString(R.string.upload_completed).toUpperCase());

                    // The firmware check runs only after all uploads, against the server chosen by
                    // cloudServerType.
                    updateCheckReport = PrinterManager.checkForFwUpdate(this, printerConfigurationData, cloudServerType, false);
                    if (updateCheckReport.isUpdateReady()) {

                        // askUpdatePrinter only posts the dialog and returns, so the lines below
                        // run at once: the spinner is hidden, back is re-enabled and the return
                        // button is shown while the dialog is open. Accepting the update disables
                        // them again in startPrinterUpdate.
                        askUpdatePrinter(printerConfigurationData, updateCheckReport, cloudServerType, vatNumber);
                    } else {
                        setReturnToCallerVisibility(View.VISIBLE);
                    }

                    updateProgressBar(false);
                    this.backEnabled = true;
                    setReturnToCallerVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    // Any exception in the steps above skips all the remaining ones, including the
                    // firmware check. Its message is shown and the controls are restored.
                    ex.printStackTrace();
                    writeProgressUpdate(ex.getMessage());
                    updateProgressBar(false);
                    this.backEnabled = true;
                    setReturnToCallerVisibility(View.VISIBLE);
                }
            } else {
                // Without printer data, only this line is written. The spinner was never shown and
                // back stays enabled.
                writeProgressUpdate(getString(R.string.error_printerkey_not_found));
            }
        }).start();
    }

    private void askUpdatePrinter(PrinterConfigurationData printerConfigurationData, UpdateCheckReport updateCheckReport, CloudServerType cloudServerType, String vatNumber) {
        // The dialog is built on the UI thread because the caller is a worker thread. "No" only
        // shows the return button, while "Yes" starts the update on a new thread.
        runOnUiThread(() -> new AlertDialog.Builder(PrinterFileExportActivity.this).setTitle(R.string.printer_update)
                .setMessage(R.string.printer_update_message_request)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> startPrinterUpdate(printerConfigurationData, updateCheckReport, cloudServerType, vatNumber))
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    setReturnToCallerVisibility(View.VISIBLE);
                }).setIconAttribute(android.R.attr.alertDialogIcon).show());
    }

    private void setReturnToCallerVisibility(int visibility) {
        // Posts the change to the UI thread so the worker threads can call this directly.
        runOnUiThread(() -> btnReturnToCaller.setVisibility(visibility));
    }

    private void startPrinterUpdate(PrinterConfigurationData printerConfigurationData, UpdateCheckReport updateCheckReport, CloudServerType cloudServerType, String vatNumber) {
        // Runs the update on its own thread, since the dialog's click handler runs on the UI
        // thread.
        new Thread(() -> {
            if (printerConfigurationData != null) {
                updateProgressBar(true);

                writeProgressUpdate(" ");
                writeProgressUpdate(" ");
                writeProgressUpdate(getString(R.string.printer_update));

                // Back and return stay disabled until the update attempt ends, whether it
                // succeeds, fails or throws.
                this.backEnabled = false;
                setReturnToCallerVisibility(View.GONE);

                try {
                    // Controllo se il firmware necesita licenza
                    if ( !updateCheckReport.isLicenseRequired() || ApplicationHelper.checkLicenseModules(this, updateCheckReport, cloudServerType, vatNumber) ) {
                        writeProgressUpdate(getString(R.string.printer_update_in_progress));
                        writeProgressUpdate(getString(R.string.printer_update_progress_on_printer));
                        writeProgressUpdate(getString(R.string.printer_update_in_progress_warning).toUpperCase());

                        // The error message in the returned report is written whatever the
                        // outcome.
                        PrinterUpdateError updateResultReport = PrinterManager.updatePrinterFW(this, printerConfigurationData, updateCheckReport, cloudServerType);
                        this.writeProgressUpdate(updateResultReport.getUpdateErrorMessage());
                    }

                    updateProgressBar(false);
                    this.backEnabled = true;
                    setReturnToCallerVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    writeProgressUpdate(ex.getMessage());
                    this.backEnabled = true;
                    setReturnToCallerVisibility(View.VISIBLE);
                }
            } else {
                writeProgressUpdate(getString(R.string.error_printerkey_not_found));
            }
        }).start();
    }
    //endregion

    //region Menu Methods
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_file_export_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }
    //endregion

    //region Write Methods
    private void writeProgressUpdate(String message) {
        // Calls made from one worker thread appear in the order they were made. A null message
        // appends the text "null".
        runOnUiThread(() -> txtExportProgress.append(message + "\n"));
    }

    private void updateProgressBar(boolean visible) {
        // Hiding uses GONE, so the bar takes no layout space.
        runOnUiThread(() -> pgbExportProgress.setVisibility((visible) ? View.VISIBLE : View.GONE));
    }
    //endregion

    //region Back Button Overrides
    @Override
    public void onBackPressed() {
        // While backEnabled is false, the press is ignored with no feedback.
        if (backEnabled) {
            super.onBackPressed();
        }
    }
    //endregion

    //region Menu Actions
    public void onActionBackClick(MenuItem item) {
        // Routes the menu action through onBackPressed, so the same backEnabled gate applies.
        onBackPressed();
    }
    //endregion

    //region New Methods
    /// \brief private method used for upload new files to MyCloudHub
    private void mchUpload(MyCloudHubService cloudHubService, MyCloudHubToken token, RtClosingReport rtClosingReport, CloudConfigurations configurations) throws Exception {

        // only if i have new files
        MCHApiEcrClosuresExistRequest req = new MCHApiEcrClosuresExistRequest(rtClosingReport.getRtFiles());
        // The exists request lists every extracted file. The server's reply, decoded into
        // MCHApiEcrClosureExistResponse, gives for each file name whether it is stored and with
        // which XML status.
        CloudResponse clresponse = cloudHubService.sendEcrClosureExists(token.getAccessToken(), req);

        if (clresponse.isSuccess()) {
            MCHApiEcrClosureExistResponse response = StringsHelper.fromJson(clresponse.getResponseContent(), MCHApiEcrClosureExistResponse.class);

            // If fromJson gives null, the else branch below writes the raw response content
            // instead.
            if(response != null){
                for (RTFile file : rtClosingReport.getRtFiles()) {

                    MCHEcrClosureStatus ecrClosureStatus = response.getByFilename(file.getFileName());
                    MCHApiUploadEcrClosure uploadEcrClosure;

                    // Three cases for each file. A file unknown to the server is sent with both
                    // contents Base64-encoded. A known file whose stored XML status differs from
                    // the local one is sent with the result text and an empty XML content. A known
                    // file with the same status is skipped by continue.
                    if (!ecrClosureStatus.isExists()) {
                        uploadEcrClosure = new MCHApiUploadEcrClosure(
                                file.getFileName(),//nameXml
                                file.getResultName(),//nameTxt
                                new String(Base64.encode(file.getFileContent().getBytes(), Base64.DEFAULT)),//contentXml
                                new String(Base64.encode(file.getResultContent().getBytes(), Base64.DEFAULT)),//contentTxt
                                file.getStatus().getValue(),//XmlStatus
                                rtClosingReport.getSerialNumber(),//Rt
                                file.getClosureDate(),//DateInCloudHub
                                rtClosingReport.getSerialNumber(),//id cliente
                                (int)rtClosingReport.getGrandTotalsReport().getFiscalClosuresQuantity(),
                                configurations.getWarehouseId(),
                                configurations.getPointofsale());
                    } else if (ecrClosureStatus.getXmlStatus().intValue() != file.getStatus().getValue()) {
                        uploadEcrClosure = new MCHApiUploadEcrClosure(
                                file.getFileName(),//nameXml
                                file.getResultName(),//nameTxt
                                "",//contentXml//to not send it again i set empty
                                new String(Base64.encode(file.getResultContent().getBytes(), Base64.DEFAULT)),//contentTxt
                                file.getStatus().getValue(),//XmlStatus
                                rtClosingReport.getSerialNumber(),//Rt
                                file.getClosureDate(),//DateInCloudHub
                                rtClosingReport.getSerialNumber(),//id cliente
                                (int)rtClosingReport.getGrandTotalsReport().getFiscalClosuresQuantity(),
                                configurations.getWarehouseId(),
                                configurations.getPointofsale());
                    }
                    else {
                        continue;
                    }

                    // A failed upload writes the server's reply and moves on to the next file;
                    // nothing is kept for a later retry.
                    CloudResponse uecResponse = cloudHubService.uploadEcrClosure(token.getAccessToken(), uploadEcrClosure);

                    if (!uecResponse.isSuccess()) {
                        writeProgressUpdate(uecResponse.getResponseContent());
                    }
                }
            }
            else {
                writeProgressUpdate(clresponse.getResponseContent());
            }
        }

        else if (!clresponse.isSuccess()) {
            // A failed exists request means no file is uploaded in this run; only the response
            // text is shown.
            writeProgressUpdate(clresponse.getResponseContent());
        }
    }


    private List<MCHEcrClosureDetails> prepareDashboardData(RtClosingReport rtClosingReport) {
        // The rows are added in a fixed order: counts and amounts for tickets, invoices, credit
        // notes, refunds, voids, corrections, cancellations and discounts, then payment amounts,
        // VAT rows, grand totals and department totals. Counts are multiplied by 100, and amounts
        // are multiplied by 100 then cast to int, which truncates toward zero. For example, 3
        // tickets become 300 and an amount of 12.349 becomes 1234.
        List<MCHEcrClosureDetails> details = new ArrayList<>();
        //region Type:'Numero' Family:'Scontrini' Total:scontrini emessi(Valid) senza storni.

        details.add(new MCHEcrClosureDetails("Numero", "Scontrini", (rtClosingReport.getTicketNumber() * 100)));

        //endregion

        //region Type:'Importo' Family:'Scontrini' Total:valore scontrini emessi al netto degli storni
        details.add(new MCHEcrClosureDetails("Importo", "Scontrini", (int) (rtClosingReport.getTicketImportTotal() * 100)));
        //endregion

        //region Type:'Numero' Family:'Fatture' Total:numero fatture emesse
        details.add(new MCHEcrClosureDetails("Numero", "Fatture", (rtClosingReport.getInvoicesQuantity() * 100)));
        //endregion

        //region Type:'Importo' Family:'Fatture' Total:Importo fatture emesse
        details.add(new MCHEcrClosureDetails("Importo", "Fatture", (int) (rtClosingReport.getInvoicesAmount() * 100)));
        //endregion

        //region Type:'PrimoNumero' Family:'Fatture' Total:numero della prima fattura emessa
        details.add(new MCHEcrClosureDetails("PrimoNumero", "Fatture", (rtClosingReport.getFirstInvoiceNumber() * 100)));
        //endregion

        //region Type:'UltimoNumero' Family:'Fatture' Total:numero dell'ultima fattura emessa
        details.add(new MCHEcrClosureDetails("UltimoNumero", "Fatture", (rtClosingReport.getLastInvoiceNumber() * 100)));
        //endregion

        //region Type:'Numero' Family:'NoteCredito' Total:note credito emesse
        details.add(new MCHEcrClosureDetails("Numero", "NoteCredito", (rtClosingReport.getCreditNotesEmittedQuantity() * 100)));
        //endregion

        //region Type:'Importo' Family:'NoteCredito' Total:valore note credito emesse
        details.add(new MCHEcrClosureDetails("Importo", "NoteCredito", (int) (rtClosingReport.getCreditNotesEmittedAmount() * 100)));
        //endregion

        //region Type:'Numero' Family:'Refunds' Total:numero resi
        details.add(new MCHEcrClosureDetails("Numero", "Refunds", (rtClosingReport.getRefundQuantity() * 100)));
        //endregion

        //region Type:'Importo' Family:'Refunds' Total:valore dei resi
        details.add(new MCHEcrClosureDetails("Importo", "Refunds", (int) (rtClosingReport.getRefundAmount() * 100)));
        //endregion

        //region Type:'Numero' Family:'Storni' Total:numero storni(Void) progressivo
        details.add(new MCHEcrClosureDetails("Numero", "Storni", (rtClosingReport.getVoidsQuantity() * 100)));
        //endregion

        //region Type:'Importo' Family:'Storni' Total:valore storni(Void) progressivo
        details.add(new MCHEcrClosureDetails("Importo", "Storni", (int) (rtClosingReport.getVoidsAmount() * 100)));
        //endregion

        //region Type:'Numero' Family:'Correzioni' Total:Numero totale correzioni(LastTransactionVoid)
        details.add(new MCHEcrClosureDetails("Numero", "Correzioni", (rtClosingReport.getLastTransactionVoidsQuantity() * 100)));
        //endregion

        //region Type:'Importo' Family:'Correzioni' Total:Importo totale correzioni(LastTransactionVoid)
        details.add(new MCHEcrClosureDetails("Importo", "Correzioni", (int) (rtClosingReport.getLastTransactionVoidsAmount() * 100)));
        //endregion

        //region Type:'Numero' Family:'Annulli' Total:Numero totale annulli(ReceiptVoid)
        details.add(new MCHEcrClosureDetails("Numero", "Annulli", (rtClosingReport.getReceiptVoidsQuantity() * 100)));
        //endregion

        //region Type:'Importo' Family:'Annulli' Total:Importo totale annulli(ReceiptVoid)
        details.add(new MCHEcrClosureDetails("Importo", "Annulli", (int) (rtClosingReport.getReceiptVoidsAmount() * 100)));
        //endregion

        //region Type:'Numero' Family:'Sconti' Total:Numero totale sconti dentro il report(getDiscountsQuantity + getPercentageDiscountsQuantity)
        details.add(new MCHEcrClosureDetails("Numero", "Sconti", ((rtClosingReport.getDiscountsQuantity() + rtClosingReport.getPercentageDiscountsQuantity()) * 100)));
        //endregion

        //region Type:'Importo' Family:'Sconti' Total:Importo totale sconti dentro il report(getDiscountsAmount + getPercentageDiscountsAmount)
        details.add(new MCHEcrClosureDetails("Importo", "Sconti", (int) ((rtClosingReport.getDiscountsAmount() + rtClosingReport.getPercentageDiscountsAmount()) * 100)));
        //endregion

        //region Type:'Pagamenti' Family:'Contanti' Total:importo totale dei pagamenti contanti
        details.add(new MCHEcrClosureDetails("Pagamenti", "Contanti", (int) (rtClosingReport.getCashTransactionsAmount() * 100)));
        //endregion

        //region Type:'Pagamenti' Family:'Assegni' Total:importo totale dei pagamenti assegni
        details.add(new MCHEcrClosureDetails("Pagamenti", "Assegni", (int) (rtClosingReport.getChequesAmount() * 100)));
        //endregion

        //region Type:'Pagamenti' Family:'Crediti' Total:importo totale dei pagamenti a credito
        details.add(new MCHEcrClosureDetails("Pagamenti", "Crediti", (int) (rtClosingReport.getCreditPaymentsTotals() * 100)));
        //endregion

        //region Type:'Pagamenti' Family:'Card' Total:importo totale tramite carta di credito
        details.add(new MCHEcrClosureDetails("Pagamenti", "Card", (int) (rtClosingReport.getCreditCardPaymentTotals() * 100)));
        //endregion

        //region Type:'Pagamenti' Family:'Ticket' Total:importo totale tramite buoni ticket
        details.add(new MCHEcrClosureDetails("Pagamenti", "Ticket", (int) (rtClosingReport.getTicketPaymentTotals() * 100)));
        //endregion

        // iterate on the vat reports to set the net amount and amount
        for (VatReport vatReport : rtClosingReport.getVatReports()) {

            // Both the Imponibile and the Iva rows for a VAT report are added when its VAT amount
            // or its net amount is above zero, so exempt natures (no VAT) send their net amount.
            if (vatReport.getVatAmount() > 0 || vatReport.getVatNetAmount() > 0) {
                //region Type:'Imponibile' Family:vat value + nature label (N4,N1,N2,N3,N5,N6) Total: vat net amount
                if (vatReport.getVatId() == 0)//N4
                {
                    // The family is the text of getVatValue followed by "%". VAT id 0 adds " N4",
                    // ids 10 to 14 add " N1", " N2", " N3", " N5" and " N6" in the branches below,
                    // and any other id adds nothing.
                    details.add(new MCHEcrClosureDetails("Imponibile", vatReport.getVatValue() + "%" + " N4", (int) (vatReport.getVatNetAmount() * 100)));
                }

                else if (vatReport.getVatId() == 10)//N1
                {
                    details.add(new MCHEcrClosureDetails("Imponibile", vatReport.getVatValue() + "%" + " N1", (int) (vatReport.getVatNetAmount() * 100)));
                }

                else if (vatReport.getVatId() == 11)//N2
                {
                    details.add(new MCHEcrClosureDetails("Imponibile", vatReport.getVatValue() + "%" + " N2", (int) (vatReport.getVatNetAmount() * 100)));
                }

                else if (vatReport.getVatId() == 12)//N3
                {
                    details.add(new MCHEcrClosureDetails("Imponibile", vatReport.getVatValue() + "%" + " N3", (int) (vatReport.getVatNetAmount() * 100)));
                }

                else if (vatReport.getVatId() == 13)//N5
                {
                    details.add(new MCHEcrClosureDetails("Imponibile", vatReport.getVatValue() + "%" + " N5", (int) (vatReport.getVatNetAmount() * 100)));
                }

                else if (vatReport.getVatId() == 14)//N6
                {
                    details.add(new MCHEcrClosureDetails("Imponibile", vatReport.getVatValue() + "%" + " N6", (int) (vatReport.getVatNetAmount() * 100)));
                }

                else {
                    // Any VAT id other than 0 and 10 to 14 gets only the value and "%" as its
                    // family.
                    details.add(new MCHEcrClosureDetails("Imponibile", vatReport.getVatValue() + "%", (int) (vatReport.getVatNetAmount() * 100)));
                }
                //endregion

                //region Type:'Iva' Family:vat value + nature label (N4,N1,N2,N3,N5,N6) Total: vat amount
                if (vatReport.getVatId() == 0)//N4
                {
                    // The Iva chain repeats the same id-to-label mapping, so each Imponibile row
                    // has an Iva row with the same family.
                    details.add(new MCHEcrClosureDetails("Iva", vatReport.getVatValue() + "%" + " N4", (int) (vatReport.getVatAmount() * 100)));
                }

                else if (vatReport.getVatId() == 10)//N1
                {
                    details.add(new MCHEcrClosureDetails("Iva", vatReport.getVatValue() + "%" + " N1", (int) (vatReport.getVatAmount() * 100)));
                }

                else if (vatReport.getVatId() == 11)//N2
                {
                    details.add(new MCHEcrClosureDetails("Iva", vatReport.getVatValue() + "%" + " N2", (int) (vatReport.getVatAmount() * 100)));
                }

                else if (vatReport.getVatId() == 12)//N3
                {
                    details.add(new MCHEcrClosureDetails("Iva", vatReport.getVatValue() + "%" + " N3", (int) (vatReport.getVatAmount() * 100)));
                }

                else if (vatReport.getVatId() == 13)//N5
                {
                    details.add(new MCHEcrClosureDetails("Iva", vatReport.getVatValue() + "%" + " N5", (int) (vatReport.getVatAmount() * 100)));
                }

                else if (vatReport.getVatId() == 14)//N6
                {
                    details.add(new MCHEcrClosureDetails("Iva", vatReport.getVatValue() + "%" + " N6", (int) (vatReport.getVatAmount() * 100)));
                }

                else {
                    details.add(new MCHEcrClosureDetails("Iva", vatReport.getVatValue() + "%", (int) (vatReport.getVatAmount() * 100)));
                }
                //endregion
            }
        }

        //region Type:'GranTotale' Family:'Scontrini' Total: Grantotal
        details.add(new MCHEcrClosureDetails("GranTotale", "Scontrini", rtClosingReport.getGrandTotalsReport().getGrandTotal()));
        //endregion

        //region Type:'GranTotale' Family:'NoteCredito' Total: CreditNotesGrandTotal
        details.add(new MCHEcrClosureDetails("GranTotale", "NoteCredito", (int) (rtClosingReport.getGrandTotalsReport().getCreditNotesGrandTotal() * 100)));
        //endregion

        //region Type:'GranTotale' Family:'NumeroChiusure' Total: FiscalClosuresQuantity
        details.add(new MCHEcrClosureDetails("GranTotale", "NumeroChiusure", (int) rtClosingReport.getGrandTotalsReport().getFiscalClosuresQuantity()));
        //endregion

        //region  Type:'Reparto' Family: getDepartmentsTotals().key Total: getValue *100
        for (Map.Entry<Integer, Double> departmentTotal : rtClosingReport.getDepartmentsTotals().entrySet()) {
            // Departments with a zero or negative total are left out. The key becomes the family
            // as a decimal string: department 3 with 45.5 gives family "3" and value 4550.
            if (departmentTotal.getValue() > 0) {
                details.add(new MCHEcrClosureDetails("Reparto", String.valueOf(departmentTotal.getKey()), (int) (departmentTotal.getValue() * 100)));
            }
        }
        //endregion
        return details;
    }

    /// \brief private method used to prepare the sending of MCHApiSynchronizedData
    private MCHApiSynchronizedData prepareHubMonthlyTotals(RtClosingReport report) {
        // Five payment rows are built, each with the closures count, serial number, closure date
        // as yyyyMMdd, a payment code and an amount. The amount comes from new BigDecimal(double),
        // which keeps the double's exact binary value, and is then passed to
        // NumbersHelper.getBigDecimalInteger with 4.
        MCHApiSynchronizedData synchronizedData = new MCHApiSynchronizedData();

        //four important value: rt,(int)fiscalClosureNumber,DateTime and PaymentCode
        // PaymentCode: is the type associated to pyment i.e: Contanti=1, Ticket=3 etc

        synchronizedData.getMCHEcrTotalsPayments().add(new MCHEcrTotalsPayment(
                (int)report.getGrandTotalsReport().getFiscalClosuresQuantity(),
                report.getSerialNumber(),
                DateTimeHelper.getDateTimeString(report.getDate(), "yyyyMMdd"),
                1,
                NumbersHelper.getBigDecimalInteger(new BigDecimal(report.getCashTransactionsAmount()), 4)));


        // Code 2 carries the credit payments total.
        synchronizedData.getMCHEcrTotalsPayments().add(new MCHEcrTotalsPayment(
                (int)report.getGrandTotalsReport().getFiscalClosuresQuantity(),
                report.getSerialNumber(),
                DateTimeHelper.getDateTimeString(report.getDate(), "yyyyMMdd"),
                2,
                NumbersHelper.getBigDecimalInteger(new BigDecimal(report.getCreditPaymentsTotals()), 4)));

        synchronizedData.getMCHEcrTotalsPayments().add(new MCHEcrTotalsPayment(
                (int)report.getGrandTotalsReport().getFiscalClosuresQuantity(),
                report.getSerialNumber(),
                DateTimeHelper.getDateTimeString(report.getDate(), "yyyyMMdd"),
                3,
                NumbersHelper.getBigDecimalInteger(new BigDecimal(report.getTicketPaymentTotals()), 4)));

        // Code 4 carries the credit card payments total.
        synchronizedData.getMCHEcrTotalsPayments().add(new MCHEcrTotalsPayment(
                (int)report.getGrandTotalsReport().getFiscalClosuresQuantity(),
                report.getSerialNumber(),
                DateTimeHelper.getDateTimeString(report.getDate(), "yyyyMMdd"),
                4,
                NumbersHelper.getBigDecimalInteger(new BigDecimal(report.getCreditCardPaymentTotals()), 4)));

        // Code 6 carries the cheques amount; no row uses code 5.
        synchronizedData.getMCHEcrTotalsPayments().add(new MCHEcrTotalsPayment(
                (int)report.getGrandTotalsReport().getFiscalClosuresQuantity(),
                report.getSerialNumber(),
                DateTimeHelper.getDateTimeString(report.getDate(), "yyyyMMdd"),
                6,
                NumbersHelper.getBigDecimalInteger(new BigDecimal(report.getChequesAmount()), 4)));


        //loop on the departments which have a total greater than 0
        for (Map.Entry<Integer, Double> departmentTotal : report.getDepartmentsTotals().entrySet()) {
            // As with the dashboard rows, only departments whose total is above zero are sent.
            if (departmentTotal.getValue() > 0) {
                synchronizedData.getMCHEcrTotalsDepartments().add(
                        new MCHEcrTotalsDepartment(
                                report.getSerialNumber(),
                                (int)report.getGrandTotalsReport().getFiscalClosuresQuantity(),
                                DateTimeHelper.getDateTimeString(report.getDate(), "yyyyMMdd"),
                                departmentTotal.getKey(),//key
                                NumbersHelper.getBigDecimalInteger(new BigDecimal(departmentTotal.getValue()), 4)));
            }
        }

        // When no department has a positive total, the object holds only the five payment rows,
        // and it is still returned for upload.
        return synchronizedData;
    }

    /**
     * /\brief click event on button return to caller
     */
    public void returnToCallerClick(View view) {

        // Unlike onBackPressed, this path sets the PRINTER_EXPORT_ACTIVITY_RESULT_BACK result for
        // the caller before finishing. While backEnabled is false, the click does nothing.
        if (backEnabled) {
            setResult(AppConstants.PRINTER_EXPORT_ACTIVITY_RESULT_BACK);
            finish();
        }
    }
    //endregion
}
