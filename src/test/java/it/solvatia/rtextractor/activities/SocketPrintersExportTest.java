/*
 * Each test saves one printer under key PRINTER1, opens its export screen and waits for a marker
 * text. Successful runs wait for "INVIO COMPLETATO" and then read the single closure detail that
 * MyCloudHub recorded, plus the month totals and HelpMe reports. Failure runs first make a stub
 * printer refuse a command, then check that the printer's error reaches the screen and that
 * nothing is sent. @Before and @After give every test fresh servers, so recorded payloads never
 * carry over between tests.
 */
package it.solvatia.rtextractor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.solvatia.rtextractor.classes.print.PrinterModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServers;

/**
 * The daily closure export with each of the other printer models, through their stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketPrintersExportTest {

    /**
     * Its recorded lists (closures, closureDetails, monthTotals, reports, commands) are what the
     * asserts read.
     */
    private StubServers servers;

    @Before
    public void startServers() throws Exception {
        servers = ExportTestSupport.startServers();
    }

    @After
    public void stopServers() {
        servers.close();
    }

    /** Runs the export of the printer until its screen shows the given text; returns the screen. */
    private static String exportUntil(PrinterModel model, String ip, int port, String until, long timeoutMillis) throws Exception {
        // Every model is saved with 2 departments; the Micrelec test later expects exactly two
        // department rows in the month totals.
        ExportTestSupport.savePrinter(ExportTestSupport.printer("PRINTER1", model, ip, port, 2));
        return ExportTestSupport.runExport(ExportTestSupport.exportIntent("PRINTER1"), until, timeoutMillis);
    }

    private JsonObject export(PrinterModel model, String ip, int port, long timeoutMillis) throws Exception {
        String screen = exportUntil(model, ip, port, "INVIO COMPLETATO", timeoutMillis);
        // The screen text is the assert message, so a failing run shows what the export printed.
        assertTrue(screen, screen.contains("INVIO COMPLETATO"));
        // Exactly one closure detail must arrive, and index 0 is the one returned.
        assertEquals(1, servers.myCloudHub.closureDetails.size());
        return servers.myCloudHub.closureDetails.get(0);
    }

    @Test
    public void customClosureCarriesThePrintersValues() throws Exception {
        JsonObject closureDetail = export(PrinterModel.CUSTOMDLL, "127.0.0.1", 9101, 60000);

        assertEquals("STMTE123456", closureDetail.get("EcrSerialNumber").getAsString());
        assertEquals(3500, ExportTestSupport.detail(closureDetail, "Numero", "Scontrini"));
        assertEquals(98765, ExportTestSupport.detail(closureDetail, "Importo", "Scontrini"));
        assertEquals(200, ExportTestSupport.detail(closureDetail, "Numero", "Annulli"));
        assertEquals(1550, ExportTestSupport.detail(closureDetail, "Importo", "Annulli"));
        // The expected grand total is written as 5000000 plus this closure's receipts amount,
        // 98765, which gives 5098765.
        assertEquals(5000000 + 98765, ExportTestSupport.detail(closureDetail, "GranTotale", "Scontrini"));
        // The serial must also appear on the first payment row of the month totals, not only on
        // the closure detail.
        assertEquals("STMTE123456", servers.myCloudHub.monthTotals.get(0).getAsJsonArray("EcrTotalsPayments").get(0).getAsJsonObject().get("EcrSerialNumber").getAsString());
        JsonObject report = servers.helpMe.reports.get(0);
        assertEquals("STMTE123456", report.get("ECRSerialNumber").getAsString());
        assertEquals("Quasi esaurita", report.get("MFStatus").getAsString());
        assertEquals(25, report.get("DGFEUsed").getAsInt());
    }

    @Test
    public void micrelecClosureCarriesThePrintersValues() throws Exception {
        // The driver waits 50 seconds after the closing, as the printer needs.
        JsonObject closureDetail = export(PrinterModel.MICRELEC, "127.0.0.1", 9102, 120000);

        assertEquals("99ME012345", closureDetail.get("EcrSerialNumber").getAsString());
        assertEquals(31050, ExportTestSupport.detail(closureDetail, "Reparto", "1"));
        assertEquals(8950, ExportTestSupport.detail(closureDetail, "Reparto", "2"));
        assertEquals(2800, ExportTestSupport.detail(closureDetail, "Numero", "Scontrini"));
        assertEquals(1230, ExportTestSupport.detail(closureDetail, "Importo", "Storni"));
        assertEquals(450, ExportTestSupport.detail(closureDetail, "Importo", "Refunds"));
        assertEquals(700, ExportTestSupport.detail(closureDetail, "Importo", "NoteCredito"));
        assertEquals(2500000 + 40000, ExportTestSupport.detail(closureDetail, "GranTotale", "Scontrini"));
        assertEquals(89, ExportTestSupport.detail(closureDetail, "GranTotale", "NumeroChiusure"));
        assertEquals(30050, ExportTestSupport.detail(closureDetail, "GranTotale", "NoteCredito"));
        // Sums every Iva row, because detail returns only the first matching row. Here the sum is
        // 5599 + 814 = 6413.
        int vat = 0;
        for (JsonElement row : closureDetail.getAsJsonArray("ApiEcrClosuresDetails")) {
            vat += row.getAsJsonObject().get("ValueType").getAsString().equals("Iva") ? row.getAsJsonObject().get("Decimal2_Value").getAsInt() : 0;
        }
        assertEquals(5599 + 814, vat);
        // Two department rows in the month totals, matching the two Reparto rows checked above.
        assertEquals(2, servers.myCloudHub.monthTotals.get(0).getAsJsonArray("EcrTotalsDepartments").size());
    }

    @Test
    public void xonXoffClosureCarriesSerialTicketAndHelpMeData() throws Exception {
        JsonObject closureDetail = export(PrinterModel.XONXOFF_3I, "127.0.0.1", 9103, 60000);

        assertEquals("3I12345678", closureDetail.get("EcrSerialNumber").getAsString());
        assertEquals(5700, ExportTestSupport.detail(closureDetail, "Numero", "Scontrini"));
        JsonObject report = servers.helpMe.reports.get(0);
        assertEquals("3I12345678", report.get("ECRSerialNumber").getAsString());
        assertEquals(42, report.get("DGFEUsed").getAsInt());
        // An exact string match, so the trailing space is part of the expected status.
        assertEquals("OK ", report.get("MFStatus").getAsString());
        // The XON/XOFF server records every command it receives, which shows that the export
        // really sent this one.
        assertTrue(servers.xonXoff.commands.contains("z1Fc"));
    }

    @Test
    public void oliWebClosureCarriesThePrintersValues() throws Exception {
        // OliWeb, like RCH, is reached at a fixed StubServers address on port 80 instead of a
        // local port.
        JsonObject closureDetail = export(PrinterModel.OLIWEB, StubServers.OLIWEB_ADDRESS, 80, 60000);

        assertEquals("99OL012345", closureDetail.get("EcrSerialNumber").getAsString());
        assertEquals(6400, ExportTestSupport.detail(closureDetail, "Numero", "Scontrini"));
        assertEquals(52000, ExportTestSupport.detail(closureDetail, "Importo", "Scontrini"));
        assertEquals(1200, ExportTestSupport.detail(closureDetail, "Importo", "Storni"));
        assertEquals(12200, ExportTestSupport.detail(closureDetail, "Importo", "Fatture"));
        assertEquals(4500000 + 52000, ExportTestSupport.detail(closureDetail, "GranTotale", "Scontrini"));
        assertEquals(302, ExportTestSupport.detail(closureDetail, "GranTotale", "NumeroChiusure"));
    }

    @Test
    public void oliWebRefusalShowsThePrintersError() throws Exception {
        // Makes the OliWeb server answer READREGISTER 24 with code 1006 and its message. The
        // screen must then show the two joined as "1006, Coperchio carta aperto".
        servers.oliWeb.refusals.put("READREGISTER 24", new String[]{"1006", "Coperchio carta aperto"});

        // Waits only for the message, with a shorter 30 s limit, since the export stops at the
        // refusal.
        String screen = exportUntil(PrinterModel.OLIWEB, StubServers.OLIWEB_ADDRESS, 80, "Coperchio carta aperto", 30000);

        assertTrue(screen, screen.contains("1006, Coperchio carta aperto"));
        // The refusal must stop the export before any closure reaches MyCloudHub.
        assertTrue(servers.myCloudHub.closures.isEmpty());
    }

    @Test
    public void rchRefusedClosingStopsTheExport() throws Exception {
        // The RCH server refuses =C10, the same command the successful RCH test expects to see
        // sent.
        servers.rch.refusals.add("=C10");

        // Waits only for the "errorCode:" prefix, so the assert below can check the exact code.
        String screen = exportUntil(PrinterModel.RCHPRINTF, StubServers.RCH_ADDRESS, 80, "errorCode:", 30000);

        assertTrue(screen, screen.contains("errorCode:64"));
        assertTrue(servers.myCloudHub.closureDetails.isEmpty());
    }

    @Test
    public void rchClosureCarriesThePrintersValues() throws Exception {
        JsonObject closureDetail = export(PrinterModel.RCHPRINTF, StubServers.RCH_ADDRESS, 80, 60000);

        assertEquals("99RC012345", closureDetail.get("EcrSerialNumber").getAsString());
        assertEquals(4800, ExportTestSupport.detail(closureDetail, "Numero", "Scontrini"));
        assertEquals(123450, ExportTestSupport.detail(closureDetail, "Importo", "Scontrini"));
        assertEquals(200, ExportTestSupport.detail(closureDetail, "Numero", "NoteCredito"));
        assertEquals(3500, ExportTestSupport.detail(closureDetail, "Importo", "NoteCredito"));
        assertEquals(1250, ExportTestSupport.detail(closureDetail, "Importo", "Storni"));
        assertEquals(78, ExportTestSupport.detail(closureDetail, "GranTotale", "NumeroChiusure"));
        // Shows that the successful run sent =C10, the command refused in the test above.
        assertTrue(servers.rch.commands.contains("=C10"));
    }
}
