/*
 * Starts a terms-and-conditions update task from a JSONObject command and also acts as a dialog
 * click listener.
 */
package net.calroza.metrobel.service;

import android.content.DialogInterface;

import org.json.JSONObject;

public interface UpdateTermsAndConditionsService extends DialogInterface.OnClickListener {

    boolean isRunningUpdateTermsAndConditionsServiceTask();

    void executeNewUpdateTermsAndConditionsServiceTask(JSONObject updateTermsAndConditionsCommand);
}
