/*
 * Caches several JSON objects as text, each under its own key in one private SharedPreferences
 * file, alongside a few scalar values. Every JSON write goes through saveUpdate, which also stamps
 * a single shared lastUpdate time. Every JSON read goes through getData, which parses the stored
 * text back into an object. The invalidate methods set a "hash" field inside a cached object to 0
 * and save it again. clearData wipes every key in the file at once.
 */
package net.calroza.metrobel.dao.impl;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import net.calroza.metrobel.AppContext;
import net.calroza.metrobel.dao.DataManagerDAO;

import org.json.JSONException;
import org.json.JSONObject;

public class DataManagerDAOSharedPreferences implements DataManagerDAO {
    private static final String DATA_MANAGER_SHARED_PREFERENCES = "DataManagerSharedPreferences";

    private static final String PERSISTENT_PERSONAL_DATA_KEY = "personalData";
    private static final String PERSISTENT_LAST_UPDATE_KEY = "lastUpdate";
    private static final String PERSISTENT_STATS_PASS_TYPES_DATA_KEY = "statsPassTypesData";
    private static final String PERSISTENT_CATALOG_DATA_KEY = "catalogData";
    private static final String PERSISTENT_ADVERTISEMENT_DATA_KEY = "advertisementData";
    private static final String PERSISTENT_USER_IMAGE_DATA_KEY = "userImageData";
    private static final String PERSISTENT_LINES_STOPS_MAX_RATES_KEY = "linesStopsMaxRates";
    private static final String PERSISTENT_LAST_NOTIFICATION_READ_ID_KEY = "lastNotificationReadId";
    private static final String PERSISTENT_USER_TAD_BOOKINGS_KEY = "userTadBookings";
    private static final String TEMP_RECEIPT_KEY = "tempReceipt";
    private static final String DEGRADED_CONNECTION_MODE_KEY = "degradedConnectionMode";
    /**
     * The stored key string differs from the constant's name. Changing it would orphan values
     * already saved under "syncPersonalDataElapsedTime".
     */
    private static final String DEGRADED_CONNECTION_MODE_ELAPSED_TIME_KEY = "syncPersonalDataElapsedTime";

    private static DataManagerDAOSharedPreferences dataManagerDAO;
    private static SharedPreferences sharedPreferences;

    private DataManagerDAOSharedPreferences() {
    }

    /**
     * The singleton is created lazily and opens the preferences file on the first call. Every
     * other method depends on the handle set here.
     */
    public static DataManagerDAO instance() {
        if (dataManagerDAO == null) {
            Context context = AppContext.getContext();

            dataManagerDAO = new DataManagerDAOSharedPreferences();
            sharedPreferences = context.getSharedPreferences(DATA_MANAGER_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        }

        return dataManagerDAO;
    }

    @Override
    public void saveTempReceipt(String tempReceipt) {
        // The temp receipt is stored as a plain string. Unlike the JSON saves, it does not touch
        // lastUpdate.
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(TEMP_RECEIPT_KEY, tempReceipt);

        editor.commit();
    }

    @Override
    public void saveUpdatePersonalData(JSONObject personalData) {
        saveUpdate(PERSISTENT_PERSONAL_DATA_KEY, personalData);
    }

    @Override
    public void saveUpdateStatsPassTypesData(JSONObject statsPassTypesData) {
        saveUpdate(PERSISTENT_STATS_PASS_TYPES_DATA_KEY, statsPassTypesData);
    }

    @Override
    public void saveUpdateCatalogData(JSONObject catalogData) {
        saveUpdate(PERSISTENT_CATALOG_DATA_KEY, catalogData);
    }

    @Override
    public void saveUpdateAdvertisementData(JSONObject advertisementData) {
        saveUpdate(PERSISTENT_ADVERTISEMENT_DATA_KEY, advertisementData);
    }

    @Override
    public void saveUpdateUserImageData(JSONObject userImageData) {
        saveUpdate(PERSISTENT_USER_IMAGE_DATA_KEY, userImageData);
    }

    @Override
    public void saveUpdateLinesStopsMaxRatesData(JSONObject linesStopsMaxRatesData) {
        saveUpdate(PERSISTENT_LINES_STOPS_MAX_RATES_KEY, linesStopsMaxRatesData);
    }

    @Override
    public void saveUserTadBookings(JSONObject userTadBookings) {
        saveUpdate(PERSISTENT_USER_TAD_BOOKINGS_KEY, userTadBookings);
    }

    /**
     * All seven JSON keys share one lastUpdate timestamp, so getLastUpdate tells when any of them
     * was last written, not which one. data must not be null, because toString is called on it.
     */
    private void saveUpdate(String key, JSONObject data) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(key, data.toString());

        // The time is stored as epoch milliseconds in a long, which getLastUpdate wraps back into
        // a Date.
        Date now = new Date();
        long actualTimestamp = now.getTime();
        editor.putLong(PERSISTENT_LAST_UPDATE_KEY, actualTimestamp);
        editor.commit();
    }

