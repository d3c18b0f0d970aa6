/*
 * Lists the printer configurations saved in preferences and starts the work on them. Tapping a row
 * opens PrinterFileExportActivity with that printer's key, and a long press or the add action
 * opens PrintersEditorActivity. The settings action opens SettingsActivity. onResume rebuilds the
 * list adapter, so the click handlers set once in onCreate always read rows from the current
 * adapter through getPrinter.
 */
package it.solvatia.rtextractor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import it.solvatia.rtextractor.R;
import it.solvatia.rtextractor.activities.editors.PrintersEditorActivity;
import it.solvatia.rtextractor.adapters.PrinterConfigurationsAdapter;
import it.solvatia.rtextractor.classes.print.PrinterConfigurationData;
import it.solvatia.rtextractor.helpers.AppConstants;
import it.solvatia.rtextractor.helpers.PreferencesHelper;

/**
 * Launcher screen: the saved printers. A tap exports the printer's daily closure, a long press
 * edits it.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set in onCreate, which Android calls before onResume, so it is never null when onResume
     * replaces its adapter.
     */
    private ListView lstPrinters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        lstPrinters = findViewById(R.id.lstPrinters);
        lstPrinters.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, PrinterFileExportActivity.class);
            intent.putExtra(getString(R.string.extra_printerkey), getPrinter(position).getKey());
            startActivityForResult(intent, AppConstants.PRINTER_EXPORT_ACTIVITY_REQUEST);
        });
        lstPrinters.setOnItemLongClickListener((parent, view, position, id) -> {
            // Returning true consumes the long press, so the item click listener does not also
            // fire and start an export.
            openPrinterEditor(getPrinter(position).getKey());
            return true;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so the editor's changes show at once.
        lstPrinters.setAdapter(new PrinterConfigurationsAdapter(new PreferencesHelper(this).getPrintersConfiguration().getPrintersData(), this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reads from whatever adapter is currently set, so a position always matches the list as last
     * loaded in onResume.
     */
    private PrinterConfigurationData getPrinter(int position) {
        return (PrinterConfigurationData) lstPrinters.getAdapter().getItem(position);
    }

    private void openPrinterEditor(String printerKey) {
        Intent intent = new Intent(this, PrintersEditorActivity.class);
        intent.putExtra(getString(R.string.extra_printer_editor_printerkey), printerKey);
        startActivity(intent);
    }

    /**
     * Public with a single MenuItem parameter, which is the form a menu item's onClick attribute
     * calls.
     */
    public void onActionAddClick(MenuItem item) {
        // Passes an empty key where a saved printer's key would otherwise go.
        openPrinterEditor("");
    }

    public void onActionSettingsClick(MenuItem item) {
        startActivity(new Intent(this, SettingsActivity.class));
    }
}
