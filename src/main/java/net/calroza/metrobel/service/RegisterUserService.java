/*
 * Starts a register-user task from a JSONObject command, generates passwords, saves a mail address
 * and password pair, and also handles dialog clicks.
 */
package net.calroza.metrobel.service;

import android.content.DialogInterface;

import org.json.JSONObject;

public interface RegisterUserService extends DialogInterface.OnClickListener {

    boolean isRunningRegisterUserServiceTask();

    void executeNewRegisterUserServiceTask(JSONObject registerUserCommand);

    String generatePassword();

    void saveRegister(String mailAddress, String password);
}
