/*
 * Shows the signed-in user's passes as a list and opens a detail panel for the pass the user taps.
 * From that panel the user can start a QR cancellation, exchange the pass, or recharge it from the
 * wallet, and can top up the wallet by card or vending code first. The id of the selected pass is
 * kept in currentIdPass and read by every later action, so showPassSelection must run before any
 * of them. Work is handed to singleton services. Their outcomes come back through
 * NotificationCenter callbacks, which are registered in onResume and removed in onPause; each
 * callback dismisses the progress dialog and reports the result.
 */
package net.calroza.metrobel;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Random;

import net.calroza.metrobel.adapter.PassesListAdapter;
import net.calroza.metrobel.adapter.RewardPointsListAdapter;
import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.events.CheckoutCancellationOkEventListener;
import net.calroza.metrobel.events.CheckoutExpressCancellationOkEventListener;
import net.calroza.metrobel.events.ConnectionErrorEventListener;
import net.calroza.metrobel.events.DataSetChangeEventListener;
import net.calroza.metrobel.events.DownloadUserTadBookingsErrorMessageEventListener;
import net.calroza.metrobel.events.ExchangeMoneyPassConnectionErrorEventListener;
import net.calroza.metrobel.events.ExchangeMoneyPassMessageEventListener;
import net.calroza.metrobel.events.ExchangeRechargeableMoneyPassConnectionErrorEventListener;
import net.calroza.metrobel.events.ExchangeRechargeableMoneyPassMessageEventListener;
import net.calroza.metrobel.events.ExchangeSlideWindowPassConnectionErrorEventListener;
import net.calroza.metrobel.events.ExchangeSlideWindowPassMessageEventListener;
import net.calroza.metrobel.events.ExchangeTripsPassConnectionErrorEventListener;
import net.calroza.metrobel.events.ExchangeTripsPassMessageEventListener;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.events.PassbookChangeEventListener;
import net.calroza.metrobel.events.PaymentConnectionErrorEventListener;
import net.calroza.metrobel.events.PaymentMessageEventListener;
import net.calroza.metrobel.events.PaymentOkEventListener;
import net.calroza.metrobel.events.RechargePassConnectionErrorEventListener;
import net.calroza.metrobel.events.RechargePassMessageEventListener;
import net.calroza.metrobel.events.RechargeWalletByVendingConnectionErrorEventListener;
import net.calroza.metrobel.events.RechargeWalletByVendingMessageEventListener;
import net.calroza.metrobel.events.RechargeWalletByVendingOkMessageEventListener;
import net.calroza.metrobel.events.StartUpSyncFinishedEventListener;
import net.calroza.metrobel.model.Advertisement;
import net.calroza.metrobel.model.Pass;
import net.calroza.metrobel.model.Profile;
import net.calroza.metrobel.model.RechargeableMoneyPass;
import net.calroza.metrobel.model.RewardPointsEntriesPass;
import net.calroza.metrobel.model.enums.CancellationRequestStatus;
import net.calroza.metrobel.service.CancellationRequestService;
import net.calroza.metrobel.service.CheckoutCancellationRequestService;
import net.calroza.metrobel.service.ExchangeMoneyPassService;
import net.calroza.metrobel.service.ExchangeRechargeableMoneyPassService;
import net.calroza.metrobel.service.ExchangeSlideWindowPassService;
import net.calroza.metrobel.service.ExchangeTripsPassService;
import net.calroza.metrobel.service.PassPurchaseWithPriceCheckOrderService;
import net.calroza.metrobel.service.PaymentService;
import net.calroza.metrobel.service.PurchasePassService;
import net.calroza.metrobel.service.RechargePassService;
import net.calroza.metrobel.service.RechargeWalletByVendingService;
import net.calroza.metrobel.service.impl.CancellationRequestServiceImpl;
import net.calroza.metrobel.service.impl.CheckoutCancellationRequestServiceImpl;
import net.calroza.metrobel.service.impl.ExchangeMoneyPassServiceImpl;
import net.calroza.metrobel.service.impl.ExchangeRechargeableMoneyPassServiceImpl;
import net.calroza.metrobel.service.impl.ExchangeSlideWindowPassServiceImpl;
import net.calroza.metrobel.service.impl.ExchangeTripsPassServiceImpl;
import net.calroza.metrobel.service.impl.PassPurchaseWithPriceCheckOrderServiceImpl;
import net.calroza.metrobel.service.impl.PaymentServiceImpl;
import net.calroza.metrobel.service.impl.PurchasePassServiceImpl;
import net.calroza.metrobel.service.impl.RechargePassServiceImpl;
import net.calroza.metrobel.service.impl.RechargeWalletByVendingServiceImpl;
import net.calroza.metrobel.utils.ConnectivityUtils;
import net.calroza.metrobel.utils.DrawableUtils;
import net.calroza.metrobel.utils.PermissionUtils;
import net.calroza.metrobel.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements every event listener interface so NotificationCenter can call this instance directly
 * under the string keys registered in onResume. The same instance also serves as the click
 * listener for the advertisement image, the item-click listener for the passes list, and the
 * animation listener for both selection panels.
 */
