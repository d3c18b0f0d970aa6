/*
 * Edits one printer entry held inside a PrintersConfiguration that is stored as JSON under a
 * single preference. onCreate first wires the views and the validator, then loads the
 * configuration, picks the entry named by the intent's key extra (or builds a new one) and fills
 * the form, so initActivity must run before loadPrinterData. Saving from the menu passes through
 * the Saripaar validator, then savePrinterConfiguration copies the form into the shared entry and
 * rewrites the whole configuration. Delete asks for confirmation and rewrites the configuration
 * without the entry. The firmware button saves first, then hands the entry to PrinterManager.
 */
package it.solvatia.rtextractor.activities.editors;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import it.solvatia.rtextractor.R;
import it.solvatia.rtextractor.adapters.PrinterModelsAdapter;
import it.solvatia.rtextractor.classes.cloud.CloudServerType;
import it.solvatia.rtextractor.classes.print.PrinterConfigurationData;
import it.solvatia.rtextractor.classes.print.PrinterModel;
import it.solvatia.rtextractor.classes.print.PrintersConfiguration;
import it.solvatia.rtextractor.helpers.AppConstants;
import it.solvatia.rtextractor.helpers.NumbersHelper;
import it.solvatia.rtextractor.helpers.PreferencesHelper;
import it.solvatia.rtextractor.helpers.PrinterManager;
import it.solvatia.rtextractor.helpers.StringsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrintersEditorActivity extends AppCompatActivity {

    /**
     * Only this field carries a validation annotation, so the validator checks nothing else; IP,
     * port and departments reach savePrinterConfiguration unchecked.
     */
    @NotEmpty(messageResId = R.string.description_required)
    private EditText txtName;
    private Spinner spinModels;
    private TextView lblIPAddress;
    private EditText txtIPAddress;
    private TextView lblPort;
    private EditText txtPort;
    private TextView txtDepartments;
    private LinearLayout departmentsLayout;
    private Switch swFastFiscalClosure;
    private Button btnActivateFW;

    private TextView lblUsername;
    private EditText txtUsername;
    private TextView lblPassword;
    private EditText txtPassword;

    private Validator validator;
    private PreferencesHelper preferencesHelper;
    /**
     * Holds every configured printer, not just the edited one; save and delete serialize this
     * whole object back to preferences.
     */
    private PrintersConfiguration printersConfiguration;
    /**
     * The entry being edited, shared by save, delete and firmware activation; it is changed in
     * place by savePrinterConfiguration.
     */
    private PrinterConfigurationData printerConfigurationData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printers_editor);
        // The default result is EDITOR_RESULT_CANCEL, so leaving the screen any way other than a save or delete
        // reports nothing changed.
        setResult(AppConstants.EDITOR_RESULT_CANCEL);
        initActivity();
        loadPrinterData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_printer_editor_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void initActivity() {
        txtName = findViewById(R.id.txtName);
        spinModels = findViewById(R.id.spinModels);
        btnActivateFW = findViewById(R.id.btnActivateFW);
        // Every new model selection recomputes which fields are visible.
        spinModels.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The cast holds because the adapter is built from PrinterModel.values() in
                // loadPrinterData.
                PrinterModel printerModel = (PrinterModel) parentView.getItemAtPosition(position);
                updateUserInterface(printerModel);
            }

            // With nothing selected, the visibility from the last selection stays in place.
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {   }
        });
        lblIPAddress = findViewById(R.id.lblIPAddress);
        txtIPAddress = findViewById(R.id.txtIPAddress);
        lblPort = findViewById(R.id.lblPort);
        txtPort = findViewById(R.id.txtPort);
        txtDepartments = findViewById(R.id.txtDepartments);
        departmentsLayout = findViewById(R.id.departmentsLayout);
        swFastFiscalClosure = findViewById(R.id.swFastFiscalClosure);
        lblUsername = findViewById(R.id.lblUsername);
        txtUsername = findViewById(R.id.txtUsername);
        lblPassword = findViewById(R.id.lblPassword);
        txtPassword = findViewById(R.id.txtPassword);

        // Saripaar scans this activity's annotated fields, which here means txtName only.
        validator = new Validator(this);
        validator.setValidationListener(new Validator.ValidationListener() {
            @Override
            public void onValidationSucceeded() {
                // EDITOR_RESULT_SAVE tells the caller the printer was saved; EDITOR_RESULT_DELETE is
                // used for a delete and EDITOR_RESULT_CANCEL for no change. A failed save leaves the
                // editor open.
                if (savePrinterConfiguration()) {
                    setResult(AppConstants.EDITOR_RESULT_SAVE);
                    finish();
                }
            }
            @Override
            public void onValidationFailed(List<ValidationError> errors) {
                StringBuilder message = new StringBuilder();
                // Focus moves to the first failing view; the guard keeps get(0) from running on an
                // empty list.
                if (!errors.isEmpty()) {
                    errors.get(0).getView().requestFocus();
                }
                for (ValidationError error : errors) {
                    String msg = error.getCollatedErrorMessage(getBaseContext());
                    // Each error gets its own line, and all of them appear in one toast.
                    message.append(msg.concat("\n"));
                }
                Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
                setResult(AppConstants.EDITOR_RESULT_CANCEL);
            }
        });
    }

    /**
     * Each case sets visibility only for the views it names. CUSTOMDLL, RCHPRINTF, OLIWEB and
     * XONXOFF_3I leave the username and password views as the previous model set them: after
     * MICRELEC they stay hidden, after EPSONFP they stay visible. A model with no case changes
     * nothing. Hidden fields are still read and saved.
     */
    private void updateUserInterface(PrinterModel printerModel) {
        switch (printerModel) {
            // EPSONFP is the only case that hides the port and shows the fast-closure switch and
            // the firmware button.
            case EPSONFP:
                lblIPAddress.setVisibility(View.VISIBLE);
                txtIPAddress.setVisibility(View.VISIBLE);
                lblPort.setVisibility(View.GONE);
                txtPort.setVisibility(View.GONE);
                departmentsLayout.setVisibility(View.VISIBLE);
                swFastFiscalClosure.setVisibility(View.VISIBLE);
                lblUsername.setVisibility(View.VISIBLE);
                txtUsername.setVisibility(View.VISIBLE);
                lblPassword.setVisibility(View.VISIBLE);
                txtPassword.setVisibility(View.VISIBLE);
                btnActivateFW.setVisibility(View.VISIBLE);
                break;
            case CUSTOMDLL:
                lblIPAddress.setVisibility(View.VISIBLE);
                txtIPAddress.setVisibility(View.VISIBLE);
                lblPort.setVisibility(View.VISIBLE);
                txtPort.setVisibility(View.VISIBLE);
                departmentsLayout.setVisibility(View.VISIBLE);
                swFastFiscalClosure.setVisibility(View.GONE);
                btnActivateFW.setVisibility(View.GONE);
                break;
            case RCHPRINTF:
                lblIPAddress.setVisibility(View.VISIBLE);
                txtIPAddress.setVisibility(View.VISIBLE);
                lblPort.setVisibility(View.VISIBLE);
                txtPort.setVisibility(View.VISIBLE);
                departmentsLayout.setVisibility(View.VISIBLE);
                swFastFiscalClosure.setVisibility(View.GONE);
                btnActivateFW.setVisibility(View.GONE);
                break;
            case OLIWEB:
                lblIPAddress.setVisibility(View.VISIBLE);
                txtIPAddress.setVisibility(View.VISIBLE);
                lblPort.setVisibility(View.VISIBLE);
                txtPort.setVisibility(View.VISIBLE);
                departmentsLayout.setVisibility(View.VISIBLE);
                swFastFiscalClosure.setVisibility(View.GONE);
                btnActivateFW.setVisibility(View.GONE);
                break;
            case XONXOFF_3I:
                lblIPAddress.setVisibility(View.VISIBLE);
                txtIPAddress.setVisibility(View.VISIBLE);
                lblPort.setVisibility(View.VISIBLE);
                txtPort.setVisibility(View.VISIBLE);
                // The departments layout is hidden here, but savePrinterConfiguration still parses
                // txtDepartments, so the loaded value is saved again unchanged.
                departmentsLayout.setVisibility(View.GONE);
                swFastFiscalClosure.setVisibility(View.GONE);
                btnActivateFW.setVisibility(View.GONE);
                break;
            case MICRELEC:
                lblIPAddress.setVisibility(View.VISIBLE);
                txtIPAddress.setVisibility(View.VISIBLE);
                lblPort.setVisibility(View.VISIBLE);
                txtPort.setVisibility(View.VISIBLE);
                departmentsLayout.setVisibility(View.GONE);
                swFastFiscalClosure.setVisibility(View.GONE);
                lblUsername.setVisibility(View.GONE);
                txtUsername.setVisibility(View.GONE);
                lblPassword.setVisibility(View.GONE);
                txtPassword.setVisibility(View.GONE);
                btnActivateFW.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Returns true only after the JSON reaches preferences. Any exception gives a toast and false.
     * Setters that ran before the failure have already changed the in-memory entry, but
     * preferences stay as they were.
     */
    private boolean savePrinterConfiguration() {
        try {
            //Update from the UI
            printerConfigurationData.setName(txtName.getText().toString());
            printerConfigurationData.setModelId((PrinterModel) spinModels.getSelectedItem());
            printerConfigurationData.setIp(txtIPAddress.getText().toString());
            // Unlike the departments field, the port goes through tryParseInt with 0 as the
            // default instead of Integer.parseInt.
            printerConfigurationData.setPort(NumbersHelper.tryParseInt(txtPort.getText().toString(), 0));
            printerConfigurationData.setUsername("");
            printerConfigurationData.setPassword("");
            // These values and the ones below that have no form field are reset on every save,
            // whatever was loaded. Logging and block-send become false, line length and device
            // reference 0, HTTPS off, margin and text size the defaults, telematic ECR on.
            printerConfigurationData.setLogActive(false);
            printerConfigurationData.setBlockSendData(false);

            // This overwrites the empty strings set above, so the stored credentials are whatever
            // the two fields contain, hidden or not.
            printerConfigurationData.setUsername(txtUsername.getText().toString());
            printerConfigurationData.setPassword(txtPassword.getText().toString());
            printerConfigurationData.setLineMaxLenght(0);
            printerConfigurationData.setDeviceReferenceId(0);
            printerConfigurationData.setUseHttps(false);
            printerConfigurationData.setPageMargin(PrintersConfiguration.DEFAULT_PAGE_MARGIN);
            printerConfigurationData.setTextSize(PrintersConfiguration.DEFAULT_TEXT_SIZE);
            printerConfigurationData.setTelematicECR(true);
            // An empty or non-numeric departments field throws here, so the catch below shows the
            // message, sets EDITOR_RESULT_CANCEL and writes nothing to preferences.
            printerConfigurationData.setDepartmentNumber(Integer.parseInt(txtDepartments.getText().toString()));
            printersConfiguration.setPrinterData(printerConfigurationData);
            printerConfigurationData.setSerialNumber("");
            printerConfigurationData.setFastClosure(swFastFiscalClosure.isChecked());

            // The whole configuration is serialized and replaces the previous JSON under the one
            // preference key.
            String jsonPropertiesData = StringsHelper.toJson(printersConfiguration);
            preferencesHelper.setString(R.string.pref_printers_config, jsonPropertiesData);
            Toast.makeText(this, R.string.printer_editor_saved, Toast.LENGTH_SHORT).show();
            return true;
        }
        catch (Exception ex) {
            // This also catches failures from toJson and setString, so a failed write reports the
            // same way as bad input.
            ex.printStackTrace();
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
            setResult(AppConstants.EDITOR_RESULT_CANCEL);
            return false;
        }
    }

    /**
     * Creates preferencesHelper as well, which savePrinterConfiguration,
     * deletePrinterConfigurationData and activateFW all use later.
     */
    private void loadPrinterData() {

        preferencesHelper = new PreferencesHelper(this);
        Bundle bundle = this.getIntent().getExtras();
        String printerKey = bundle.getString(getString(R.string.extra_printer_editor_printerkey));
        // A missing key extra becomes an empty string before the lookup. If getPrinterData returns
        // null, a new entry with EPSONFP as its model is built below.
        if (printerKey == null) {printerKey = "";}

        printersConfiguration = preferencesHelper.getPrintersConfiguration();
        printerConfigurationData = printersConfiguration.getPrinterData(printerKey);
        if (printerConfigurationData == null) {
            printerConfigurationData = new PrinterConfigurationData("", "", PrinterModel.EPSONFP,
                    "", 0, "",
                    "", 0,
                    false, false, false, PrintersConfiguration.DEFAULT_PRINTER_LINE_MAXCHARS,
                    false, "", 99, false);
        }

        PrinterModel[] printerModels = PrinterModel.values();
        // The spinner lists the models in enum declaration order.
        ArrayList<PrinterModel> printerModelList = new ArrayList<>(Arrays.asList(printerModels));
        spinModels.setAdapter(new PrinterModelsAdapter(this, printerModelList));

        txtName.setText(printerConfigurationData.getName());
        // Selecting position 0 first means a stored model that matches no spinner item falls back
        // to the first enum constant.
        spinModels.setSelection(0);
        for (int index = 0; index < spinModels.getCount(); index++) {
            PrinterModel printerModel = (PrinterModel) spinModels.getItemAtPosition(index);
            // Enum constants are compared by identity; the loop stops at the first match.
            if (printerModel == printerConfigurationData.getModelId()) {
                spinModels.setSelection(index);
                break;
            }
        }
        txtIPAddress.setText(printerConfigurationData.getIp());
        // The numbers are shown as decimal text, so a port of 0 appears as "0" rather than an
        // empty field.
        txtPort.setText(String.valueOf(printerConfigurationData.getPort()));
        txtDepartments.setText(String.valueOf(printerConfigurationData.getDepartmentNumber()));
        swFastFiscalClosure.setChecked(printerConfigurationData.isFastClosure());
        txtUsername.setText(printerConfigurationData.getUsername());
        txtPassword.setText(printerConfigurationData.getPassword());
        // Called directly so the fields match the loaded model right away, not only when the
        // selection listener fires.
        updateUserInterface((PrinterModel) spinModels.getSelectedItem());
    }

    private void askPrinterConfigurationDeleteRecord() {

        // An empty key marks an entry that was never stored, and deleting it is refused with a
        // toast.
        if (!printerConfigurationData.getKey().isEmpty()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.generic_delete_record)
                    .setMessage(R.string.generic_delete_record_ask)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> deletePrinterConfigurationData(printerConfigurationData.getKey()))
                    .setNegativeButton(android.R.string.no, (dialog, which) -> { })
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .show();
        }
        else {
            Toast.makeText(this, R.string.delete_not_allowed_in_insert_mode, Toast.LENGTH_SHORT).show();
        }
    }

    private void deletePrinterConfigurationData(String printerKey) {
        boolean recordDeleted;
        try {
            // A false return is turned into an exception with the no_selection message. It shares
            // the toast path, so preferences are not rewritten and the activity stays open with
            // its current result.
            recordDeleted = printersConfiguration.deletePrinterData(printerKey);
            if (!recordDeleted) {
                throw new Exception(getString(R.string.no_selection));
            }
            String jsonPropertiesData = StringsHelper.toJson(printersConfiguration);
            preferencesHelper.setString(R.string.pref_printers_config, jsonPropertiesData);
            Toast.makeText(this, R.string.record_deleted, Toast.LENGTH_SHORT).show();
            // The caller gets EDITOR_RESULT_DELETE only after the new JSON has been written.
            setResult(AppConstants.EDITOR_RESULT_DELETE);
            finish();

        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void onActionBackClick(MenuItem item) {
        // The result is set to cancel before the normal back handling, so a save that failed
        // earlier still reports no change.
        setResult(AppConstants.EDITOR_RESULT_CANCEL);
        onBackPressed();
    }

    public void onActionDeleteClick(MenuItem item) {
        askPrinterConfigurationDeleteRecord();
    }

    public void onActionSaveClick(MenuItem item) {
        // This only starts validation; the actual save happens in onValidationSucceeded, and a
        // failed validation shows the errors and keeps the editor open.
        validator.validate();
    }

    public void activateFW(View view) {
        // Saves the form first so activation works with the values on screen; this path skips the
        // validator, so the name may be empty. A failed save stops the activation.
        if (!savePrinterConfiguration())
            return;
        // If the preference is unset, the server type falls back to 0, and getMyCloudHubServerType
        // maps that int to a CloudServerType.
        int chosenServerType = preferencesHelper.getInt(R.string.pref_mycloudhub_servertype, 0);
        CloudServerType cloudServerType = CloudServerType.getMyCloudHubServerType(chosenServerType);
        // If no VAT number is stored, an empty string is passed on.
        String vatNumber = preferencesHelper.getString(R.string.pref_printupdate_vat, "");
        // The entry passed here is the one just saved, so it carries the on-screen values.
        PrinterManager.activatePrinterFW(this, printerConfigurationData, cloudServerType, true, vatNumber);
    }
}
