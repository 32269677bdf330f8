/*
 * Cancels a booking on the server. createCancelTadBookingCommand builds the JSON command from the
 * login request plus the booking reference. executeNewCancelTadBookingServiceTask starts a
 * background task on the AsyncTask thread pool and hands it this singleton.
 * httpPostCancelTadBookingRequestTask posts the command and turns the HTTP result into
 * notification-center events. The dependencies and the last task are static fields that only
 * instance() fills, so instance() has to run before any other method.
 */
package net.calroza.metrobel.service.impl;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import net.calroza.metrobel.dao.SettingsDAO;
import net.calroza.metrobel.dao.UserCredentialsDAO;
import net.calroza.metrobel.dao.impl.SettingsDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.UserCredentialsDAOSharedPreferences;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.model.HttpConnectionResponse;
import net.calroza.metrobel.model.TadBooking;
import net.calroza.metrobel.service.CancelTadBookingService;
import net.calroza.metrobel.service.LoginService;
import net.calroza.metrobel.task.CancelTadBookingServiceTask;
import net.calroza.metrobel.utils.HttpConnectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class CancelTadBookingServiceImpl implements CancelTadBookingService {

    private static final String URL_HTTP_CANCEL_TAD_BOOKING_REQUEST = "/cancelTadBooking";

    /**
     * Passed unchanged as the timeout argument of HttpConnectionUtils.httpPost.
     */
    private static final int TIMEOUT_HTTP_POST = 20000;

    private static final String TAG_LOG = CancelTadBookingServiceImpl.class.getSimpleName();

    private static CancelTadBookingServiceImpl cancelTadBookingService;

    private static LoginService loginService;
    private static SettingsDAO settingsDAO;
    private static UserCredentialsDAO userCredentialsDAO;
    /**
     * Holds the most recently started task, even after it has finished; only
     * executeNewCancelTadBookingServiceTask replaces it.
     */
    private static CancelTadBookingServiceTask cancelTadBookingServiceTask;

    private CancelTadBookingServiceImpl() {
    }

    /**
     * The first call creates the singleton and wires its static dependencies. Later calls return
     * the same object and never re-fetch the dependencies.
     */
    public static CancelTadBookingService instance() {
        if (cancelTadBookingService == null) {
            cancelTadBookingService = new CancelTadBookingServiceImpl();
            loginService = LoginServiceImpl.instance();
            settingsDAO = SettingsDAOSharedPreferences.instance();
            userCredentialsDAO = UserCredentialsDAOSharedPreferences.instance();
        }
        return cancelTadBookingService;
    }

    @Override
    public boolean isRunningCancelTadBookingServiceTask() {
        // This is false before any task has been started, because the field is still null. Only
        // the RUNNING status counts, so a finished task does not block a new one.
        return cancelTadBookingServiceTask != null
                && cancelTadBookingServiceTask.getStatus().equals(AsyncTask.Status.RUNNING);
    }

    @Override
    public JSONObject createCancelTadBookingCommand(TadBooking tadBooking) throws PackageManager.NameNotFoundException, JSONException {
        // The login request JSON is the base, so the command carries the login fields plus
        // bookingReference. put overwrites any existing key with that name.
        JSONObject loginRequest = loginService.getLoginRequestJSON();
        loginRequest.put("bookingReference", tadBooking.getBookingReference());

        return loginRequest;
    }

    @Override
    public void executeNewCancelTadBookingServiceTask(JSONObject cancelTadBookingCommand) {
        // While a task is running, the new command is dropped without any event or log.
        if (this.isRunningCancelTadBookingServiceTask()) {
            return;
        }
        cancelTadBookingServiceTask = new CancelTadBookingServiceTask(cancelTadBookingCommand);
        // The static singleton is passed rather than this; after instance() they are the same
        // object.
        cancelTadBookingServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cancelTadBookingService);
    }

    public void httpPostCancelTadBookingRequestTask(JSONObject cancelTadBookingCommand) {
        // For example, a server URL "<server>" gives
        // "<server>/ui/rest/fo/session/v11/cancelTadBooking".
        String url = settingsDAO.getServerUrl() + "/ui/rest/fo/session/v11" + URL_HTTP_CANCEL_TAD_BOOKING_REQUEST;
        String username = userCredentialsDAO.getUsername();
        // The session code, not a stored password, goes in httpPost's password argument.
        String password = userCredentialsDAO.getSessionCode();
        Log.i(TAG_LOG, "POST cancelTadBooking");
        HttpConnectionResponse httpConnectionResponse = HttpConnectionUtils.httpPost(cancelTadBookingCommand, url, username, password, TIMEOUT_HTTP_POST);
        int responseCode = httpConnectionResponse.getResponseCode();
        String responseBody = httpConnectionResponse.getResponseBody();
        try {
            // A 200 raises the message event with the parsed success text. A 400 or 500 raises the
            // error event with the parsed error text. Any other code raises the connection-error
            // event with the raw body.
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    Log.i(TAG_LOG, "HTTP_OK (cancelTadBooking)");
                    String successMessage = HttpConnectionUtils.getSuccessMessage(responseBody);
                    notifyMessage(successMessage);
                    Log.i(TAG_LOG, successMessage);
                    break;
                // A 400 shares this branch and logs the same "HTTP_INTERNAL_ERROR" text as a 500.
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    Log.i(TAG_LOG, "HTTP_INTERNAL_ERROR (cancelTadBooking)");
                    String errorMessage = HttpConnectionUtils.getErrorMessage(responseBody);
                    notifyErrorMessage(errorMessage);
                    Log.w(TAG_LOG, errorMessage);
                    break;
                default:
                    notifyConnectionError(responseBody);
                    Log.e(TAG_LOG, "Unknown response (cancelTadBooking): " + responseCode);
                    break;
            }
        } catch (JSONException ex) {
            Log.e(TAG_LOG, ex.getMessage());
            throw new IllegalStateException("Unexpected value: " + responseCode);
        }
    }


    private void notifyMessage(String message) {
        NotificationCenter.notify("CancelTadBookingServiceMessageEvent", message);
    }

    private void notifyErrorMessage(String errorMessage) {
        NotificationCenter.notify("CancelTadBookingErrorMessageEvent", errorMessage);
    }

    private void notifyConnectionError(String message) {
        NotificationCenter.notify("ConnectionErrorEventListener", message);
    }
}
