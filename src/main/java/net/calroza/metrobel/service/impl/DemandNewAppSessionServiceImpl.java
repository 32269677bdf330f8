/*
 * Asks the server for a new app session for a given user and, on success, stores the returned
 * session code through NewAppSessionDAO. demandNewAppSession builds the request from the login
 * request JSON plus the user's email and posts it without credentials. It folds the outcome into a
 * DemandNewAppSessionResponse, whose code and message the caller inspects. Of all the replies,
 * only a 410 also posts a NotificationCenter event.
 */
package net.calroza.metrobel.service.impl;

import android.content.pm.PackageManager;
import android.util.Log;

import net.calroza.metrobel.dao.NewAppSessionDAO;
import net.calroza.metrobel.dao.SettingsDAO;
import net.calroza.metrobel.dao.impl.NewAppSessionDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.SettingsDAOSharedPreferences;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.model.DemandNewAppSessionResponse;
import net.calroza.metrobel.model.HttpConnectionResponse;
import net.calroza.metrobel.service.DemandNewAppSessionService;
import net.calroza.metrobel.service.LoginService;
import net.calroza.metrobel.utils.HttpConnectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DemandNewAppSessionServiceImpl implements DemandNewAppSessionService {

    // AndroidTags
    private static final String TAG_LOG = DemandNewAppSessionServiceImpl.class.getSimpleName();
    // jSon Web Service Calls
    private static final String URL_DEMAND_NEW_APP_SESSION = "/ui/rest/session/v11/demandNewAppSession";
    /**
     * Passed to httpPost as the timeout; it is three times the value used by the profile-deletion
     * and bookings services.
     */
    private static final int TIMEOUT_HTTP_POST = 60000;
    private static DemandNewAppSessionServiceImpl demandNewAppSessionService;
    //Dependency Injection class
    private static LoginService loginService;
    private static SettingsDAO settingsDAO;
    private static NewAppSessionDAO newAppSessionDAO;

    public static DemandNewAppSessionService instance() {

        if (demandNewAppSessionService == null) {
            demandNewAppSessionService = new DemandNewAppSessionServiceImpl();
            // Dependency Injection
            loginService = LoginServiceImpl.instance();
            settingsDAO = SettingsDAOSharedPreferences.instance();
            newAppSessionDAO = NewAppSessionDAOSharedPreferences.instance();
        }

        return demandNewAppSessionService;
    }

    @Override
    public DemandNewAppSessionResponse demandNewAppSession(String username) {
        DemandNewAppSessionResponse demandNewAppSessionResponse = new DemandNewAppSessionResponse();
        // Code 0 marks an outcome with no usable result. It stays in place when building the
        // request throws NameNotFoundException or JSONException, and in that case no HTTP call is
        // made.
        demandNewAppSessionResponse.setResponseCode(0);

        try {
            String url = settingsDAO.getServerUrl() + URL_DEMAND_NEW_APP_SESSION;
            // No username or session code is passed, so the user is identified only by the email
            // field of the body.
            HttpConnectionResponse httpConnectionResponse = HttpConnectionUtils.httpPost(getDemandNewAppSessionRequestJSON(username), url, null, null, TIMEOUT_HTTP_POST);

            int responseCode = httpConnectionResponse.getResponseCode();
            String responseBody = httpConnectionResponse.getResponseBody();
            // A 200 is set only after the session code is saved, so a 200 whose body lacks
            // "sessionCode" returns 0.
            demandNewAppSessionResponse.setResponseCode(responseCode == 200 ? 0 : responseCode);

            if (responseCode == 200) {
                saveSessionCode(username, responseBody);
                demandNewAppSessionResponse.setResponseCode(responseCode);
            } else if (responseCode == 410) {
                Log.w(TAG_LOG, "HTTP_GONE");
                NotificationCenter.notify("VersionNotSupportedEvent");
            } else if (responseCode == 406) {
                String message = HttpConnectionUtils.getErrorMessage(responseBody);
                demandNewAppSessionResponse.setMessage(message);
                Log.w(TAG_LOG, message);
            } else {
                Log.e(TAG_LOG, responseBody);
            }

        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG_LOG, e.getMessage());
        }

        return demandNewAppSessionResponse;
    }

    private JSONObject getDemandNewAppSessionRequestJSON(String username) throws JSONException, PackageManager.NameNotFoundException {
        // The login request JSON is reused as the base body, so this request carries every field
        // that method supplies, with email added or overwritten as the given username.
        JSONObject demandNewAppSessionRequestJSON = loginService.getLoginRequestJSON();
        demandNewAppSessionRequestJSON.put("email", username);
        return demandNewAppSessionRequestJSON;
    }

    private void saveSessionCode(String username, String responseBody) throws JSONException {
        String newSessionCode = getSessionCode(responseBody);
        // Stored under the username passed in, not under the one held by the credentials DAO.
        newAppSessionDAO.save(username, newSessionCode);
        Log.i(TAG_LOG, "New session code saved successfully for username: " + username);
    }

    private String getSessionCode(String responseBody) throws JSONException {
        JSONObject responseAsJSON = new JSONObject(responseBody);
        // A body that is not a JSON object throws here just as a missing key does.
        return responseAsJSON.getString("sessionCode");
    }

}
