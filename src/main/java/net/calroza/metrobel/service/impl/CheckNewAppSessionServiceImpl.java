/*
 * Asks the server whether the app session for the stored session code exists.
 * executeNewCheckNewAppSessionServiceTask starts a background task on the thread pool unless one
 * is running, and hands it the singleton. httpGetCheckNewAppSessionRequestTask calls
 * "<server>/ui/rest/session/v11/existsAppSession?sessionCode=<code>" without credentials and
 * reports by event. The ok event fires only for a 200 whose body says true, 410 fires the version
 * event, and every other outcome fires the error event. The same object acts as a dialog click
 * listener that cancels a running check and closes the dialog.
 */
package net.calroza.metrobel.service.impl;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import net.calroza.metrobel.dao.NewAppSessionDAO;
import net.calroza.metrobel.dao.SettingsDAO;
import net.calroza.metrobel.dao.impl.NewAppSessionDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.SettingsDAOSharedPreferences;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.model.HttpConnectionResponse;
import net.calroza.metrobel.service.CheckNewAppSessionService;
import net.calroza.metrobel.task.CheckNewAppSessionServiceTask;
import net.calroza.metrobel.utils.HttpConnectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class CheckNewAppSessionServiceImpl implements CheckNewAppSessionService {

    private static final String URL_CHECK_NEW_APP_SESSION = "/ui/rest/session/v11/existsAppSession";

    /**
     * Passed unchanged as the timeout argument of HttpConnectionUtils.httpGet.
     */
    private static final int TIMEOUT_HTTP = 20000;

    private static final String TAG_LOG = CheckNewAppSessionServiceImpl.class.getSimpleName();

    private static CheckNewAppSessionServiceImpl checkNewAppSessionService;

    private static NewAppSessionDAO newAppSessionDAO;
    private static SettingsDAO settingsDAO;
    /**
     * Keeps the last task started, so a running check both blocks a new start and can be cancelled
     * from the dialog.
     */
    private static CheckNewAppSessionServiceTask checkNewAppSessionServiceTask;

    private CheckNewAppSessionServiceImpl() {
    }

    /**
     * Only the first call creates the singleton and fills the static DAO fields the request method
     * reads.
     */
    public static CheckNewAppSessionService instance() {
        if (checkNewAppSessionService == null) {
            checkNewAppSessionService = new CheckNewAppSessionServiceImpl();
            newAppSessionDAO = NewAppSessionDAOSharedPreferences.instance();
            settingsDAO = SettingsDAOSharedPreferences.instance();
        }
        return checkNewAppSessionService;
    }

    private boolean isRunningCheckNewAppSessionServiceTask() {
        // This is false before the first start; only RUNNING blocks a new check.
        return checkNewAppSessionServiceTask != null
                && checkNewAppSessionServiceTask.getStatus().equals(AsyncTask.Status.RUNNING);
    }

    @Override
    public void executeNewCheckNewAppSessionServiceTask() {
        if (this.isRunningCheckNewAppSessionServiceTask()) {
            return;
        }
        checkNewAppSessionServiceTask = new CheckNewAppSessionServiceTask();
        checkNewAppSessionServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, checkNewAppSessionService);
    }

    public void httpGetCheckNewAppSessionRequestTask() {
        String url = settingsDAO.getServerUrl() + URL_CHECK_NEW_APP_SESSION;
        String params = "?sessionCode=" + newAppSessionDAO.getSessionCode();
        // Both credential arguments are null because the session code travels in the query string.
        HttpConnectionResponse httpConnectionResponse = HttpConnectionUtils.httpGet(url + params, null, null, TIMEOUT_HTTP);
        int responseCode = httpConnectionResponse.getResponseCode();
        String responseBody = httpConnectionResponse.getResponseBody();
        try {
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // A 200 whose body says false raises the error event and skips the success log.
                boolean bExistsActiveSession = isExistsAppSession(responseBody);
                if (!bExistsActiveSession) {
                    notifyError();
                    return;
                }
                Log.i(TAG_LOG, "Session activated successfully for username: " + newAppSessionDAO.getUsername());
                notifyOk();
            } else if (responseCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                String errorMessage = HttpConnectionUtils.getErrorMessage(responseBody);
                notifyError();
                Log.w(TAG_LOG, "HTTP_NOT_ACCEPTABLE: " + errorMessage);
            } else if (responseCode == HttpURLConnection.HTTP_GONE) {
                Log.w(TAG_LOG, "HTTP_GONE");
                NotificationCenter.notify("VersionNotSupportedEvent");
            } else {
                Log.e(TAG_LOG, "CONNECTION ERROR: " + responseBody);
                notifyError();
            }
        } catch (JSONException e) {
            notifyError();
            Log.e(TAG_LOG, e.getMessage());
        }
    }

    private boolean isExistsAppSession(String responseBody) throws JSONException {
        JSONObject responseBodyJSON = new JSONObject(responseBody);
        // getBoolean throws JSONException when the key is missing or not a boolean, and the caller
        // turns that into the error event.
        return responseBodyJSON.getBoolean("existsAppSession");
    }

    private void notifyOk() {
        NotificationCenter.notify("CheckNewAppSessionOkEvent");
    }

    private void notifyError() {
        NotificationCenter.notify("CheckNewAppSessionErrorEvent");
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.isRunningCheckNewAppSessionServiceTask()) {
            checkNewAppSessionServiceTask.cancel(true);
        }
        dialog.cancel();
    }
}