    @Override
    public void invalidateStatsPassTypesDataCache() {
        try {
            JSONObject statsPassTypeData = getUserStatsPassTypesData();
            if (statsPassTypeData != null) {
                statsPassTypeData.put("hash", 0);
                saveUpdateStatsPassTypesData(statsPassTypeData);
            }
        } catch (JSONException e) { }
    }

    @Override
    public void invalidateTadBookingsCache() {
        try {
            JSONObject tadBookings = getUserTadBookings();
            if (tadBookings != null) {
                tadBookings.put("hash", 0);
                saveUserTadBookings(tadBookings);
            }
        } catch (JSONException e) { }
    }

    @Override
    public void clearTempReceipt() {
        // Returning early when the key is absent avoids opening an editor and committing when
        // there is nothing to remove.
        if (!sharedPreferences.contains(TEMP_RECEIPT_KEY)) {
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.remove(TEMP_RECEIPT_KEY);

        editor.commit();
    }

    @Override
    public String getTempReceipt() {
        return sharedPreferences.getString(TEMP_RECEIPT_KEY, null);
    }

    @Override
    public JSONObject getPersonalData() throws JSONException {
        return getData(PERSISTENT_PERSONAL_DATA_KEY);
    }

    @Override
    public JSONObject getUserStatsPassTypesData() throws JSONException {
        return getData(PERSISTENT_STATS_PASS_TYPES_DATA_KEY);
    }

    @Override
    public JSONObject getCatalogData() throws JSONException {
        return getData(PERSISTENT_CATALOG_DATA_KEY);
    }

    @Override
    public JSONObject getAdvertisementData() throws JSONException {
        return getData(PERSISTENT_ADVERTISEMENT_DATA_KEY);
    }

    @Override
    public JSONObject getUserImageData() throws JSONException {
        return getData(PERSISTENT_USER_IMAGE_DATA_KEY);
    }

    @Override
    public JSONObject getLinesStopsMaxRatesData() throws JSONException {
        return getData(PERSISTENT_LINES_STOPS_MAX_RATES_KEY);
    }

    @Override
    public JSONObject getUserTadBookings() throws JSONException {
        return getData(PERSISTENT_USER_TAD_BOOKINGS_KEY);
    }

    /**
     * Returns null when the key was never saved. Stored text that is not a JSON object makes the
     * constructor throw JSONException to the caller.
     */
    private JSONObject getData(String key) throws JSONException {
        String dataAsString = sharedPreferences.getString(key, null);

        if (dataAsString == null) {
            return null;
        }

        return new JSONObject(dataAsString);
    }

    @Override
    public Date getLastUpdate() {
        // -1 is the "never saved" marker. A real stored timestamp of exactly -1 would also come
        // back as null.
        long actualTimestamp = sharedPreferences.getLong(PERSISTENT_LAST_UPDATE_KEY, -1);

        if (actualTimestamp == -1) {
            return null;
        }

        return new Date(actualTimestamp);
    }

    @Override
    public void saveLastNotificationReadId(Long lastNotificationReadId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The Long is unboxed by putLong, so passing null throws NullPointerException.
        editor.putLong(PERSISTENT_LAST_NOTIFICATION_READ_ID_KEY, lastNotificationReadId);

        editor.commit();
    }

    @Override
    public Long getLastNotificationReadId() {
        // The same -1 marker applies here: an id of -1 that was actually saved reads back as null.
        long lastNotificationReadId = sharedPreferences.getLong(PERSISTENT_LAST_NOTIFICATION_READ_ID_KEY, -1);

        if (lastNotificationReadId == -1) {
            return null;
        }

        return lastNotificationReadId;
    }

    @Override
    public void clearData() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // clear removes every key in this file, including lastUpdate. After this, getLastUpdate
        // returns null and the degraded-mode flag reads false.
        editor.clear();
        editor.commit();
    }

    @Override
    public void saveDegradedConnectionMode(boolean enabled) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean(DEGRADED_CONNECTION_MODE_KEY, enabled);

        editor.commit();
    }

    @Override
    public boolean getDegradedConnectionMode() {
        return sharedPreferences.getBoolean(DEGRADED_CONNECTION_MODE_KEY, false);
    }

    @Override
    public void saveSyncPersonalDataElapsedTime(Long issuingTime) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // issuingTime is unboxed, so null throws NullPointerException. The value is stored under
        // the "syncPersonalDataElapsedTime" key.
        editor.putLong(DEGRADED_CONNECTION_MODE_ELAPSED_TIME_KEY, issuingTime);

        editor.commit();
    }

    @Override
    public Long getSyncPersonalDataElapsedTime() {
        // Returns 0 when nothing is stored, unlike the other long getters here, which map -1 to
        // null.
        return sharedPreferences.getLong(DEGRADED_CONNECTION_MODE_ELAPSED_TIME_KEY, 0);
    }

}
