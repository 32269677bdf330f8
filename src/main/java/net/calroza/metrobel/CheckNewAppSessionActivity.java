/*
 * Runs the activation check for a pending app session and, once it succeeds, turns it into stored
 * login credentials. onResume subscribes to three events and starts a check, which the login
 * button can repeat. A successful check copies the username and session code into the credentials
 * store, discards the pending session and starts a start-up sync. When that sync finishes, the
 * advertisement and, if the connection is not degraded, catalog updates are started and the user
 * goes to the passbook screen. A failed check only dismisses the progress dialog, and from the
 * second attempt on relabels the login button.
 */
package net.calroza.metrobel;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.calroza.metrobel.dao.NewAppSessionDAO;
import net.calroza.metrobel.dao.UserCredentialsDAO;
import net.calroza.metrobel.dao.impl.NewAppSessionDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.UserCredentialsDAOSharedPreferences;
import net.calroza.metrobel.events.CheckNewAppSessionErrorEventListener;
import net.calroza.metrobel.events.CheckNewAppSessionOkEventListener;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.events.StartUpSyncFinishedEventListener;
import net.calroza.metrobel.service.CheckNewAppSessionService;
import net.calroza.metrobel.service.impl.CheckNewAppSessionServiceImpl;

public class CheckNewAppSessionActivity extends MetrobelActivity implements CheckNewAppSessionOkEventListener, CheckNewAppSessionErrorEventListener,
        StartUpSyncFinishedEventListener {
    /**
     * Static, yet reassigned in every onCreate from the same singleton accessor, so all instances
     * share whatever was set last.
     */
    private static UserCredentialsDAO userCredentialsDAO;
    private static NewAppSessionDAO newAppSessionDAO;
    private CheckNewAppSessionService checkNewAppSessionService;
    /**
     * Counts check attempts from both onResume and button presses; onCheckNewAppSessionError reads
     * it to tell the automatic first check from later ones.
     */
    private int loginButtonPressedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_new_app_session);
        this.checkNewAppSessionService = CheckNewAppSessionServiceImpl.instance();
        this.newAppSessionDAO = NewAppSessionDAOSharedPreferences.instance();
        userCredentialsDAO = UserCredentialsDAOSharedPreferences.instance();
        TextView messageTextView = (TextView) findViewById(R.id.messageLoginActivation);
        // The username comes from the pending session, so the message names the account being
        // activated.
        String messageLoginActivation = getString(R.string.message_login_activation, newAppSessionDAO.getUsername());
        messageTextView.setText(messageLoginActivation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Observers are added before the check starts so a fast reply is not published while
        // nobody is listening.
        NotificationCenter.addObserver(this, "CheckNewAppSessionOkEvent");
        NotificationCenter.addObserver(this, "CheckNewAppSessionErrorEvent");
        NotificationCenter.addObserver(this, "StartUpSyncFinishedEvent");
        // Each resume starts a new check, so returning to this screen re-tests activation and
        // raises loginButtonPressedCount.
        executeNewCheckNewAppSessionServiceTask();
    }

    private void executeNewCheckNewAppSessionServiceTask() {
        checkNewAppSessionService.executeNewCheckNewAppSessionServiceTask();
        // The dialog is tied to the service and stays up until an error handler or
        // onStartUpSyncFinished dismisses it; a successful check alone does not close it.
        showProgressDialog(R.string.label_loading, checkNewAppSessionService);
        loginButtonPressedCount++;
    }

    @Override
    protected void onPause() {
        // Observers are removed in onPause, so events raised while the activity is in the
        // background are not delivered here.
        NotificationCenter.removeObserver(this, "CheckNewAppSessionOkEvent");
        NotificationCenter.removeObserver(this, "CheckNewAppSessionErrorEvent");
        NotificationCenter.removeObserver(this, "StartUpSyncFinishedEvent");
        super.onPause();
    }

    @Override
    public void onCheckNewAppSessionError() {
        // View changes are posted to the UI thread, whatever thread delivered the event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                // With a count below 2 (only the automatic check has run), the button keeps its
                // first label; e.g. resume gives 1, one press makes 2 and the step-two label
                // appears.
                if (loginButtonPressedCount < 2) {
                    return;
                }
                Button loginButton = (Button) findViewById(R.id.loginButton);
                loginButton.setText(getString(R.string.button_login_activation_step2));
            }
        });
    }

    @Override
    public void onStartUpSyncFinished() {
        dataManager.executeNewUpdateAdvertisementDataManagerTask();
        // The catalog update is skipped in degraded connection mode, while the advertisement
        // update always runs.
        if (! dataManager.isDegradedConnectionMode()) {
        	dataManager.executeNewUpdateCatalogDataManagerTask();
        }
        dismissProgressDialog();
        // Clearing the top removes this screen from the back stack, so Back does not return to
        // activation.
        proceedToActivityCleaningTop(this, PassbookActivity.class);
    }

    @Override
    public void onCheckNewAppSessionOk() {
        // Both values are read before removeNewAppSession, which would otherwise discard them.
        String username = newAppSessionDAO.getUsername();
        String sessionCode = newAppSessionDAO.getSessionCode();
        userCredentialsDAO.save(username, sessionCode);
        newAppSessionDAO.removeNewAppSession();
        // Completion of this sync arrives as StartUpSyncFinishedEvent, handled by
        // onStartUpSyncFinished.
        this.dataManager.executeStartUpSyncDataManagerTask();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu is empty.
        return true;
    }

    public void onResetRegistrationLinkClick(View view) {
        // Dropping the pending session sends the user back to the start flow to register again.
        newAppSessionDAO.removeNewAppSession();
        proceedToActivityCleaningTop(this, StartActivity.class);
    }

    public void onLoginButtonClick(View view) {
        executeNewCheckNewAppSessionServiceTask();
    }

}
