/*
 * Helpers shared by the export tests. They write the MyCloudHub account and a one-printer
 * configuration into the app's preferences. They build the intent that opens
 * PrinterFileExportActivity for a printer key, then drive that activity under Robolectric until
 * its progress text contains an expected phrase. startServers has to run before an export, so that
 * the account is saved before the activity reads it. detail reads back the closure payloads that
 * the MyCloudHub server records. Nothing is cleared between calls, but savePrinter replaces the
 * whole printer list each time.
 */
package it.solvatia.rtextractor.activities;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.solvatia.rtextractor.R;
import it.solvatia.rtextractor.classes.print.PrinterConfigurationData;
import it.solvatia.rtextractor.classes.print.PrinterModel;
import it.solvatia.rtextractor.classes.print.PrintersConfiguration;
import it.solvatia.rtextractor.helpers.PreferencesHelper;
import it.solvatia.rtextractor.helpers.StringsHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServers;

/**
 * Saves what the export reads from preferences, the way the settings and the editor do, and runs
 * the export screen until a line appears on it.
 */
final class ExportTestSupport {

    static final String USERNAME = "demo@rtextractor.example";
    static final String PASSWORD = "demo-password";

    private ExportTestSupport() {
    }

    /**
     * Builds a new PreferencesHelper on every call over the Robolectric application context, so
     * each helper here reads and writes the same store.
     */
    static PreferencesHelper preferences() {
        return new PreferencesHelper(RuntimeEnvironment.getApplication());
    }

    static void saveCloudAccount(String username, String password) {
        preferences().setString(R.string.pref_mycloudhub_username, username);
        preferences().setString(R.string.pref_mycloudhub_password, password);
        preferences().setString(R.string.pref_mycloudhub_servertype, "0");
    }

    /** Starts the stand-ins, with the MyCloudHub account they know saved in preferences. */
    static StubServers startServers() throws Exception {
        // The relative path resolves against the working directory of the test run. StubServers is
        // closed by callers, either with try-with-resources or in @After.
        StubServers servers = new StubServers(new File("stubs"));
        saveCloudAccount(USERNAME, PASSWORD);
        return servers;
    }

    static PrinterConfigurationData printer(String key, PrinterModel model, String ip, int port, int departments) {
        // Every other field gets an empty string, a zero or a fixed flag, plus the default line
        // width. The description is "Cassa " followed by the key, so key PRINTER1 gives "Cassa
        // PRINTER1".
        return new PrinterConfigurationData(key, "Cassa " + key, model, ip, port, "", "", 0, false, false, false, PrintersConfiguration.DEFAULT_PRINTER_LINE_MAXCHARS, true, "", departments, true);
    }

    static void savePrinter(PrinterConfigurationData printer) {
        List<PrinterConfigurationData> printers = new ArrayList<>();
        printers.add(printer);
        // Serialised to JSON just as MainActivityTest stores its list. The export then finds the
        // printer by its key in that one-element list.
        preferences().setString(R.string.pref_printers_config, StringsHelper.toJson(new PrintersConfiguration(printers)));
    }

    static Intent exportIntent(String printerKey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrinterFileExportActivity.class);
        intent.putExtra(RuntimeEnvironment.getApplication().getString(R.string.extra_printerkey), printerKey);
        return intent;
    }

    /** Starts the export and waits until its screen shows the given text; returns the screen. */
    static String runExport(Intent intent, String until, long timeoutMillis) throws InterruptedException {
        // setup() takes the activity through creation and resume, so the export is already under
        // way when waitFor first reads the screen.
        PrinterFileExportActivity activity = Robolectric.buildActivity(PrinterFileExportActivity.class, intent).setup().get();
        return waitFor(activity, until, timeoutMillis);
    }

    static String waitFor(PrinterFileExportActivity activity, String until, long timeoutMillis) throws InterruptedException {
        TextView progress = activity.findViewById(R.id.txtExportProgress);
        // The loop ends on the text or on the deadline, whichever comes first. For example, a
        // 60000 ms timeout allows about 1200 passes of 50 ms plus idling time.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!progress.getText().toString().contains(until) && System.currentTimeMillis() < end) {
            // Updates posted by background work wait on the main looper. Idling runs them so that
            // the TextView receives them.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // One last idle picks up work posted during the final sleep. The text is returned even on
        // timeout, so callers must assert on it.
        ShadowLooper.idleMainLooper();
        return progress.getText().toString();
    }

    /** The value of one row of the closure details that MyCloudHub received. */
    static int detail(JsonObject closureDetail, String type, String family) {
        // Returns the value of the first row whose ValueType and SubValueType both match, read as
        // an int. If no row matches, it throws an AssertionError that names the pair, which fails
        // the test.
        for (JsonElement row : closureDetail.getAsJsonArray("ApiEcrClosuresDetails")) {
            JsonObject value = row.getAsJsonObject();
            if (value.get("ValueType").getAsString().equals(type) && value.get("SubValueType").getAsString().equals(family)) {
                return value.get("Decimal2_Value").getAsInt();
            }
        }
        throw new AssertionError(type + " " + family + " not sent");
    }
}
