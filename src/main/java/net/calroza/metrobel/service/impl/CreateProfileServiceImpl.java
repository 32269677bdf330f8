/*
 * Posts profile-creation data to the server on a background AsyncTask and reports the result
 * through NotificationCenter events. executeNewCreateProfileServiceTask starts a
 * CreateProfileServiceTask on the thread pool with the singleton as its argument, and refuses to
 * start another while the previous one is RUNNING. The POST target joins the stored server URL, a
 * fixed REST path and the endpoint name, and sends the stored username and session code. The class
 * is also a dialog click listener that cancels a running task.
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
import net.calroza.metrobel.service.CreateProfileService;
import net.calroza.metrobel.task.CreateProfileServiceTask;
import net.calroza.metrobel.utils.HttpConnectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateProfileServiceImpl implements CreateProfileService {
	private static final String TAG_LOG= CreateProfileServiceImpl.class.getSimpleName();
	
	private static final String URL_HTTP_POST_CREATE_PROFILE_REQUEST = "/createUserFoProfileFo";
	/**
	 * Passed to HttpConnectionUtils.httpPost as its timeout argument.
	 */
	private static final int TIMEOUT_HTTP_POST = 20000;
	
	private static UserCredentialsDAO userCredentialsDAO;
	private static SettingsDAO settingsDAO;
	/**
	 * Static, so it tracks the most recently started task for the running check and for
	 * cancelling.
	 */
	private static CreateProfileServiceTask createProfileServiceTask;
	private static CreateProfileServiceImpl createProfileServiceService;
	
	private CreateProfileServiceImpl() { }
	
	public static CreateProfileService instance() { 
		if (createProfileServiceService == null) {
			createProfileServiceService = new CreateProfileServiceImpl();
			userCredentialsDAO = UserCredentialsDAOSharedPreferences.instance();
			settingsDAO = SettingsDAOSharedPreferences.instance();
		}
		
		return createProfileServiceService;
	}
	
	@Override
	public boolean isRunningCreateProfileServiceTask() {
		// A task that is pending or finished counts as not running, so a completed task lets a new
		// one start.
		return (createProfileServiceTask!=null && createProfileServiceTask.getStatus().equals(AsyncTask.Status.RUNNING));
	}
	
	@Override
	public void executeNewCreateProfileServiceTask(JSONObject data) {
		if (isRunningCreateProfileServiceTask()) {
			return;
		}
		
		createProfileServiceTask = new CreateProfileServiceTask(data);
 		// THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queueing
 		// on the default serial executor.
 		createProfileServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, createProfileServiceService);
	}
	
	public void httpPostCreateProfileRequestTask(JSONObject data) {
		// With a stored server URL S, the request goes to S +
		// "/ui/rest/fo/session/v11/createUserFoProfileFo".
		HttpConnectionResponse connectionResponse = HttpConnectionUtils.httpPost(data, settingsDAO.getServerUrl() + "/ui/rest/fo/session/v11" + URL_HTTP_POST_CREATE_PROFILE_REQUEST, userCredentialsDAO.getUsername(), userCredentialsDAO.getSessionCode(), TIMEOUT_HTTP_POST);
		int responseCode = connectionResponse.getResponseCode();
        String responseBody = connectionResponse.getResponseBody();
		
        try {			
        	// 200 sends the success message and 406 the server's error message, both on
        	// EditProfileMessageEvent; 403 raises ForbiddenEvent, 410 raises
        	// VersionNotSupportedEvent, and any other code forwards the raw body as a connection
        	// error.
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
			// A body the message helpers cannot parse also falls back to a connection error
			// carrying the raw body.
			notifyConnectionError(responseBody);
			Log.e(TAG_LOG, e.getMessage());
		}
	}
	
	private void notifyMessage(String message) {
		NotificationCenter.notify("EditProfileMessageEvent", message);
	}
	
	private void notifyConnectionError(String message) {
		NotificationCenter.notify("EditProfileConnectionErrorEvent", message);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (isRunningCreateProfileServiceTask()) {
			// cancel(true) may interrupt the worker thread; the dialog is cancelled whether or not
			// a task was running.
			createProfileServiceTask.cancel(true);
		}
        dialog.cancel();
	}
		
}
