/*
 * Downloads the user's TAD bookings from the server on a background AsyncTask and stores them
 * through DataManagerDAO. executeNewDownloadUserTadBookingsServiceTask first builds the request
 * into a static field, then starts a DownloadUserTadBookingsServiceTask on the thread pool with
 * the singleton as its parameter. httpPostDownloadUserTadBookingsRequestTask posts that stored
 * JSON with the user's credentials and dispatches the reply by status code to storage, logging or
 * NotificationCenter events. The request carries the hash of the bookings already stored.
 * instance() must be called first, since it assigns the singleton and the DAOs the other methods
 * use.
 */
package net.calroza.metrobel.service.impl;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import net.calroza.metrobel.dao.DataManagerDAO;
import net.calroza.metrobel.dao.SettingsDAO;
import net.calroza.metrobel.dao.UserCredentialsDAO;
import net.calroza.metrobel.dao.impl.DataManagerDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.SettingsDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.UserCredentialsDAOSharedPreferences;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.model.HttpConnectionResponse;
import net.calroza.metrobel.service.DownloadUserTadBookingsService;
import net.calroza.metrobel.service.LoginService;
import net.calroza.metrobel.task.DownloadUserTadBookingsServiceTask;
import net.calroza.metrobel.utils.HttpConnectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadUserTadBookingsServiceImpl implements DownloadUserTadBookingsService {

    // AndroidTags
    private static final String TAG_LOG = DownloadUserTadBookingsServiceImpl.class.getSimpleName();

    // Web Service URLs
    private static final String URL_HTTP_DOWNLOAD_USER_BOOKING_LIST_REQUEST = "/downloadTadBookings";

    // Web Service - HTTP Connection Parameters
    private static final int TIMEOUT_HTTP_POST = 20000;

    // Services
    private static DownloadUserTadBookingsServiceImpl downloadUserTadBookingsService;
    private static DownloadUserTadBookingsServiceTask downloadUserTadBookingsServiceTask;

    // JSON
    private static JSONObject downloadUserTadBookingsJSON;

    // Dependency Injection
    private static LoginService loginService;
    private static DataManagerDAO dataManagerDAO;
    private static SettingsDAO settingsDAO;
    private static UserCredentialsDAO userCredentialsDAO;

    private DownloadUserTadBookingsServiceImpl() {
    }

    public static DownloadUserTadBookingsService instance() {
        if (downloadUserTadBookingsService == null) {
            downloadUserTadBookingsService = new DownloadUserTadBookingsServiceImpl();
            // Dependency Injection
            loginService = LoginServiceImpl.instance();
            dataManagerDAO = DataManagerDAOSharedPreferences.instance();
            settingsDAO = SettingsDAOSharedPreferences.instance();
            userCredentialsDAO = UserCredentialsDAOSharedPreferences.instance();
        }

        return downloadUserTadBookingsService;
    }

    @Override
    public boolean isRunningDownloadUserTadBookingsServiceTask() {
        // Only the RUNNING status blocks a new task; a pending, finished or absent task does not.
        return (downloadUserTadBookingsServiceTask != null) && (downloadUserTadBookingsServiceTask.getStatus().equals(AsyncTask.Status.RUNNING));
    }

    @Override
    public JSONObject createDownloadUserTadBookingsCommand() throws PackageManager.NameNotFoundException, JSONException {
        JSONObject downloadUserTadBookingsRequestJSON = loginService.getLoginRequestJSON();
        // getHashUserTadBookings returns null when nothing is stored or reading the hash fails,
        // and org.json's put removes the key for a null value. In that case the request has no
        // hash field.
        downloadUserTadBookingsRequestJSON.put("hash", getHashUserTadBookings());
        return downloadUserTadBookingsRequestJSON;
    }

    @Override
    public void executeNewDownloadUserTadBookingsServiceTask() {

        if (isRunningDownloadUserTadBookingsServiceTask()) {
            return;
        } else {

            //Create Download_User_Booking_List_Command
            try {
                downloadUserTadBookingsJSON = createDownloadUserTadBookingsCommand();
            } catch (PackageManager.NameNotFoundException | JSONException e) {
                Log.e(TAG_LOG, e.getMessage());
            }

            downloadUserTadBookingsServiceTask = new DownloadUserTadBookingsServiceTask();
            downloadUserTadBookingsServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadUserTadBookingsService);
        }
    }

    private Integer getHashUserTadBookings() {
        try {
            JSONObject userTadBookings = dataManagerDAO.getUserTadBookings();
            if (userTadBookings != null) {
                return userTadBookings.getInt("hash");
            }

        } catch (JSONException e) {
            // A read error is logged and yields null, the same result as having no stored
            // bookings.
            Log.e(TAG_LOG, e.getMessage());
        }

        return null;
    }

    public void httpPostDownloadUserTadBookingsRequestTask() {
        String url = settingsDAO.getServerUrl() + "/ui/rest/fo/session/v11" + URL_HTTP_DOWNLOAD_USER_BOOKING_LIST_REQUEST;
        String username = userCredentialsDAO.getUsername();
        String sessionCode = userCredentialsDAO.getSessionCode();

        Log.i(TAG_LOG, "POST " + URL_HTTP_DOWNLOAD_USER_BOOKING_LIST_REQUEST.substring(1));

        // The body sent is the JSON that executeNewDownloadUserTadBookingsServiceTask last stored,
        // so that step must come before this call.
        HttpConnectionResponse httpConnectionResponse = HttpConnectionUtils.httpPost(downloadUserTadBookingsJSON, url, username, sessionCode, TIMEOUT_HTTP_POST);
        int responseCode = httpConnectionResponse.getResponseCode();
        String responseBody = httpConnectionResponse.getResponseBody();

        try {
            // A 200 replaces the stored bookings with the body's tadBookings object, and a 304
            // leaves them as they are. A 400 or 500 reports the server's error message. Any other
            // code reports the raw body as a connection error.
            switch (responseCode) {
                case 200:
                    Log.i(TAG_LOG, "HTTP_OK (" + URL_HTTP_DOWNLOAD_USER_BOOKING_LIST_REQUEST.substring(1) + ")");
                    saveUserTadBookings(new JSONObject(responseBody));
                    break;
                // Neither the stored bookings nor their hash change, and no data event is posted.
                case 304:
                    Log.i(TAG_LOG, "HTTP_NOT_MODIFIED (" + URL_HTTP_DOWNLOAD_USER_BOOKING_LIST_REQUEST.substring(1) + ")");
                    break;
                case 400:
                case 500:
                    String message = HttpConnectionUtils.getErrorMessage(responseBody);
                    notifyErrorMessage(message);
                    Log.w(TAG_LOG, message);
                    break;
                default:
                    Log.e(TAG_LOG, "Unknown response (" + URL_HTTP_DOWNLOAD_USER_BOOKING_LIST_REQUEST.substring(1) + "): " + responseCode);
                    notifyConnectionError(responseBody);
            }
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
            throw new IllegalStateException("Unexpected value: " + responseCode);
        }

        // Posted after every status handled without a parse failure, whether or not data changed.
        NotificationCenter.notify("DownloadUserTadBookingsComunicationFinishedEventListener");

    }

    private void saveUserTadBookings(JSONObject downloadUserTadBookingsResponseJSON) {
        try {
            // A reply without a tadBookings object is reported as an error message here rather
            // than reaching the caller's catch. DataSetChangeEvent fires only after a successful
            // save.
            JSONObject userTadBookings = downloadUserTadBookingsResponseJSON.getJSONObject("tadBookings");
            dataManagerDAO.saveUserTadBookings(userTadBookings);
            NotificationCenter.notify("DataSetChangeEvent");
        } catch (JSONException e) {
            notifyErrorMessage(e.getMessage());
        }
    }

    private void notifyErrorMessage(String errorMessage) {
        NotificationCenter.notify("DownloadUserTadBookingsErrorMessageEvent", errorMessage);

    }


    private void notifyConnectionError(String errorMessage) {
        NotificationCenter.notify("ConnectionErrorEventListener", errorMessage);
    }

}
