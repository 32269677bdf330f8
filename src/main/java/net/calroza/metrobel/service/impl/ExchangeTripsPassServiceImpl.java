/*
 * Runs one background POST that exchanges a trips pass and publishes the result as
 * NotificationCenter events. The singleton from instance() carries static DAO references that are
 * set only on its first call. A new AsyncTask receives the request and this singleton on the
 * thread pool, but only if no earlier task is still running. The POST method maps status codes to
 * message, forbidden, version and connection-error events. onClick aborts the running task and
 * cancels the dialog.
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
import net.calroza.metrobel.service.ExchangeTripsPassService;
import net.calroza.metrobel.task.ExchangeTripsPassServiceTask;
import net.calroza.metrobel.utils.HttpConnectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeTripsPassServiceImpl implements ExchangeTripsPassService {

    private static final String                             TAG_LOG                                         = ExchangeTripsPassServiceImpl.class.getSimpleName();
    /**
     * Passed as the timeout argument to HttpConnectionUtils.httpPost.
     */
    private static final int                                TIMEOUT_HTTP_POST                               = 20000;
    /**
     * Final path segment, placed after serverUrl and "/ui/rest/fo/session/v11".
     */
    private static final String                             URL_HTTP_POST_EXCHANGE_TRIPS_PASS_REQUEST = "/exchangeTripsTitleFo";

    private static ExchangeTripsPassServiceImpl    exchangeTripsPassService;
    /**
     * The one task slot shared by all callers, overwritten whenever execute starts a new task.
     */
    private static ExchangeTripsPassServiceTask    exchangeTripsPassServiceTask;

    /**
     * Null until instance() has been called, since only instance() assigns them.
     */
    private static UserCredentialsDAO                       userCredentialsDAO;
    private static SettingsDAO                              settingsDAO;

    private ExchangeTripsPassServiceImpl() {
    }

    public static ExchangeTripsPassService instance() {
        if (exchangeTripsPassService == null) {
            exchangeTripsPassService = new ExchangeTripsPassServiceImpl();

            userCredentialsDAO = UserCredentialsDAOSharedPreferences.instance();
            settingsDAO = SettingsDAOSharedPreferences.instance();
        }

        return exchangeTripsPassService;
    }

    @Override
    public boolean isRunningExchangeTripsPassServiceTask() {
        // True only while the task status is RUNNING. Not-yet-started and finished tasks both
        // return false.
        return (exchangeTripsPassServiceTask != null
                && exchangeTripsPassServiceTask.getStatus().equals(AsyncTask.Status.RUNNING));
    }

    @Override
    public void executeNewExchangeTripsPassServiceTask(JSONObject request) {
        // A request that arrives while a task is running is discarded, not kept for later.
        if (isRunningExchangeTripsPassServiceTask()) {
            return;
        }

        exchangeTripsPassServiceTask = new ExchangeTripsPassServiceTask(request);
        // Runs on the shared thread pool and passes this singleton as the task's parameter.
        exchangeTripsPassServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, exchangeTripsPassService);
    }

    public void httpPostExchangeTripsPassRequestTask(JSONObject request) {
        // Authenticates with the saved username and session code. The URL is built fresh on each
        // call, so a changed server URL setting takes effect on the next request.
        HttpConnectionResponse response = HttpConnectionUtils.httpPost(request, settingsDAO.getServerUrl() + "/ui/rest/fo/session/v11" +
                URL_HTTP_POST_EXCHANGE_TRIPS_PASS_REQUEST, userCredentialsDAO.getUsername(), userCredentialsDAO.getSessionCode(), TIMEOUT_HTTP_POST);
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
                NotificationCenter.notify("ForbiddenEvent");
            } else if (responseCode == HTTP_GONE) {
                Log.w(TAG_LOG, "HTTP_GONE");
                NotificationCenter.notify("VersionNotSupportedEvent");
            } else {
                // Any status without a branch of its own becomes a connection error with the raw
                // response body.
                notifyConnectionError(responseBody);
            }
        } catch (JSONException je) {
            // A success or error body that cannot be parsed also ends as a connection error.
            notifyConnectionError(responseBody);
            Log.e(TAG_LOG, je.getMessage());
        }
    }

    private void notifyMessage(String message) {
        NotificationCenter.notify("ExchangeTripsPassMessageEvent", message);
    }

    private void notifyConnectionError(String message) {
        NotificationCenter.notify("ExchangeTripsPassConnectionErrorEvent", message);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int id) {
        if (isRunningExchangeTripsPassServiceTask()) {
            // Interrupts the worker if it is running, then the dialog is cancelled whatever the
            // task state.
            exchangeTripsPassServiceTask.cancel(true);
        }

        dialogInterface.cancel();
    }
}
