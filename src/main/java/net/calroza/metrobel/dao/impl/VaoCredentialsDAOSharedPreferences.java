/*
 * Keeps credentials and related strings in one private SharedPreferences file, reached through a
 * lazily created single instance. instance() must run first, because it also opens the static
 * preferences field that every other method reads. setVaoData and setVaoServerUrl also stamp a
 * last-update time, but removals do not.
 */
package net.calroza.metrobel.dao.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Date;

import net.calroza.metrobel.AppContext;
import net.calroza.metrobel.dao.VaoCredentialsDAO;

/**
 * Store and read credentials from SharedPreferences
 * 
 */
public class VaoCredentialsDAOSharedPreferences implements VaoCredentialsDAO {
	private static final String VAO_DATA_MANAGER_SHARED_PREFERENCES = "VaoDataManagerSharedPreferences";
	private static final String PERSISTENT_SESSION_CODE_KEY = "vaoToken";
	private static final String VAO_SERVER_URL_KEY = "vaoSeverUrl";
	private static final String PERSISTENT_LASTUPDATE_KEY = "lastupdate";

	private static SharedPreferences sharedPreferences;
	private static VaoCredentialsDAOSharedPreferences vaoCredentialsDAO = null;

	private VaoCredentialsDAOSharedPreferences() {

	}

	/**
	 * The first call reads the application context from AppContext and opens the preferences file,
	 * and later calls return the same object.
	 */
	public static VaoCredentialsDAO instance() {
		if (vaoCredentialsDAO == null) {
			final Context context = AppContext.getContext();
			vaoCredentialsDAO = new VaoCredentialsDAOSharedPreferences();
			sharedPreferences = context.getSharedPreferences(VAO_DATA_MANAGER_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		}

		return vaoCredentialsDAO;
	}

	@Override
	public String getVaoSession() {
		// A missing token reads as an empty string, so existsVaoSession is needed to tell it from
		// a stored empty value.
		return sharedPreferences.getString(PERSISTENT_SESSION_CODE_KEY, "");
	}

	@Override
	public boolean existsVaoSession() {
		return sharedPreferences.contains(PERSISTENT_SESSION_CODE_KEY);

	}

	@Override
	public String getVaoData(String key) {
		return sharedPreferences.getString(key, "");
	}

	@Override
	public void setVaoData(String key, String data) {
		final Editor editor = sharedPreferences.edit();
		editor.putString(key, data);
		// Each write replaces the stamp with the current time in epoch milliseconds.
		editor.putLong(PERSISTENT_LASTUPDATE_KEY, (new Date()).getTime());
		editor.commit();
	}

	@Override
	public void setVaoServerUrl(String data) {
		final Editor editor = sharedPreferences.edit();
		editor.putString(VAO_SERVER_URL_KEY, data);
		editor.putLong(PERSISTENT_LASTUPDATE_KEY, (new Date()).getTime());
		editor.commit();
	}

	@Override
	public void removeVaoData(String key) {
		final Editor editor = sharedPreferences.edit();
		editor.remove(key);
		editor.commit();
	}

	@Override
	public void removeAllVaoData() {
		final Editor editor = sharedPreferences.edit();
		// This also drops the session token, server URL and last-update stamp, since they share
		// this file.
		editor.clear();
		editor.commit();
	}

	@Override
	public void removeVaoSession() {
		// The session token is an ordinary key here, so getVaoData and removeVaoData with the same
		// key reach it.
		removeVaoData(PERSISTENT_SESSION_CODE_KEY);
	}

}
