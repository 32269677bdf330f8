/*
 * Stores a few app settings in a private preferences file: a server URL, a pass category index and
 * a location-permission flag. The flag is removed when instance() first creates the singleton. As
 * a result, markLocationPermissionAsRequested only affects isLocationPermissionRequested for the
 * rest of the current process.
 */
package net.calroza.metrobel.dao.impl;

import android.content.Context;
import android.content.SharedPreferences;

import net.calroza.metrobel.AppContext;
import net.calroza.metrobel.dao.SettingsDAO;

public class SettingsDAOSharedPreferences implements SettingsDAO {

    private static final String SETTINGS_SHARED_PREFERENCES = "SettingsSharedPreferences";

    private static final String PERSISTENT_SERVER_URL_KEY = "serverUrl";
    private static final String PERSISTENT_PURCHASABLE_PASS_CATEGORY_INDEX_KEY = "purchasablePassCategoryIndex";
    private static final String PERSISTENT_LOCATION_PERMISSION_REQUESTED_KEY = "locationPermissionRequested";

    private static SettingsDAOSharedPreferences settingsDAO;
    private static SharedPreferences sharedPreferences;

    private SettingsDAOSharedPreferences() {

    }

    public static SettingsDAO instance() {
        if (settingsDAO == null) {
            Context context = AppContext.getContext();

            settingsDAO = new SettingsDAOSharedPreferences();

            sharedPreferences = context.getSharedPreferences(SETTINGS_SHARED_PREFERENCES,
                    Context.MODE_PRIVATE);

            // This runs once per process, on the first instance() call. It clears the permission
            // flag so that it always starts as false, even if an earlier run set it.
            sharedPreferences.edit()
                    .remove(PERSISTENT_LOCATION_PERMISSION_REQUESTED_KEY)
                    .commit();
        }

        return settingsDAO;
    }

    @Override
    public void saveServerUrl(String serverUrl) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(PERSISTENT_SERVER_URL_KEY, serverUrl);

        editor.commit();
    }

    @Override
    public void savePurchasablePassCategoryIndex(int index) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt(PERSISTENT_PURCHASABLE_PASS_CATEGORY_INDEX_KEY, index);

        editor.commit();
    }

    @Override
    public int getPurchasablePassCategoryIndex() {
        // Defaults to index 0 when no index has been saved.
        return sharedPreferences.getInt(PERSISTENT_PURCHASABLE_PASS_CATEGORY_INDEX_KEY, 0);
    }

    @Override
    public void markLocationPermissionAsRequested() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PERSISTENT_LOCATION_PERMISSION_REQUESTED_KEY, true);
        editor.commit();
    }

    @Override
    public boolean isLocationPermissionRequested() {
        return sharedPreferences.getBoolean(PERSISTENT_LOCATION_PERMISSION_REQUESTED_KEY, false);
    }

    @Override
    public String getServerUrl() {
        // Falls back to this fixed URL until saveServerUrl stores another one.
        return sharedPreferences.getString(PERSISTENT_SERVER_URL_KEY, "https://app.mobility.example/mobility-server");
    }

}
