/*
 * Shows the signed-in user's profile data held by the data manager and lets the user request
 * account deactivation. While resumed, it observes data-set changes and the two outcomes of a
 * deactivation request. It redraws from cached data at once, then starts refresh tasks whose
 * change notification redraws again on the UI thread. Deactivation needs a connection and the
 * account email typed into a dialog. A match sends the email through the deactivate user service
 * and shows a progress dialog, which the success or connection-error callback dismisses.
 */
package net.calroza.metrobel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NavUtils;

import java.util.Date;

import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.events.DataSetChangeEventListener;
import net.calroza.metrobel.events.DeactivateUserConnectionErrorEventListener;
import net.calroza.metrobel.events.DeactivateUserMessageEventListener;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.model.Profile;
import net.calroza.metrobel.model.User;
import net.calroza.metrobel.service.DeactivateUserService;
import net.calroza.metrobel.service.impl.DeactivateUserServiceImpl;
import net.calroza.metrobel.utils.ConnectivityUtils;
import net.calroza.metrobel.utils.DrawableUtils;
import net.calroza.metrobel.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase para el Profile de usuario.
 *
 */
public class ProfileActivity extends MetrobelActivity implements DataSetChangeEventListener, DeactivateUserMessageEventListener, DeactivateUserConnectionErrorEventListener  {

	private static final String TAG_LOG = "ProfileActivity";
	
	/**
	 * Static, so every instance shares the service fetched in the most recent onCreate.
	 */
	private static DeactivateUserService deactivateUserService;
	
	private DataManager dataManager;

	@Override
    protected void onCreate(final Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentViewIntoMenuLayout(R.layout.activity_profile);
		deactivateUserService = DeactivateUserServiceImpl.instance();
		dataManager = DataManagerImpl.instance();
	}

	@Override
	protected void onResume() {
		super.onResume();
		NotificationCenter.addObserver(this, "DataSetChangeEvent");
		NotificationCenter.addObserver(this, "DeactivateUserMessageEvent");
		NotificationCenter.addObserver(this, "DeactivateUserConnectionErrorEvent");
		// Draws cached data before the refresh tasks below finish; onDataSetChange redraws when
		// they do.
		updateViewUserData();
		/* Actualizamos informacion */
		dataManager.executeNewUpdatePersonalDataManagerTask();
		dataManager.executeNewUpdateStatsPassTypesDataManagerTask();
	}

	@Override
	protected void onPause() {
		NotificationCenter.removeObserver(this, "DataSetChangeEvent");
		NotificationCenter.removeObserver(this, "DeactivateUserMessageEvent");
		NotificationCenter.removeObserver(this, "DeactivateUserConnectionErrorEvent");
		super.onPause();
	}

    @Override
    public void loadProfileActivity() {
        // Do nothing, we are already in profile activity
    }

