/*
 * Checks that SettingsActivity fills the warehouse list preference from the warehouses the
 * MyCloudHub server in StubServers returns. It also checks that the same two warehouses end up
 * stored in preferences.
 */
package it.solvatia.rtextractor.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import it.solvatia.rtextractor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void warehouseSettingOffersTheCloudsWarehouses() throws Exception {
        try (StubServers servers = ExportTestSupport.startServers()) {
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            // The preference fragment is looked up in the content container, where the settings
            // screen places it.
            PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
            ListPreference warehouses = (ListPreference) fragment.findPreference(activity.getString(R.string.pref_cloud_warehouseid));

            // The entries arrive after a background call. The loop polls up to 200 times at 50 ms,
            // about 10 seconds, then falls through to the asserts, which fail if the entries are
            // still null.
            for (int i = 0; i < 200 && warehouses.getEntries() == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }

            assertArrayEquals(new CharSequence[]{"Negozio centro", "Negozio stazione"}, warehouses.getEntries());
            assertArrayEquals(new CharSequence[]{"1", "2"}, warehouses.getEntryValues());
            assertEquals(2, ExportTestSupport.preferences().getWarehousesFromPreferences().size());
        }
    }
}
