/*
 * Lets the user switch their profiles on and off, with every change confirmed by the server before
 * it shows. Each profile of the current user becomes a checkbox, checked when the profile belongs
 * to the pass holder. Toggling a box reverts it at once and either opens a dialog to create the
 * profile or asks to confirm deleting it, then runs the matching service task behind a progress
 * dialog. Replies come back as events: a message refreshes personal data and shows an alert, a
 * connection error shows a toast, and a data-set change rebuilds the checkboxes from the refreshed
 * user. Only one create or delete task may run at a time.
 */
package net.calroza.metrobel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.events.DataSetChangeEventListener;
import net.calroza.metrobel.events.EditProfileConnectionErrorEventListener;
import net.calroza.metrobel.events.EditProfileMessageEventListener;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.model.Profile;
import net.calroza.metrobel.model.User;
import net.calroza.metrobel.service.CreateProfileService;
import net.calroza.metrobel.service.DeleteProfileService;
import net.calroza.metrobel.service.impl.CreateProfileServiceImpl;
import net.calroza.metrobel.service.impl.DeleteProfileServiceImpl;
import net.calroza.metrobel.utils.ConnectivityUtils;
import net.calroza.metrobel.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends MetrobelActivity implements DataSetChangeEventListener, EditProfileMessageEventListener,
        EditProfileConnectionErrorEventListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG_LOG = "EditProfileActivity";
    private DataManager dataManager;
    private DeleteProfileService deleteProfileService;
    private CreateProfileService createProfileService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewIntoMenuLayout(R.layout.activity_edit_profile);
        this.dataManager = DataManagerImpl.instance();
        this.deleteProfileService = DeleteProfileServiceImpl.instance();
        this.createProfileService = CreateProfileServiceImpl.instance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Observers go in before the update tasks start, so the DataSetChangeEvent they raise
        // reaches this screen.
        NotificationCenter.addObserver(this, "DataSetChangeEvent");
        NotificationCenter.addObserver(this, "EditProfileMessageEvent");
        NotificationCenter.addObserver(this, "EditProfileConnectionErrorEvent");
        // Cached data is drawn first and then redrawn when the updates report a change.
        updateViewProfiles();
        this.dataManager.executeNewUpdatePersonalDataManagerTask();
        this.dataManager.executeNewUpdateStatsPassTypesDataManagerTask();
    }

    @Override
    protected void onPause() {
        NotificationCenter.removeObserver(this, "DataSetChangeEvent");
        NotificationCenter.removeObserver(this, "EditProfileMessageEvent");
        NotificationCenter.removeObserver(this, "EditProfileConnectionErrorEvent");
        super.onPause();
    }

    private void updateViewProfiles() {
        User user = dataManager.getUser();
        LinearLayout viewGroup = (LinearLayout) findViewById(R.id.linearLayout);
        // The list is rebuilt from scratch each time, so boxes never accumulate across refreshes.
        viewGroup.removeAllViews();
        for (Profile profile : user.getProfiles()) {
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(profile.getDescription());
            checkBox.setTextSize(12);
            if (profile.isProfileBelongsPassHolder()) {
                // The checked state is set before the listener is attached, so this initial state
                // does not reach onCheckedChanged.
                checkBox.setChecked(true);
            }
            // The tag carries the Profile so onCheckedChanged knows which profile was toggled.
            checkBox.setTag(profile);
            checkBox.setOnCheckedChangeListener(EditProfileActivity.this);
            viewGroup.addView(checkBox);
        }

        Date lastUpdate = dataManager.getLastUpdate();
        // With no recorded update time the label keeps whatever text it already had.
        if (lastUpdate != null) {
            TextView lastUpdateText = (TextView) findViewById(R.id.lastUpdateText);
            lastUpdateText.setText(StringUtils.formatDateTime(lastUpdate));
        }
    }

    @Override
    public void onButtonBarSelected(View view) { 
        // The passbook is opened with clear-top and request code 1; backNavigation then runs; any
        // other button goes to the parent handler.
        if (view.getId() == R.id.show_passbook) { 
            Intent intent = new Intent(this, PassbookActivity.class); 
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
            startActivityForResult(intent, 1); 
            backNavigation();
        }else{ 
            super.onButtonBarSelected(view); 
       } 
   } 
    
    @Override
    public void onDataSetChange() {
        updateTitsaCancellationRequest();
        startBackgroundLocationService();
        // Only the view rebuild is posted to the UI thread; the two inherited calls before it run
        // on the calling thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateViewProfiles();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Revert the check until the server confirms the change
        buttonView.setChecked(!isChecked);
        // Without a connection no request is attempted and the box stays reverted.
        if (!ConnectivityUtils.isConnected()) {
            alertNoConnection(R.string.message_edit_profile_connection_disabled);
            return;
        }
        // Blocks a second change while a create or delete task is still running, since either one
        // counts.
        if (isRunningEditProfileServiceTask()) {
            new AlertDialog.Builder(this).setMessage(R.string.message_edit_profile_pending)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .show();
            return;
        }
        final Profile profile = (Profile) buttonView.getTag();
        // isChecked is the state the user asked for: true means create the profile, false means
        // delete it.
        if (isChecked) {
            showCreateProfileDialog(profile);
        } else {
            AlertDialog dialog = new AlertDialog.Builder(this).setMessage(R.string.message_desactivate_profile)
                    .setPositiveButton(R.string.button_edit_profile_ok, new DialogInterface.OnClickListener () {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                JSONObject requestObject = new JSONObject();
                                // Deletion is keyed by the user-profile link id, not by the
                                // profile id that creation uses.
                                requestObject.put("idUserFoProfile", profile.getIdUserFoProfile());
                                deleteProfileService.executeNewDeleteProfileServiceTask(requestObject);
                                // The dialog closes only after the request has been built and
                                // started; if JSON building fails it stays open and only a log
                                // entry is written.
                                showProgressDialog(R.string.label_edit_profile, deleteProfileService);
                                dialog.dismiss();
                            } catch (JSONException e) {
                                Log.e(TAG_LOG, e.getMessage());
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }

	private boolean isRunningEditProfileServiceTask() {
		// Either service running counts as busy, so create and delete never overlap.
		return deleteProfileService.isRunningDeleteProfileServiceTask() ||
			createProfileService.isRunningCreateProfileServiceTask();
	}

	@Override
	public void onEditProfileMessage(final String message) {
		dismissProgressDialog();
		// Refreshing personal data triggers DataSetChangeEvent, which redraws the boxes with the
		// server's state.
		dataManager.executeNewUpdatePersonalDataManagerTask();
		alertMessage(message);
	}

	@Override
	public void onEditProfileConnectionError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
			    dismissProgressDialog();
                // The server-supplied detail is appended after a space to the localized error
                // text.
                String messageError = getString(R.string.message_edit_profile_connection_error) +" "+message;
                Toast.makeText(getApplicationContext(), messageError, Toast.LENGTH_LONG).show();
            }
        });
	}

    private void showCreateProfileDialog(final Profile profile) {
        View view = getLayoutInflater().inflate(R.layout.dialog_create_profile, null);
        TextView documentNameTextView = (TextView) view.findViewById(R.id.documentName);
        final EditText documentValueEditText = (EditText) view.findViewById(R.id.documentValue);
        final boolean hasAccreditingDocument;
        // The literal string "null" marks a profile without an accrediting document; then both
        // document fields are hidden and not required.
        if (! "null".equals(profile.getAccreditingDocument())) {
            documentNameTextView.setText(profile.getAccreditingDocument());
        	hasAccreditingDocument = true;
        }else{
        	documentNameTextView.setVisibility(View.GONE);
        	documentValueEditText.setVisibility(View.GONE);
        	hasAccreditingDocument = false;
        }
        User user = dataManager.getUser();
        final EditText nifEditText = (EditText) view.findViewById(R.id.nifValue);
        // A known id number is prefilled and made read-only by removing its key listener;
        // otherwise the user must type one.
        if (! "null".equals(user.getIdNumber())) {
            nifEditText.setText(user.getIdNumber());
            nifEditText.setKeyListener(null);
        }
        final AlertDialog dialogCreateProfile = new AlertDialog.Builder(this).setTitle(getString(R.string.label_activate_profile)).setView(view)
                .setPositiveButton(R.string.button_edit_profile_ok, new DialogInterface.OnClickListener () {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        createProfile(hasAccreditingDocument, documentValueEditText, nifEditText, profile.getId());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener () {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
        nifEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The custom IME action or a plain Enter (IME_NULL) submits the same way as the OK
                // button.
                if (id == R.id.nifValueAction || id == EditorInfo.IME_NULL) {
                    dialogCreateProfile.dismiss();
                    createProfile(hasAccreditingDocument, documentValueEditText, nifEditText, profile.getId());
                    return true;
                }
                return false;
            }
        });
    }

	private void createProfile(final boolean hasAccreditingDocument, final EditText documentValueEditText, final EditText nifEditText,
			Long idProfile) {
		// Rechecked here because another task may have started while the dialog was open.
		if (isRunningEditProfileServiceTask()) {
			new AlertDialog.Builder(this).setMessage(R.string.message_edit_profile_pending)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							}).show();
			return;
		}
		// The id number is always required; the document reference only when the profile has an
		// accrediting document. Whitespace counts as input since only the length is tested.
		if ((hasAccreditingDocument && documentValueEditText.getText().length() == 0)
				|| nifEditText.getText().length() == 0) {
			Toast.makeText(getApplicationContext(), R.string.message_empty_field_error, Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject requestObject = new JSONObject();
		try {
			// The request carries the user id, the profile id, the document reference (empty when
			// hidden) and the id number.
			requestObject.put("idUserFo", dataManager.getUser().getIdUser());
			requestObject.put("idProfile", idProfile);
			requestObject.put("accreditingDocumentReference", documentValueEditText.getText());
			requestObject.put("nif", nifEditText.getText());
		} catch (JSONException e) {
			Log.e(TAG_LOG, e.getMessage());
			// A JSON failure aborts before any task starts, so no progress dialog is left open.
			Toast.makeText(getApplicationContext(), R.string.message_format_field_error, Toast.LENGTH_SHORT).show();
			return;
		}
		createProfileService.executeNewCreateProfileServiceTask(requestObject);
		// The progress dialog is tied to the create service and is dismissed by the message or
		// connection-error handler.
		showProgressDialog(R.string.label_edit_profile, createProfileService);
	}
 
}
