/*
 * Checks that MainActivity lists the printers saved in preferences by their descriptions, in saved
 * order. It also checks that tapping a row starts PrinterFileExportActivity with that printer's
 * key as the extra.
 */
package it.solvatia.rtextractor.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import it.solvatia.rtextractor.R;
import it.solvatia.rtextractor.classes.print.PrinterConfigurationData;
import it.solvatia.rtextractor.classes.print.PrinterModel;
import it.solvatia.rtextractor.classes.print.PrintersConfiguration;
import it.solvatia.rtextractor.helpers.PreferencesHelper;
import it.solvatia.rtextractor.helpers.StringsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsSavedPrintersAndTapOpensTheirExport() {
        // Two printers with distinct keys, models and descriptions, so the test can tell which row
        // belongs to which printer.
        PrintersConfiguration printers = new PrintersConfiguration(new ArrayList<>(Arrays.asList(
                new PrinterConfigurationData("PRINTER1", "Cassa bar", PrinterModel.EPSONFP, "127.0.0.2", 80, "", "", 0, false, false, false, 22, true, "", 9, false),
                new PrinterConfigurationData("PRINTER2", "Cassa sala", PrinterModel.CUSTOMDLL, "127.0.0.1", 9100, "", "", 0, false, false, false, 22, true, "", 9, false))));
        // Written before the activity is built, so its setup finds the configuration.
        new PreferencesHelper(RuntimeEnvironment.getApplication()).setString(R.string.pref_printers_config, StringsHelper.toJson(printers));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lstPrinters);
        // Robolectric does not lay out ListView rows by itself. populateItems creates them so that
        // getChildCount and getChildAt see two children.
        shadowOf(list).populateItems();

        assertEquals(2, list.getChildCount());
        assertEquals("Cassa bar", ((TextView) list.getChildAt(0).findViewById(R.id.txtPrinterDescription)).getText().toString());
        assertEquals("Cassa sala", ((TextView) list.getChildAt(1).findViewById(R.id.txtPrinterDescription)).getText().toString());

        // Position 1 is the second row, "Cassa sala", so the started intent must carry PRINTER2.
        shadowOf(list).performItemClick(1);
        // Robolectric only records the started activity rather than running it.
        // getNextStartedActivity returns the recorded intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrinterFileExportActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("PRINTER2", started.getStringExtra(activity.getString(R.string.extra_printerkey)));
    }
}
