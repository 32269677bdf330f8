/*
 * Starts a registered-user lookup task for a mail address and also acts as a dialog click
 * listener.
 */
package net.calroza.metrobel.service;

import android.content.DialogInterface;

public interface ExistsRegisteredUserService extends DialogInterface.OnClickListener {

    void executeNewExistsRegisteredUserServiceTask(String mailAddress);
}
