/*
 * Sends a profile-deletion request to the server on a background AsyncTask and turns the HTTP
 * reply into NotificationCenter events. executeNewDeleteProfileServiceTask starts a
 * DeleteProfileServiceTask on the thread pool and hands it the shared singleton.
 * httpPostDeleteProfileRequestTask performs the POST with the stored server URL, username and
 * session code. All state is static, so every caller shares one tracked task, and instance() must
 * run first because it assigns the DAOs that the POST reads. The same object is also a dialog
 * click handler that cancels a running task.
 */
package net.calroza.metrobel.service.impl;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import net.calroza.metrobel.dao.SettingsDAO;
import net.calroza.metrobel.dao.UserCredentialsDAO;
import net.calroza.metrobel.dao.impl.SettingsDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.UserCredentialsDAOSharedPreferences;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.model.HttpConnectionResponse;
import net.calroza.metrobel.service.DeleteProfileService;
import net.calroza.metrobel.task.DeleteProfileServiceTask;
import net.calroza.metrobel.utils.HttpConnectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteProfileServiceImpl implements DeleteProfileService {

    // AndroidTags
    private static final String TAG_LOG = DeleteProfileServiceImpl.class.getSimpleName();

    // jSon Web Service Calls
    private static final String URL_HTTP_POST_DELETE_PROFILE_REQUEST = "/deleteUserFoProfileFo";
    private static final int TIMEOUT_HTTP_POST = 20000;

    //Services
    private static DeleteProfileServiceImpl deleteProfileServiceService;
    /**
     * Only one task is tracked, and a new one replaces it only after the previous one has left the
     * RUNNING state.
     */
    private static DeleteProfileServiceTask deleteProfileServiceTask;

    //DependencyInjection
    private static SettingsDAO settingsDAO;
    private static UserCredentialsDAO userCredentialsDAO;

    private DeleteProfileServiceImpl() {
    }

    public static DeleteProfileService instance() {

        if (deleteProfileServiceService == null) {
            deleteProfileServiceService = new DeleteProfileServiceImpl();
            // Dependency Injection
            userCredentialsDAO = UserCredentialsDAOSharedPreferences.instance();
            settingsDAO = SettingsDAOSharedPreferences.instance();
        }

        return deleteProfileServiceService;
    }

    @Override
    public boolean isRunningDeleteProfileServiceTask() {

        // A task that was never created, is still PENDING or is FINISHED counts as not running, so
        // it does not block a new request.
        return (deleteProfileServiceTask != null) && (deleteProfileServiceTask.getStatus().equals(AsyncTask.Status.RUNNING));
    }

    @Override
    public void executeNewDeleteProfileServiceTask(JSONObject deleteProfileRequestJSON) {

        if (isRunningDeleteProfileServiceTask()) {
            // A request made while one is in flight is dropped, not queued, so the JSON passed in
            // is discarded.
            return;
        } else {
            deleteProfileServiceTask = new DeleteProfileServiceTask(deleteProfileRequestJSON);
            deleteProfileServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deleteProfileServiceService);
        }
    }

    public void httpPostDeleteProfileRequestTask(JSONObject deleteProfileRequestJSON) {
        // The URL is the stored server URL, then the fixed session prefix, then the endpoint,
        // giving <server>/ui/rest/fo/session/v11/deleteUserFoProfileFo. The stored username and
        // session code go with the request.
        HttpConnectionResponse httpConnectionResponse = HttpConnectionUtils.httpPost(deleteProfileRequestJSON, settingsDAO.getServerUrl() + "/ui/rest/fo/session/v11" + URL_HTTP_POST_DELETE_PROFILE_REQUEST, userCredentialsDAO.getUsername(), userCredentialsDAO.getSessionCode(), TIMEOUT_HTTP_POST);

        int responseCode = httpConnectionResponse.getResponseCode();
        String responseBody = httpConnectionResponse.getResponseBody();

        // A 200 and a 406 both end in an EditProfileMessageEvent; they differ only in whether the
        // success or the error message is extracted from the body. A 403 or 410 posts a
        // payload-free event, and any other code posts the raw body as a connection error.
        try {
            if (responseCode == 200) {
                responseBody = HttpConnectionUtils.getSuccessMessage(responseBody);
                notifyMessage(responseBody);
                Log.i(TAG_LOG, responseBody);
            } else if (responseCode == 406) {
                setNotificationMessage(responseBody);
            } else if (responseCode == 403) {
                Log.w(TAG_LOG, "HTTP_FORBIDDEN");
                NotificationCenter.notify("ForbiddenEvent");
            } else if (responseCode == 410) {
                Log.w(TAG_LOG, "HTTP_GONE");
                NotificationCenter.notify("VersionNotSupportedEvent");
            } else {
                notifyConnectionError(responseBody);
            }

        } catch (JSONException e) {
            // If either message extraction cannot parse the body, the raw body is reported as a
            // connection error instead.
            notifyConnectionError(responseBody);
            Log.e(TAG_LOG, e.getMessage());
        }

    }

    private void setNotificationMessage(String responseBody) throws JSONException {
        String message = HttpConnectionUtils.getErrorMessage(responseBody);
        notifyMessage(message);
        Log.w(TAG_LOG, message);
    }

    private void notifyMessage(String message) {
        NotificationCenter.notify("EditProfileMessageEvent", message);

    }

    private void notifyConnectionError(String errorMessage) {
        NotificationCenter.notify("EditProfileConnectionErrorEvent", errorMessage);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (isRunningDeleteProfileServiceTask()) {
            // cancel(true) allows the worker thread to be interrupted. The dialog is cancelled
            // whether or not a task was running.
            deleteProfileServiceTask.cancel(true);
        }
        dialog.cancel();
    }
}
