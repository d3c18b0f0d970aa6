/*
 * Drives PrintersEditorActivity by filling its fields and calling onActionSaveClick directly. It
 * then checks the printer list in preferences, the result code and whether the editor is
 * finishing. An empty key opens the editor for a new printer. A valid save stores it under a
 * generated key and finishes with EDITOR_RESULT_SAVE. An empty name, or an empty departments
 * field, leaves preferences empty and the editor open.
 */
package it.solvatia.rtextractor.activities.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;


import it.solvatia.rtextractor.R;
import it.solvatia.rtextractor.classes.print.PrinterConfigurationData;
import it.solvatia.rtextractor.helpers.AppConstants;
import it.solvatia.rtextractor.helpers.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrintersEditorActivityTest {

    /**
     * The key travels under the editor's own extra name, which differs from the export screen's
     * extra_printerkey.
     */
    private PrintersEditorActivity startEditor(String printerKey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrintersEditorActivity.class);
        intent.putExtra(RuntimeEnvironment.getApplication().getString(R.string.extra_printer_editor_printerkey), printerKey);
        return Robolectric.buildActivity(PrintersEditorActivity.class, intent).setup().get();
    }

    @Test
    public void savesNewPrinterUnderGeneratedKey() {
        PrintersEditorActivity editor = startEditor("");
        ((EditText) editor.findViewById(R.id.txtName)).setText("Cassa 1");
        ((EditText) editor.findViewById(R.id.txtIPAddress)).setText("127.0.0.2");

        // The save handler is called directly with a null view, since no button is tapped.
        editor.onActionSaveClick(null);
        // Runs whatever the save posted to the main looper, such as a toast or finish, before
        // asserting.
        ShadowLooper.idleMainLooper();

        List<PrinterConfigurationData> printers = new PreferencesHelper(editor).getPrintersConfiguration().getPrintersData();
        assertEquals(1, printers.size());
        assertEquals("Cassa 1", printers.get(0).getName());
        assertEquals("127.0.0.2", printers.get(0).getIp());
        // The key is generated, so only that it is non-empty is checked, not its value.
        assertFalse(printers.get(0).getKey().isEmpty());
        assertEquals(AppConstants.EDITOR_RESULT_SAVE, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void emptyNameIsRefused() {
        PrintersEditorActivity editor = startEditor("");

        editor.onActionSaveClick(null);
        ShadowLooper.idleMainLooper();

        assertNotNull(ShadowToast.getTextOfLatestToast());
        // The toast is compared after trim, so whitespace around the resource text does not fail
        // the match.
        assertEquals(editor.getString(R.string.description_required), ShadowToast.getTextOfLatestToast().trim());
        assertTrue(new PreferencesHelper(editor).getPrintersConfiguration().getPrintersData().isEmpty());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void unreadableDepartmentsKeepTheEditorOpen() {
        PrintersEditorActivity editor = startEditor("");
        ((EditText) editor.findViewById(R.id.txtName)).setText("Cassa 1");
        ((EditText) editor.findViewById(R.id.txtDepartments)).setText("");

        editor.onActionSaveClick(null);
        ShadowLooper.idleMainLooper();

        // Even with a valid name, an empty departments field stores nothing and leaves the result
        // at EDITOR_RESULT_CANCEL.
        assertTrue(new PreferencesHelper(editor).getPrintersConfiguration().getPrintersData().isEmpty());
        assertEquals(AppConstants.EDITOR_RESULT_CANCEL, shadowOf(editor).getResultCode());
        assertFalse(editor.isFinishing());
    }

    /**
     * A local shadowOf typed to ShadowActivity, so the tests can read the result code.
     */
    private static org.robolectric.shadows.ShadowActivity shadowOf(PrintersEditorActivity activity) {
        return org.robolectric.Shadows.shadowOf(activity);
    }
}
