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

import java.io.File;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class EpsonExportTest {

    private StubServers servers;

    @Before
    public void startServers() throws Exception {
        servers = new StubServers(new File("stubs"));
        ExportTestSupport.saveCloudAccount(ExportTestSupport.USERNAME, ExportTestSupport.PASSWORD);
        ExportTestSupport.savePrinter(ExportTestSupport.printer("PRINTER1", PrinterModel.EPSONFP, StubServers.EPSON_ADDRESS, 80, 2));
    }

    @After
    public void stopServers() {
        servers.close();
    }

    private static int detail(JsonObject closureDetail, String type, String family) {
        for (JsonElement row : closureDetail.getAsJsonArray("ApiEcrClosuresDetails")) {
            JsonObject value = row.getAsJsonObject();
            if (value.get("ValueType").getAsString().equals(type) && value.get("SubValueType").getAsString().equals(family)) {
                return value.get("Decimal2_Value").getAsInt();
            }
        }
        throw new AssertionError(type + " " + family + " not sent");
    }

    @Test
    public void dailyClosureReachesTheCloudAndHelpMe() throws Exception {
        String screen = ExportTestSupport.runExport(ExportTestSupport.exportIntent("PRINTER1"), "INVIO COMPLETATO", 60000);

        assertTrue(screen, screen.contains("INVIO COMPLETATO"));
        assertEquals(2, servers.myCloudHub.closures.size());
        assertTrue(servers.myCloudHub.closures.containsKey("99EB012345_20261214_183000_00121_CORRISP.xml"));
        assertEquals(1, servers.myCloudHub.closureDetails.size());
        JsonObject closureDetail = servers.myCloudHub.closureDetails.get(0);
        assertEquals("99EB012345", closureDetail.get("EcrSerialNumber").getAsString());
        assertEquals(4200, detail(closureDetail, "Numero", "Scontrini"));
        assertEquals(123450, detail(closureDetail, "Importo", "Scontrini"));
        assertEquals(17852, detail(closureDetail, "Iva", "22.0%"));
        assertEquals(24450, detail(closureDetail, "Reparto", "2"));
        assertEquals(15234500 + 123450, detail(closureDetail, "GranTotale", "Scontrini"));
        assertEquals(121, detail(closureDetail, "GranTotale", "NumeroChiusure"));
        assertEquals(1, servers.myCloudHub.monthTotals.size());
        assertEquals(1, servers.helpMe.reports.size());
        assertEquals("99EB012345", servers.helpMe.reports.get(0).get("ECRSerialNumber").getAsString());
    }
}
