/*
 * Logs in with the email and password kept from a pending registration, then reports success or
 * failure as events. The singleton binds the shared LoginService and the registration DAO in
 * instance(). A background AsyncTask is started only when none is running. On HTTP 200 the stored
 * registration is deleted before the OK event fires, so listeners already see it gone. The other
 * methods read or clear that stored registration.
 */
package net.calroza.metrobel.service.impl;

import static java.net.HttpURLConnection.HTTP_FORBIDDEN;
import static java.net.HttpURLConnection.HTTP_OK;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import net.calroza.metrobel.dao.RegisterDAO;
import net.calroza.metrobel.dao.impl.RegisterDAOSharedPreferences;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.model.LoginResponse;
import net.calroza.metrobel.service.LoginRegistrationService;
import net.calroza.metrobel.service.LoginService;
import net.calroza.metrobel.task.LoginRegistrationServiceTask;

public class LoginRegistrationServiceImpl implements LoginRegistrationService {

    private static final String                             TAG_LOG = LoginRegistrationServiceImpl.class.getSimpleName();

    private static LoginRegistrationServiceImpl             loginRegistrationService;
    private static LoginRegistrationServiceTask             loginRegistrationServiceTask;

    private static LoginService                             loginService;
    /**
     * Source of the registration email and password, and the store that a successful login clears.
     */
    private static RegisterDAO                              registerDAO;

    private LoginRegistrationServiceImpl() {
    }

    public static LoginRegistrationService instance() {
        if (loginRegistrationService == null) {
            loginRegistrationService = new LoginRegistrationServiceImpl();

            loginService = LoginServiceImpl.instance();
            registerDAO = RegisterDAOSharedPreferences.instance();
        }

        return loginRegistrationService;
    }

    private boolean isRunningLoginRegistrationServiceTask() {
        // A task counts as busy only while RUNNING.
        return (loginRegistrationServiceTask != null
                && loginRegistrationServiceTask.getStatus().equals(AsyncTask.Status.RUNNING));
    }

    @Override
    public void executeNewLoginRegistrationServiceTask() {
        // A repeated trigger during a login in progress is ignored.
        if (isRunningLoginRegistrationServiceTask()) {
            return;
        }

        loginRegistrationServiceTask = new LoginRegistrationServiceTask();
        loginRegistrationServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loginRegistrationService);
    }

    public void httpPostLoginRegistrationRequestTask() {
        // LoginService returns code 0 when it got no usable response, for example a
        // request-building error or a 200 without a session code. That falls into the else branch
        // below.
        LoginResponse response = loginService.login(registerDAO.getEmail(), registerDAO.getPassword());
        int responseCode = response.getResponseCode();

        if (responseCode == HTTP_OK) {
            // Removal happens before notifyOk, so a listener checking existsRegistration on the OK
            // event gets false.
            removeRegistration();
            notifyOk();
        } else if (responseCode == HTTP_FORBIDDEN) {
            Log.i(TAG_LOG, "HTTP_FORBIDDEN: " + response.getMessage());
            notifyError();
        } else {
            Log.e(TAG_LOG, "CONNECTION ERROR: " + response.getMessage());
            notifyError();
        }
    }

    private void notifyOk() {
        NotificationCenter.notify("LoginRegistrationOkEvent");
    }

    private void notifyError() {
        NotificationCenter.notify("LoginRegistrationErrorEvent");
    }

    @Override
    public void removeRegistration() {
        registerDAO.removeUserRegistration();
    }

    @Override
    public String getEmail() {
        return registerDAO.getEmail();
    }

    @Override
    public boolean existsRegistration() {
        return registerDAO.existsUserRegistration();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int id) {
        // Cancels a running login with interruption, then closes the dialog in every case.
        if (isRunningLoginRegistrationServiceTask()) {
            loginRegistrationServiceTask.cancel(true);
        }

        dialogInterface.cancel();
    }
}
