/*
 * Starts a new-app-session check task and also acts as a dialog click listener.
 */
package net.calroza.metrobel.service;

import android.content.DialogInterface;

public interface CheckNewAppSessionService extends DialogInterface.OnClickListener {

    void executeNewCheckNewAppSessionServiceTask();
}
