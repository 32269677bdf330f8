/*
 * Splash entry point that prepares the app and then picks the first real screen. onCreate
 * initialises AppContext, refreshes fraud prevention if needed, obtains the service and DAO
 * singletons and starts the location monitor. After a 2000 ms delay it checks, in order: a stored
 * session code leads to the passbook, a stored registration to the login-registration screen, a
 * new app session to the check screen, a known email to the demand-session screen, and otherwise
 * the start screen. Before the passbook is opened, stored data is encrypted once if needed and
 * pending cancellation requests are sent.
 */
package net.calroza.metrobel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import net.calroza.metrobel.dao.CancellationRequestDAO;
import net.calroza.metrobel.dao.NewAppSessionDAO;
import net.calroza.metrobel.dao.UserCredentialsDAO;
import net.calroza.metrobel.dao.impl.CancellationRequestDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.NewAppSessionDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.UserCredentialsDAOSharedPreferences;
import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.location.LocationAppMonitor;
import net.calroza.metrobel.service.LoginRegistrationService;
import net.calroza.metrobel.service.LoginService;
import net.calroza.metrobel.service.impl.CancellationRequestServiceImpl;
import net.calroza.metrobel.service.impl.LoginRegistrationServiceImpl;
import net.calroza.metrobel.service.impl.LoginServiceImpl;
import net.calroza.metrobel.utils.FraudPreventionManager;

public class LauncherActivity extends Activity {
    private static final String TAG_LOG        = "LauncherActivity";
    /**
     * These static fields are reassigned from the singletons on every onCreate and read later by
     * the delayed task.
     */
    private static LoginService loginService;
    private static LoginRegistrationService loginRegistrationService;
    private static UserCredentialsDAO userCredentialsDAO;
    private static CancellationRequestDAO cancellationRequestDAO;
    private DataManager dataManager;
    private static NewAppSessionDAO newAppSessionDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        // Runs first, before fraud prevention and the singletons below are touched.
        AppContext.init(getApplicationContext());
        FraudPreventionManager.refreshIfRequired();

        loginService = LoginServiceImpl.instance();
        loginRegistrationService = LoginRegistrationServiceImpl.instance();
        userCredentialsDAO = UserCredentialsDAOSharedPreferences.instance();
        dataManager = DataManagerImpl.instance();
        cancellationRequestDAO = CancellationRequestDAOSharedPreferences.instance();
        newAppSessionDAO = NewAppSessionDAOSharedPreferences.instance();

        LocationAppMonitor.init();

        // A Handler built with no arguments posts to the current thread's looper, here the main
        // thread, so the delayed run executes on the UI thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // finish only marks the launcher to close; the rest of run still executes, and the
                // launcher is left out of the back stack of the screen it opens.
                finish();
                // Only the first matching branch runs; a session code takes priority over every
                // other stored state.
                if (loginService.existsSessionCode()) {
                    // Stored data is encrypted before the pending cancellation request is sent and
                    // before the passbook reads it.
                    encryptDataIfNotEncrypted();
                    CancellationRequestServiceImpl.instance().sendPendingCancellationRequest();
                    Intent intent = new Intent(LauncherActivity.this, PassbookActivity.class);
                    startActivity(intent);

                } else if (loginRegistrationService.existsRegistration()) {

                    Intent intent = new Intent(LauncherActivity.this, LoginRegistrationActivity.class);
                    startActivity(intent);

                } else if (newAppSessionDAO.existsNewAppSession()) {

                    Intent intent = new Intent(LauncherActivity.this, CheckNewAppSessionActivity.class);
                    startActivity(intent);

                } else if (loginService.getEmail() != null) {

                    Intent intent = new Intent(LauncherActivity.this, DemandNewAppSessionActivity.class);
                    startActivity(intent);

                } else {

                    Intent intent = new Intent(LauncherActivity.this, StartActivity.class);
                    startActivity(intent);
                }
            }
        }, 2000);

    }

    private void encryptDataIfNotEncrypted() {
        if (!isDataEncrypted()) {
            encryptData();
        }
    }

    /**
     * The encryption flag of the session code stands for all three stores, so one check decides
     * whether encryptData runs.
     */
    private boolean isDataEncrypted() {
        Log.d(TAG_LOG, "Checking if data is encrypted");
        return userCredentialsDAO.isSessionCodeEncrypted();
    }

    /**
     * Encrypts the data manager, user credentials and cancellation request stores in that order.
     */
    private void encryptData() {
        Log.d(TAG_LOG, "Encrypting the required data...");
        encryptDataManagerData();
        encryptUserCredentialsData();
        encryptCancellationRequestData();
    }

    private void encryptDataManagerData() {
        dataManager.encryptData();
    }

    private void encryptUserCredentialsData() {
        userCredentialsDAO.encryptData();
    }

    private void encryptCancellationRequestData() {
        cancellationRequestDAO.encryptData();
    }
}
