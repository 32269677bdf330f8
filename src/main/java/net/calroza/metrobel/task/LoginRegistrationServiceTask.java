/*
 * Calls httpPostLoginRegistrationRequestTask on the first service passed to execute, in the
 * background. If none is given, the task does nothing.
 */
package net.calroza.metrobel.task;

import android.os.AsyncTask;

import net.calroza.metrobel.service.impl.LoginRegistrationServiceImpl;

public class LoginRegistrationServiceTask extends AsyncTask<LoginRegistrationServiceImpl, Void, Void> {
    @Override
    protected Void doInBackground(LoginRegistrationServiceImpl... loginRegistrationService) {
        if (loginRegistrationService.length > 0) {
            loginRegistrationService[0].httpPostLoginRegistrationRequestTask();
        }
        return null;
    }
}
