/*
 * Checks for, reads and removes a registration, starts a login task and also handles dialog
 * clicks.
 */
package net.calroza.metrobel.service;

import android.content.DialogInterface;

public interface LoginRegistrationService extends DialogInterface.OnClickListener {

    boolean existsRegistration();

    String getEmail();

    void executeNewLoginRegistrationServiceTask();

    void removeRegistration();
}
