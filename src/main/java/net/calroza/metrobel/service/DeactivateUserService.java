/*
 * Starts a deactivate-user task from a JSONObject command and also acts as a dialog click
 * listener.
 */
package net.calroza.metrobel.service;

import android.content.DialogInterface;

import org.json.JSONObject;

public interface DeactivateUserService extends DialogInterface.OnClickListener {

    boolean isRunningDeactivateUserServiceTask();

    void executeNewDeactivateUserServiceTask(JSONObject deactivateUserCommand);
}
