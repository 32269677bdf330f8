/*
 * Asks the server whether an email is already registered and reports the answer as
 * NotificationCenter events. The email is stored in a static field before the AsyncTask starts,
 * and httpGetExistsRegisteredUserRequestTask reads it from there. The request carries no
 * credentials, only the URL-encoded email in the query string. A 200 body is parsed for a boolean
 * flag; other statuses and parse failures become message, version or connection-error events.
 * onClick cancels a running task and the dialog.
 */
package net.calroza.metrobel.service.impl;

import static java.net.HttpURLConnection.HTTP_GONE;
import static java.net.HttpURLConnection.HTTP_NOT_ACCEPTABLE;
import static java.net.HttpURLConnection.HTTP_OK;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.calroza.metrobel.dao.SettingsDAO;
import net.calroza.metrobel.dao.impl.SettingsDAOSharedPreferences;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.model.HttpConnectionResponse;
import net.calroza.metrobel.service.ExistsRegisteredUserService;
import net.calroza.metrobel.task.ExistsRegisteredUserServiceTask;
import net.calroza.metrobel.utils.HttpConnectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExistsRegisteredUserServiceImpl implements ExistsRegisteredUserService {

    private static final String                             TAG_LOG                                         = ExistsRegisteredUserServiceImpl.class.getSimpleName();
    private static final int                                TIMEOUT_HTTP_GET                              = 20000;
    /**
     * A full path, unlike the session endpoints, and it is appended directly to the server URL.
     */
    private static final String                             URL_HTTP_GET_EXISTS_REGISTERED_USER_REQUEST = "/ui/rest/register/v11/existsRegisteredUser";

    private static ExistsRegisteredUserServiceImpl          existsRegisteredUserService;
    private static ExistsRegisteredUserServiceTask          existsRegisteredUserServiceTask;
    private static SettingsDAO                              settingsDAO;
    /**
     * Written by executeNewExistsRegisteredUserServiceTask and read by the background GET. It
     * keeps the last accepted email.
     */
    private static String                                   email;

    private ExistsRegisteredUserServiceImpl() {
    }

    public static ExistsRegisteredUserService instance() {
        if (existsRegisteredUserService == null) {
            existsRegisteredUserService = new ExistsRegisteredUserServiceImpl();

            settingsDAO = SettingsDAOSharedPreferences.instance();
        }

        return existsRegisteredUserService;
    }

    /**
     * Private here, and like the other services it only treats RUNNING as busy.
     */
    private boolean isRunningExistsRegisteredUserServiceTask() {
        return (existsRegisteredUserServiceTask != null
                && existsRegisteredUserServiceTask.getStatus().equals(AsyncTask.Status.RUNNING));
    }

    @Override
    public void executeNewExistsRegisteredUserServiceTask(String email) {
        // The email is assigned only after this check, so a rejected call cannot overwrite the
        // email of the task already running.
        if (isRunningExistsRegisteredUserServiceTask()) {
            return;
        }

        ExistsRegisteredUserServiceImpl.email = email;
        existsRegisteredUserServiceTask = new ExistsRegisteredUserServiceTask();
        existsRegisteredUserServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, existsRegisteredUserService);
    }

    public void httpGetExistsRegisteredUserRequestTask() {
        // If encoding fails, this fallback leaves the raw email in the query. UTF-8 is a charset
        // every Java platform must support.
        String emailEncoded = email;

        try {
            // Form encoding turns a space into '+' and escapes reserved characters, so "a b+c"
            // becomes "a+b%2Bc".
            emailEncoded = URLEncoder.encode(email, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            Log.e(TAG_LOG, uee.getMessage());
        }

        // Passes null for username and session code, so the check runs without a login.
        HttpConnectionResponse response = HttpConnectionUtils.httpGet(settingsDAO.getServerUrl() +
                URL_HTTP_GET_EXISTS_REGISTERED_USER_REQUEST + "?email=" + emailEncoded, null, null, TIMEOUT_HTTP_GET);
        int responseCode = response.getResponseCode();
        String responseBody = response.getResponseBody();

        try {
            if (responseCode == HTTP_OK) {
                JSONObject json = new JSONObject(responseBody);
                // A missing or non-boolean "existsRegisteredUser" field throws JSONException and
                // is reported as a connection error.
                boolean existsRegisteredUser = json.getBoolean("existsRegisteredUser");
                // The primitive is boxed into a Boolean for the event payload.
                notifyOk(existsRegisteredUser);
            } else if (responseCode == HTTP_NOT_ACCEPTABLE) {
                String message = HttpConnectionUtils.getErrorMessage(responseBody);
                notifyMessage(message);
                Log.w(TAG_LOG, message);
            }  else if (responseCode == HTTP_GONE) {
                Log.w(TAG_LOG, "HTTP_GONE");
                NotificationCenter.notify("VersionNotSupportedEvent");
            } else {
                notifyConnectionError(responseBody);
            }
        } catch (JSONException je) {
            // Covers both a 200 body that is not valid JSON and a 406 body the error extractor
            // cannot read.
            notifyConnectionError(responseBody);
            Log.e(TAG_LOG, je.getMessage());
        }
    }

    private void notifyOk(Boolean existsRegisteredUser) {
        NotificationCenter.notify("ExistsRegisteredUserOkEvent", existsRegisteredUser);
    }

    private void notifyMessage(String message) {
        NotificationCenter.notify("ExistsRegisteredUserMessageEvent", message);
    }

    private void notifyConnectionError(String message) {
        NotificationCenter.notify("ExistsRegisteredUserConnectionErrorEvent", message);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int id) {
        if (isRunningExistsRegisteredUserServiceTask()) {
            // cancel(true) may interrupt the GET in progress. The dialog below is cancelled in any
            // case.
            existsRegisteredUserServiceTask.cancel(true);
        }

        dialogInterface.cancel();
    }
}
