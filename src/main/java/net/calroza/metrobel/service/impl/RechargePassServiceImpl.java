/*
 * Sends a request to recharge a pass to the server on a background AsyncTask and reports the
 * outcome through NotificationCenter events. instance() lazily creates the singleton and loads the
 * credentials, settings and data-manager objects into static fields that the other methods read,
 * so it must be called first. createRechargePassCommand builds the JSON body.
 * executeNewRechargePassServiceTask starts a RechargePassServiceTask with that body and this
 * singleton. httpPostRechargePassRequestTask performs the POST and maps the HTTP status to an
 * event, and onClick lets a dialog cancel a running task.
 */
package net.calroza.metrobel.service.impl;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;

import net.calroza.metrobel.dao.SettingsDAO;
import net.calroza.metrobel.dao.UserCredentialsDAO;
import net.calroza.metrobel.dao.impl.SettingsDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.UserCredentialsDAOSharedPreferences;
import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.model.HttpConnectionResponse;
import net.calroza.metrobel.service.RechargePassService;
import net.calroza.metrobel.task.RechargePassServiceTask;
import net.calroza.metrobel.utils.HttpConnectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of the service that provide the business logic to any class that needs to perform the process of recharging a Single Pass.
 */
public class RechargePassServiceImpl implements RechargePassService {

	/**
	 * 40 * 1000 gives 40000, which is handed to HttpConnectionUtils.httpPost as its timeout
	 * argument.
	 */
	private static final int TIMEOUT_HTTP_POST = 40 * 1000;
	private static final String TAG_LOG = RechargePassServiceImpl.class.getSimpleName();
	private static RechargePassServiceImpl rechargePassService;
	/**
	 * Holds the most recently started task. It is static so the running check and onClick see the
	 * same task the starter created.
	 */
	private static RechargePassServiceTask rechargePassServiceTask;
	private static UserCredentialsDAO userCredentialsDAO;
	private static SettingsDAO settingsDAO;
	private static DataManager dataManager;
	private static final String URL_HTTP_POST_RECHARGE_PASS_REQUEST = "/rechargePassFo";

	private RechargePassServiceImpl() {
	}

	/**
	 * Not synchronized. The DAO and data-manager fields are assigned only on the first call, when
	 * the singleton is created.
	 */
	public static RechargePassService instance() {
		if (rechargePassService == null) {
			rechargePassService = new RechargePassServiceImpl();
			userCredentialsDAO = UserCredentialsDAOSharedPreferences.instance();
			settingsDAO = SettingsDAOSharedPreferences.instance();
			dataManager = DataManagerImpl.instance();
		}

		return rechargePassService;
	}

	public boolean isRunningRechargePassServiceTask() {

		// Only the RUNNING status counts. A null, PENDING or FINISHED task reports false, so a new
		// task may be started.
		return ((rechargePassServiceTask != null) && (rechargePassServiceTask.getStatus().equals(AsyncTask.Status.RUNNING)));

	}

	public JSONObject createRechargePassCommand(Long idPass, Double amount) throws JSONException {
		JSONObject jsonParams = new JSONObject();
		// With Android's JSONObject, a null value removes the key instead of storing it. A NaN or
		// infinite amount makes put throw JSONException.
		jsonParams.put("idPass", idPass);
		jsonParams.put("amount", amount);
		return jsonParams;
	}

	public void executeNewRechargePassServiceTask(JSONObject rechargePassRequestJSON) {
		// A request made while a task is running is dropped, not queued.
		if (!isRunningRechargePassServiceTask()) {
			rechargePassServiceTask = new RechargePassServiceTask(rechargePassRequestJSON);
			rechargePassServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rechargePassService);
		}
	}

	public void httpPostRechargePassRequestTask(final JSONObject rechargePassRequestJSON) {

		// The endpoint is the configured server URL, followed by "/ui/rest/fo/session/v11" and
		// then "/rechargePassFo".
		StringBuffer serviceUrl = new StringBuffer("");
		serviceUrl.append(settingsDAO.getServerUrl());
		serviceUrl.append("/ui/rest/fo/session/v11");
		serviceUrl.append(URL_HTTP_POST_RECHARGE_PASS_REQUEST);
		// The POST carries the stored username and session code along with the JSON body.
		HttpConnectionResponse response = HttpConnectionUtils.httpPost(rechargePassRequestJSON, serviceUrl.toString(), userCredentialsDAO.getUsername(), userCredentialsDAO.getSessionCode(), TIMEOUT_HTTP_POST);
		int httpResponseCode = response.getResponseCode();
		String responseString = response.getResponseBody();
		try {
			// A 200 reply parses a success message and a 406 reply parses an error message from
			// the body. A 403 or 410 reply raises a fixed event, and any other status sends the
			// raw body as a connection error.
			if (httpResponseCode == HttpURLConnection.HTTP_OK) {
				String message = HttpConnectionUtils.getSuccessMessage(responseString);
				notifyMessage(message);
                // The stats cache is cleared only after a successful recharge, once the message
                // event has already been sent.
                invalidateStatsPassTypesDataCache();
				Log.i(TAG_LOG, message);
			} else if (httpResponseCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
				String message = HttpConnectionUtils.getErrorMessage(responseString);
				notifyMessage(message);
				Log.w(TAG_LOG, message);
			} else if (httpResponseCode == HttpURLConnection.HTTP_FORBIDDEN) {
				Log.w(TAG_LOG, "HTTP_FORBIDDEN");
				NotificationCenter.notify("ForbiddenEvent");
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

    private void invalidateStatsPassTypesDataCache() {
        dataManager.invalidateStatsPassTypesDataCache();
    }

    private void notifyMessage(String message) {
		NotificationCenter.notify("RechargePassMessageEvent", message);
	}

	private void notifyConnectionError(String responseString) {
		NotificationCenter.notify("RechargePassConnectionErrorEvent", responseString);
	}

	/**
	 * Cancels a running task with interruption, then always closes the dialog. When no task is
	 * running, only the dialog is cancelled.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if (isRunningRechargePassServiceTask()) {
			rechargePassServiceTask.cancel(true);
		}
		dialog.cancel();
	}
}