	@Override
    public boolean onCreateOptionsMenu(final Menu menu) {
                // Returns true without inflating any menu resource, yet onOptionsItemSelected
                // still reacts to the editProfile id.
                return true;
    }

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == R.id.editProfile) {
			loadEditProfileActivity();
		}
		// The item is passed on to the base class in every case, also after opening the edit
		// screen.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onButtonBarSelected(final View item) {
		if (item.getId() == R.id.show_passbook) {
			NavUtils.navigateUpFromSameTask(this);
			backNavigation();
		} else {
			super.onButtonBarSelected(item);
		}
	}

	private void loadEditProfileActivity() {
		proceedToActivity(this, EditProfileActivity.class);
	}
	
	/**
	 * It executes the load EditProfile action
	 * @param buttonClicked
	 */
	public void onEditButtonClick(View buttonClicked) {
		loadEditProfileActivity();
	}

	private void updateViewUserData() {
		final User user = dataManager.getUser();
		final TextView nameTextView = findViewById(R.id.nameContentTextView);
		nameTextView.setText(user.getName());
		/* Actualizamos el user surname si es posible */
		final String surname = user.getSurname();
		// Absent optional fields arrive as the literal text "null"; in that case the view keeps
		// whatever text it already had.
		if (!"null".equals(surname)) {
			final TextView surnameTextView = findViewById(R.id.surnameContentTextView);
			surnameTextView.setText(surname);
		}
		/* Actualizamos el user idNumber si es posible */
		final String idNumber = user.getIdNumber();
		if (!"null".equals(idNumber)) {
			final TextView idNumberTextView = findViewById(R.id.idNumberContentTextView);
			idNumberTextView.setText(idNumber);
		}
		/* Actualizamos el user Mobile number si es posible */
		final String mobileNumber = user.getMobileNumber();
		if (!"null".equals(mobileNumber)) {
			final TextView mobileNumberTextView = findViewById(R.id.mobileNumberContentTextView);
			mobileNumberTextView.setText(mobileNumber);
		}
		/* Actualizamos el user email */
		final TextView emailTextView = findViewById(R.id.emailContentTextView);
		emailTextView.setText(user.getEmail());
		/* Actualizamos el user date of birth si es posible */
		final String birthdate = user.getBirthdate();
		final TextView birthdayTextView = findViewById(R.id.birthdayDateTextView);
		// Unlike the other optional fields, the birthdate view is hidden when absent, using
		// INVISIBLE so its layout space stays.
		if (!"null".equals(birthdate)) {
			birthdayTextView.setText(birthdate);
			birthdayTextView.setVisibility(View.VISIBLE);
		} else {
			birthdayTextView.setVisibility(View.INVISIBLE);
		}
		/* Actualizamos el user profile image si es posible */
		final ImageView profileImageView = findViewById(R.id.profileUserImage);
		final String userImageBase64 = dataManager.getUserImageBase64();
		// A null image leaves the current bitmap in place.
		if (userImageBase64 != null) {
			profileImageView.setImageBitmap(DrawableUtils.getBitmap(userImageBase64));
		}
		/* Actualizamos el profileList con los perfiles del titular */
		final LinearLayout profilesLinearLayout = findViewById(R.id.profilesLinearLayout);
		// Clears the checkboxes from the previous refresh so repeated redraws do not duplicate
		// entries.
		profilesLinearLayout.removeAllViews();
		int numberOfProfilesUpdated = 0;
		for (final Profile singleProfile : user.getProfiles()) {
			// Only profiles marked as belonging to the pass holder are listed, each as a checked,
			// non-clickable checkbox used purely for display.
			if (singleProfile.isProfileBelongsPassHolder()) {
				final CheckBox checkBox = new CheckBox(this);
				checkBox.setClickable(false);
				checkBox.setText(singleProfile.getDescription());
				checkBox.setTextSize(12);
				checkBox.setChecked(true);
				profilesLinearLayout.addView(checkBox);
				numberOfProfilesUpdated++;
			}
		}
		// Shows the empty message and hides the list. The else branch switches them back if a later
		// refresh finds profiles.
		if (numberOfProfilesUpdated == 0) {
			/* Mostramos que tenemos lista de perfiles vacia */
			final TextView profileListMsgEmpty = findViewById(R.id.profilesListEmptyTextView);
			profileListMsgEmpty.setVisibility(View.VISIBLE);
			profilesLinearLayout.setVisibility(View.GONE);
		} else {
			findViewById(R.id.profilesListEmptyTextView).setVisibility(View.GONE);
			profilesLinearLayout.setVisibility(View.VISIBLE);
		}
		/* Si tenemos mensaje de borrado de usuario, sera mostrado */
		hideDeactivateUserMessage(user.getDeactivateUserMessage());
		
		final Date lastUpdateDate = dataManager.getLastUpdate();
        // With no stored last-update date, the timestamp line keeps its previous text.
        if (lastUpdateDate != null) {
        	final TextView lastUpdateText = findViewById(R.id.lastUpdateText);
        	lastUpdateText.setText(StringUtils.formatDateTime(lastUpdateDate));
        }

	}

	private void hideDeactivateUserMessage(final String deactivateUserMessage) {
		final TextView deleteAccountLink = findViewById(R.id.deleteAccountLink);
		final TextView deleteAccountText = findViewById(R.id.deleteAccountText);
		// The text "null" means no deactivation is pending, so the underlined delete link is
		// offered; any other value, such as the string passed from onDeactivateUserMessage, shows
		// the deactivation text instead. Both use INVISIBLE, so the layout keeps their space.
		if ("null".equals(deactivateUserMessage)) {
			final String linkDeleteAccountText = getString(R.string.link_delete_account);
			final SpannableString linkDeleteAccountSpannableString = new SpannableString(linkDeleteAccountText);
			// Underlines the whole string, from index 0 to its length, with no span flags.
			linkDeleteAccountSpannableString.setSpan(new UnderlineSpan(), 0, linkDeleteAccountText.length(), 0);
			deleteAccountLink.setText(linkDeleteAccountSpannableString);
			deleteAccountLink.setVisibility(View.VISIBLE);
			deleteAccountText.setVisibility(View.INVISIBLE);
		} else {
			deleteAccountLink.setVisibility(View.INVISIBLE);
			deleteAccountText.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onDataSetChange() {
		// These two inherited calls run on whatever thread delivers the notification; only the
		// view redraw is posted to the UI thread, where views must be touched.
		updateTitsaCancellationRequest();
		startBackgroundLocationService();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateViewUserData();
			}
		});
	}

	/**
	 * It executes the onDeleteAccountLink action
	 * @param view
	 */
	public void onDeleteAccountLinkClick(final View view) {
	    // Without a connection the dialog is never built.
	    if (!ConnectivityUtils.isConnected()) {
	    	alertNoConnection(R.string.message_delete_account_connection_disabled);
	    	return;
	    }
	    final LinearLayout deleteAccountLayout = new LinearLayout(this);
	    deleteAccountLayout.setOrientation(LinearLayout.VERTICAL);
	    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    // Margins in pixels (left 30, top 30, right 20, bottom 0) are shared by both text views.
	    layoutParams.setMargins(30, 30, 20, 0);
	    final TextView warningText = new TextView(this);
	    warningText.setText(R.string.warning_delete_account_email);
	    warningText.setLayoutParams(layoutParams);
	    deleteAccountLayout.addView(warningText);
	    final TextView deleteAccountText = new TextView(this);
	    deleteAccountText.setText(R.string.message_delete_account_email);
	    deleteAccountText.setLayoutParams(layoutParams);
	    deleteAccountLayout.addView(deleteAccountText);
	    final EditText input = new EditText(this);
	    input.setInputType(InputType.TYPE_CLASS_TEXT);
	    deleteAccountLayout.addView(input);
		new AlertDialog.Builder(this).setTitle(R.string.message_delete_account)
				.setView(deleteAccountLayout).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	// Both sides are trimmed and lower-cased, so surrounding spaces and letter case in
		    	// the typed email are ignored.
		    	final String userEmailText = input.getText().toString().trim().toLowerCase();
		    	final User user = dataManager.getUser();
		    	final String userEmail = user.getEmail().trim().toLowerCase();
		    	if (userEmailText.equals(userEmail)) {
		    		try {
						final JSONObject params = new JSONObject();
						// Sends the stored email as it is, not the normalized text the user typed.
						params.put("userEmail", user.getEmail());
						deactivateUserService.executeNewDeactivateUserServiceTask(params);
						// A JSONException can only come from put, before the request starts, so it
						// is logged and nothing is sent.
						showProgressDialog(R.string.label_loading, deactivateUserService);
					} catch (JSONException e) {
						Log.e(TAG_LOG, e.getMessage());
					}
		    	} else {
		    		// On a mismatch only a short toast appears and the dialog closes; the user has
		    		// to open it again.
		    		Toast.makeText(ProfileActivity.this, R.string.error_delete_account_email, Toast.LENGTH_SHORT).show();
		    	}
		    }
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		        // User cancelled the dialog
		    	dismissProgressDialog();
		    }
		}).show();
	}

	@Override
	public void onDeactivateUserMessage(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
				alertMessage(message);
				// Passes a string that is not "null", so the view switches from the link to the
				// deactivation text without waiting for a refresh.
				hideDeactivateUserMessage(getString(R.string.delete_account_text));
			}
		});
	}

	@Override
	public void onDeactivateUserConnectionError(String errorMessage) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
				final String connectionDisabledMessage = getString(R.string.message_delete_account_connection_disabled);
				// The service's error text follows the localized connection message, separated by
				// a space.
				final String totalMessage = connectionDisabledMessage + " " + errorMessage;
				Toast.makeText(getApplicationContext(), totalMessage, Toast.LENGTH_LONG).show();
			}
		});
	}

}
