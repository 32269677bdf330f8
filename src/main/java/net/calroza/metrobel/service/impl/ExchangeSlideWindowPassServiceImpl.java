/*
 * Runs one background POST that exchanges a slide-window pass and reports the outcome through
 * NotificationCenter events. instance() lazily builds the singleton and binds the credential and
 * settings DAOs, so it must run before any other call.
 * executeNewExchangeSlideWindowPassServiceTask hands the request JSON and this singleton to an
 * AsyncTask on the thread pool. httpPostExchangeSlideWindowPassRequestTask does the blocking POST
 * and turns each HTTP status into an event. onClick cancels the running task and closes the
 * dialog.
 */
package net.calroza.metrobel.service.impl;

import static java.net.HttpURLConnection.HTTP_FORBIDDEN;
import static java.net.HttpURLConnection.HTTP_GONE;
import static java.net.HttpURLConnection.HTTP_NOT_ACCEPTABLE;
import static java.net.HttpURLConnection.HTTP_OK;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import net.calroza.metrobel.dao.SettingsDAO;
import net.calroza.metrobel.dao.UserCredentialsDAO;
import net.calroza.metrobel.dao.impl.SettingsDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.UserCredentialsDAOSharedPreferences;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.model.HttpConnectionResponse;
import net.calroza.metrobel.service.ExchangeSlideWindowPassService;
import net.calroza.metrobel.task.ExchangeSlideWindowPassServiceTask;
import net.calroza.metrobel.utils.HttpConnectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeSlideWindowPassServiceImpl implements ExchangeSlideWindowPassService {

    private static final String                             TAG_LOG                                         = ExchangeSlideWindowPassServiceImpl.class.getSimpleName();
    /**
     * Passed unchanged as the timeout argument of HttpConnectionUtils.httpPost.
     */
    private static final int                                TIMEOUT_HTTP_POST                               = 20000;
    /**
     * Appended after the server URL and the fixed session path to form the POST target.
     */
    private static final String                             URL_HTTP_POST_EXCHANGE_SLIDE_WINDOW_PASS_REQUEST = "/exchangeSlideWindowTitleFo";

    private static ExchangeSlideWindowPassServiceImpl    exchangeSlideWindowPassService;
    /**
     * Static, so it holds the latest task started through any caller. Each accepted execute call
     * replaces it, and isRunning and onClick read it.
     */
    private static ExchangeSlideWindowPassServiceTask    exchangeSlideWindowPassServiceTask;

    /**
     * These DAO fields are assigned only inside instance(), so they stay null until instance() has
     * run once.
     */
    private static UserCredentialsDAO                       userCredentialsDAO;
    private static SettingsDAO                              settingsDAO;

    private ExchangeSlideWindowPassServiceImpl() {
    }

    public static ExchangeSlideWindowPassService instance() {
        if (exchangeSlideWindowPassService == null) {
            exchangeSlideWindowPassService = new ExchangeSlideWindowPassServiceImpl();

            userCredentialsDAO = UserCredentialsDAOSharedPreferences.instance();
            settingsDAO = SettingsDAOSharedPreferences.instance();
        }

        return exchangeSlideWindowPassService;
    }

    @Override
    public boolean isRunningExchangeSlideWindowPassServiceTask() {
        // Only RUNNING counts, so a PENDING task or one that has FINISHED does not block a new
        // one.
        return (exchangeSlideWindowPassServiceTask != null
                && exchangeSlideWindowPassServiceTask.getStatus().equals(AsyncTask.Status.RUNNING));
    }

    @Override
    public void executeNewExchangeSlideWindowPassServiceTask(JSONObject request) {
        // While a task is running, a second request is dropped rather than queued.
        if (isRunningExchangeSlideWindowPassServiceTask()) {
            return;
        }

        exchangeSlideWindowPassServiceTask = new ExchangeSlideWindowPassServiceTask(request);
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // waiting on the serial default executor.
        exchangeSlideWindowPassServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, exchangeSlideWindowPassService);
    }

    public void httpPostExchangeSlideWindowPassRequestTask(JSONObject request) {
        // The target is serverUrl + "/ui/rest/fo/session/v11" + "/exchangeSlideWindowTitleFo". The
        // request is authenticated with the stored username and session code, not a password.
        HttpConnectionResponse response = HttpConnectionUtils.httpPost(request, settingsDAO.getServerUrl() + "/ui/rest/fo/session/v11" +
                URL_HTTP_POST_EXCHANGE_SLIDE_WINDOW_PASS_REQUEST, userCredentialsDAO.getUsername(), userCredentialsDAO.getSessionCode(), TIMEOUT_HTTP_POST);
        int responseCode = response.getResponseCode();
        String responseBody = response.getResponseBody();

        try {
            if (responseCode == HTTP_OK) {
                String message = HttpConnectionUtils.getSuccessMessage(responseBody);
                notifyMessage(message);
                Log.i(TAG_LOG, message);
            } else if (responseCode == HTTP_NOT_ACCEPTABLE) {
                String message = HttpConnectionUtils.getErrorMessage(responseBody);
                notifyMessage(message);
                Log.w(TAG_LOG, message);
            } else if (responseCode == HTTP_FORBIDDEN) {
                Log.w(TAG_LOG, "HTTP_FORBIDDEN");
                // A 403 sends a payload-free ForbiddenEvent instead of a pass-specific event.
                NotificationCenter.notify("ForbiddenEvent");
            }  else if (responseCode == HTTP_GONE) {
                Log.w(TAG_LOG, "HTTP_GONE");
                NotificationCenter.notify("VersionNotSupportedEvent");
            } else {
                // Any other status, including ones with no body handling of their own, is passed
                // on as a connection error carrying the raw body.
                notifyConnectionError(responseBody);
            }
        } catch (JSONException je) {
            // A body that the message extractors cannot parse is reported as a connection error
            // with the raw body, and the parse error is logged.
            notifyConnectionError(responseBody);
            Log.e(TAG_LOG, je.getMessage());
        }
    }

    private void notifyMessage(String message) {
        NotificationCenter.notify("ExchangeSlideWindowPassMessageEvent", message);
    }

    private void notifyConnectionError(String message) {
        NotificationCenter.notify("ExchangeSlideWindowPassConnectionErrorEvent", message);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int id) {
        if (isRunningExchangeSlideWindowPassServiceTask()) {
            // cancel(true) lets AsyncTask interrupt the worker thread. The guard skips tasks that
            // are not RUNNING.
            exchangeSlideWindowPassServiceTask.cancel(true);
        }

        // The dialog is cancelled in every case. The clicked button id is ignored.
        dialogInterface.cancel();
    }
}
