/*
 * Robolectric tests for the EPSONFP jobs other than the closure, each run against local stub
 * servers. Each test saves PRINTER1 and the VAT, fiscal code and VAT number preferences first. One
 * test passes a whole job as JSON in the export intent and checks the command the printer stub
 * received. The update tests answer the update dialog and wait for the job to end, and the
 * activation test calls activateFW on the printer editor and waits for the refusal toast. Printer
 * state, such as the firmware build and main status, is read back from the stub.
 */
package it.solvatia.rtextractor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import it.solvatia.rtextractor.R;
import it.solvatia.rtextractor.activities.editors.PrintersEditorActivity;
import it.solvatia.rtextractor.classes.print.PrinterModel;
import it.solvatia.rtextractor.helpers.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServers;

/**
 * The Epson FP jobs beside the daily closure: RT out of service, firmware update, activation.
 */
@RunWith(RobolectricTestRunner.class)
public class EpsonRtServicesTest {

    /**
     * Created per test and closed after it, so recorded commands and printer data start fresh.
     */
    private StubServers servers;

    @Before
    public void startServers() throws Exception {
        servers = ExportTestSupport.startServers();
        ExportTestSupport.savePrinter(ExportTestSupport.printer("PRINTER1", PrinterModel.EPSONFP, StubServers.EPSON_ADDRESS, 80, 2));
        // Values the printer jobs read from preferences; the fiscal code is saved in lower case.
        PreferencesHelper preferences = ExportTestSupport.preferences();
        preferences.setString(R.string.pref_printupdate_vat, "01234567890");
        preferences.setString(R.string.pref_printupdate_fiscalcode, "rssmra80a01h501u");
        preferences.setString(R.string.pref_printupdate_vatnumber, "09876543210");
    }

    @After
    public void stopServers() {
        servers.close();
    }

    @Test
    public void outOfServiceCommandReachesThePrinter() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrinterFileExportActivity.class);
        // The job arrives as JSON in the rtconnector intent extra instead of a saved printer key:
        // an unsaved printer, no cloud credentials, its own VAT number and a command type.
        intent.putExtra(RuntimeEnvironment.getApplication().getString(R.string.rtconnector_intent_data),
                "{\"printerConfigurationData\":{\"key\":\"\",\"name\":\"Epson\",\"modelId\":2,\"ip\":\"127.0.0.2\"},"
                        + "\"username\":\"\",\"password\":\"\",\"cloudServerType\":0,\"vatNumber\":\"11122233344\",\"commandType\":2}");

        String screen = ExportTestSupport.runExport(intent, "Operazione Eseguita", 30000);

        assertTrue(screen, screen.contains("Operazione Eseguita"));
        String command = servers.epson.commands.get(servers.epson.commands.size() - 1);
        // The last command carries the saved fiscal code in upper case, then "IT" with the saved
        // VAT, then "IT" with the intent's vatNumber, each padded with spaces. The saved
        // pref_printupdate_vatnumber does not appear.
        assertTrue(command, command.startsWith("9002 05RSSMRA80A01H501UIT01234567890                 IT11122233344                 "));
        // The stub's main status after the command.
        assertEquals("01", servers.epson.mainStatus);
    }

    private String exportAndAnswerUpdate() throws Exception {
        // Shared by the update tests: runs the export and waits for its completion text.
        PrinterFileExportActivity activity = Robolectric.buildActivity(PrinterFileExportActivity.class, ExportTestSupport.exportIntent("PRINTER1")).setup().get();
        ExportTestSupport.waitFor(activity, "INVIO COMPLETATO", 60000);
        // Idles the main looper for up to 100 × 50 ms, about 5 s, until the update offer appears.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.printer_update_message_request), org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        // Accepting the offer starts the update, whose heading the next wait looks for.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ExportTestSupport.waitFor(activity, " \n" + activity.getString(R.string.printer_update) + "\n", 10000);
        // The progress bar is shown until the update (or the licence check before it) ends.
        View progressBar = activity.findViewById(R.id.pgbExportProgress);
        // Loops for up to 600 × 50 ms, about 30 s, until the progress bar is gone and the return
        // button shows, then returns the screen text.
        for (int i = 0; i < 600 && (progressBar.getVisibility() == View.VISIBLE || activity.findViewById(R.id.btnReturnToCaller).getVisibility() != View.VISIBLE); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return ((TextView) activity.findViewById(R.id.txtExportProgress)).getText().toString();
    }

    @Test
    public void offeredUpdateIsInstalledWhenNoLicenceIsRequired() throws Exception {
        String screen = exportAndAnswerUpdate();

        assertTrue(screen, screen.contains(RuntimeEnvironment.getApplication().getString(R.string.printer_update_successfull)));
        // The stub's firmware build becomes 200 only when the update ran, after a command starting
        // with 9010 followed by a download URL.
        assertEquals(200, servers.epson.data.get("FwBuild").getAsInt());
        assertTrue(servers.epson.commands.stream().anyMatch(command -> command.startsWith("9010 0https://fw-upgrade.example/")));
    }

    @Test
    public void updateRequiringALicenceStopsAtTheRefusal() throws Exception {
        // The test relies on this firmware version making the update need a licence, which is then
        // refused.
        servers.epson.data.addProperty("FwVersion", "06.50");

        String screen = exportAndAnswerUpdate();

        assertFalse(screen, screen.contains(RuntimeEnvironment.getApplication().getString(R.string.printer_update_successfull)));
        // The build stays at the stub's 190, and no command starting with 9011 is ever sent.
        assertEquals(190, servers.epson.data.get("FwBuild").getAsInt());
        for (String command : servers.epson.commands) {
            assertFalse(command, command.startsWith("9011"));
        }
    }

    @Test
    public void activationEndsAtTheLicenceRefusal() throws Exception {
        // Server type 2 is saved as text in preferences before the editor opens.
        ExportTestSupport.preferences().setString(R.string.pref_mycloudhub_servertype, "2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrintersEditorActivity.class);
        intent.putExtra(RuntimeEnvironment.getApplication().getString(R.string.extra_printer_editor_printerkey), "PRINTER1");
        PrintersEditorActivity editor = Robolectric.buildActivity(PrintersEditorActivity.class, intent).setup().get();

        // Called directly with a null view; the refusal arrives as a toast.
        editor.activateFW(null);
        // Waits up to 200 × 50 ms, about 10 s, for the refusal toast.
        for (int i = 0; i < 200 && !"Licenza non concessa".equals(ShadowToast.getTextOfLatestToast()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        assertEquals("Licenza non concessa", ShadowToast.getTextOfLatestToast());
        // The refusal stops the activation before any command starting with 9011 reaches the
        // printer.
        for (String command : servers.epson.commands) {
            assertFalse(command, command.startsWith("9011"));
        }
    }
}
