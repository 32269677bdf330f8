/*
 * Registers a new user by posting a request to the server's registration endpoint on a background
 * AsyncTask, then reports the outcome as NotificationCenter events.
 * executeNewRegisterUserServiceTask stores the request JSON in a static field and starts a
 * RegisterUserServiceTask with this singleton. httpPostRegisterUserRequestTask later reads that
 * field, so the two methods share state through it. The service also saves credentials through
 * RegisterDAO and generates passwords by appending a random suffix to a fixed prefix. instance()
 * must run first, because it fills the DAO fields.
 */
package net.calroza.metrobel.service.impl;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.Locale;

import net.calroza.metrobel.dao.RegisterDAO;
import net.calroza.metrobel.dao.SettingsDAO;
import net.calroza.metrobel.dao.impl.RegisterDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.SettingsDAOSharedPreferences;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.model.HttpConnectionResponse;
import net.calroza.metrobel.service.RegisterUserService;
import net.calroza.metrobel.task.RegisterUserServiceTask;
import net.calroza.metrobel.utils.HttpConnectionUtils;
import net.calroza.metrobel.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUserServiceImpl implements RegisterUserService {

	/**
	 * The device language is appended directly after "siteLanguage=", so this constant has to end
	 * the URL path as it does.
	 */
	private static final String URL_HTTP_POST_REGISTER_USER_REQUEST = "/ui/rest/register/v11/frontOfficeUser?siteLanguage=";
	private static final String TAG_LOG = RegisterUserServiceImpl.class.getSimpleName();
	private static final int TIMEOUT_HTTP_POST = 60 * 1000;
	private static RegisterUserServiceImpl registerUserService;
	private static RegisterUserServiceTask registerUserServiceTask;
	/**
	 * Written by the task starter and read by the POST; it holds the last request that was
	 * accepted.
	 */
	private static JSONObject registerUserRequestJSON;
	private static RegisterDAO registerDAO;
	private static SettingsDAO settingsDAO;
	/**
	 * Length passed to StringUtils.randomString for the part that follows the prefix.
	 */
	private static final int PASSWORD_SIZE_SUFIX = 6;
	private static final String PASSWORD_COMPLIANT_PREFIX = "Z9w";


	private RegisterUserServiceImpl() {
	}

	public static RegisterUserService instance() {

		if (registerUserService == null) {
			registerUserService = new RegisterUserServiceImpl();
			registerDAO = RegisterDAOSharedPreferences.instance();
			settingsDAO = SettingsDAOSharedPreferences.instance();
		}
		return registerUserService;
	}

	public boolean isRunningRegisterUserServiceTask() {

		return ((registerUserServiceTask != null) && (registerUserServiceTask.getStatus().equals(AsyncTask.Status.RUNNING)));

	}

	public void executeNewRegisterUserServiceTask(JSONObject registerUserRequestJSON) {
		if (!isRunningRegisterUserServiceTask()) {
			// Replaced only when no task is running, so a POST already in flight is never given a
			// different body.
			RegisterUserServiceImpl.registerUserRequestJSON = registerUserRequestJSON;
			registerUserServiceTask = new RegisterUserServiceTask();
			registerUserServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, registerUserService);

		}
	}

	public void httpPostRegisterUserRequestTask() {
		StringBuffer serviceUrl = new StringBuffer("");
		serviceUrl.append(settingsDAO.getServerUrl());
		serviceUrl.append(URL_HTTP_POST_REGISTER_USER_REQUEST);
		// Locale.getDefault().getLanguage() yields a lowercase code such as "es", giving a URL
		// ending in "frontOfficeUser?siteLanguage=es".
		serviceUrl.append(Locale.getDefault().getLanguage());
		// Username and session code are passed as null, unlike the session-based services.
		HttpConnectionResponse response = HttpConnectionUtils.httpPost(registerUserRequestJSON, serviceUrl.toString(), null, null, TIMEOUT_HTTP_POST);
		int httpResponseCode = response.getResponseCode();
		String responseString = response.getResponseBody();
		try {
			// There is no 403 branch here, so a 403 falls through to the connection-error event
			// along with the raw body.
			if (httpResponseCode == HttpURLConnection.HTTP_OK) {
				String message = HttpConnectionUtils.getSuccessMessage(responseString);
				notifyOk(message);
				Log.i(TAG_LOG, message);
			} else if (httpResponseCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
				String message = HttpConnectionUtils.getErrorMessage(responseString);
				notifyMessage(message);
				Log.w(TAG_LOG, message);
			} else if (httpResponseCode == HttpURLConnection.HTTP_GONE) {
				Log.w(TAG_LOG, "HTTP_GONE");
				NotificationCenter.notify("VersionNotSupportedEvent");
			} else {
				notifyConnectionError(responseString);
			}
		} catch (JSONException exception) {
			notifyConnectionError(responseString);
			Log.e(TAG_LOG, exception.getMessage());
		}
	}

	private void notifyOk(String message) {
		NotificationCenter.notify("RegisterUserOkEvent", message);
	}

	private void notifyMessage(String message) {
		NotificationCenter.notify("RegisterUserMessageEvent", message);
	}

	private void notifyConnectionError(String responseString) {
		NotificationCenter.notify("RegisterUserConnectionErrorEvent", responseString);
	}

	/**
	 * Cancels a running task with interruption, then closes the dialog in every case.
	 */
	public void onClick(DialogInterface dialog, int which) {

		if (isRunningRegisterUserServiceTask()) {
			registerUserServiceTask.cancel(true);
		}
		dialog.cancel();
	}

	public void saveRegister(String username, String password) {
		registerDAO.save(username, password);
	}

	/**
	 * The result is the fixed three-character prefix followed by a random string of length
	 * PASSWORD_SIZE_SUFIX.
	 */
	public String generatePassword() {
		return PASSWORD_COMPLIANT_PREFIX + StringUtils.randomString(PASSWORD_SIZE_SUFIX);
	}
}