public class PassbookActivity extends MetrobelActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		Animation.AnimationListener, DataSetChangeEventListener, PassbookChangeEventListener, StartUpSyncFinishedEventListener, ExchangeMoneyPassMessageEventListener,
		ExchangeMoneyPassConnectionErrorEventListener, ExchangeRechargeableMoneyPassMessageEventListener,
		ExchangeRechargeableMoneyPassConnectionErrorEventListener, ExchangeSlideWindowPassMessageEventListener,
		ExchangeSlideWindowPassConnectionErrorEventListener, ExchangeTripsPassMessageEventListener,
		ExchangeTripsPassConnectionErrorEventListener, RechargePassMessageEventListener,
		RechargePassConnectionErrorEventListener, CheckoutCancellationOkEventListener, CheckoutExpressCancellationOkEventListener,
		DownloadUserTadBookingsErrorMessageEventListener, ConnectionErrorEventListener,
		PaymentOkEventListener, PaymentMessageEventListener, PaymentConnectionErrorEventListener,
		RechargeWalletByVendingOkMessageEventListener, RechargeWalletByVendingMessageEventListener,
		RechargeWalletByVendingConnectionErrorEventListener {

    /**
     * Log tag used when building a JSON request or parsing a typed amount fails.
     */
    private static final String TAG_LOG = "PassbookActivity";

    /**
     * The three balance backgrounds are static and built lazily in showPassSelection. Each is
     * created at most once per process and then reused by later instances of this activity.
     */
    private static GradientDrawable backgroundDrawableBlue;
    private static GradientDrawable backgroundDrawableGreen;
    private static GradientDrawable backgroundDrawableGray;
	/**
	 * Static, but reassigned in every onCreate from the service singleton.
	 */
	private static CancellationRequestService cancellationRequestService;

    /**
     * Shared adapter from PassesListAdapter.instance(). updateViewPasses clears and refills it, so
     * its contents always mirror the last refresh.
     */
    private PassesListAdapter passesListAdapter;
    private RewardPointsListAdapter rewardPointsListAdapter;
    private ListView passesListView;
	private RelativeLayout buyLayout;
    /**
     * Id of the pass in the open detail panel. showPassSelection sets it; cancellation, exchange
     * and recharge read it. It stays at the long default of 0 until a pass is selected.
     */
    private long currentIdPass;
    /**
     * Set to 0 whenever a pass is opened, and overwritten only when an advertisement image is
     * actually shown. The value is then sent to CancellationActivity.
     */
    private long currentIdAdvertisement;
    private DataManager dataManager;
	private ExchangeMoneyPassService exchangeMoneyPassService;
	private ExchangeRechargeableMoneyPassService exchangeRechargeableMoneyPassService;
	private ExchangeSlideWindowPassService exchangeSlideWindowPassService;
	private ExchangeTripsPassService exchangeTripsPassService;
	private PurchasePassService purchasePassService;
	private PaymentService paymentService;
	private RechargePassService rechargePassService;
	private RechargeWalletByVendingService rechargeWalletByVendingService;
	private PassPurchaseWithPriceCheckOrderService passPurchaseWithPriceCheckOrderService;
	private CheckoutCancellationRequestService checkoutCancellationRequestService;
    private TextView passesListEmptyTextView;
    /**
     * Source of the roll used in getRandomAdvertisement to pick a weighted advertisement.
     */
    private Random random;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Places this screen's layout inside the menu layout provided by the base activity. Every
        // findViewById below depends on that layout being in place.
        setContentViewIntoMenuLayout(R.layout.activity_passbook);

        // Each service and data source comes from a singleton instance(), so this activity shares
        // state, such as running-task flags, with other screens that use the same singletons.
        dataManager = DataManagerImpl.instance();
		exchangeMoneyPassService = ExchangeMoneyPassServiceImpl.instance();
		exchangeRechargeableMoneyPassService = ExchangeRechargeableMoneyPassServiceImpl.instance();
		exchangeSlideWindowPassService = ExchangeSlideWindowPassServiceImpl.instance();
		exchangeTripsPassService = ExchangeTripsPassServiceImpl.instance();
		purchasePassService = PurchasePassServiceImpl.instance();
		passPurchaseWithPriceCheckOrderService = PassPurchaseWithPriceCheckOrderServiceImpl.instance();
		rechargePassService = RechargePassServiceImpl.instance();
		cancellationRequestService = CancellationRequestServiceImpl.instance();
		checkoutCancellationRequestService = CheckoutCancellationRequestServiceImpl.instance();
		rechargeWalletByVendingService = RechargeWalletByVendingServiceImpl.instance();
		paymentService = PaymentServiceImpl.instance();
        passesListAdapter = PassesListAdapter.instance();
		// The reward points adapter takes this activity as its context. It is filled only when the
		// reward points panel opens.
		rewardPointsListAdapter = RewardPointsListAdapter.instance(this);
		random = new Random();

        RelativeLayout exclusionLayout = (RelativeLayout) findViewById(R.id.exclusionLayout);
        // The exclusion banner is shown only when the single-pass cancellation configuration marks
        // the user as excluded; otherwise it takes no space.
        if (dataManager.getSinglePassCancellationConfiguration().isUserCancellationExclusion()){
            exclusionLayout.setVisibility(View.VISIBLE);
        }else{
            exclusionLayout.setVisibility(View.GONE);
        }

        //Get the main layout
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootPassbookLayout);

        //Load the current pass fragment
        View passesListFragment = getLayoutInflater().inflate(R.layout.fragment_passes_list, rootLayout, false);
        // The fragment is inflated with attachToRoot false and added explicitly here.
        // passesListView and the empty-text view exist in the hierarchy only after this addView,
        // so the lookups below must follow it.
        rootLayout.addView(passesListFragment);

        //Load the list of purchases
        passesListView = (ListView) findViewById(R.id.passesListView);
        passesListView.setSelector(R.drawable.list_selector);
        // The list uses the shared adapter, and this activity receives item taps, which
        // onItemClick routes by row type.
        passesListView.setAdapter(passesListAdapter);
        passesListView.setOnItemClickListener(this);
        passesListView.setVisibility(LinearLayout.VISIBLE);
        // Announces the screen change so accessibility services read the new content.
        rootLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
		buyLayout = (RelativeLayout) findViewById(R.id.buyLayout);
		// The buy bar starts visible. It is hidden only after a selection panel's open animation
		// ends, and shown again when a panel closes.
		buyLayout.setVisibility(LinearLayout.VISIBLE);

        passesListEmptyTextView = (TextView) findViewById(R.id.passesListEmptyTextView);

        //Update the passes
        updateViewPasses();

        //Selected title
        Button show_passbook = (Button) findViewById(R.id.show_passbook);

        // Marks the passbook button in the menu as the active module.
        show_passbook.setSelected(true);

        // Shows the last update time from stored data before any sync runs, then shows the latest
        // notification if it has not been read.
        updateViewLastUpdate();
		updateViewNotification();
    }

	@Override
	protected void onResume() {
		super.onResume();

		//Subscribe to events
		NotificationCenter.addObserver(this, "DataSetChangeEvent");
		// Each key here must match a key removed in onPause. A key that is added but not removed
		// would keep this paused or destroyed instance registered.
		NotificationCenter.addObserver(this, "PassbookChangeEventListener");
		NotificationCenter.addObserver(this, "ExchangeMoneyPassMessageEvent");
		NotificationCenter.addObserver(this, "ExchangeMoneyPassConnectionErrorEvent");
		NotificationCenter.addObserver(this, "ExchangeRechargeableMoneyPassMessageEvent");
		NotificationCenter.addObserver(this, "ExchangeRechargeableMoneyPassConnectionErrorEvent");
		NotificationCenter.addObserver(this, "ExchangeSlideWindowPassMessageEvent");
		NotificationCenter.addObserver(this, "ExchangeSlideWindowPassConnectionErrorEvent");
		NotificationCenter.addObserver(this, "ExchangeTripsPassMessageEvent");
		NotificationCenter.addObserver(this, "ExchangeTripsPassConnectionErrorEvent");
		NotificationCenter.addObserver(this, "RechargePassMessageEvent");
		NotificationCenter.addObserver(this, "RechargePassConnectionErrorEvent");
		NotificationCenter.addObserver(this, "CheckoutCancellationOkEvent");
        NotificationCenter.addObserver(this, "CheckoutExpressCancellationOkEvent");
		NotificationCenter.addObserver(this, "DownloadUserTadBookingsErrorMessageEvent");
		NotificationCenter.addObserver(this, "ConnectionErrorEventListener");
		NotificationCenter.addObserver(this, "StartUpSyncFinishedEvent");
		NotificationCenter.addObserver(this, "PaymentOkEvent");
		NotificationCenter.addObserver(this, "PaymentMessageEvent");
		NotificationCenter.addObserver(this, "PaymentConnectionErrorEvent");
		NotificationCenter.addObserver(this, "RechargeWalletByVendingOkMessageEvent");
		NotificationCenter.addObserver(this, "RechargeWalletByVendingMessageEvent");
		NotificationCenter.addObserver(this, "RechargeWalletByVendingConnectionErrorEvent");

		// Starts the start-up sync on every resume. Observers are registered above first so the
		// StartUpSyncFinishedEvent cannot arrive before this instance listens for it.
		dataManager.executeStartUpSyncDataManagerTask();

		//Send the cancellation messages still pending to send
		if (ConnectivityUtils.isConnected()) {
			// Resends cancellation and checkout-cancellation requests that could not be sent
			// earlier. This is attempted only when a connection exists.
			cancellationRequestService.sendPendingCancellationRequest();
			checkoutCancellationRequestService.sendPendingCheckoutCancellationRequest();
		}

		// The launching intent is read on every resume. While it still carries pushBundle, the
		// info screen opens each time this activity resumes.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("pushBundle")) {
				loadInfoActivity();
			}
		}
	}

	@Override
	public void onStartUpSyncFinished() {
		// In degraded connection mode, the advertisement and user image downloads are skipped. The
		// lines, stops and max rates update below still runs in both modes.
		if (!dataManager.isDegradedConnectionMode()) {
			dataManager.executeNewUpdateAdvertisementDataManagerTask();
			dataManager.executeNewUpdateUserImageDataManagerTask();
		}
		
		//Update lines, stops and maxRates
		dataManager.executeNewUpdateLinesStopsMaxRatesTask();
		
		// The flag is a Boolean wrapper. A null value, meaning no stored answer, is treated the
		// same as a refusal and opens the terms screen.
		Boolean acceptedLastLopd = isAcceptedLastLopd(dataManager);

		if (acceptedLastLopd == null || !acceptedLastLopd) {
			Intent termsAndConditionsActivityIntent = new Intent(this, TermsAndConditionsActivity.class);
			startActivity(termsAndConditionsActivityIntent);
		}
	}

    /**
     * Returns the user's acceptance flag without unboxing, so a missing value reaches the caller
     * as null instead of raising an exception.
     */
    private Boolean isAcceptedLastLopd(DataManager dataManager) {
		return dataManager.getUser().getAcceptLastLopd();
	}

	@Override
	protected void onDestroy() {
		// super.onDestroy runs first. The view tree is then released while its views still exist.
		super.onDestroy();

		// Clean memory
		unbindDrawables(findViewById(R.id.rootPassbookLayout));
		System.gc();
	}

    /**
     * Override of the back button for client app
     */
    @Override
    public void onBackPressed() {
        // Back first closes whichever panel is showing, checked in this order. The exit
        // confirmation appears only when neither panel is shown. A panel hidden with INVISIBLE
        // reports isShown false, so it does not block exit.
        View passSelection = findViewById(R.id.passSelection);
        View rewardPointsSelection = findViewById(R.id.rewardPointsSelection);

        if (passSelection.isShown()) {
            hidePassSelection(); //Close the box
        } else if (rewardPointsSelection.isShown()) {
            hideRewardPointsSelection(); //Close the box
        } else {
            //Show ok/ko dialog box
            new AlertDialog.Builder(this)
                    .setMessage(R.string.message_confirm_exit_application)
                    .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog is dismissed before the activity finishes through the
                            // base back behaviour.
                            dialog.dismiss();
                            //Exit client app
                            onBackPressedSuper();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }

    /**
     * Exists because super.onBackPressed cannot be reached from inside the anonymous dialog
     * listener, where super refers to the listener's own superclass.
     */
    private void onBackPressedSuper() {
        super.onBackPressed();
    }

	@Override
	protected void onPause() {
		//Unsubscribe from events
		NotificationCenter.removeObserver(this, "DataSetChangeEvent");
		// Removes exactly the keys added in onResume, before super.onPause runs, so no event
		// reaches this activity while it is not in the foreground.
		NotificationCenter.removeObserver(this, "PassbookChangeEventListener");
		NotificationCenter.removeObserver(this, "ExchangeMoneyPassMessageEvent");
		NotificationCenter.removeObserver(this, "ExchangeMoneyPassConnectionErrorEvent");
		NotificationCenter.removeObserver(this, "ExchangeRechargeableMoneyPassMessageEvent");
		NotificationCenter.removeObserver(this, "ExchangeRechargeableMoneyPassConnectionErrorEvent");
		NotificationCenter.removeObserver(this, "ExchangeSlideWindowPassMessageEvent");
		NotificationCenter.removeObserver(this, "ExchangeSlideWindowPassConnectionErrorEvent");
		NotificationCenter.removeObserver(this, "ExchangeTripsPassMessageEvent");
		NotificationCenter.removeObserver(this, "ExchangeTripsPassConnectionErrorEvent");
		NotificationCenter.removeObserver(this, "RechargePassMessageEvent");
		NotificationCenter.removeObserver(this, "RechargePassConnectionErrorEvent");
		NotificationCenter.removeObserver(this, "CheckoutCancellationOkEvent");
        NotificationCenter.removeObserver(this, "CheckoutExpressCancellationOkEvent");
        NotificationCenter.removeObserver(this, "DownloadUserTadBookingsErrorMessageEvent");
		NotificationCenter.removeObserver(this, "ConnectionErrorEventListener");
		NotificationCenter.removeObserver(this, "StartUpSyncFinishedEvent");
		NotificationCenter.removeObserver(this, "PaymentOkEvent");
		NotificationCenter.removeObserver(this, "PaymentMessageEvent");
		NotificationCenter.removeObserver(this, "PaymentConnectionErrorEvent");
		NotificationCenter.removeObserver(this, "RechargeWalletByVendingOkMessageEvent");
		NotificationCenter.removeObserver(this, "RechargeWalletByVendingMessageEvent");
		NotificationCenter.removeObserver(this, "RechargeWalletByVendingConnectionErrorEvent");

		super.onPause();
	}

    /**
     * Le función ir a actividad pantalla de pasos
     */
    @Override
    public void loadPassbookActivity() {
        // Already on the passbook, so the menu entry only closes an open panel; there is nothing
        // to navigate to. With no panel open, it does nothing.
        View passSelection = findViewById(R.id.passSelection);
        View rewardPointsSelection = findViewById(R.id.rewardPointsSelection);

        if (passSelection.isShown()) {
            hidePassSelection(); //Close the box
        } else if (rewardPointsSelection.isShown()) {
            hideRewardPointsSelection(); //Close the box
        }
    }

    /**
     * Gets the passbook title
     */
    @Override
    protected String getTitle(int moduleButtonId) {
        // The title is the same whichever module button id is passed.
        return getResources().getString(R.string.label_passbook);
    }

    /**
     * Callback of dataManager when dara set are changed
     */
    @Override
    public void onDataSetChange() {
        // These two calls run on the thread that delivered the event. Only the view refresh below
        // is posted to the UI thread, because it touches views.
        updateTitsaCancellationRequest();
        startBackgroundLocationService();

        //Update the screen
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateViewPasses();
                updateViewLastUpdate();
				updateViewNotification();
			}
		});
    }

    /**
     * Callback of dataManager when passbook is changed
     */
    @Override
    public void onPassbookChange() {
        // The personal data update task is started from the UI thread. This callback itself only
        // triggers the reload and changes no views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dataManager.executeNewUpdatePersonalDataManagerTask();
            }
        });
    }

    /**
     * Muestra los pases
     */
    private void updateViewPasses() {
        // Rebuilds the list from stored data on each call. The empty message depends only on real
        // passes: if there are no passes but there are reward entries, the message shows together
        // with the reward row.
        List<Pass> passes = dataManager.getPasses();
        if (passes.size() == 0) {
            //If passes list is empty, shown pass list empty message
            passesListEmptyTextView.setVisibility(LinearLayout.VISIBLE);
        } else {
            passesListEmptyTextView.setVisibility(LinearLayout.GONE);
        }
        passesListAdapter.clear();
        // addAll then add puts the real passes first and the synthetic reward row last.
        passesListAdapter.addAll(passes);

		if (dataManager.getRewardPointsEntries().size() > 0) {
			// A placeholder pass stands in for the reward points row. onItemClick recognises it
			// through isRewardPointsEntriesType and opens the points panel instead of a pass
			// panel.
			passesListAdapter.add(new RewardPointsEntriesPass());

			//Add points statistic
			passesListAdapter.addRewardPointsBalance(StringUtils.formatLong(dataManager.getRewardAccumulatedPoints()));

		}

        // Notifies the list once, after clear and all adds, so the list redraws a single time with
        // the final contents.
        passesListAdapter.notifyDataSetChanged();
    }

    /**
     * Muestra la última actualización
     */
    private void updateViewLastUpdate() {
        // When there has never been an update, the label keeps the text it already has.
        Date lastUpdate = dataManager.getLastUpdate();
        if (lastUpdate != null) {
            TextView lastUpdateTextView = (TextView) findViewById(R.id.lastUpdateText);
            lastUpdateTextView.setText(StringUtils.formatDateTime(lastUpdate));
        }
    }

    /**
     * Fires by clicking anulation button
     */
    public void onTravelButtonClick(View v) {
        //Hidden pass selection
        hidePassSelection();

		//Starts travel mode
		startQrCancellation();
    }

	/**
	 * Online, the travel check is skipped entirely; offline, cancellation goes ahead only if the
	 * pass still allows travel. An existing request then takes priority: pending or awaiting
	 * receipt shows one message, in progress shows another, and both lead to the receipt screen.
	 * Only with no request does it move on to the camera step.
	 */
	public void startQrCancellation() {
		// For example, offline with a pass whose travel flag is false but whose transfer limit is
		// still in the future, the check passes and the flow continues to the request status.
		if (!ConnectivityUtils.isConnected() && !isTravelAllowed(dataManager.getPassById(currentIdPass))) {
            alertMessage(getString(R.string.message_cancellation_travel_not_allowed));
            return;
        }

		CancellationRequestStatus cancellationRequestStatus = cancellationRequestService.getCancellationRequestStatus();
		if (cancellationRequestStatus.isPending() || cancellationRequestStatus.isCancellationTitsaPendingReceipt()) {
			showAlertDialogExistsCancellationRequest(getString(R.string.message_cancellation_pending));
		} else if (cancellationRequestStatus.isInProgress()) {
			showAlertDialogExistsCancellationRequest(getString(R.string.message_cancellation_sending));
		} else {
			proceedToCancellationActivity();
		}
	}

    /**
     * Returns if pass is allowed to travel
     * @param pass
     * @return
     */
    private boolean isTravelAllowed(Pass pass) {
        // Travel is allowed if the pass says so, or if a transfer limit exists and has not passed.
        // For example, with a limit at 10:30, a check at 10:15 returns true and a check at 10:31
        // returns false. A null limit leaves only the pass flag.
        long nowInMillis = System.currentTimeMillis();

        return pass.isTravelAllowed() ||
                (pass.getTopTimeForTransfer() != null && nowInMillis < pass.getTopTimeForTransfer().getTime());
    }

	/**
	 * Used by every flow that is blocked by an existing cancellation request. The only button
	 * closes the dialog and opens the receipt screen, so the user sees the request that is
	 * blocking them.
	 */
	private void showAlertDialogExistsCancellationRequest(String message) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						loadReceiptActivity(true, false);
					}
				})
				.show();
	}

    /**
     * Override of onActivityResult
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 2 is handled here; it shows the message extra from the returned intent.
        // Every result is still passed to the base class.
        if (resultCode == 2) {
            alertMessage(data.getStringExtra("message"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fires by clicking cancel button
     */
    public void onCancelButtonClick(View v) {
        //Hidden pass selection
        hidePassSelection();
    }

    //Close of pass selected box
    public void hidePassSelection() {
		// The notification and list are restored before the panel animates away. INVISIBLE rather
		// than GONE keeps the panel's size in the layout, while isShown checks still treat it as
		// closed.
		updateViewNotification();
        passesListView.setVisibility(LinearLayout.VISIBLE);
		buyLayout.setVisibility(LinearLayout.VISIBLE);
        View passSelection = findViewById(R.id.passSelection);

        Animation selectionAnim = AnimationUtils.loadAnimation(this, R.anim.selection_close);
        selectionAnim.setZAdjustment(Animation.ZORDER_TOP);
        passSelection.startAnimation(selectionAnim);
        passSelection.setVisibility(ScrollView.INVISIBLE);
    }

    //Close of zct points
    public void hideRewardPointsSelection() {
		// Mirrors hidePassSelection for the reward points panel, using the same close animation.
		updateViewNotification();
		passesListView.setVisibility(LinearLayout.VISIBLE);
		buyLayout.setVisibility(LinearLayout.VISIBLE);
        View rewardPointsSelection = findViewById(R.id.rewardPointsSelection);

        Animation selectionAnim = AnimationUtils.loadAnimation(this, R.anim.selection_close);
        selectionAnim.setZAdjustment(Animation.ZORDER_TOP);
        rewardPointsSelection.startAnimation(selectionAnim);
        rewardPointsSelection.setVisibility(ScrollView.INVISIBLE);
    }

	private void proceedToCancellationActivity() {
		// Without the camera permission, it asks for it with request code 1;
		// onRequestPermissionsResult calls this method again once the permission is granted.
		if (!PermissionUtils.hasPermissionGranted(this, Manifest.permission.CAMERA)) {
			PermissionUtils.requestPermission(this, Manifest.permission.CAMERA, 1, R.string.message_camera_permission_required);
		} else {
			Intent messageIntent = new Intent(this, CancellationActivity.class);
			// Passes the selected pass id and the shown advertisement id, which is 0 when none was
			// shown.
			messageIntent.putExtra("net.calroza.metrobel.ID_PASS", currentIdPass);
			messageIntent.putExtra("net.calroza.metrobel.ID_ADVERTISEMENT", currentIdAdvertisement);
			// Started for a result, so the outcome comes back through onActivityResult. Request
			// code 1 is shared with the payment flow.
			startActivityForResult(messageIntent, 1);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

    /**
     * Makes the passbook selected panel with pass information that represents itemView
     */
    public void showPassSelection(final Pass pass, View itemView) {
		// Resends pending checkout cancellations each time a pass is opened, but only while
		// connected.
		if (ConnectivityUtils.isConnected()) {
			checkoutCancellationRequestService.sendPendingCheckoutCancellationRequest();
		}

		closeNotificationBox();
		final View itemContent = itemView.findViewById(R.id.itemContent);

        Animation itemAnim = AnimationUtils.loadAnimation(this, R.anim.item_open);
        itemAnim.setZAdjustment(Animation.ZORDER_TOP);
        // The row content is hidden only when the row's open animation ends. It is shown again
        // just below so its own animation can play meanwhile.
        itemAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                itemContent.setVisibility(LinearLayout.GONE);
            }

            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationStart(Animation animation) {}
        });

        itemView.startAnimation(itemAnim);

        itemContent.setVisibility(LinearLayout.VISIBLE);
        Animation itemContentAnim = AnimationUtils.loadAnimation(this, R.anim.item_content_open);
        itemContent.startAnimation(itemContentAnim);

        // Setting currentIdPass here is what ties every later panel action to this pass. The
        // advertisement id is cleared so an advertisement from an earlier pass is not sent along.
        currentIdPass = pass.getIdPass();
        currentIdAdvertisement = 0;

		View passSelection = findViewById(R.id.passSelection);
		TextView balance = (TextView) passSelection.findViewById(R.id.balance);
        ImageView tramIcon = (ImageView) findViewById(R.id.tramIcon);
        ImageView busIcon = (ImageView) findViewById(R.id.busIcon);

		// A null operator or viamovil gives gray with tram and bus allowed; mtsa gives blue with
		// tram only; titsa gives green with bus only. Any other operator matches no branch, so the
		// background and icons keep whatever the previous pass set.
		if (pass.getOperator() == null || pass.getOperator().isViamovil()) {
            if (backgroundDrawableGray == null) {
                backgroundDrawableGray = DrawableUtils.getBackgroundDrawable(getResources().getColor(R.color.gray_viamovil), R.drawable.pass_balance_background);
            }

            balance.setBackground(backgroundDrawableGray);
            tramIcon.setImageResource(R.drawable.tram_allowed);
            busIcon.setImageResource(R.drawable.bus_allowed);
        } else {
			if (pass.getOperator().isMtsa()) {
                if (backgroundDrawableBlue == null) {
                    backgroundDrawableBlue = DrawableUtils.getBackgroundDrawable(getResources().getColor(R.color.blue_mtsa), R.drawable.pass_balance_background);
                }

                balance.setBackground(backgroundDrawableBlue);
                tramIcon.setImageResource(R.drawable.tram_allowed);
                busIcon.setImageResource(R.drawable.bus_not_allowed);
            } else if (pass.getOperator().isTitsa()) {
                if (backgroundDrawableGreen == null) {
                    backgroundDrawableGreen = DrawableUtils.getBackgroundDrawable(getResources().getColor(R.color.green_titsa), R.drawable.pass_balance_background);
                }

                balance.setBackground(backgroundDrawableGreen);
                tramIcon.setImageResource(R.drawable.tram_not_allowed);
                busIcon.setImageResource(R.drawable.bus_allowed);
            }
        }

        // The panel is filled while still hidden, then made visible, so the open animation shows
        // the new content.
        setContent(passSelection, pass);
        passSelection.setVisibility(ScrollView.VISIBLE);

        //Force scroll to top
        ScrollView passSelectionScrollView = (ScrollView) passSelection.findViewById(R.id.passScrollView);
        // Scrolls to the top because the panel view is reused and would otherwise keep the scroll
        // position from the previous pass.
        passSelectionScrollView.fullScroll(ScrollView.FOCUS_UP);

        Animation selectionAnim = AnimationUtils.loadAnimation(this, R.anim.selection_open);
        // This activity is the listener, so once the open animation ends, onAnimationEnd hides the
        // list and buy bar underneath.
        selectionAnim.setAnimationListener(this);
        selectionAnim.setZAdjustment(Animation.ZORDER_TOP);
        passSelection.startAnimation(selectionAnim);

        passSelection.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    }
    /**
     * Shared end handler for both panels' open animations. The list and buy bar disappear only
     * after the panel fully covers them.
     */
    public void onAnimationEnd(Animation anim) {
        passesListView.setVisibility(LinearLayout.GONE);
		buyLayout.setVisibility(LinearLayout.GONE);
	}
    public void onAnimationRepeat(Animation animation) {}
    public void onAnimationStart(Animation animation) {}

    /**
     * Draws the information of pass
     */
    private void setContent(View passSelection, Pass pass) {
        // A null pass leaves the panel with its previous content.
        if (pass == null) {
            return;
        }

        View headerView = passSelection.findViewById(R.id.header);
        // The header's accessibility text reads the pass name, then the balance label, then the
        // balance.
        headerView.setContentDescription(pass.getName() + ". " + getString(R.string.label_item_pass_balance) + " " + pass.getBalance());

        TextView name = (TextView) passSelection.findViewById(R.id.name);
        name.setText(pass.getName());

		//Balance
		TextView balance = (TextView) passSelection.findViewById(R.id.balance);
		balance.setText(pass.getBalance());

        ImageView card = (ImageView) passSelection.findViewById(R.id.card);
        // The pass icon is decoded from its base64 text into a bitmap.
        card.setImageBitmap(DrawableUtils.getBitmap(pass.getIconBase64()));

		// Color.parseColor takes forms such as #RRGGBB and throws IllegalArgumentException on
		// other text. The parsed value colours both the card and the color line.
		int color = Color.parseColor(pass.getColor());
        card.setBackgroundColor(color);

		TextView commercialDescription = (TextView) passSelection.findViewById(R.id.commercialDescriptionContentTextView);
        commercialDescription.setText(pass.getCommercialDescription());
      
        // The color line is looked up in the whole activity, not inside the panel.
        View colorLine = findViewById(R.id.colorLine);
        colorLine.setBackgroundColor(color);
		
		TextView exchangeMoneyPassLink = (TextView) passSelection.findViewById(R.id.exchangeMoneyPassLink);
		// Every optional section is hidden first and then shown only if it applies, because the
		// panel views are reused and would otherwise keep the state left by a previous pass. Each
		// exchange link requires both exchange permission and the matching pass type.
		exchangeMoneyPassLink.setVisibility(View.GONE);
		if (pass.isExchangeAllowed() && pass.isMoneyPassType()) {
			exchangeMoneyPassLink.setVisibility(View.VISIBLE);
		}

		LinearLayout rechargeableMoneyPassButtons = (LinearLayout) passSelection.findViewById(R.id.rechargeableMoneyPassButtons);
		// Rechargeable money passes get a button row instead of a single link, under the same
		// exchange-allowed condition.
		rechargeableMoneyPassButtons.setVisibility(View.GONE);
		if (pass.isExchangeAllowed() && pass.isRechargeableMoneyPassType()) {
			rechargeableMoneyPassButtons.setVisibility(View.VISIBLE);
		}

		TextView exchangeSlideWindowPassLink = (TextView) passSelection.findViewById(R.id.exchangeSlideWindowPassLink);
		exchangeSlideWindowPassLink.setVisibility(View.GONE);
		if (pass.isExchangeAllowed() && pass.isSlideWindowPassType()) {
			exchangeSlideWindowPassLink.setVisibility(View.VISIBLE);
		}
		
		TextView exchangeTripsPassLink = (TextView) passSelection.findViewById(R.id.exchangeTripsPassLink);
		exchangeTripsPassLink.setVisibility(View.GONE);
		if (pass.isExchangeAllowed() && pass.isTripsPassType()) {
			exchangeTripsPassLink.setVisibility(View.VISIBLE);
		}
		
        TextView constraintsTextView = (TextView) passSelection.findViewById(R.id.constraintsTextView);
		// The constraints heading starts hidden and appears only if there is at least one profile
		// constraint or the pass requires credentials. Old rows are removed so they do not pile up
		// across selections.
		constraintsTextView.setVisibility(View.GONE);

        LinearLayout constraintsLinearLayout = (LinearLayout) passSelection.findViewById(R.id.constraintsLinearLayout);
        constraintsLinearLayout.removeAllViews();

        for(Profile profile : pass.getProfileConstraints()) {
			constraintsTextView.setVisibility(View.VISIBLE);
            // One gray text row is added per profile constraint, showing its description.
            TextView c = new TextView(this);
			c.setTextColor(getResources().getColor(R.color.gray));
            c.setText(profile.getDescription());
            constraintsLinearLayout.addView(c);
        }

		TextView requiresCredentialsContentTextView = (TextView) passSelection.findViewById(R.id.requiresCredentialsContentTextView);
		requiresCredentialsContentTextView.setVisibility(View.GONE);
        // A credentials requirement also turns on the shared constraints heading.
        if (pass.isRequiresCredentials()) {
			constraintsTextView.setVisibility(View.VISIBLE);
            requiresCredentialsContentTextView.setVisibility(View.VISIBLE);
        }

		TextView expiresTextView = (TextView) passSelection.findViewById(R.id.expiresTextView);
		TextView expiresContentTextView = (TextView) passSelection.findViewById(R.id.expiresContentTextView);
		expiresTextView.setVisibility(View.GONE);
		expiresContentTextView.setVisibility(View.GONE);
		// The expiry label and its value are shown only when the pass has an expiration date,
		// formatted with date and hour.
		if (pass.getExpirationDate() != null)  {
			expiresTextView.setVisibility(View.VISIBLE);
			expiresContentTextView.setVisibility(View.VISIBLE);
			expiresContentTextView.setText(StringUtils.formatDateHour(pass.getExpirationDate()));
		}

		TextView cancellationsMadeTextView = (TextView) passSelection.findViewById(R.id.cancellationsMadeTextView);
		TextView cancellationsMadeContentTextView = (TextView) passSelection.findViewById(R.id.cancellationsMadeContentTextView);
		cancellationsMadeTextView.setVisibility(View.GONE);
		cancellationsMadeContentTextView.setVisibility(View.GONE);
		if (pass.getCancellationsMade() != null) {
			String cancellationsMadeString = pass.getCancellationsMade();
			// The text is split on ':' into label and value. For example, "Trips:3" gives "Trips:"
			// as the label, with the colon added back, and "3" as the value.
			String[] cancellationsMadeSplit = cancellationsMadeString.split(":");
			cancellationsMadeTextView.setVisibility(View.VISIBLE);
			cancellationsMadeTextView.setText(cancellationsMadeSplit[0].concat(":"));
			cancellationsMadeContentTextView.setVisibility(View.VISIBLE);
			cancellationsMadeContentTextView.setText(cancellationsMadeSplit[1]);
		}
		
		// The advertisement is chosen again on every open, so a different one can appear each time
		// the panel opens.
		buildAdvertisementIfExist(passSelection);
		
		// The origin and destination block is looked up in the activity and toggled separately
		// from the other sections.
		addOriginDestinationContentIfExists(pass);
    }

	/**
	 * Comprueba si existe alguna imagen publicitaria y la muestra.
	 * @param activityView
	 */
	private void buildAdvertisementIfExist(final View activityView) {
		// With no advertisements, or when the weighted roll selects none, the image and close
		// button are hidden and the image is cleared, so nothing from a previous pass remains.
		final ImageView advertisementImageView = (ImageView) activityView.findViewById(R.id.advertisementImage);
		final ImageView closeAdvertisementImageView = (ImageView) activityView.findViewById(R.id.closeAdvertisement);
		List<Advertisement> advList = dataManager.getAdvertisements();
		if(advList.isEmpty()) {
			//No advertisement
			advertisementImageView.setImageDrawable(null);
			advertisementImageView.setVisibility(View.GONE);
			closeAdvertisementImageView.setVisibility(View.GONE);
		} else {
			//advertising select by random
			Advertisement adv = getRandomAdvertisement(advList);
			if (adv == null) {
				advertisementImageView.setImageDrawable(null);
				advertisementImageView.setVisibility(View.GONE);
				closeAdvertisementImageView.setVisibility(View.GONE);
				return;
			}
			//Comprueba si esta almacenado el fichero
			File imgPublicityFile = getFileStreamPath(adv.getHash());
			if (imgPublicityFile == null || !imgPublicityFile.exists()) {
				//The file doesn't exist, we create it
				FileOutputStream out;
				try {
					out = openFileOutput(adv.getHash(), Context.MODE_PRIVATE);
					// Writes the decoded base64 bytes in one call. An IOException is ignored here;
					// the existence check below decides whether the image is shown.
					out.write(Base64.decode(adv.getImageBase64(), Base64.DEFAULT));
					out.close();
				} catch (IOException e) {
				}
				imgPublicityFile = getFileStreamPath(adv.getHash());				
			}
			if (imgPublicityFile != null && imgPublicityFile.exists()) {
				// The advertisement id is recorded only when its image will actually be displayed.
				currentIdAdvertisement = adv.getIdAdvertisement();
				advertisementImageView.setVisibility(View.VISIBLE);
				closeAdvertisementImageView.setVisibility(View.VISIBLE);
				// A null URL, or the literal text "null", removes the click listener, so tapping
				// the image does nothing.
				if(adv.getUrl() == null || adv.getUrl().equals("null")) {
					advertisementImageView.setOnClickListener(null);
				} else {
					// The URL is stored on the close button's tag, and onClick reads it back from
					// there when the image is tapped.
					closeAdvertisementImageView.setTag(adv.getUrl());
					advertisementImageView.setOnClickListener(this);
				}
				// Glide loads the cached file into the image view, showing a placeholder until it
				// is ready and cross-fading to the image.
				Glide.with(this)
					.load(imgPublicityFile)
					.placeholder(R.drawable.fondo_evento)
					.crossFade()
					.into(advertisementImageView);
			} else {
				advertisementImageView.setImageDrawable(null);
				advertisementImageView.setVisibility(View.GONE);
				closeAdvertisementImageView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Wired to the close button. It hides the button that was tapped and then the advertisement
	 * image.
	 */
	public void closeAdvertisement(View view) {
		view.setVisibility(View.GONE);
		final ImageView advertisementImageView = (ImageView) findViewById(R.id.advertisementImage);
		advertisementImageView.setVisibility(View.GONE);
	}

	/**
	 * obtiene un anuncio de la lista de anuncios por el método random
	 * @param advList
	 * @return
	 */
	private Advertisement getRandomAdvertisement(List<Advertisement> advList) {
		// Draws a roll between 0 and the larger of 100 and the total weight, then walks the
		// half-open weight ranges. For example, with weights 20 and 30, the roll lies in [0,100):
		// [0,20) picks the first, [20,50) picks the second, and [50,100) matches nothing and
		// returns null. With weights 60 and 70, the bound is 130 and every roll selects one of
		// them.
		Double start = 0d;
		Double end = 0d;
		for(Advertisement adv : advList) {
			end = end + adv.getWeight();
		}
		
		// The floor of 100 means weights that total under 100 leave a share of rolls with no
		// advertisement.
		end = Math.max(100d, end);
		
		// nextDouble is in [0,1), so the roll is in [0, end) and never equals end.
		Double percentage = start + (end - start) * random.nextDouble();
		
		// Resets the running upper bound to 0, since start is still 0, before walking the ranges a
		// second time.
		end = start;
		for(Advertisement adv : advList) {
			end = end + adv.getWeight();
			// Each advertisement covers [start, start + weight), so an advertisement with weight 0
			// has an empty range and is never picked.
			if(isWeightInRange(percentage, start, end)) {
				return adv;
			}
			start = start + adv.getWeight();
		}		
		
		// Returned when the roll falls at or above the total of all weights.
		return null;
	}
	
	/**
	 * Return if weight is between start and end values
	 * @param weight
	 * @param start
	 * @param end
	 * @return
	 */
	private boolean isWeightInRange(double weight, double start, double end) {
		// The lower bound is inclusive and the upper bound exclusive, so a roll exactly on a
		// boundary belongs to the next range.
		return start <= weight && weight < end;
	}

	/**
	 * Opens an user explorer into the url value
	 * @param url
	 */
	private void showWeb(String url) {
        // Hands the URL to any app that handles ACTION_VIEW. If no app handles it, startActivity
        // throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
	}
	
	
	/**
	 * Adds the line information to the pass information window
	 * @param pass
	 */
	private void addOriginDestinationContentIfExists(Pass pass) {
		RelativeLayout originDestinationLayout = (RelativeLayout) findViewById(R.id.originDestinationSelectedLayout);
		// Line, origin stop and destination stop are filled only for passes that have origin and
		// destination data; otherwise the whole block is removed from the layout.
		if (pass.hasOriginDestinationInformation()) {
			originDestinationLayout.setVisibility(View.VISIBLE);
			TextView lineTextView = (TextView) findViewById(R.id.lineSelectedContent);
			lineTextView.setText(pass.getLine());
			TextView originTextView = (TextView) findViewById(R.id.originStopSelectedContent);
			originTextView.setText(pass.getOriginStop());
			TextView destinationTextView = (TextView) findViewById(R.id.destinationStopSelectedContent);
			destinationTextView.setText(pass.getDestinationStop());
		} else {
			originDestinationLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Clicking in the advertisment url
	 * @param v The advertisiment imageview
	 */
	public void onClick(View v) {
		// Only the advertisement image uses this activity as its click listener, and only when its
		// advertisement has a URL.
		if(v.getId() == R.id.advertisementImage) {
			showWeb((String) ((ImageView) findViewById(R.id.closeAdvertisement)).getTag());
		}
	}

	/**
	 * Buy new product event
	 * @param view
	 */
	public void onBuyItemClick(View view) {
		// Opens the purchase screen through the base activity.
		loadBuyActivity();
	}

	/**
	 * Reward points entries click
	 * @param view
	 */
	public void onRewardPointsEntriesItemClick(View view) {
		//Close all opened boxes
		closeNotificationBox();

		// Unlike the pass panel, this one is made visible before its animation starts. The list
		// and buy bar are hidden when the animation ends, through onAnimationEnd.
		final View rewardPointsSelection = findViewById(R.id.rewardPointsSelection);
		rewardPointsSelection.setVisibility(View.VISIBLE);

		//Init list with points entries
		ListView rewardPointsList = (ListView) rewardPointsSelection.findViewById(R.id.rewardPointsListView);
		rewardPointsListAdapter.clear();
		// The adapter is refilled from stored entries each time the panel opens, so it shows the
		// latest data.
		rewardPointsListAdapter.addAll(dataManager.getRewardPointsEntries());
		rewardPointsList.setSelector(R.drawable.list_selector);
		rewardPointsList.setAdapter(rewardPointsListAdapter);

		TextView pointsBalance = (TextView) rewardPointsSelection.findViewById(R.id.pointsBalance);
		// Builds the text as the balance label, a space, then the formatted accumulated points.
		pointsBalance.setText(String.format("%s %s", getString(R.string.label_points_detail_balance), StringUtils.formatLong(dataManager.getRewardAccumulatedPoints())));

		Animation selectionAnim = AnimationUtils.loadAnimation(this, R.anim.zct_selection_open);
		selectionAnim.setAnimationListener(this);
		selectionAnim.setZAdjustment(Animation.ZORDER_TOP);
		rewardPointsSelection.startAnimation(selectionAnim);

		rewardPointsSelection.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
	}

	/**
	 * Cancel button from RewardPoints dialog
	 * @param view
	 */
	public void onRewardPointsButtonClick(View view) {
		// Wired to the panel's cancel button.
		hideRewardPointsSelection();
	}
	
	private void updateViewNotification() {
		// The notification box appears only while the last notification is unread. It is checked
		// at start, after data changes, and whenever a panel closes.
		if (!dataManager.isLastNotificationRead()) {
			showNotificationBox(dataManager.getLastNotification());
		}
	}

	/**
	 * Exchange the money pass for another type
	 * @param view
	 */
	public void onExchangeMoneyPassClick(View view) {
		//Hidden pass selection
		hidePassSelection();
		
		// The panel is closed before any check. Then offline, an existing cancellation request in
		// any of three states, or an exchange already running each stop the flow with a message.
		// Only when none applies is the confirmation shown.
		if (!ConnectivityUtils.isConnected()) {
			alertNoConnection(R.string.message_exchange_pass_connection_disabled);
		} else {
			final CancellationRequestStatus cancellationRequestStatus = cancellationRequestService.getCancellationRequestStatus();
			if (cancellationRequestStatus.isPending() || cancellationRequestStatus.isInProgress() || cancellationRequestStatus.isCancellationTitsaPendingReceipt()) {
				showAlertDialogExistsCancellationRequest(getString(R.string.message_exchange_pass_cancellation_pending));
			} else if (exchangeMoneyPassService.isRunningExchangeMoneyPassServiceTask()) {
				new AlertDialog.Builder(this)
						.setMessage(R.string.message_exchange_pass_pending)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
						.show();
			} else {
				new AlertDialog.Builder(this)
						.setMessage(R.string.message_exchange_pass)
						.setPositiveButton(R.string.button_exchange_pass_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// The request carries only the selected pass id. The task is
									// started before the progress dialog, which is tied to the
									// same service. If the JSON fails, it is logged and the
									// confirmation stays open.
									JSONObject jsonParams = new JSONObject();
									jsonParams.put("idPass", currentIdPass);
									exchangeMoneyPassService.executeNewExchangeMoneyPassServiceTask(jsonParams);
									showProgressDialog(R.string.label_exchange_pass, exchangeMoneyPassService);
									dialog.dismiss();
								} catch (JSONException ex) {
									Log.e(TAG_LOG, ex.getMessage());
								}
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
						.show();
			}
		}
	}
	
	@Override
	public void onExchangeMoneyPassMessage(final String message) {
		// Runs its UI work on the calling thread, with no runOnUiThread, unlike the
		// connection-error callback below. It reloads personal data so the list shows the
		// exchanged pass.
		dismissProgressDialog();
		dataManager.executeNewUpdatePersonalDataManagerTask();
		alertMessage(message);
	}

	@Override
	public void onExchangeMoneyPassConnectionError(final String message) {
		// Posted to the UI thread. The toast is the fixed connection-error text followed by the
		// service's message.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
				String toast = getString(R.string.message_exchange_pass_connection_error) + " " + message;
				Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Exchange the money pass for recharge pass type
	 * @param view
	 */
	public void onExchangeRechargeableMoneyPassClick(View view) {
		//Hidden pass selection
		hidePassSelection();
		
		// Same checks and order as the money pass exchange, but it uses the rechargeable exchange
		// service and its running-task flag.
		if (!ConnectivityUtils.isConnected()) {
			alertNoConnection(R.string.message_exchange_pass_connection_disabled);
		} else {
			final CancellationRequestStatus cancellationRequestStatus = cancellationRequestService.getCancellationRequestStatus();
			if (cancellationRequestStatus.isPending() || cancellationRequestStatus.isInProgress() || cancellationRequestStatus.isCancellationTitsaPendingReceipt()) {
				showAlertDialogExistsCancellationRequest(getString(R.string.message_exchange_pass_cancellation_pending));
			} else if (exchangeRechargeableMoneyPassService.isRunningExchangeRechargeableMoneyPassServiceTask()) {
				new AlertDialog.Builder(this)
						.setMessage(R.string.message_exchange_pass_pending)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
						.show();
			} else {
				new AlertDialog.Builder(this)
						.setMessage(R.string.message_exchange_pass)
						.setPositiveButton(R.string.button_exchange_pass_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// Sends only the selected pass id. A JSONException leaves the
									// confirmation open and starts nothing.
									JSONObject jsonParams = new JSONObject();
									jsonParams.put("idPass", currentIdPass);
									exchangeRechargeableMoneyPassService.executeNewExchangeRechargeableMoneyPassServiceTask(jsonParams);
									showProgressDialog(R.string.label_exchange_pass, exchangeRechargeableMoneyPassService);
									dialog.dismiss();
								} catch (JSONException ex) {
									Log.e(TAG_LOG, ex.getMessage());
								}
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
						.show();
			}
		}
		
	}
	
	@Override
	public void onExchangeRechargeableMoneyPassMessage(final String message) {
		// Dismisses the progress dialog, reloads personal data, then shows the result message.
		dismissProgressDialog();
		dataManager.executeNewUpdatePersonalDataManagerTask();
		alertMessage(message);
	}

	@Override
	public void onExchangeRechargeableMoneyPassConnectionError(final String message) {
		// Same toast pattern as the other exchange connection errors, posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
				String toast = getString(R.string.message_exchange_pass_connection_error) + " " + message;
				Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Exchange the money pass for slide window pass type
	 * @param view
	 */
	public void onExchangeSlideWindowPassClick(View view) {
		//Hidden pass selection
		hidePassSelection();
		
		// Same gate as the other exchange flows, checking the slide window service's running task.
		if (!ConnectivityUtils.isConnected()) {
			alertNoConnection(R.string.message_exchange_pass_connection_disabled);
		} else {
			final CancellationRequestStatus cancellationRequestStatus = cancellationRequestService.getCancellationRequestStatus();
			if (cancellationRequestStatus.isPending() || cancellationRequestStatus.isInProgress() || cancellationRequestStatus.isCancellationTitsaPendingReceipt()) {
				showAlertDialogExistsCancellationRequest(getString(R.string.message_exchange_pass_cancellation_pending));
			} else if (exchangeSlideWindowPassService.isRunningExchangeSlideWindowPassServiceTask()) {
				new AlertDialog.Builder(this)
						.setMessage(R.string.message_exchange_pass_pending)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
						.show();
			} else {
				new AlertDialog.Builder(this)
						.setMessage(R.string.message_exchange_pass)
						.setPositiveButton(R.string.button_exchange_pass_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// Sends only the selected pass id. The progress dialog follows
									// the task start.
									JSONObject jsonParams = new JSONObject();
									jsonParams.put("idPass", currentIdPass);
									exchangeSlideWindowPassService.executeNewExchangeSlideWindowPassServiceTask(jsonParams);
									showProgressDialog(R.string.label_exchange_pass, exchangeSlideWindowPassService);
									dialog.dismiss();
								} catch (JSONException ex) {
									Log.e(TAG_LOG, ex.getMessage());
								}
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
						.show();
			}
		}
	}
	
	@Override
	public void onExchangeSlideWindowPassMessage(final String message) {
		// Reloads personal data after the message so the changed pass appears in the list.
		dismissProgressDialog();
		dataManager.executeNewUpdatePersonalDataManagerTask();
		alertMessage(message);
	}

	@Override
	public void onExchangeSlideWindowPassConnectionError(final String message) {
		// The error text comes from the shared exchange-pass string followed by the service's
		// message.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
				String toast = getString(R.string.message_exchange_pass_connection_error) + " " + message;
				Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Exchange the money pass for multiple trips pass type
	 * @param view
	 */
	public void onExchangeTripsPassClick(View view) {

		//Hidden pass selection
		hidePassSelection();
		
		// Same gate as the other exchange flows, checking the trips service's running task.
		if (!ConnectivityUtils.isConnected()) {
			alertNoConnection(R.string.message_exchange_pass_connection_disabled);
		} else {
			final CancellationRequestStatus cancellationRequestStatus = cancellationRequestService.getCancellationRequestStatus();
			if (cancellationRequestStatus.isPending() || cancellationRequestStatus.isInProgress() || cancellationRequestStatus.isCancellationTitsaPendingReceipt()) {
				showAlertDialogExistsCancellationRequest(getString(R.string.message_exchange_pass_cancellation_pending));
			} else if (exchangeTripsPassService.isRunningExchangeTripsPassServiceTask()) {
				new AlertDialog.Builder(this)
						.setMessage(R.string.message_exchange_pass_pending)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
						.show();
			} else {
				new AlertDialog.Builder(this)
						.setMessage(R.string.message_exchange_pass)
						.setPositiveButton(R.string.button_exchange_pass_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// Sends only the selected pass id to the trips exchange task.
									JSONObject jsonParams = new JSONObject();
									jsonParams.put("idPass", currentIdPass);
									exchangeTripsPassService.executeNewExchangeTripsPassServiceTask(jsonParams);
									showProgressDialog(R.string.label_exchange_pass, exchangeTripsPassService);
									dialog.dismiss();
								} catch (JSONException ex) {
									Log.e(TAG_LOG, ex.getMessage());
								}
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
						.show();
			}
		}
	}
	
	@Override
	public void onExchangeTripsPassMessage(final String message) {
		// Dismisses the progress dialog, reloads personal data, then alerts.
		dismissProgressDialog();
		dataManager.executeNewUpdatePersonalDataManagerTask();
		alertMessage(message);
	}

	@Override
	public void onExchangeTripsPassConnectionError(final String message) {
		// Posted to the UI thread with the shared exchange connection-error text.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
				String toast = getString(R.string.message_exchange_pass_connection_error) + " " + message;
				Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps on the passes list are routed by row type: the reward row opens the points panel,
		// current passes open the detail panel, and all other passes ignore the tap. Taps on other
		// adapters go to the base class.
		if (passesListAdapter.equals(parent.getAdapter())) {
			Pass selectedPass = passesListAdapter.getItem(position);

			if (selectedPass.isRewardPointsEntriesType()) {
				onRewardPointsEntriesItemClick(view);
			} else if (selectedPass.isCurrentPass()) {
				showPassSelection(selectedPass, view);
			}
		} else {
			super.onItemClick(parent, view, position, id);
		}
	}

	//Clear drawables from memory to improve performance
	private void unbindDrawables(View view) {
		// Detaches background callbacks throughout the tree. AdapterView is not emptied because
		// its removeAllViews throws UnsupportedOperationException, so only plain view groups have
		// their children removed.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * Intento de imagen de titular
	 * @param view
	 */
	public void onExclusionImage(View view) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 1, the camera request from proceedToCancellationActivity, is handled.
		// An empty result array, as when the request is interrupted, counts as denied.
		final boolean useCamera = requestCode == 1;
		if(useCamera) {
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				//Access to application granted
				proceedToCancellationActivity();
			} else {
				Toast.makeText(this, R.string.message_permission_denied, Toast.LENGTH_SHORT).show();
			}
		}
		// Every result is still passed to the base class.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Attempt recharge the selected pass
	 * @param view
	 */
	public void onRechargePassClick(View view) {
		// Unlike the exchange flows, the panel stays open while checks run and closes only after a
		// recharge task starts. The flow is blocked by a cancellation request, or by a running
		// rechargeable exchange, purchase, price-checked purchase commit or recharge.
		if (!ConnectivityUtils.isConnected()) {
			alertNoConnection(R.string.message_recharge_pass_connection_disabled);
		} else {
			final CancellationRequestStatus cancellationRequestStatus = cancellationRequestService.getCancellationRequestStatus();
			if (cancellationRequestStatus.isPending() || cancellationRequestStatus.isInProgress() || cancellationRequestStatus.isCancellationTitsaPendingReceipt()) {
				showAlertDialogExistsCancellationRequest(getString(R.string.message_recharge_pass_cancellation_pending));
			} else if (exchangeRechargeableMoneyPassService.isRunningExchangeRechargeableMoneyPassServiceTask() || purchasePassService.isRunningPurchasePassServiceTask() || passPurchaseWithPriceCheckOrderService.isRunningCommitPassPurchaseWithPriceCheckOrderTask() || rechargePassService.isRunningRechargePassServiceTask()) {
				new AlertDialog.Builder(this)
						.setMessage(R.string.message_recharge_pass_pending)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
						.show();
			} else {
				final View dialogRechargePass = getLayoutInflater().inflate(R.layout.dialog_recharge_pass, null);
				TextView amountTextView = (TextView) dialogRechargePass.findViewById(R.id.amount);

				// The cast needs the selected pass to be a RechargeableMoneyPass. The recharge
				// buttons are shown only for that pass type in setContent. The amount starts at
				// the pass's initial variable money, formatted with a euro sign.
				amountTextView.setText(String.format("%s €", StringUtils.formatDouble(((RechargeableMoneyPass) dataManager.getPassById(currentIdPass)).getInitialVariableMoney())));

				final TextView walletBalance = (TextView) dialogRechargePass.findViewById(R.id.walletBalance);
				final TextView walletPendingBalance = (TextView) dialogRechargePass.findViewById(R.id.walletPendingBalance);

				// The wallet balance is read once when the dialog opens, and the same value is
				// used for the sufficiency check on confirm.
				final Double userWalletBalance = dataManager.getUser().getWalletBalance();

				// Wallet labels are computed from the balance and the amount parsed back out of
				// the displayed text, so the label and the display always agree.
				purchasePassService.updateWalletLabel(walletBalance, walletPendingBalance, userWalletBalance, purchasePassService.filterAmount(amountTextView.getText()), this);

				final AlertDialog dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.label_recharge_pass)
						.setView(dialogRechargePass)
						.setPositiveButton(R.string.button_recharge_pass_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Re-reads the amount from the text because the plus and minus
								// buttons may have changed it since the dialog opened.
								TextView amountTextView = (TextView) dialogRechargePass.findViewById(R.id.amount);
								Double amount = purchasePassService.filterAmount(amountTextView.getText());
								// If the wallet cannot cover the amount, no recharge is sent. The
								// user is offered a wallet top-up for that amount instead.
								if (!purchasePassService.isEnoughWalletBalance(userWalletBalance, amount)) {
									rechargeWallet(amount);
								} else {
									try {
										// The command is built from the selected pass id and the
										// confirmed amount. A JSONException returns before the
										// progress dialog appears and before the panel is hidden.
										JSONObject jsonParams = rechargePassService.createRechargePassCommand(currentIdPass, amount);
										rechargePassService.executeNewRechargePassServiceTask(jsonParams);
									} catch (JSONException ex) {
										Log.e(TAG_LOG, ex.getMessage());
										return;
									}
									showProgressDialog(R.string.label_recharge_pass, rechargePassService);
									hidePassSelection();
								}
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
						.show();
				// The amount buttons belong to the inflated content, not the dialog's own buttons,
				// so tapping them adjusts the amount without closing the dialog.
				final Button decreaseButton = (Button) dialog.findViewById(R.id.decreaseAmount);
				decreaseButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onChangeAmountButtonClick(dialog, walletBalance, walletPendingBalance, false);
					}
				});
				final Button increaseButton = (Button) dialog.findViewById(R.id.increaseAmount);
				increaseButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onChangeAmountButtonClick(dialog, walletBalance, walletPendingBalance, true);
					}
				});
			}
		}
	}

	/**
	 * Offline, only an alert appears. Otherwise two colored choices are shown: item 0 tops up by
	 * credit card with the needed amount, and item 1 asks for a vending code.
	 */
	private void rechargeWallet(final Double amount) {
		if (!ConnectivityUtils.isConnected()){
			alertNoConnection(R.string.message_recharge_wallet_connection_disabled);
		} else {
			Spanned[] data = { Html.fromHtml("<font color='#0099CC'>" + getString(R.string.label_recharge_wallet_credit_card) + "</font>"),
					Html.fromHtml("<font color='#0099CC'>" + getString(R.string.label_recharge_wallet_vending) + "</font>")};
			final AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.label_recharge_wallet)
					.setItems(data, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0){
								alertRechargeWalletByCreditCard(amount);
							}
							if (which == 1){
								alertRechargeWalletByVending();
							}
						}
					})
					.show();

			// The title and divider are tinted through platform ids looked up by name.
			// getIdentifier returns 0 when a name is unknown, so the null checks skip tinting on
			// dialog layouts without these views.
			TextView textView = (TextView) dialog.findViewById(getResources().getIdentifier("alertTitle", "id", "android"));
			if (textView != null) {
				textView.setTextColor(getResources().getColor(android.R.color.black));
			}

			View titleDivider = dialog.findViewById(getResources().getIdentifier("titleDivider", "id", "android"));
			if (titleDivider != null) {
				titleDivider.setBackgroundColor(getResources().getColor(android.R.color.black));
			}
		}
	}
	/**
	 * The quantity field is prefilled only when the wallet falls short. It then holds the
	 * remaining amount from the service, formatted for editing; otherwise it starts empty.
	 */
	private void alertRechargeWalletByCreditCard(Double amount){
		final View dialogRechargeWalletByCreditCard = getLayoutInflater().inflate(R.layout.dialog_recharge_wallet_credit_card, null);
		final EditText quantity = (EditText) dialogRechargeWalletByCreditCard.findViewById(R.id.quantity);
		final Double userWalletBalance = dataManager.getUser().getWalletBalance();
		//amount || amount of positive balance
		if(!purchasePassService.isEnoughWalletBalance(userWalletBalance, amount)) {
			Double remaining = purchasePassService.getRemainingWalletBalance(userWalletBalance, amount);
			quantity.setText(purchasePassService.formatQuantity(remaining));
		}
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.label_recharge_wallet))
				.setView(dialogRechargeWalletByCreditCard)
				.setPositiveButton(R.string.button_dialog_recharge_wallet_credit_card_ok, new DialogInterface.OnClickListener() {
					// The dialog is dismissed before the payment request is validated and sent.
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						rechargeWalletByCreditCard(quantity);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				})
				.show();
		quantity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Either the field's own IME action or IME_NULL, sent for a hardware enter key,
				// submits exactly like the positive button.
				if (actionId == R.id.quantityAction || actionId == EditorInfo.IME_NULL) {
					dialog.dismiss();
					rechargeWalletByCreditCard(quantity);
					return true;
				}
				return false;
			}
		});
	}
	/**
	 * Collects a sequence number and a secured code. Pressing the IME action on the code field
	 * submits the same as the positive button.
	 */
	private void alertRechargeWalletByVending(){
		final View dialogRechargeWalletByVending = getLayoutInflater().inflate(R.layout.dialog_recharge_wallet_vending, null);
		final EditText sequenceNumber = (EditText) dialogRechargeWalletByVending.findViewById(R.id.sequenceNumber);
		final EditText securedCode = (EditText) dialogRechargeWalletByVending.findViewById(R.id.securedCode);
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.label_recharge_wallet_vending_code))
				.setView(dialogRechargeWalletByVending)
				.setPositiveButton(R.string.button_dialog_recharge_wallet_vending_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						rechargeWalletByVending(sequenceNumber, securedCode);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				})
				.show();
		securedCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts the code field's IME action or IME_NULL, then dismisses and submits.
				if (actionId == R.id.securedCodeAction || actionId == EditorInfo.IME_NULL) {
					dialog.dismiss();
					rechargeWalletByVending(sequenceNumber, securedCode);
					return true;
				}
				return false;
			}
		});
	}
	/**
	 * An empty field or a missing user shows a toast and stops before anything is sent.
	 * Double.parseDouble rejects text such as "12,50", so a comma decimal ends in the format-error
	 * toast.
	 */
	private void rechargeWalletByCreditCard(EditText quantity){
		if(quantity.getText().length() == 0){
			Toast.makeText(getApplicationContext(), R.string.message_empty_field_error, Toast.LENGTH_SHORT).show();
			return;
		}
		if(dataManager.getUser() == null){
			Toast.makeText(getApplicationContext(), R.string.message_format_field_error, Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject jsonParams = new JSONObject();
		try {
			// The request carries the user id under idUserFo and the parsed amount under quantity.
			jsonParams.put("idUserFo", dataManager.getUser().getIdUser());
			double amount = Double.parseDouble(quantity.getText().toString());
			jsonParams.put("quantity", amount);
		} catch (JSONException e) {
			Log.e(TAG_LOG, e.getMessage());
			Toast.makeText(getApplicationContext(), R.string.message_format_field_error, Toast.LENGTH_SHORT).show();
			return;
		} catch (NumberFormatException e) {
			Log.e(TAG_LOG, e.getMessage());
			Toast.makeText(getApplicationContext(), R.string.message_format_field_error, Toast.LENGTH_SHORT).show();
			return;
		}
		// The payment task is started before its progress dialog. Its outcome arrives through
		// onPaymentOk, onPaymentMessage or onPaymentConnectionError.
		paymentService.executeNewPaymentServiceTask(jsonParams);
		showProgressDialog(R.string.label_recharge_wallet, paymentService);
	}
	/**
	 * Both fields must be non-empty and a user must exist. Otherwise a toast is shown and nothing
	 * is sent.
	 */
	private void rechargeWalletByVending(EditText sequenceNumber, EditText securedCode){
		if(sequenceNumber.getText().length() == 0 || securedCode.getText().length() == 0){
			Toast.makeText(getApplicationContext(), R.string.message_empty_field_error, Toast.LENGTH_SHORT).show();
			return;
		}
		if(dataManager.getUser() == null){
			Toast.makeText(getApplicationContext(), R.string.message_format_field_error, Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject jsonParams = new JSONObject();
		try {
			// The request carries the user id together with the two field contents under
			// sequenceNumber and securedCode.
			jsonParams.put("idUserFo", dataManager.getUser().getIdUser());
			jsonParams.put("sequenceNumber", sequenceNumber.getText());
			jsonParams.put("securedCode", securedCode.getText());
		} catch (JSONException e) {
			Log.e(TAG_LOG, e.getMessage());
			Toast.makeText(getApplicationContext(), R.string.message_format_field_error, Toast.LENGTH_SHORT).show();
			return;
		}
		// The result returns through the three RechargeWalletByVending callbacks below.
		rechargeWalletByVendingService.executeNewRechargeWalletByVendingServiceTask(jsonParams);
		showProgressDialog(R.string.label_recharge_wallet, rechargeWalletByVendingService);
	}
	/**
	 * The service computes the next amount from the displayed text, the pass's step, its bounds
	 * and the direction.
	 */
	private void onChangeAmountButtonClick(AlertDialog dialog, TextView wb, TextView wp, Boolean add) {
		TextView tv = (TextView) dialog.findViewById(R.id.amount);
		final RechargeableMoneyPass pass =  (RechargeableMoneyPass) dataManager.getPassById(currentIdPass);

		Double newAmount = purchasePassService.changeAmount(tv, pass.getStep(), pass.getMinMoney(), pass.getMaxMoney(), add);

		// Wallet labels are refreshed only when the new amount lies within the pass's minimum and
		// maximum, both inclusive. The user's current wallet balance is read again for this.
		if (newAmount >= pass.getMinMoney() && newAmount <= pass.getMaxMoney()) {
			Double userWalletBalance = dataManager.getUser().getWalletBalance();
			purchasePassService.updateWalletLabel(wb, wp, userWalletBalance, newAmount, this);
		}
	}

	@Override
	public void onPaymentOk(final String paymentSystemUrl, final String paymentOrderPostData, final Double quantity, final Double oldWallet) {
		// Posted to the UI thread. It opens the payment screen with the payment URL, post data,
		// the amount and the wallet balance before payment, and flags that the payment started
		// from the passbook.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
				Intent intent = new Intent(PassbookActivity.this, PaymentActivity.class);
				intent.putExtra("net.calroza.metrobel.PAYMENT_SYSTEM_URL", paymentSystemUrl);
				intent.putExtra("net.calroza.metrobel.PAYMENT_ORDER_POST_DATA", paymentOrderPostData);
				intent.putExtra("net.calroza.metrobel.FROM_PASSBOOK_ACTIVITY", true);
				intent.putExtra("net.calroza.metrobel.PAYMENT_QUANTITY", quantity);
				intent.putExtra("net.calroza.metrobel.PAYMENT_WALLET", oldWallet);
				// Uses request code 1, the same code as cancellation, so onActivityResult tells
				// the flows apart only by result code.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}

	@Override
	public void onPaymentMessage(final String message) {
		// A plain message from the payment service. Nothing is reloaded.
		dismissProgressDialog();
		alertMessage(message);
	}

	@Override
	public void onPaymentConnectionError(final String message) {
		// Posted to the UI thread, using the payment connection-error text.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
				String toast = getString(R.string.message_payment_connection_error) + " " + message;
				Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onRechargeWalletByVendingOkMessage(final Double walletBalance, final String message) {
		// A successful vending top-up reloads personal data so the new wallet balance is picked
		// up. The walletBalance argument is not used here.
		dismissProgressDialog();
		dataManager.executeNewUpdatePersonalDataManagerTask();
		alertMessage(message);
	}

	@Override
	public void onRechargeWalletByVendingMessage(final String message) {
		// An unsuccessful vending result only dismisses the dialog and alerts; personal data is
		// not reloaded.
		dismissProgressDialog();
		alertMessage(message);
	}

	@Override
	public void onRechargeWalletByVendingConnectionError(final String message) {
		// Posted to the UI thread, using the vending connection-error text.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
				String toast = getString(R.string.message_recharge_wallet_vending_connection_error) + " " + message;
				Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onRechargePassMessage(final String message) {
		// Reloads personal data after a recharge message so the pass balance shown is refreshed.
		dismissProgressDialog();
		dataManager.executeNewUpdatePersonalDataManagerTask();
		alertMessage(message);
	}

	@Override
	public void onRechargePassConnectionError(final String message) {
		// Posted to the UI thread, using the recharge-pass connection-error text.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
				String toast = getString(R.string.message_recharge_pass_connection_error) + " " + message;
				Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onCheckoutCancellationOk() {
		// The base handling runs first, then the receipt screen opens with true as its first
		// argument.
		super.onCheckoutCancellationOk();

		loadReceiptActivity(true, false);
	}

    @Override
    public void onCheckoutExpressCancellationOk() {
        // Same as the regular checkout case, but it opens the receipt screen with false as its
        // first argument.
        super.onCheckoutExpressCancellationOk();

        loadReceiptActivity(false, false);
    }

	@Override
	public void onDownloadUserTadBookingsErrorMessage(String message) {
		// Shows the booking download error as a plain alert. Any progress dialog is left as it is.
		alertMessage(message);
	}

	@Override
	public void onConnectionError(final String msg) {
		// Posted to the UI thread. It dismisses any progress dialog and toasts the tad bookings
		// sync text followed by the message.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
				String toast = getString(R.string.message_sync_tad_bookings_connection_disabled) + " " + msg;
				Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show();
			}
		});
	}
}
