/*
 * Contract for a download-user-bookings task; the command builder takes no arguments but may throw
 * NameNotFoundException or JSONException, and the task starter takes no arguments either.
 */
package net.calroza.metrobel.service;

import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

public interface DownloadUserTadBookingsService {

    boolean isRunningDownloadUserTadBookingsServiceTask();

    JSONObject createDownloadUserTadBookingsCommand() throws PackageManager.NameNotFoundException, JSONException;

    void executeNewDownloadUserTadBookingsServiceTask();
}
