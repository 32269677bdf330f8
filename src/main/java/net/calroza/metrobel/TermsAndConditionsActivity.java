/*
 * Shows the changed terms notice and lets the user accept it before moving on to the passbook
 * screen. The checkbox handler stores the user's choice in isChecked, but first checks for a
 * network connection and for an update task that is already running. The accept button sends that
 * choice through the update service and navigates when it is set. Results arrive as
 * notification-center events, registered in onResume and removed in onPause, which close the
 * progress dialog and report success or failure.
 */
package net.calroza.metrobel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.events.DataSetChangeEventListener;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.events.UpdateTermsAndConditionsConnectionErrorEventListener;
import net.calroza.metrobel.events.UpdateTermsAndConditionsMessageEventListener;
import net.calroza.metrobel.service.UpdateTermsAndConditionsService;
import net.calroza.metrobel.service.impl.UpdateTermsAndConditionsServiceImpl;
import net.calroza.metrobel.utils.ConnectivityUtils;
import net.calroza.metrobel.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsAndConditionsActivity extends MetrobelActivity implements DataSetChangeEventListener, UpdateTermsAndConditionsMessageEventListener, UpdateTermsAndConditionsConnectionErrorEventListener {

    private static final String TAG_LOG = TermsAndConditionsActivity.class.getSimpleName();

    private DataManager dataManager;

    /**
     * Last checkbox state accepted by onCheckboxClicked. onCreate sets it to false, so the
     * unboxing in onAcceptTermsAndConditionsButtonClick and updateTermsAndConditions does not meet
     * null on a fresh instance.
     */
    private Boolean isChecked;
    private UpdateTermsAndConditionsService updateTermsAndConditionsService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terms_and_conditions);

        dataManager = DataManagerImpl.instance();

        updateTermsAndConditionsService = UpdateTermsAndConditionsServiceImpl.instance();

        isChecked  = (isChecked == null) ? false :  isChecked;

        TextView newTermsInfo = (TextView) findViewById(R.id.newTermsInfo);
        // The change notice is HTML, and rendering it with Html.fromHtml plus LinkMovementMethod
        // makes its links tappable. It expects the current user and that user's latest terms
        // record to be loaded already.
        newTermsInfo.setText(Html.fromHtml(dataManager.getUser().getLatestLopd().getAvisoCambio()));
        newTermsInfo.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Null means there is no acceptance flag, and the caller treats it the same as false.
     */
    private Boolean isAcceptedLastLopd(DataManager dataManager) {
        return dataManager.getUser().getAcceptLastLopd();
    }


    public void onCheckboxClicked(View view) {
        boolean checked = ((CheckBox) view).isChecked();
        // Connectivity is checked before the pending-task check, so with no network the user sees
        // only the offline alert and isChecked is left as it was.
        if(!ConnectivityUtils.isConnected()) {
            alertNoConnection(R.string.message_accept_tyc_connection_disabled);
        }
        else if(isRunningUpdateTermsAndConditionsServiceTask()) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.message_update_terms_and_conditions_pending)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }})
                    .show();
        }
        else{
            // Both a check and an uncheck update isChecked; unchecking also shows a dialog.
            isChecked = checked;
            if (!checked) {
                new AlertDialog.Builder(this).setMessage(R.string.message_uncheck_terms_and_conditions)
                        .setPositiveButton(R.string.button_accept_tyc_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }).show();
            }

        }

    }

    public void onAcceptTermsAndConditionsButtonClick(View button) {
        // Example: if the terms are already accepted and the box is checked, nothing is sent and
        // the user goes straight to the passbook. If they are not accepted and the box is
        // unchecked, updateTermsAndConditions shows an error toast and no navigation follows.
        Boolean isAccepted = isAcceptedLastLopd(dataManager);
        if(isAccepted == null ||  !isAccepted.booleanValue()){
            Long idUser = dataManager.getUser().getIdUser();

            updateTermsAndConditions(isChecked, idUser);
        }
        // Navigation happens right after the update task is started, not when its result event
        // arrives.
        if(isChecked){
            loadPassbookActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The three registrations here are undone in onPause, so events reach this activity only
        // while it is in the foreground. The event names must match the names the senders post.
        NotificationCenter.addObserver(this, "DataSetChangeEvent");
        NotificationCenter.addObserver(this, "UpdateTermsAndConditionsMessageEvent");
        NotificationCenter.addObserver(this, "UpdateTermsAndConditionsConnectionErrorEvent");
        dataManager.executeNewUpdatePersonalDataManagerTask();
        dataManager.executeNewUpdateStatsPassTypesDataManagerTask();
    }

    @Override
    protected void onPause() {
        NotificationCenter.removeObserver(this, "DataSetChangeEvent");
        NotificationCenter.removeObserver(this, "UpdateTermsAndConditionsMessageEvent");
        NotificationCenter.removeObserver(this, "UpdateTermsAndConditionsConnectionErrorEvent");
        super.onPause();
    }

    @Override
    public void onDataSetChange() {
        updateTitsaCancellationRequest();
        startBackgroundLocationService();
        // Views are touched only inside runOnUiThread, so the event may be delivered on any
        // thread. The timestamp label is left unchanged while no last-update date exists.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Date lastUpdate = dataManager.getLastUpdate();

                if(lastUpdate != null) {
                    TextView dateText = (TextView) findViewById(R.id.lastUpdateText);
                    dateText.setText(StringUtils.formatDateTime(lastUpdate));
                }
            }});

    }

    @Override
    public void loadPassbookActivity() {
        proceedToActivity(this, PassbookActivity.class);
    }

    private boolean isRunningUpdateTermsAndConditionsServiceTask() {
        return updateTermsAndConditionsService.isRunningUpdateTermsAndConditionsServiceTask();
    }

    @Override
    public void onUpdateTermsAndConditionsMessage(String message) {
        dismissProgressDialog();
        // Reloads personal data, which is where isAcceptedLastLopd reads the acceptance flag, then
        // shows the service's message.
        dataManager.executeNewUpdatePersonalDataManagerTask();
        alertMessage(message);
    }

    @Override
    public void onUpdateTermsAndConditionsConnectionError(final String errorMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                // The service's error text is appended after a space to the localized prefix and
                // shown as a long toast.
                String error = getString(R.string.message_update_terms_and_conditions_connection_error) + " " + errorMessage;
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            }});

    }

    /**
     * isAccepted is unboxed from the Boolean field at the call site. Only an accepted value is
     * sent; false produces an error toast and no request.
     */
    private void updateTermsAndConditions(boolean isAccepted, Long idUser){
        if (isRunningUpdateTermsAndConditionsServiceTask()) {
            new AlertDialog.Builder(this).setMessage(R.string.message_update_tyc_pending)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).show();
        } else {
            if (isAccepted) {
                JSONObject jsonParam = new JSONObject();
                try {
                    // Payload example: for user 42 this builds
                    // {"idUserFo":42,"isAcceptedLatestLopd":true}.
                    jsonParam.put("idUserFo", idUser);
                    jsonParam.put("isAcceptedLatestLopd", isAccepted);
                } catch (JSONException e) {
                    // A failed put stops here, before the task starts and before any progress
                    // dialog opens.
                    Log.e(TAG_LOG, e.getMessage());
                    Toast.makeText(getApplicationContext(), R.string.message_format_field_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                updateTermsAndConditionsService.executeNewUpdateTermsAndConditionsServiceTask(jsonParam);

                // The progress dialog opened here is closed by either the message callback or the
                // connection-error callback.
                showProgressDialog(R.string.label_terms_and_conditions, updateTermsAndConditionsService);
            } else {
                Toast.makeText(getApplicationContext(), R.string.message_empty_field_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
