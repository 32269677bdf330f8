/*
 * Declares a store for cached app data held as JSON blocks, each block with a save-or-update
 * method and a getter. It also covers the last update date, invalidation of the stats and bookings
 * caches, a few single persisted values such as the degraded connection flag, the last read
 * notification id and a sync elapsed time, a temporary receipt with its own clear, and a clearData
 * operation.
 */
package net.calroza.metrobel.dao;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public interface DataManagerDAO {
	
	void saveUpdateCatalogData(JSONObject catalogData);
	void saveUpdatePersonalData(JSONObject personalData);
	void saveUpdateUserImageData(JSONObject userImageData);
	void saveUpdateStatsPassTypesData(JSONObject statsPassTypesData);
	void saveUserTadBookings(JSONObject tadBookings);
	void saveUpdateAdvertisementData(JSONObject advertisementData);
	void saveUpdateLinesStopsMaxRatesData(JSONObject linesStopsMaxRatesData);
	
	/**
	 * Each JSON getter declares JSONException, so every caller must catch or rethrow it.
	 */
	JSONObject getPersonalData() throws JSONException;
	JSONObject getUserStatsPassTypesData() throws JSONException;
	JSONObject getUserImageData() throws JSONException;
	JSONObject getCatalogData() throws JSONException;
	JSONObject getAdvertisementData() throws JSONException;
	JSONObject getLinesStopsMaxRatesData() throws JSONException;
	JSONObject getUserTadBookings() throws JSONException;
	
	Date getLastUpdate();
	
	void invalidateStatsPassTypesDataCache();
	void invalidateTadBookingsCache();
	
	boolean getDegradedConnectionMode();
	void saveDegradedConnectionMode(boolean degradedConnectionMode);
	
	Long getLastNotificationReadId();
	void saveLastNotificationReadId(Long lastNotificationReadId);

	Long getSyncPersonalDataElapsedTime();
	void saveSyncPersonalDataElapsedTime(Long syncPersonalDataElapsedTime);
	
	String getTempReceipt();
	void saveTempReceipt(String receipt);
	public void clearTempReceipt();
	
	void clearData();
}
