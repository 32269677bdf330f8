/*
 * Requests a new app session for an email address and, on success, moves to the activation check
 * screen. The email comes from an intent extra or, failing that, from the login service, and is
 * shown read-only. Pressing the activation button starts UserLoginTask, which calls the demand
 * service off the main thread while showProgress fades the form out and the status view in. A 200
 * response clears the back stack into CheckNewAppSessionActivity; any other response toasts the
 * server's message if it sent one. A link opens the LOPD page in a browser using the configured
 * server URL.
 */
package net.calroza.metrobel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import net.calroza.metrobel.dao.SettingsDAO;
import net.calroza.metrobel.dao.impl.SettingsDAOSharedPreferences;
import net.calroza.metrobel.model.DemandNewAppSessionResponse;
import net.calroza.metrobel.service.DemandNewAppSessionService;
import net.calroza.metrobel.service.LoginService;
import net.calroza.metrobel.service.impl.DemandNewAppSessionServiceImpl;
import net.calroza.metrobel.service.impl.LoginServiceImpl;

public class DemandNewAppSessionActivity extends MetrobelActivity {
    /**
     * Static service and DAO fields are reassigned from their singletons in each onCreate.
     */
    private static LoginService loginService;
    private static SettingsDAO settingsDAO;
    private static DemandNewAppSessionService demandNewAppSessionService;

    //The email to login
    private String email;

    // UI references.
    private View loginFormView;
    private View loginStatusView;
    private TextView loginStatusMessageView;
    /**
     * Non-null while a request is in flight; attemptLogin uses it to refuse a second concurrent
     * request.
     */
    private UserLoginTask mAuthTask = null;

    /**
     * Relative path appended to the configured server URL by showWeb.
     */
    public static final String URL_SHOW_LOPD = "/ui/web/register/showLOPD";

    private TextView showLopdLinkTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_new_appsession);
        this.loginService = LoginServiceImpl.instance();
        this.demandNewAppSessionService = DemandNewAppSessionServiceImpl.instance();
        this.settingsDAO = SettingsDAOSharedPreferences.instance();

        // The intent extra takes precedence over the login service; if neither yields a value,
        // email stays null and an empty field is shown.
        if (getIntent().hasExtra("net.calroza.metrobel.extra.EMAIL")) {
            this.email = getIntent().getStringExtra("net.calroza.metrobel.extra.EMAIL");
        }else if (loginService.getEmail() != null) {
            this.email = loginService.getEmail();
        }
        TextView emailView = (TextView) findViewById(R.id.email);
        emailView.setText(email);

        // Set up the login form.
        loginFormView = findViewById(R.id.login_form);
        showLopdLinkTextView = (TextView) findViewById(R.id.showLopdLinkTextView);
        loginStatusView = findViewById(R.id.login_status);
        loginStatusMessageView = (TextView) findViewById(R.id.login_status_message);

        findViewById(R.id.activationButton).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        attemptLogin();
                    }
                });

    }

    public void showLopd(View view) {
    	showWeb(URL_SHOW_LOPD);
    }
    
    private void showWeb(String url) {
        // The path is appended as is, so a server URL ending in "/" yields a double slash.
        String fullUrl = settingsDAO.getServerUrl() + url;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_demand_new_appsession, menu);
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// The settings item is hidden every time the menu is prepared, so the menu never shows it.
    	menu.findItem(R.id.menu_login_settings).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_login_settings) {
            loadSettingsActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadSettingsActivity() {
        proceedToActivity(this, SettingsActivity.class);
    }

    public void attemptLogin() {
        // Repeated taps while a task runs are ignored; onPostExecute or onCancelled clears the
        // field again.
        if (mAuthTask != null) {
            return;
        }
        loginStatusMessageView.setText(R.string.label_loading);
        showProgress(true);
        mAuthTask = new UserLoginTask();
        mAuthTask.execute((Void) null);
    }

    /**
     * Fades the progress UI in or out and the login form the other way.
     */
    private void showProgress(final boolean show) {
        // Both fades use the platform's short animation duration.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Views are made visible before animating so the fade can be seen; the end listener then
        // sets GONE on whichever side faded out.
        loginStatusView.setVisibility(View.VISIBLE);
        loginStatusView.animate()
                .setDuration(shortAnimTime)
                .alpha(show ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        loginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });

        loginFormView.setVisibility(View.VISIBLE);
        // The LOPD link fades together with the form, so it is hidden while progress is shown.
        showLopdLinkTextView.setVisibility(View.VISIBLE);
        loginFormView.animate()
                .setDuration(shortAnimTime)
                .alpha(show ? 0 : 1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                    }
                });
        
        showLopdLinkTextView.animate()
        .setDuration(shortAnimTime)
        .alpha(show ? 0 : 1)
        .setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showLopdLinkTextView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });
    }
    
    /**
     * Asynchronous task that demands a new app session for the email.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, DemandNewAppSessionResponse> {

 
        @Override
        protected DemandNewAppSessionResponse doInBackground(Void... params) {
        	// Runs on a background thread; the email may be null if none was found in onCreate.
        	return demandNewAppSessionService.demandNewAppSession(email);
        }

        @Override
        protected void onPostExecute(final DemandNewAppSessionResponse demandNewAppSessionResponse) {
            // Cleared first so a new attempt is allowed whatever the response was.
            mAuthTask = null;
            showProgress(false);
            // Only 200 counts as success. Any other code shows the server's message, when it sent one.
            if ( demandNewAppSessionResponse.getResponseCode() == 200) {
            	// all ok
            	proceedToActivityCleaningTop(DemandNewAppSessionActivity.this, CheckNewAppSessionActivity.class);
            } else if (demandNewAppSessionResponse.getMessage() != null) {
            	// Shown only for a non-200 response that carries a message; otherwise the form
            	// reappears with no feedback.
            	toast(demandNewAppSessionResponse.getMessage());
            }
        }

		private void toast(String message) {
			Toast toast= Toast.makeText(getApplicationContext(), message , Toast.LENGTH_LONG);  
			// Placed near the top of the screen, 100 pixels down, instead of the default bottom
			// position.
			toast.setGravity(Gravity.TOP, 0, 100);
			toast.show();			
		}

        @Override
        protected void onCancelled() {
            // Restores the form and allows a new attempt, as on completion.
            mAuthTask = null;
            showProgress(false);
        }
    }
}
