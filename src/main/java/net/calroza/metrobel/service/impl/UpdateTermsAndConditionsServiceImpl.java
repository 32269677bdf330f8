/*
 * Sends a terms-and-conditions update to the server on a background AsyncTask and reports the
 * outcome as NotificationCenter events. executeNewUpdateTermsAndConditionsServiceTask stores the
 * request JSON in a static field, then starts an UpdateTermsAndConditionsServiceTask on the thread
 * pool with the singleton as its argument. httpPostUpdateTermsAndConditionsRequestTask reads that
 * stored JSON, so it has to be set before the POST runs. Only one task runs at a time: new
 * requests are dropped while one is RUNNING, and the dialog click handler cancels a running task.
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
import net.calroza.metrobel.service.UpdateTermsAndConditionsService;
import net.calroza.metrobel.task.UpdateTermsAndConditionsServiceTask;
import net.calroza.metrobel.utils.HttpConnectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class UpdateTermsAndConditionsServiceImpl implements UpdateTermsAndConditionsService {
    private static final int TIMEOUT_HTTP_POST = 20000;
    private static final String URL_HTTP_POST_UPDATE_TYC_REQUEST = "/updateTermsAndConditionsFo";
    private static final String TAG_LOG = "UpdateTermsAndConditionsServiceImpl";

    private static UpdateTermsAndConditionsServiceImpl updateTermsAndConditionsService;
    private static UpdateTermsAndConditionsServiceTask updateTermsAndConditionsServiceTask;
    /**
     * Request body shared between the starting call and the background POST; each accepted start
     * overwrites it.
     */
    private static JSONObject updateTermsAndConditionsRequestJSON;
    private static UserCredentialsDAO userCredentialsDAO;
    private static SettingsDAO settingsDAO;

    /**
     * Private so that the only way to get an instance is instance(), which also wires the DAOs.
     */
    private UpdateTermsAndConditionsServiceImpl() {
    }

    public static UpdateTermsAndConditionsService instance() {
        if (updateTermsAndConditionsService == null) {
            updateTermsAndConditionsService = new UpdateTermsAndConditionsServiceImpl();
            userCredentialsDAO = UserCredentialsDAOSharedPreferences.instance();
            settingsDAO = SettingsDAOSharedPreferences.instance();
        }
        return updateTermsAndConditionsService;
    }

    @Override
    public boolean isRunningUpdateTermsAndConditionsServiceTask() {
        // Only RUNNING counts, so a PENDING or FINISHED task does not block a new request.
        return (updateTermsAndConditionsServiceTask != null)
                && (updateTermsAndConditionsServiceTask.getStatus().equals(AsyncTask.Status.RUNNING));
    }

    @Override
    public void executeNewUpdateTermsAndConditionsServiceTask(JSONObject updateTermsAndConditionsRequestJSON) {
        // A request arriving while a task runs is silently discarded, not queued, and its JSON is
        // never stored.
        if (isRunningUpdateTermsAndConditionsServiceTask()) {
            return;
        }

        UpdateTermsAndConditionsServiceImpl.updateTermsAndConditionsRequestJSON = updateTermsAndConditionsRequestJSON;
        updateTermsAndConditionsServiceTask = new UpdateTermsAndConditionsServiceTask();
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run in parallel instead of
        // waiting behind other AsyncTasks on the default serial executor.
        updateTermsAndConditionsServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new UpdateTermsAndConditionsServiceImpl[]{updateTermsAndConditionsService});
    }

    public void httpPostUpdateTermsAndConditionsRequestTask() {
        // Endpoint is the configured server base, then the fixed session path, then the endpoint
        // suffix.
        String requestURL = settingsDAO.getServerUrl() + "/ui/rest/fo/session/v11" + URL_HTTP_POST_UPDATE_TYC_REQUEST;
        String username = userCredentialsDAO.getUsername();
        String sessionCode = userCredentialsDAO.getSessionCode();
        HttpConnectionResponse httpConnectionResponse = HttpConnectionUtils.httpPost(updateTermsAndConditionsRequestJSON, requestURL, username, sessionCode, TIMEOUT_HTTP_POST);

        int responseCode = httpConnectionResponse.getResponseCode();
        String responseBody = httpConnectionResponse.getResponseBody();
        try {
            // 200 and 406 carry a message in the body that is parsed and broadcast; 403 and 410
            // raise payload-free events; any other code is reported as a connection error with the
            // raw body.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String successMessage = HttpConnectionUtils.getSuccessMessage(responseBody);
                notifyMessage(successMessage);
                Log.i(TAG_LOG, successMessage);
            } else if (responseCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                String errorMessage = HttpConnectionUtils.getErrorMessage(responseBody);
                notifyMessage(errorMessage);
                Log.w(TAG_LOG, errorMessage);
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
            notifyConnectionError(responseBody);
            Log.e(TAG_LOG, e.getMessage());
        }
    }

    private void notifyMessage(String message) {
        NotificationCenter.notify("UpdateTermsAndConditionsMessageEvent", message);
    }

    private void notifyConnectionError(String errorMessage) {
        NotificationCenter.notify("UpdateTermsAndConditionsConnectionErrorEvent", errorMessage);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (isRunningUpdateTermsAndConditionsServiceTask()) {
            updateTermsAndConditionsServiceTask.cancel(true);
        }
        dialog.cancel();
    }

}
