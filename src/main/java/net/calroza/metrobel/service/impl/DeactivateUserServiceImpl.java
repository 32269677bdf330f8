/*
 * Sends a user deactivation request to the server from a background AsyncTask and turns the HTTP
 * outcome into NotificationCenter events. executeNewDeactivateUserServiceTask launches a
 * DeactivateUserServiceTask on the thread pool with the singleton as its argument, and returns
 * without starting one while a previous task is still RUNNING. The POST goes to the stored server
 * URL plus a fixed REST path and endpoint, with the stored username and session code. The same
 * object acts as a dialog click listener that cancels the running task.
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
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.model.HttpConnectionResponse;
import net.calroza.metrobel.service.DeactivateUserService;
import net.calroza.metrobel.task.DeactivateUserServiceTask;
import net.calroza.metrobel.utils.HttpConnectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeactivateUserServiceImpl implements DeactivateUserService {
	private static final String TAG_LOG= DeactivateUserServiceImpl.class.getSimpleName();
	
	private static final String URL_HTTP_POST_DEACTIVATE_USER_REQUEST = "/deactivateUserFo";
	/**
	 * Handed to HttpConnectionUtils.httpPost as its timeout argument.
	 */
	private static final int TIMEOUT_HTTP_POST = 20000;
	
	private static UserCredentialsDAO userCredentialsDAO;
	private static SettingsDAO settingsDAO;
	/**
	 * Static reference to the last started task, used by both the running check and onClick.
	 */
	private static DeactivateUserServiceTask deactivateUserServiceTask;
	private static DeactivateUserServiceImpl deactivateUserService;
	
	private DeactivateUserServiceImpl() { }
	
	public static DeactivateUserService instance() { 
		if (deactivateUserService == null) {
			deactivateUserService = new DeactivateUserServiceImpl();
			userCredentialsDAO = UserCredentialsDAOSharedPreferences.instance();
			settingsDAO = SettingsDAOSharedPreferences.instance();
		}
		
		return deactivateUserService;
	}
	
	@Override
	public boolean isRunningDeactivateUserServiceTask() {
		// Only RUNNING counts; a finished task no longer blocks a new one.
		return (deactivateUserServiceTask!=null && deactivateUserServiceTask.getStatus().equals(AsyncTask.Status.RUNNING));
	}
	
	@Override
	public void executeNewDeactivateUserServiceTask(JSONObject data) {
		if (isRunningDeactivateUserServiceTask()) {
			return;
		}
		
		deactivateUserServiceTask = new DeactivateUserServiceTask(data);
 		// Running on THREAD_POOL_EXECUTOR keeps this task from waiting behind other AsyncTasks on
 		// the default serial executor.
 		deactivateUserServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deactivateUserService);
	}
	
	public void httpPostDeactivateUserRequestTask(JSONObject data) {
		// For a stored server URL S, the target is S + "/ui/rest/fo/session/v11/deactivateUserFo".
		HttpConnectionResponse connectionResponse = HttpConnectionUtils.httpPost(data, settingsDAO.getServerUrl() + "/ui/rest/fo/session/v11" + URL_HTTP_POST_DEACTIVATE_USER_REQUEST, userCredentialsDAO.getUsername(), userCredentialsDAO.getSessionCode(), TIMEOUT_HTTP_POST);
		int responseCode = connectionResponse.getResponseCode();
        String responseBody = connectionResponse.getResponseBody();
		
        try {			
        	// 200 and 406 both reach listeners on DeactivateUserMessageEvent, with the success or
        	// the server's error message; 403 and 410 raise the shared ForbiddenEvent and
        	// VersionNotSupportedEvent; other codes send the raw body as
        	// DeactivateUserConnectionErrorEvent.
        	if (responseCode == HttpURLConnection.HTTP_OK) {
				String message = HttpConnectionUtils.getSuccessMessage(responseBody);
				notifyMessage(message);
				Log.i(TAG_LOG, message);
			} else if (responseCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE){
				String message = HttpConnectionUtils.getErrorMessage(responseBody);
				notifyMessage(message);
				Log.w(TAG_LOG, message);
			} else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
				Log.w(TAG_LOG, "HTTP_FORBIDDEN");	
				NotificationCenter.notify("ForbiddenEvent");
			} else if (responseCode == HttpURLConnection.HTTP_GONE) {
				Log.w(TAG_LOG, "HTTP_GONE");	
				NotificationCenter.notify("VersionNotSupportedEvent");
			} else {
				notifyConnectionError(responseBody);
			}
		} catch (JSONException e) {
			// If the body cannot be parsed for a message, listeners still get the raw body as a
			// connection error.
			notifyConnectionError(responseBody);
			Log.e(TAG_LOG, e.getMessage());
		}
	}
	
	private void notifyMessage(String message) {
		NotificationCenter.notify("DeactivateUserMessageEvent", message);
	}
	
	private void notifyConnectionError(String message) {
		NotificationCenter.notify("DeactivateUserConnectionErrorEvent", message);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (isRunningDeactivateUserServiceTask()) {
			// cancel(true) may interrupt the running task; the dialog is cancelled in either case.
			deactivateUserServiceTask.cancel(true);
		}
        dialog.cancel();
	}
		
}
