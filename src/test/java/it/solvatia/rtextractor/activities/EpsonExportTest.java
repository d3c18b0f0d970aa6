/*
 * Robolectric tests that run the daily closure export for an EPSONFP printer against local stub
 * servers and check what each stub received. Before each test the stubs start and one printer,
 * PRINTER1, is saved; after each test the stubs close, so no state carries over. Each test drives
 * PrinterFileExportActivity through ExportTestSupport and waits for a text on its screen. It then
 * checks the stubs' recorded closures, month totals, reports and commands, or the backlogs kept in
 * preferences. The two dashboard tests also seed a pending dashboard request before the run.
 */
package it.solvatia.rtextractor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonObject;

import it.solvatia.rtextractor.R;
import it.solvatia.rtextractor.classes.dashboard.DashBoardErrorReport;
import it.solvatia.rtextractor.classes.dashboard.DatiRtSoapModel;
import it.solvatia.rtextractor.classes.dashboard.DatiRtSoapModelComplex;
import it.solvatia.rtextractor.classes.print.PrinterModel;
import it.solvatia.rtextractor.helpers.PreferencesHelper;
import it.solvatia.rtextractor.helpers.StringsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class EpsonExportTest {

    /**
     * Created fresh for every test; the tests both set failures on it and read what it recorded.
     */
    private StubServers servers;

    @Before
    public void startServers() throws Exception {
        servers = ExportTestSupport.startServers();
        // The printer that the export intents name by its key.
        ExportTestSupport.savePrinter(ExportTestSupport.printer("PRINTER1", PrinterModel.EPSONFP, StubServers.EPSON_ADDRESS, 80, 2));
    }

    @After
    public void stopServers() {
        servers.close();
    }

    @Test
    public void dailyClosureReachesTheCloudAndHelpMe() throws Exception {
        // Waits up to 60 s for the completion text and returns the screen text.
        String screen = ExportTestSupport.runExport(ExportTestSupport.exportIntent("PRINTER1"), "INVIO COMPLETATO", 60000);

        assertTrue(screen, screen.contains("INVIO COMPLETATO"));
        // Two closure files reach the cloud stub, but only one closure detail is sent with them.
        assertEquals(2, servers.myCloudHub.closures.size());
        assertTrue(servers.myCloudHub.closures.containsKey("99EB012345_20261214_183000_00121_CORRISP.xml"));
        assertEquals(1, servers.myCloudHub.closureDetails.size());
        JsonObject closureDetail = servers.myCloudHub.closureDetails.get(0);
        assertEquals("99EB012345", closureDetail.get("EcrSerialNumber").getAsString());
        // Each detail value is looked up by type and description, for example type "Numero" with
        // description "Scontrini".
        assertEquals(4200, ExportTestSupport.detail(closureDetail, "Numero", "Scontrini"));
        assertEquals(123450, ExportTestSupport.detail(closureDetail, "Importo", "Scontrini"));
        assertEquals(17852, ExportTestSupport.detail(closureDetail, "Iva", "22.0%"));
        assertEquals(5000, ExportTestSupport.detail(closureDetail, "Imponibile", "0.0% N2"));
        assertEquals(24450, ExportTestSupport.detail(closureDetail, "Reparto", "2"));
        // The grand total is the stub's total before this closure plus this closure's receipt
        // amount: 15234500 + 123450 = 15357950.
        assertEquals(15234500 + 123450, ExportTestSupport.detail(closureDetail, "GranTotale", "Scontrini"));
        // Matches the 00121 sequence in the stored file name.
        assertEquals(121, ExportTestSupport.detail(closureDetail, "GranTotale", "NumeroChiusure"));
        assertEquals(1, servers.myCloudHub.monthTotals.size());
        // One report per export reaches the helpMe stub, tagged with the printer serial.
        assertEquals(1, servers.helpMe.reports.size());
        assertEquals("99EB012345", servers.helpMe.reports.get(0).get("ECRSerialNumber").getAsString());
    }

    @Test
    public void printerErrorPageStopsTheClosure() throws Exception {
        // The stub printer answers command 1070 with an HTML error page instead of data.
        servers.epson.htmlErrorCommand = "1070";

        String screen = ExportTestSupport.runExport(ExportTestSupport.exportIntent("PRINTER1"), "internal error", 30000);

        // The page's status line reaches the screen, and the export stops before the Z report is
        // requested.
        assertTrue(screen, screen.contains("Internal Server Error (500 - The printer met an internal error)"));
        assertFalse(servers.epson.commands.contains("printZReport"));
    }

    @Test
    public void onlyNewOrChangedFilesAreSent() throws Exception {
        // Pre-seeds the cloud with two files the export will also find: one with status 2, and one
        // with status 0 and some stored content.
        JsonObject sameStatus = new JsonObject();
        sameStatus.addProperty("XmlStatus", 2);
        JsonObject oldStatus = new JsonObject();
        oldStatus.addProperty("XmlStatus", 0);
        oldStatus.addProperty("Base64XmlCorrisp", "b2xk");
        servers.myCloudHub.closures.put("99EB012345_20261214_183000_00121_CORRISP.xml", sameStatus);
        servers.myCloudHub.closures.put("99EB012345_20261214_190000_00122_CORRISP.xml", oldStatus);

        ExportTestSupport.runExport(ExportTestSupport.exportIntent("PRINTER1"), "INVIO COMPLETATO", 60000);

        // assertSame shows that the status-2 entry was never rewritten; the status-0 entry moves
        // to status 1 while its stored content is kept.
        assertSame(sameStatus, servers.myCloudHub.closures.get("99EB012345_20261214_183000_00121_CORRISP.xml"));
        JsonObject changed = servers.myCloudHub.closures.get("99EB012345_20261214_190000_00122_CORRISP.xml");
        assertEquals(1, changed.get("XmlStatus").getAsInt());
        assertEquals("b2xk", changed.get("Base64XmlCorrisp").getAsString());
    }

    @Test
    public void failedMonthTotalsAreKeptAndSentNextTime() throws Exception {
        // Makes the cloud stub fail only the next month-totals call.
        servers.myCloudHub.failNext.add("SendRtmMonthTotals");

        String screen = ExportTestSupport.runExport(ExportTestSupport.exportIntent("PRINTER1"), "INVIO COMPLETATO", 60000);
        assertTrue(screen, screen.contains("SendRtmMonthTotals non disponibile"));
        assertTrue(servers.myCloudHub.monthTotals.isEmpty());
        // The failed totals are kept in preferences as one pending item.
        assertEquals(1, ExportTestSupport.preferences().getMCHTotalsErrors().getApiSynchronizedData().size());

        // A second export sends the kept totals together with the new ones, so two arrive, and the
        // pending list empties.
        ExportTestSupport.runExport(ExportTestSupport.exportIntent("PRINTER1"), "INVIO COMPLETATO", 60000);
        assertEquals(2, servers.myCloudHub.monthTotals.size());
        assertTrue(ExportTestSupport.preferences().getMCHTotalsErrors().getApiSynchronizedData().isEmpty());
    }

    @Test
    public void wrongCredentialsShowTheErrorAndGiveBackTheReturnButton() throws Exception {
        // Saves the test username with a wrong password before the activity starts.
        ExportTestSupport.saveCloudAccount(ExportTestSupport.USERNAME, "wrong-password");
        PrinterFileExportActivity activity = Robolectric.buildActivity(PrinterFileExportActivity.class, ExportTestSupport.exportIntent("PRINTER1")).setup().get();

        String screen = ExportTestSupport.waitFor(activity, "INVIO COMPLETATO", 60000);

        assertTrue(screen, screen.contains("Authorization has been denied"));
        assertTrue(servers.myCloudHub.closures.isEmpty());
        // No closure is uploaded, the cloud's refusal text is shown, and the return button is
        // available.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnReturnToCaller).getVisibility());
    }

    @Test
    public void missingCredentialsStopTheExport() throws Exception {
        // Empty credentials are caught before the printer is asked for a Z report.
        ExportTestSupport.saveCloudAccount("", "");
        PrinterFileExportActivity activity = Robolectric.buildActivity(PrinterFileExportActivity.class, ExportTestSupport.exportIntent("PRINTER1")).setup().get();

        String screen = ExportTestSupport.waitFor(activity, activity.getString(R.string.auth_invalid_data), 30000);

        assertTrue(screen, screen.contains(activity.getString(R.string.auth_invalid_data)));
        assertFalse(servers.epson.commands.contains("printZReport"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnReturnToCaller).getVisibility());
    }

    /**
     * Stores dashboard credentials and one unsent dashboard request in preferences, as the JSON of
     * a DashBoardErrorReport holding one row under the given transaction id.
     */
    private PreferencesHelper saveDashboardBacklog(String password, String backlogTransactionId) throws Exception {
        PreferencesHelper preferences = ExportTestSupport.preferences();
        preferences.setString(R.string.pref_dashoard_username, "dashboard-user");
        preferences.setString(R.string.pref_dashoard_password, password);
        Vector<DatiRtSoapModel> rows = new Vector<>();
        rows.add(new DatiRtSoapModel("", "20261213183000", "99EB012345", "99EB012345", "Numero", "Scontrini", 100));
        DashBoardErrorReport backlog = new DashBoardErrorReport(new ArrayList<>(), new ArrayList<>());
        backlog.getModelComplexList().add(new DatiRtSoapModelComplex(backlogTransactionId, rows));
        preferences.setString(R.string.dashboard_error_data, StringsHelper.toJson(backlog));
        return preferences;
    }

    /**
     * After the export, runs the main looper 40 times with 50 ms sleeps, about 2 s, so the
     * dashboard replies that arrive after the completion text are also handled.
     */
    private static void runExportAndAnswers() throws Exception {
        ExportTestSupport.runExport(ExportTestSupport.exportIntent("PRINTER1"), "INVIO COMPLETATO", 60000);
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @Test
    public void dashboardGetsTheClosureAndDuplicatesLeaveTheBacklog() throws Exception {
        PreferencesHelper preferences = saveDashboardBacklog("dashboard-password", "99EB01234520261213183000");
        // The stub already holds the backlog's transaction, so resending it counts as a duplicate.
        servers.dashboard.transactions.put("99EB01234520261213183000", new ArrayList<>());

        runExportAndAnswers();

        // The new closure's rows are stored under the serial followed by the closure's date and
        // time digits, as in its file name.
        List<Map<String, String>> rows = servers.dashboard.transactions.get("99EB01234520261214183000");
        assertEquals("99EB012345", rows.get(0).get("MatricolaRT"));
        assertEquals("4200", rows.get(0).get("Valore"));
        // Both the duplicate and the accepted request leave the backlog, so it ends empty.
        assertTrue(preferences.getDashBoardErrors().getModelComplexList().isEmpty());
    }

    @Test
    public void refusedDashboardRequestsAreKeptForTheNextRun() throws Exception {
        // A wrong dashboard password makes the stub refuse every request.
        PreferencesHelper preferences = saveDashboardBacklog("wrong-password", "99EB01234520261213183000");

        runExportAndAnswers();

        // Counts the backlog entries for this run's closure; exactly one means a refused request
        // is kept once, not repeated.
        int keptCurrent = 0;
        for (DatiRtSoapModelComplex kept : preferences.getDashBoardErrors().getModelComplexList()) {
            keptCurrent += kept.getClientTransactionId().equals("99EB01234520261214183000") ? 1 : 0;
        }
        assertEquals(1, keptCurrent);
        // The stub records nothing when it refuses the requests.
        assertTrue(servers.dashboard.transactions.isEmpty());
    }
}
