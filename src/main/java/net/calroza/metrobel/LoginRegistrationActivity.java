/*
 * Finishes signing in for a user whose registration is already stored. Each resume registers three
 * event observers and starts a login-registration task behind a progress dialog; onPause removes
 * them. A success event starts the start-up sync, and its finish event starts the advertisement
 * update (plus the catalog update unless in degraded connection mode) and moves to the passbook,
 * clearing the screens above. An error only dismisses the dialog, and from the second attempt on
 * relabels the login button. The reset link deletes the registration and goes back to the start
 * screen.
 */
package net.calroza.metrobel;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.calroza.metrobel.events.LoginRegistrationErrorEventListener;
import net.calroza.metrobel.events.LoginRegistrationOkEventListener;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.events.StartUpSyncFinishedEventListener;
import net.calroza.metrobel.service.LoginRegistrationService;
import net.calroza.metrobel.service.impl.LoginRegistrationServiceImpl;

public class LoginRegistrationActivity extends MetrobelActivity implements LoginRegistrationOkEventListener, LoginRegistrationErrorEventListener, StartUpSyncFinishedEventListener {
    private LoginRegistrationService loginRegistrationService;
    /**
     * Counts every task start, the automatic one on each resume and each button press alike.
     */
    private int loginButtonPressedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_registration);
        loginRegistrationService = LoginRegistrationServiceImpl.instance();
        TextView title = (TextView) findViewById(R.id.messageLoginRegistration);
        // The stored email fills the format argument of the message resource.
        title.setText(getString(R.string.message_login_registration, loginRegistrationService.getEmail()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationCenter.addObserver(this, "LoginRegistrationOkEvent");
        NotificationCenter.addObserver(this, "LoginRegistrationErrorEvent");
        NotificationCenter.addObserver(this, "StartUpSyncFinishedEvent");
        // A new attempt starts on every resume, including a return from the background.
        executeNewLoginRegistrationServiceTask();
    }

    private void executeNewLoginRegistrationServiceTask() {
        loginButtonPressedCount++;
        loginRegistrationService.executeNewLoginRegistrationServiceTask();
        showProgressDialog(R.string.label_loading, loginRegistrationService);
    }

    @Override
    protected void onPause() {
        NotificationCenter.removeObserver(this, "LoginRegistrationOkEvent");
        NotificationCenter.removeObserver(this, "LoginRegistrationErrorEvent");
        NotificationCenter.removeObserver(this, "StartUpSyncFinishedEvent");
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu is empty.
        return true;
    }

    @Override
    public void onLoginRegistrationError() {
        // The error event may come from a background thread, so views are changed inside
        // runOnUiThread.
        LoginRegistrationActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                // Example: the automatic attempt fails with the count at 1, so only the dialog
                // closes; after one button press the count is 2 and a failure switches the label
                // to the step 2 text.
                if (loginButtonPressedCount < 2) {
                    return;
                }
                Button loginButton = (Button) findViewById(R.id.loginButton);
                loginButton.setText(getString(R.string.button_login_registration_login_step2));
            }
        });
    }

    @Override
    public void onLoginRegistrationOk() {
        // The sync's finish event reaches onStartUpSyncFinished only while the observer registered
        // in onResume is still active.
        dataManager.executeStartUpSyncDataManagerTask();
    }

    @Override
    public void onStartUpSyncFinished() {
        dataManager.executeNewUpdateAdvertisementDataManagerTask();
        if (!dataManager.isDegradedConnectionMode()) {
            dataManager.executeNewUpdateCatalogDataManagerTask();
        }
        // The dialog is closed before leaving, and the passbook replaces this screen and those
        // below it.
        dismissProgressDialog();
        proceedToActivityCleaningTop(LoginRegistrationActivity.this, PassbookActivity.class);
    }

    public void onResetRegistrationLinkClick(View view) {
        // The stored registration is removed first, so the launcher will not route back here.
        loginRegistrationService.removeRegistration();
        proceedToActivityCleaningTop(this, StartActivity.class);
    }

    public void onLoginButtonClick(View view) {
        executeNewLoginRegistrationServiceTask();
    }
}
