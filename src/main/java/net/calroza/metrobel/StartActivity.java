/*
 * Entry screen that asks for an email address and decides where the user goes next. checkEmail
 * validates the typed address, starts the remote existence check and shows a progress dialog. The
 * answer arrives through one of three NotificationCenter events, and each handler dismisses the
 * dialog. A yes or no answer finishes this screen and opens the session-demand or registration
 * screen with the email attached, while a server message or connection error keeps the user here.
 */
package net.calroza.metrobel;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.calroza.metrobel.events.ExistsRegisteredUserConnectionErrorEventListener;
import net.calroza.metrobel.events.ExistsRegisteredUserMessageEventListener;
import net.calroza.metrobel.events.ExistsRegisteredUserOkEventListener;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.service.ExistsRegisteredUserService;
import net.calroza.metrobel.service.impl.ExistsRegisteredUserServiceImpl;
import net.calroza.metrobel.utils.ConnectivityUtils;

public class StartActivity extends MetrobelActivity implements ExistsRegisteredUserOkEventListener, 
	ExistsRegisteredUserMessageEventListener, ExistsRegisteredUserConnectionErrorEventListener {

	/**
	 * Key under which the validated email is handed to the next activity.
	 */
	public final static String EXTRA_EMAIL = "net.calroza.metrobel.extra.EMAIL";

	private ExistsRegisteredUserService existsRegisteredUserService;

	// UI references.
	private EditText emailView;
	
	// values
	private String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {			
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		emailView = (EditText) findViewById(R.id.email);
		emailView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// Both the keyboard action with the start id and the IME_NULL id from a plain
				// Enter key submit; returning true consumes the event.
				if (id == R.id.start || id == EditorInfo.IME_NULL) {
					checkEmail();
					return true;
				}
				return false;
			}
		});
		this.existsRegisteredUserService = ExistsRegisteredUserServiceImpl.instance();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so the listeners are attached only while this
		// screen is in the foreground.
		NotificationCenter.addObserver(this, "ExistsRegisteredUserOkEvent");
		NotificationCenter.addObserver(this, "ExistsRegisteredUserMessageEvent");
		NotificationCenter.addObserver(this, "ExistsRegisteredUserConnectionErrorEvent");
	}

	@Override
	protected void onPause() {
		NotificationCenter.removeObserver(this, "ExistsRegisteredUserOkEvent");
		NotificationCenter.removeObserver(this, "ExistsRegisteredUserMessageEvent");
		NotificationCenter.removeObserver(this, "ExistsRegisteredUserConnectionErrorEvent");
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_start, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// the settings option is kept hidden
		MenuItem configurationMenuItem = menu.findItem(R.id.menu_start_settings);
		configurationMenuItem.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_start_settings) {
			loadSettingsActivity();

		}
		return super.onOptionsItemSelected(item);
	}

	private void loadSettingsActivity() {
		proceedToActivity(this, SettingsActivity.class);
	}
	
	@Override
	public void onExistsRegisteredUserOk(boolean isUserRegistered) {
		dismissProgressDialog();
		if (isUserRegistered) {
			// Known users go on to request a session; unknown ones go to registration.
			proceedToActivtyCleaningTopWithEmail(DemandNewAppSessionActivity.class);
		} else {
			proceedToActivtyCleaningTopWithEmail(RegisterActivity.class);
		}
	}
	
	private void proceedToActivtyCleaningTopWithEmail(Class<?> nextActivityClass) {
		// This screen is finished before the next one starts, so it is not left on the back stack
		// behind it.
		finish();
		Intent intent = new Intent(this, nextActivityClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(EXTRA_EMAIL, this.email);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	@Override
	public void onExistsRegisteredUserMessage(String message) {
		dismissProgressDialog();
		alertMessage(message);
	}

	@Override
	public void onExistsRegisteredUserConnectionError(String error) {
		// Wrapped in runOnUiThread because the dialog and toast must be touched on the UI thread;
		// an error of "timeout" shows the connection-error text followed by " timeout".
		runOnUiThread(new Runnable() {
		     @Override
		     public void run() {
		    	dismissProgressDialog();
		    	String message = getString(R.string.message_start_connection_error) + " " + error;
		    	Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		     }
		});
	}
	
	public void onEnterButtonClick(View view) {
		checkEmail();
	}
	
	private void checkEmail() {

		// Without connectivity nothing is validated or sent; only an alert is shown.
		if (! ConnectivityUtils.isConnected()) {
			alertNoConnection(R.string.message_register_user_connection_disabled);
			return;
		}

		// Clears any error left from a previous attempt before validating again.
		emailView.setError(null);

		this.email = emailView.getText().toString().trim();

		boolean cancel = false;
		View focusView = null;

		// TODO validate email
		if (TextUtils.isEmpty(email)) {
			emailView.setError(getString(R.string.error_field_required));
			focusView = emailView;
			cancel = true;
		} else if (!this.email.contains("@")) {
			emailView.setError(getString(R.string.error_invalid_email));
			focusView = emailView;
			cancel = true;
		}

		if (cancel) {
			focusView.requestFocus();
		} else {
			this.existsRegisteredUserService.executeNewExistsRegisteredUserServiceTask(this.email);
			// The task starts before the dialog is shown; whichever event handler runs later
			// dismisses the dialog.
			showProgressDialog(R.string.label_loading, existsRegisteredUserService);
		}
	}

}
