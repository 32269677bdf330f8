/*
 * Performs the credential login against the server and keeps the resulting session for the other
 * services. login builds a request JSON with app version and device details, POSTs it with the
 * email and password as credentials, and maps the status into a LoginResponse. On 200 it stores
 * the email and session code through the credentials DAO and clears the DataManager's data. The
 * singleton's DAOs and DataManager are set only inside instance(). existsSessionCode and getEmail
 * read the stored credentials.
 */
package net.calroza.metrobel.service.impl;

import static java.net.HttpURLConnection.HTTP_FORBIDDEN;
import static java.net.HttpURLConnection.HTTP_NOT_ACCEPTABLE;
import static java.net.HttpURLConnection.HTTP_OK;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.Locale;

import net.calroza.metrobel.AppContext;
import net.calroza.metrobel.dao.SettingsDAO;
import net.calroza.metrobel.dao.UserCredentialsDAO;
import net.calroza.metrobel.dao.impl.SettingsDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.UserCredentialsDAOSharedPreferences;
import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.model.HttpConnectionResponse;
import net.calroza.metrobel.model.LoginResponse;
import net.calroza.metrobel.service.LoginService;
import net.calroza.metrobel.utils.HttpConnectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginServiceImpl implements LoginService {

    private static final String                             TAG_LOG                                         = LoginServiceImpl.class.getSimpleName();
    private static final int                                TIMEOUT_HTTP_POST                               = 20000;
    /**
     * Ends with the query key, so the device language code is appended directly, giving for
     * example ".../login/v11?siteLanguage=es".
     */
    private static final String                             URL_LOGIN                                       = "/ui/rest/fo/login/v11?siteLanguage=";

    private static LoginServiceImpl                         loginService;
    private static UserCredentialsDAO                       userCredentialsDAO;
    private static SettingsDAO                              settingsDAO;
    /**
     * Cleared after each successful login, so data from a previous session is not kept.
     */
    private static DataManager                              dataManager;

    private LoginServiceImpl() {
    }

    public static LoginService instance() {
        if (loginService == null) {
            loginService = new LoginServiceImpl();

            userCredentialsDAO = UserCredentialsDAOSharedPreferences.instance();
            settingsDAO = SettingsDAOSharedPreferences.instance();
            dataManager = DataManagerImpl.instance();
        }

        return loginService;
    }

    @Override
    public boolean existsSessionCode() {
        return userCredentialsDAO.existsSessionCode();
    }

    @Override
    public String getEmail() {
        return userCredentialsDAO.getUsername();
    }

    @Override
    public LoginResponse login(String email, String password) {
        LoginResponse response = new LoginResponse();
        // A code of 0 means no HTTP response. It stays 0 when building the request throws before
        // httpPost returns, or when a 200 body has no valid session code.
        response.setResponseCode(0);

        try {
            // Locale.getDefault().getLanguage() gives the bare language code, such as "en", with
            // no region.
            String target = settingsDAO.getServerUrl() + URL_LOGIN + Locale.getDefault().getLanguage();
            JSONObject request = getLoginRequestJSON();

            // The email and password go in the credential arguments here, where the session
            // services pass username and session code.
            HttpConnectionResponse resp = HttpConnectionUtils.httpPost(request, target, email, password, TIMEOUT_HTTP_POST);
            int responseCode = resp.getResponseCode();
            String responseBody = resp.getResponseBody();
            // A 200 is held at 0 until the session code has been parsed and saved. If
            // getSessionCode throws, the caller sees 0, not 200.
            response.setResponseCode(responseCode == HTTP_OK ? 0 : responseCode);

            if (responseCode == HTTP_OK) {
                String sessionCode = getSessionCode(responseBody);
                userCredentialsDAO.save(email, sessionCode);
                response.setResponseCode(HTTP_OK);

                // Runs only after the new credentials are saved and the code is set to 200.
                dataManager.clearData();

                Log.i(TAG_LOG, "New session code saved successfully for username: " + email);
            } else if (responseCode == HTTP_FORBIDDEN) {
                // For 403 the raw body becomes the message, with no JSON extraction.
                response.setMessage(responseBody);
                Log.w(TAG_LOG, responseBody);
            } else if (responseCode == HTTP_NOT_ACCEPTABLE) {
                // If this extraction throws, the code already set to 406 is returned with no
                // message.
                String message = HttpConnectionUtils.getErrorMessage(responseBody);
                response.setMessage(message);
                Log.w(TAG_LOG, message);
            } else {
                // Other codes keep their status in the response but carry no message.
                Log.e(TAG_LOG, responseBody);
            }
        } catch (JSONException je) {
            Log.e(TAG_LOG, je.getMessage());
        } catch (PackageManager.NameNotFoundException nnfe) {
            Log.e(TAG_LOG, nnfe.getMessage());
        }

        return response;
    }

    @Override
    public JSONObject getLoginRequestJSON() throws JSONException, PackageManager.NameNotFoundException {
        JSONObject terminalInfo = new JSONObject();
        // Values are read from android.os.Build. Model and product combine as "M1 (p1)" for model
        // "M1" and product "p1".
        terminalInfo.put("osVersion", "Android " + Build.VERSION.RELEASE);
        terminalInfo.put("device", Build.DEVICE);
        terminalInfo.put("model", Build.MODEL + " (" + Build.PRODUCT + ")");

        Context context = AppContext.getContext();

        JSONObject jParam = new JSONObject();
        // The integer versionCode is sent as a string. NameNotFoundException can only come from
        // this package lookup.
        jParam.put("versionNumber", String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode));
        // terminalInfo is embedded as a JSON string, not as a nested object.
        jParam.put("terminalInfo", terminalInfo.toString());

        return jParam;
    }

    private String getSessionCode(String responseBody) throws JSONException {
        JSONObject json = new JSONObject(responseBody);
        // Throws JSONException if "sessionCode" is missing, which login turns into a response code
        // of 0.
        return json.getString("sessionCode");
    }
}
