/*
 * Logs in with a logon id and password, returning a LoginResponse, and builds the login request as
 * a JSONObject.
 */
package net.calroza.metrobel.service;

import android.content.pm.PackageManager;

import net.calroza.metrobel.model.LoginResponse;

import org.json.JSONException;
import org.json.JSONObject;

public interface LoginService {

    LoginResponse login(String logonId, String password);

    JSONObject getLoginRequestJSON() throws JSONException, PackageManager.NameNotFoundException;

    boolean existsSessionCode();

    String getEmail();
}
