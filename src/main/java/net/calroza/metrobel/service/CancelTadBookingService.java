/*
 * Contract for cancelling a TadBooking: a JSONObject command is built from the booking and then
 * handed to the task-starting method.
 */
package net.calroza.metrobel.service;

import android.content.pm.PackageManager;

import net.calroza.metrobel.model.TadBooking;

import org.json.JSONException;
import org.json.JSONObject;

public interface CancelTadBookingService {

    boolean isRunningCancelTadBookingServiceTask();

    /**
     * Callers must handle both checked exceptions before they have a command to pass on.
     */
    JSONObject createCancelTadBookingCommand(TadBooking tadBooking) throws PackageManager.NameNotFoundException, JSONException;

    void executeNewCancelTadBookingServiceTask(JSONObject cancelTadBookingCommand);
}
