/*
 * Keeps the app's settings and pending error reports in the default SharedPreferences. Most keys
 * are string resource ids that the kept Context turns into key names. Structured values are held
 * as JSON text through StringsHelper or Gson, and integers are saved as strings and parsed back.
 * Getters log failures and return the supplied default, and setters use apply. The dashboard error
 * report keeps two lists under one key, and each add or remove reads the whole report, changes it
 * and writes it all back.
 */
package it.solvatia.rtextractor.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.solvatia.rtextractor.R;
import it.solvatia.rtextractor.classes.cloud.mycloudhub.MCHApiUploadEcrClosureDetails;
import it.solvatia.rtextractor.classes.cloud.mycloudhub.MyCloudHubWarehouse;
import it.solvatia.rtextractor.classes.dashboard.DashBoardErrorReport;
import it.solvatia.rtextractor.classes.dashboard.DatiRtSoapModelComplex;
import it.solvatia.rtextractor.classes.data.CloudConfigurations;
import it.solvatia.rtextractor.classes.data.MCHTotalsErrorReport;
import it.solvatia.rtextractor.classes.print.PrinterConfigurationData;
import it.solvatia.rtextractor.classes.print.PrintersConfiguration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PreferencesHelper {
    private SharedPreferences sharedPreferences;
    /**
     * Kept to turn resource ids into key strings on every call.
     */
    private Context context;

    public PreferencesHelper(Context context) {
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }


    public PrintersConfiguration getPrintersConfiguration() {
        try {
            // "{}" means no saved configuration and yields an empty printer list. Any parse error
            // gives the same empty result.
            String data = getString(R.string.pref_printers_config, "{}");

            if (data.equals("{}")) {
                ArrayList<PrinterConfigurationData> printerConfigurationDataList = new ArrayList<>();
                return new PrintersConfiguration(printerConfigurationDataList);
            } else {
                return StringsHelper.fromJson(data, PrintersConfiguration.class);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ArrayList<PrinterConfigurationData> printerConfigurationDataList = new ArrayList<>();
        return new PrintersConfiguration(printerConfigurationDataList);
    }

    public CloudConfigurations getCloudConfiguration() {
        // The warehouse id key is read twice: as text for the first argument, and parsed as an int
        // for the last. The int falls back to 0 when missing or not numeric, so a stored "17"
        // gives "17" and 17.
        return new CloudConfigurations(
                getString(R.string.pref_cloud_warehouseid, ""),
                getString(R.string.pref_mycloudhub_username, ""),
                getString(R.string.pref_mycloudhub_password, ""),
                getString(R.string.pref_dashoard_username, ""),
                getString(R.string.pref_dashoard_password, ""),
                getInt(R.string.pref_cloud_warehouseid, 0));
    }

    public DashBoardErrorReport getDashBoardErrors() {
        DashBoardErrorReport errorReport = StringsHelper.fromJson(getString(R.string.dashboard_error_data, "{}"), DashBoardErrorReport.class);
        // A null parse result is replaced by a report with two empty lists.
        if (errorReport == null) {
            errorReport = new DashBoardErrorReport(new ArrayList<>(), new ArrayList<>());
        }
        return errorReport;
    }

    public MCHTotalsErrorReport getMCHTotalsErrors() {
        MCHTotalsErrorReport errorReport = StringsHelper.fromJson(getString(R.string.mchtotals_error_data, "{}"), MCHTotalsErrorReport.class);

        if (errorReport == null) {
            errorReport = new MCHTotalsErrorReport(new ArrayList<>());
        }
        return errorReport;
    }

    public void setMCHTotalsErrors(MCHTotalsErrorReport errorReport) {
        // Replaces the whole stored report.
        setString(R.string.mchtotals_error_data, StringsHelper.toJson(errorReport));
    }

    /**
     * Appends to the end of the model list, then rewrites the whole JSON, closure details
     * included.
     */
    public void addDashBoardErrors(DatiRtSoapModelComplex modelComplex) {
        DashBoardErrorReport errorReport = getDashBoardErrors();
        errorReport.getModelComplexList().add(modelComplex);
        setString(R.string.dashboard_error_data, StringsHelper.toJson(errorReport));
    }

    public void removeDashBoardErrors(String transactionId) {
        DashBoardErrorReport errorReport = getDashBoardErrors();

        for (int i = 0; i < errorReport.getModelComplexList().size(); i++) {
            // Matches when the stored client transaction id is contained in the given id, not only
            // when equal, and only the first match is removed. The report is written back even
            // when nothing matched.
            if (transactionId.contains(errorReport.getModelComplexList().get(i).getClientTransactionId())) {
                errorReport.getModelComplexList().remove(i);
                break;
            }
        }
        setString(R.string.dashboard_error_data, StringsHelper.toJson(errorReport));
    }

    public void addMCHClosureDetailError(MCHApiUploadEcrClosureDetails details) {
        DashBoardErrorReport errorReport = getDashBoardErrors();
        errorReport.getClosureDetailsList().add(details);
        setString(R.string.dashboard_error_data, StringsHelper.toJson(errorReport));
    }

    public void removeMCHClosureDetailError(MCHApiUploadEcrClosureDetails details) {
        DashBoardErrorReport errorReport = getDashBoardErrors();

        for (int i = 0; i < errorReport.getClosureDetailsList().size(); i++) {
            // Relies on MCHApiUploadEcrClosureDetails.equals and removes only the first equal
            // entry.
            if (errorReport.getClosureDetailsList().get(i).equals(details)) {
                errorReport.getClosureDetailsList().remove(i);
                break;
            }
        }
        setString(R.string.dashboard_error_data, StringsHelper.toJson(errorReport));
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            // Returns the default also when the key holds a non-boolean, because SharedPreferences
            // then throws ClassCastException.
            return sharedPreferences.getBoolean(key, defaultValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defaultValue;
    }

    public boolean getBoolean(int resId, boolean defaultValue) {
        try {
            return sharedPreferences.getBoolean(context.getString(resId), defaultValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defaultValue;
    }

    public void setBoolean(String key, boolean value) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            // apply updates the in-memory map before returning and writes to disk in the
            // background, so a following read in this process already sees the value.
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setBoolean(int resId, boolean value) {
        try {
            // Turns the resource into its key name, then delegates.
            setBoolean(context.getString(resId), value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getString(String key, String defaultValue) {
        try {
            return sharedPreferences.getString(key, defaultValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defaultValue;
    }

    public String getString(int resId, String defaultValue) {
        try {
            return sharedPreferences.getString(context.getString(resId), defaultValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Takes the literal key, not a resource id.
     */
    public boolean contains(String key) {
        try {
            return sharedPreferences.contains(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public void remove(String key) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(key);
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setString(String key, String value) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setString(int resId, String value) {
        try {
            setString(context.getString(resId), value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getInt(int resId, int defaultValue) {
        try {
            // Ints are stored as strings by setInt, so reading goes through getString. A missing
            // key parses the default's own text, and a non-numeric or non-string stored value ends
            // in defaultValue.
            return Integer.parseInt(getString(resId, String.valueOf(defaultValue)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defaultValue;
    }

    public void setInt(String key, int i) {
        try {
            setString(key, String.valueOf(i));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setInt(int resId, int i) {
        try {
            setString(resId, String.valueOf(i));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the literal key "warehouses" in the same default preferences, and serialises with a
     * plain Gson rather than StringsHelper.
     */
    public void saveWarehousesToPreferences(List<MyCloudHubWarehouse> warehouses) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(warehouses);
        editor.putString("warehouses", json);
        editor.apply();
    }

    public List<MyCloudHubWarehouse> getWarehousesFromPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = preferences.getString("warehouses", null);
        // The TypeToken keeps the element type, so Gson builds MyCloudHubWarehouse objects instead
        // of generic maps.
        Type type = new TypeToken<List<MyCloudHubWarehouse>>() {
        }.getType();
        // Returns null when nothing has been saved, since Gson maps null input to null.
        return gson.fromJson(json, type);
    }
}
