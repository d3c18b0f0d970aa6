/*
 * Hosts a PreferenceFragment that loads the settings screen from R.xml.preferences and fills the
 * warehouse list preference. On open, the fragment first shows the warehouses cached in
 * preferences. When a username is saved, it then fetches a token and the current list on a worker
 * thread, caches the list and redraws it on the UI thread. The test-connection preference runs the
 * same token request and reports the outcome in a toast. Both network paths build a new
 * MyCloudHubService from the saved credentials and server type on every call, so edits to those
 * settings apply at the next call.
 */
package it.solvatia.rtextractor.activities;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import it.solvatia.rtextractor.R;
import it.solvatia.rtextractor.classes.cloud.CloudResponse;
import it.solvatia.rtextractor.classes.cloud.CloudServerType;
import it.solvatia.rtextractor.classes.cloud.mycloudhub.MyCloudHubService;
import it.solvatia.rtextractor.classes.cloud.mycloudhub.MyCloudHubToken;
import it.solvatia.rtextractor.classes.cloud.mycloudhub.MyCloudHubWarehouse;
import it.solvatia.rtextractor.classes.data.CloudConfigurations;
import it.solvatia.rtextractor.helpers.ApplicationHelper;
import it.solvatia.rtextractor.helpers.PreferencesHelper;

import java.util.List;

/**
 * The settings the jobs read. The warehouse list comes from MyCloudHub with the saved
 * credentials and is kept in preferences.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment fills the activity's content view; the framework fragment manager is used
        // because PreferenceFragment is a framework fragment, not an AndroidX one.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must come first: findPreference below returns null until this XML has been added.
            addPreferencesFromResource(R.xml.preferences);

            PreferencesHelper preferencesHelper = new PreferencesHelper(getActivity());
            // The cached list is shown at once, so the choice works offline; null (nothing cached)
            // leaves the entries defined in the XML.
            showWarehouses(preferencesHelper.getWarehousesFromPreferences());
            findPreference(getString(R.string.pref_mycloudhub_test)).setOnPreferenceClickListener(preference -> {
                testConnection();
                return true;
            });

            // With no saved username no refresh is tried, and the cached list stays on screen.
            if (!preferencesHelper.getString(R.string.pref_mycloudhub_username, "").isEmpty()) {
                // The network calls run off the main thread, where Android does not allow them.
                new Thread(() -> {
                    try {
                        MyCloudHubService service = getCloudHubService();
                        // The token request comes first because the warehouse call needs its
                        // access token.
                        List<MyCloudHubWarehouse> warehouses = service.getWarehouseData(service.getToken().getAccessToken());
                        // Saved before it is displayed, so the next open shows this list even
                        // without a connection.
                        preferencesHelper.saveWarehousesToPreferences(warehouses);
                        // Preference views may only be changed on the UI thread.
                        getActivity().runOnUiThread(() -> showWarehouses(warehouses));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Any failure leaves the cached list on screen and reports the exception
                        // message in a toast.
                        ApplicationHelper.showApplicationToast(getActivity(), ex.getMessage(), Toast.LENGTH_LONG);
                    }
                }).start();
            }
        }

        private MyCloudHubService getCloudHubService() {
            PreferencesHelper preferencesHelper = new PreferencesHelper(getActivity());
            CloudConfigurations configurations = preferencesHelper.getCloudConfiguration();
            // The server type is stored as an int, with 0 used when it is unset.
            CloudServerType serverType = CloudServerType.getMyCloudHubServerType(preferencesHelper.getInt(R.string.pref_mycloudhub_servertype, 0));
            return new MyCloudHubService(getActivity(), configurations.getMchUsername(), configurations.getMchPassword(), serverType);
        }

        /**
         * Entries are the descriptions the user sees, and entry values are the ids as strings,
         * which the list preference stores. For example, id 7 with description "Main" adds the
         * entry "Main" with the value "7".
         */
        private void showWarehouses(List<MyCloudHubWarehouse> warehouses) {
            if (warehouses == null) {
                return;
            }
            String[] entries = new String[warehouses.size()];
            String[] values = new String[warehouses.size()];
            for (int i = 0; i < warehouses.size(); i++) {
                entries[i] = warehouses.get(i).getDescription();
                values[i] = String.valueOf(warehouses.get(i).getId());
            }
            ListPreference warehousePreference = (ListPreference) findPreference(getString(R.string.pref_cloud_warehouseid));
            warehousePreference.setEntries(entries);
            warehousePreference.setEntryValues(values);
        }

        private void testConnection() {
            new Thread(() -> {
                String message;
                try {
                    MyCloudHubService service = getCloudHubService();
                    MyCloudHubToken token = service.getToken();
                    // An empty access token means the login was refused, so the server's own
                    // message is shown and no test call is made.
                    if (token.getAccessToken().isEmpty()) {
                        message = token.getServerMessage();
                    } else {
                        // The test call is made only with a token; its raw response text becomes
                        // the message.
                        CloudResponse response = service.testConnection(token.getAccessToken());
                        message = response.getResponseContent();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    message = ex.getMessage();
                }
                // One toast covers every outcome: the refusal message, the test reply or the
                // exception message.
                ApplicationHelper.showApplicationToast(getActivity(), message, Toast.LENGTH_LONG);
            }).start();
        }
    }
}
