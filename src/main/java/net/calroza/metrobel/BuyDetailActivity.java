/*
 * Shows the detail of one purchasable pass from the shared PurchasablePassesListAdapter and drives
 * its purchase. It renders the name, card, operator icons, price and wallet or points balance, and
 * on a buy click checks connectivity, pending tasks, a required identity number and the wallet
 * balance before starting a purchase task. When the balance is short it offers a recharge by
 * credit card, which hands off to PaymentActivity, or by vending code. Variable-price passes first
 * go to an origin/destination selector, whose result fills VariablePricePassOrderDetails. Results
 * arrive as NotificationCenter events, subscribed in onResume and dropped in onPause, and as
 * activity results under request code 1.
 */
package net.calroza.metrobel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import net.calroza.metrobel.adapter.PurchasablePassesListAdapter;
import net.calroza.metrobel.adapter.ServiceFeeListAdapter;
import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.events.DataSetChangeEventListener;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.events.PassbookChangeEventListener;
import net.calroza.metrobel.events.PaymentConnectionErrorEventListener;
import net.calroza.metrobel.events.PaymentMessageEventListener;
import net.calroza.metrobel.events.PaymentOkEventListener;
import net.calroza.metrobel.events.RechargeWalletByVendingConnectionErrorEventListener;
import net.calroza.metrobel.events.RechargeWalletByVendingMessageEventListener;
import net.calroza.metrobel.events.RechargeWalletByVendingOkMessageEventListener;
import net.calroza.metrobel.model.PurchasablePass;
import net.calroza.metrobel.model.ServiceFee;
import net.calroza.metrobel.model.enums.PriceType;
import net.calroza.metrobel.service.PassPurchaseWithPriceCheckOrderService;
import net.calroza.metrobel.service.PaymentService;
import net.calroza.metrobel.service.PurchasePassService;
import net.calroza.metrobel.service.RechargeWalletByVendingService;
import net.calroza.metrobel.service.impl.PassPurchaseWithPriceCheckOrderServiceImpl;
import net.calroza.metrobel.service.impl.PaymentServiceImpl;
import net.calroza.metrobel.service.impl.PurchasePassServiceImpl;
import net.calroza.metrobel.service.impl.RechargeWalletByVendingServiceImpl;
import net.calroza.metrobel.utils.ConnectivityUtils;
import net.calroza.metrobel.utils.DrawableUtils;
import net.calroza.metrobel.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interfaces whose callbacks NotificationCenter invokes for the events
 * registered in onResume; each callback refreshes the view, reports a message, or continues the
 * purchase or recharge flow.
 */
public class BuyDetailActivity extends MetrobelActivity implements DataSetChangeEventListener, PassbookChangeEventListener, RechargeWalletByVendingMessageEventListener, RechargeWalletByVendingOkMessageEventListener, RechargeWalletByVendingConnectionErrorEventListener, PaymentMessageEventListener, PaymentConnectionErrorEventListener, PaymentOkEventListener {

    private static final String TAG_LOG = BuyDetailActivity.class.getSimpleName();
    /**
     * Preference file and key that remember the list position of the shown pass, so a launch
     * without the position extra still shows the last pass; see getPurchasablePassLocation.
     */
    private static final String BUY_DETAIL_SHARED_PREFERENCES = "BuyDetailSharedPreferences";
    private static final String PERSISTENT_PURCHASABLE_PASS_LOCATION_KEY = "purchasablePassLocation";
    /**
     * Marker set as the tag of the confirmation dialog's layout. The buy handlers compare the
     * clicked view's tag to it by identity, which matches because the layout holds this same
     * String object, so a click coming from the confirmation dialog does not open the dialog
     * again.
     */
    private static final String CONFIRM_DIALOG_TAG = "12346";


    private DataManager dataManager;
    /**
     * The pass being shown, looked up in onCreate; onActivityResult overwrites its price after a
     * variable price has been checked.
     */
    private PurchasablePass purchasablePass;
    /**
     * Adapter that showDialogBuyTitle clears and refills with this pass's fees each time the
     * confirmation dialog opens.
     */
    private ServiceFeeListAdapter serviceFeeAdapter;
    private PurchasePassService purchasePassService;
    private RechargeWalletByVendingService rechargeWalletByVendingService;
    private PaymentService paymentService;
    /**
     * Route, units and amount chosen in the variable-price selector; null until onActivityResult
     * or the launching intent supplies them. When set, its amount replaces the purchase amount in
     * the wallet checks.
     */
    private VariablePricePassOrderDetails variablePricePassOrderDetails;
    private PassPurchaseWithPriceCheckOrderService passPurchaseWithPriceCheckOrderService;

    /**
     * Intent extra keys are package-private so other classes in this package can read and write
     * the same keys when they exchange data with this screen.
     */
    static final String EXTRA_VARIABLE_PRICE_PASS_DETAILS = "net.calroza.metrobel.VARIABLE_PRICE_PASS_DETAILS";
    static final String EXTRA_FROM_BUY_DETAIL_ACTIVITY = "net.calroza.metrobel.FROM_BUY_DETAIL_ACTIVITY";
    static final String EXTRA_PAYMENT_SYSTEM_URL = "net.calroza.metrobel.PAYMENT_SYSTEM_URL";
    static final String EXTRA_PAYMENT_ORDER_POST_DATA = "net.calroza.metrobel.PAYMENT_ORDER_POST_DATA";
    static final String EXTRA_PAYMENT_QUANTITY = "net.calroza.metrobel.PAYMENT_QUANTITY";
    static final String EXTRA_PAYMENT_WALLET = "net.calroza.metrobel.PAYMENT_WALLET";
    static final String EXTRA_RECHARGE_WALLET = "net.calroza.metrobel.RECHARGE_WALLET";
    static final String EXTRA_RECHARGE_QUANTITY = "net.calroza.metrobel.RECHARGE_QUANTITY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentViewIntoMenuLayout(R.layout.activity_buy_detail);

		// Collaborators come from static instance() accessors rather than being created here.
		dataManager = DataManagerImpl.instance();
		serviceFeeAdapter = ServiceFeeListAdapter.instance();
		purchasePassService = PurchasePassServiceImpl.instance();
        rechargeWalletByVendingService = RechargeWalletByVendingServiceImpl.instance();
        paymentService = PaymentServiceImpl.instance();
        passPurchaseWithPriceCheckOrderService = PassPurchaseWithPriceCheckOrderServiceImpl.instance();

        // Takes the pass from the list adapter at the position from the intent or, failing that,
        // the last stored position; this must run before updateView, which dereferences
        // purchasablePass throughout.
        purchasablePass = PurchasablePassesListAdapter.instance().getItem(getPurchasablePassLocation());

        final Intent intent = getIntent();
        // onPaymentOk passes these details to PaymentActivity under this key; an intent that
        // carries them back restores the chosen variable-price order here.
        if (intent.hasExtra(EXTRA_VARIABLE_PRICE_PASS_DETAILS)) {
            variablePricePassOrderDetails = (VariablePricePassOrderDetails) intent.getSerializableExtra(EXTRA_VARIABLE_PRICE_PASS_DETAILS);
        }

        // updateView needs both purchasablePass and the optional order details, hence the order of
        // the steps above.
        updateView();
        resolvePurchaseTabButton();
	}

    /**
     * Marks the show_buy tab button as selected so the button bar reflects the current section.
     */
    private void resolvePurchaseTabButton() {
        Button showBuyButton = (Button) findViewById(R.id.show_buy);
        showBuyButton.setSelected(true);
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Subscriptions are added on every resume and removed in onPause, so events reach this
		// activity only between those two calls; the names here must match those removed in
		// onPause, string for string.
		NotificationCenter.addObserver(this, "DataSetChangeEvent");
        NotificationCenter.addObserver(this, "PassbookChangeEventListener");
        NotificationCenter.addObserver(this, "RechargeWalletByVendingMessageEvent");
        NotificationCenter.addObserver(this, "RechargeWalletByVendingOkMessageEvent");
        NotificationCenter.addObserver(this, "RechargeWalletByVendingConnectionErrorEvent");
        NotificationCenter.addObserver(this, "PaymentMessageEvent");
        NotificationCenter.addObserver(this, "PaymentOkEvent");
        NotificationCenter.addObserver(this, "PaymentConnectionErrorEvent");
        NotificationCenter.addObserver(this, "CommitPassPurchaseWithPriceCheckOrderSuccessEvent");
        NotificationCenter.addObserver(this, "CommitPassPurchaseWithPriceCheckOrderErrorEvent");
        NotificationCenter.addObserver(this, "CommitPassPurchaseWithPriceCheckOrderConnectionErrorEvent");

        // When the intent carries a recharge quantity, credits it locally and may open the
        // confirmation dialog. Because this check sits in onResume, it repeats on each resume
        // while the intent still carries the extra. The first argument is the recharge quantity
        // and the second the previous wallet balance, both defaulting to 0.
        if (getIntent().hasExtra(EXTRA_RECHARGE_QUANTITY)) {
            increaseWalletAndShowBuyDialog(getIntent().getDoubleExtra(EXTRA_RECHARGE_QUANTITY, 0), getIntent().getDoubleExtra(EXTRA_RECHARGE_WALLET, 0));
        }
	}

	@Override
	protected void onPause() {
		// Unregisters exactly the event names registered in onResume, before the base class pause
		// runs.
		NotificationCenter.removeObserver(this, "DataSetChangeEvent");
        NotificationCenter.removeObserver(this, "PassbookChangeEventListener");
        NotificationCenter.removeObserver(this, "RechargeWalletByVendingMessageEvent");
        NotificationCenter.removeObserver(this, "RechargeWalletByVendingOkMessageEvent");
        NotificationCenter.removeObserver(this, "RechargeWalletByVendingConnectionErrorEvent");
        NotificationCenter.removeObserver(this, "PaymentMessageEvent");
        NotificationCenter.removeObserver(this, "PaymentOkEvent");
        NotificationCenter.removeObserver(this, "PaymentConnectionErrorEvent");
        NotificationCenter.removeObserver(this, "CommitPassPurchaseWithPriceCheckOrderSuccessEvent");
        NotificationCenter.removeObserver(this, "CommitPassPurchaseWithPriceCheckOrderErrorEvent");
        NotificationCenter.removeObserver(this, "CommitPassPurchaseWithPriceCheckOrderConnectionErrorEvent");

		super.onPause();
	}

	@Override
	public void onDataSetChange() {
        // The two inherited calls run on the calling thread; only the view refresh is posted to
        // the UI thread because it touches views.
        updateTitsaCancellationRequest();
        startBackgroundLocationService();

        runOnUiThread(new Runnable() {
            public void run() {
                updateView();
            }
        });
	}

    @Override
    public void onPassbookChange() {
        // A passbook change leaves this screen for the passbook; the navigation is posted to the
        // UI thread like the other callbacks that touch the screen.
        runOnUiThread(new Runnable() {
            public void run() {
                backToPassbookActivity();
            }
        });
    }

    /**
     * Returns the list position of the pass to show. A position in the intent extra (anything but
     * -1) is first stored with commit, so it is written before returning; the stored value is then
     * returned, or 0 if nothing was ever stored. Example: launched with position 3, it stores and
     * returns 3; a later launch without the extra still returns 3; with nothing stored and no
     * extra it returns 0.
     */
    private int getPurchasablePassLocation() {

        int purchasablePassLocation = getIntent().getIntExtra("net.calroza.metrobel.PURCHASABLE_PASS", -1);
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(BUY_DETAIL_SHARED_PREFERENCES, MODE_PRIVATE);
        if (purchasablePassLocation != -1) {
            sharedPref.edit().putInt(PERSISTENT_PURCHASABLE_PASS_LOCATION_KEY, purchasablePassLocation).commit();
        }
        return sharedPref.getInt(PERSISTENT_PURCHASABLE_PASS_LOCATION_KEY, 0);
    }

    /**
     * Rebuilds every part of the screen from purchasablePass and the order details; it runs on
     * create, on data-set changes and after a price check. Color.parseColor throws
     * IllegalArgumentException if the pass colour is not a valid colour string.
     */
    private void updateView() {
        resolveActionButton();
        resolveName();
        int color = Color.parseColor(purchasablePass.getColor());
        resolveCard(color);
        resolveColorLine(color);
        resolveIcons();
        resolvePurchasablePassContentView();
        resolvePriceLabel();
        resolveScrollView();
        resolveVariablePricePassDetailsView();
        // Only rechargeable money passes fill the editable amount field, which starts at the
        // pass's initial variable money.
        if (purchasablePass.getType().isRechargeableMoneyPass()) {
            resolveInitialMoney();
        }
    }

    /**
     * Chooses which of three controls is visible. The buy button appears when the price is known
     * (points, money, or a variable price already checked), the amount box appears for
     * rechargeable money passes with an unresolved price, and the check-price button appears for
     * other variable passes. Example: a variable pass shows check-price while its price is null;
     * after onActivityResult sets a price, withResolvedPrice is true and buy appears.
     */
    private void resolveActionButton() {

        Button buyButton = (Button) findViewById(R.id.buyButton);
        Button checkPriceButton = (Button) findViewById(R.id.checkPriceButton);
        RelativeLayout boxDetailLayout = (RelativeLayout) findViewById(R.id.buyRechargeableBoxDetail);

        PriceType priceType = purchasablePass.getPriceType();
        if (priceType.isPoints() || priceType.isMoney() || withResolvedPrice(priceType)) {
            checkPriceButton.setVisibility(View.GONE);
            boxDetailLayout.setVisibility(View.GONE);
            buyButton.setVisibility(View.VISIBLE);
        } else {
            if (purchasablePass.getType().isRechargeableMoneyPass()) {
                buyButton.setVisibility(View.GONE);
                checkPriceButton.setVisibility(View.GONE);
                boxDetailLayout.setVisibility(View.VISIBLE);
            } else {
                buyButton.setVisibility(View.GONE);
                boxDetailLayout.setVisibility(View.GONE);
                checkPriceButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void resolveName() {
		((TextView) findViewById(R.id.name)).setText(purchasablePass.getName());
	}

	/**
	 * Decodes the base64 icon into the card bitmap and paints the card background with the pass
	 * colour.
	 */
	private void resolveCard(int color) {
		ImageView card = (ImageView) findViewById(R.id.card);
        card.setImageBitmap(DrawableUtils.getBitmap(purchasablePass.getIconBase64()));
        card.setBackgroundColor(color);
	}

	private void resolveColorLine(int color) {
		findViewById(R.id.colorLine).setBackgroundColor(color);
	}

	/**
	 * Maps the operator to tram and bus icons. No operator or Viamovil allows both, Mtsa allows
	 * only tram, and Titsa allows only bus; any other operator leaves the images the layout
	 * already had.
	 */
	private void resolveIcons() {
		ImageView tramIcon = (ImageView) findViewById(R.id.tramIcon);
		ImageView busIcon = (ImageView) findViewById(R.id.busIcon);

		if (purchasablePass.getOperator() == null || purchasablePass.getOperator().isViamovil()) {
			tramIcon.setImageResource(R.drawable.tram_allowed);
			busIcon.setImageResource(R.drawable.bus_allowed);
		} else if (purchasablePass.getOperator().isMtsa()) {
			tramIcon.setImageResource(R.drawable.tram_allowed);
			busIcon.setImageResource(R.drawable.bus_not_allowed);
		} else if (purchasablePass.getOperator().isTitsa()) {
			tramIcon.setImageResource(R.drawable.tram_not_allowed);
			busIcon.setImageResource(R.drawable.bus_allowed);
		}
	}

    /**
     * Builds the spoken description for the scroll view from the name, the price label, the
     * formatted price with currency (or the variable-value text when the price is unknown), the
     * commercial description, and one segment per service fee.
     */
    private void resolveScrollView() {
        String priceText;
        PriceType priceType = purchasablePass.getPriceType();
        if (priceType.isPoints() || priceType.isMoney() || withResolvedPrice(priceType)) {
            priceText = String.format("%s %s", StringUtils.formatDouble(purchasablePass.getPrice()), purchasablePass.getPriceType().getCurrency());
        } else {
            priceText = getString(R.string.variable_value);
        }

        String contentDescription = String.format("%s. %s %s %s. %s", purchasablePass.getName(),
                getString(R.string.label_item_purchasable_pass_price),
                priceText,
                purchasablePass.getCommercialDescription(),
                serviceFeeInformation());

        findViewById(R.id.scrollView).setContentDescription(contentDescription);
    }

    /**
     * Treats the commercial description as HTML and appends, for each service fee, a bold black
     * title with its amount in euros followed by its description, then renders everything with
     * Html.fromHtml. The StringBuilder constructor requires a non-null description.
     */
    private void resolvePurchasablePassContentView() {
        TextView commercialDescriptionView = (TextView) findViewById(R.id.commercialDescription);
        final StringBuilder sb = new StringBuilder(purchasablePass.getCommercialDescription());
        if (purchasablePass.getServiceFeeDtos().size() > 0) {
            for (ServiceFee curServiceFee : purchasablePass.getServiceFeeDtos()) {
                sb.append(String.format("<br><br><span style='color:#000000;'><b>%s (%s \u20ac) </b></span><br> %s", curServiceFee.getServiceFeeTitle(), StringUtils.formatDouble(curServiceFee.getServiceFeeAmount()), curServiceFee.getServiceFeeDescription()));
            }
        }
        commercialDescriptionView.setText(Html.fromHtml(sb.toString()));
    }

    /**
     * Fills the price tag and the balance line in one of four ways. Points passes show a
     * whole-number points price and the reward balance. Money passes and checked variable prices
     * show euros and compare the wallet with price plus fees. Unresolved rechargeable passes use
     * the initial variable money, and other unresolved variable passes show placeholder dashes.
     */
    private void resolvePriceLabel() {
        ImageView buyIcon = (ImageView) findViewById(R.id.buyIcon);

        // The price may be null for a variable pass that has not been checked; the last two
        // branches handle that case without unboxing it here.
        Double passBookPrice = purchasablePass.getPrice();
        Double walletBalance = dataManager.getUser().getWalletBalance();
        Long rewardAccumulatedPoints = dataManager.getRewardAccumulatedPoints();

        TextView priceTextView = (TextView) findViewById(R.id.price);
        TextView priceSuffixTextView = (TextView) findViewById(R.id.priceSuffix);

        PriceType purchasePriceType = purchasablePass.getPriceType();
        if (purchasePriceType.isPoints()) {
            priceTextView.setBackgroundResource(R.drawable.buy_price_points_tag);
            priceTextView.setText(formatPriceInteger(purchasablePass.getPrice()));
            priceSuffixTextView.setText(purchasePriceType.getCurrency());
            buyIcon.setImageResource(R.drawable.icono_copa_gris);
            // Points tags get extra right padding, 36 dp converted to pixels, and smaller text
            // than the euro layout.
            priceTextView.setPadding(0, 0, convertToPx(36), 0);
            priceTextView.setTextSize(15);
            priceSuffixTextView.setTextSize(12);
            updateRewardPointsLabel(rewardAccumulatedPoints, passBookPrice);
        } else if (purchasePriceType.isMoney() || withResolvedPrice(purchasePriceType)) {
            setPriceValue(passBookPrice);
            // The wallet comparison uses price plus the sum of service fees; for example, a price
            // of 1.40 with fees of 0.50 and 0.25 is compared against 2.15.
            updateWalletLabel(walletBalance, passBookPrice + serviceFeePrice());
        } else if (purchasablePass.getType().isRechargeableMoneyPass()) {
            setPriceValue(purchasablePass.getInitialVariableMoney());
            updateWalletLabel(walletBalance, purchasablePass.getInitialVariableMoney());
        } else {
            // Placeholders for an unchecked variable price; the content descriptions make screen
            // readers announce words instead of dashes.
            priceTextView.setText("--");
            priceTextView.setContentDescription(getString(R.string.variable_value));
            priceSuffixTextView.setText(String.format("%s %s", ",--", purchasePriceType.getCurrency()));
            priceSuffixTextView.setContentDescription(purchasePriceType.getCurrency());
            updateWalletLabel(walletBalance, passBookPrice);
        }
    }

    /**
     * Splits a price across two views: the integer part goes in the main tag, and the cents plus
     * currency go in the suffix. For example, 12.5 shows 12 and ,50 followed by the currency. Both
     * content descriptions carry the full formatted value, so screen readers read one number.
     */
    private void setPriceValue(Double passBookPrice) {
        TextView priceTextView = (TextView) findViewById(R.id.price);
        TextView priceSuffixTextView = (TextView) findViewById(R.id.priceSuffix);
        priceTextView.setText(formatPriceInteger(passBookPrice));
        priceTextView.setContentDescription(String.format("%s %s", StringUtils.formatDouble(passBookPrice), purchasablePass.getPriceType().getCurrency()));
        priceSuffixTextView.setText(String.format("%s %s", formatPriceSuffix(passBookPrice), purchasablePass.getPriceType().getCurrency()));
        priceSuffixTextView.setContentDescription(StringUtils.formatDouble(passBookPrice) + " " + purchasablePass.getPriceType().getCurrency());
    }

    /**
     * True for a variable-price pass once a price has been stored on it, which onActivityResult
     * does after the selector returns; such passes are then handled like fixed money prices.
     */
    private boolean withResolvedPrice(PriceType purchasePriceType) {
        return purchasePriceType.isVariable() && purchasablePass.getPrice() != null;
    }

    /**
     * Shows the chosen line, stops, units and total amount only when order details exist; the
     * currency is appended to the amount with no space.
     */
    private void resolveVariablePricePassDetailsView() {
        final View variableDetailContainer = findViewById(R.id.variablePricePassDetails);
        if (isVariablePricePassOrderDetailsPresent()) {
            variableDetailContainer.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.lineSelectedContent)).setText(variablePricePassOrderDetails.getLine());
            ((TextView) findViewById(R.id.originStopSelectedContent)).setText(variablePricePassOrderDetails.getOriginStop());
            ((TextView) findViewById(R.id.destinationStopSelectedContent)).setText(variablePricePassOrderDetails.getDestinationStop());
            ((TextView) findViewById(R.id.unitsSelectedContent)).setText(variablePricePassOrderDetails.getUnits());
            ((TextView) findViewById(R.id.purchaseAmountContent)).setText(StringUtils.formatDouble(variablePricePassOrderDetails.getAmount()) +
                    purchasablePass.getPriceType().getCurrency());
        } else {
            variableDetailContainer.setVisibility(View.GONE);
        }
    }

    private void resolveInitialMoney() {
        ((TextView) findViewById(R.id.amount)).setText(String.format("%s \u20ac", StringUtils.formatDouble(purchasablePass.getInitialVariableMoney())));
    }

    /**
     * Converts dp to pixels, rounding to nearest by adding 0.5 before truncating; for example, 36
     * dp at density 2.625 gives 94.5 + 0.5 = 95.
     */
    private int convertToPx(int dp) {
        Resources resources = getResources();
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }

    /**
     * Request code 1 is used for every activity this screen starts, and only a RESULT_OK with the
     * selector's extras is read here. The checked price is stored on purchasablePass, which makes
     * withResolvedPrice true, and the order details are rebuilt. The amount extra must be a
     * parsable decimal, since the details constructor parses it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // A missing price extra yields 0.0, which still counts as resolved because it is
            // non-null.
            Double passPrice = data.getDoubleExtra("net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_PRICE", 0.0);
            purchasablePass.setPrice(passPrice);
            String orderId = data.getStringExtra("net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_ORDER_ID");
            String line = data.getStringExtra("net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_ORDER_LINE");
            String originStop = data.getStringExtra("net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_ORIGIN_STOP");
            String destinationStop = data.getStringExtra("net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_ORDER_DESTINATION_STOP");
            String units = data.getStringExtra("net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_UNITS");
            String amount = data.getStringExtra("net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_PURCHASE_AMOUNT");
            variablePricePassOrderDetails = new VariablePricePassOrderDetails(orderId, line, originStop, destinationStop, units, amount);
            updateView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sums all service fee amounts of the pass, and an empty fee list gives 0.0; for example, fees
     * of 0.50 and 0.25 total 0.75.
     */
    private Double serviceFeePrice() {
        if (purchasablePass.getServiceFeeDtos().size() == 0) {
            return 0.0;
        }
        Double totalServiceFeeDtos = 0.0;

        for (ServiceFee curServiceFee : purchasablePass.getServiceFeeDtos()) {
            totalServiceFeeDtos += curServiceFee.getServiceFeeAmount();
        }
        return totalServiceFeeDtos;
    }

    /**
     * Builds the spoken fee text used by resolveScrollView. Each fee adds a segment of the form '.
     * title. amount €. description', and an empty fee list adds nothing.
     */
    private String serviceFeeInformation() {
        if (purchasablePass.getServiceFeeDtos().size() == 0) {
            return "";
        }
        final StringBuilder sb = new StringBuilder();
        for (ServiceFee curServiceFee : purchasablePass.getServiceFeeDtos()) {
            sb.append(String.format(". %s. %s \u20ac. %s", curServiceFee.getServiceFeeTitle(), StringUtils.formatDouble(curServiceFee.getServiceFeeAmount()), curServiceFee.getServiceFeeDescription()));
        }
        return sb.toString();
    }

    /**
     * When a variable-price order exists, its amount replaces the passed amount before the service
     * is asked. For example, a passed 2.15 with an order amount of 3.00 checks the wallet against
     * 3.00.
     */
    private boolean isEnoughWalletBalance(double walletBalance, double purchaseAmount) {
		if (isVariablePricePassOrderDetailsPresent()) {
			purchaseAmount = variablePricePassOrderDetails.getAmount();
		}
		return purchasePassService.isEnoughWalletBalance(walletBalance, purchaseAmount);
	}

	/**
	 * Applies the same substitution as isEnoughWalletBalance, so the prefilled recharge quantity
	 * matches the amount that will later be checked.
	 */
	private double getRemainingWalletBalance(double walletBalance, double purchaseAmount) {
		if (isVariablePricePassOrderDetailsPresent()) {
			purchaseAmount = variablePricePassOrderDetails.getAmount();
		}
		return purchasePassService.getRemainingWalletBalance(walletBalance, purchaseAmount);
	}

    /**
     * Truncates toward zero to the integer part and groups thousands with dots; for example,
     * 1234.56 becomes 1.234. The price must be non-null, because unboxing it for BigDecimal throws
     * NullPointerException.
     */
    private String formatPriceInteger(Double price) {
        BigDecimal bdWithRoundingMode = new BigDecimal(price).setScale(0, RoundingMode.DOWN);
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        DecimalFormat format = new DecimalFormat("###,###.##", symbols);
        return format.format(bdWithRoundingMode);
    }

    /**
     * Keeps only the fraction, as two digits after a comma with no integer digits; for example,
     * 12.5 becomes ,50. DecimalFormat rounds half-even to two places.
     */
    private String formatPriceSuffix(Double price) {
        DecimalFormat format = new DecimalFormat(".00");
        format.setMaximumIntegerDigits(0);
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(',');
        format.setDecimalFormatSymbols(symbols);
        return format.format(price);
    }

	/**
	 * The passbook tab goes back through backToPassbookActivity; every other bar button uses the
	 * base class behaviour.
	 */
	@Override
	public void onButtonBarSelected(View button) {
		if (button.getId() == R.id.show_passbook) {
            backToPassbookActivity();
        } else {
            super.onButtonBarSelected(button);
        }
	}

    /**
     * Starts the passbook with FLAG_ACTIVITY_CLEAR_TOP, so an existing passbook instance in the
     * task is brought forward and the activities above it are finished; the base class's back
     * navigation then runs.
     */
    private void backToPassbookActivity() {
        final Intent backToPassbookActivityIntent = new Intent(BuyDetailActivity.this, PassbookActivity.class);
        backToPassbookActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(backToPassbookActivityIntent, 1);
        backNavigation();
    }

    /**
     * The title is the buy label, whatever id is passed.
     */
    @Override
    protected String getTitle(int id) {
        return getResources().getString(R.string.label_buy);
    }

    /**
     * The guards run in order. No network shows an alert, and a purchase or price-check commit
     * still running shows a pending message. Otherwise the credential and balance checks below
     * run. The confirmation dialog calls back into this method with its own layout as the view.
     */
    public void onBuyButtonClick(final View view) {
		if (!ConnectivityUtils.isConnected()) {
			alertNoConnection(R.string.message_purchase_pass_connection_disabled);
		} else if (purchasePassService.isRunningPurchasePassServiceTask() || passPurchaseWithPriceCheckOrderService.isRunningCommitPassPurchaseWithPriceCheckOrderTask()) {
			new AlertDialog.Builder(BuyDetailActivity.this)
					.setMessage(R.string.message_purchase_pass_pending)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					})
					.show();
		} else {
			final String idNumber = dataManager.getUser().getIdNumber();

            // When the pass needs an identity number and the stored one is the literal text
            // "null", the user is asked for it first, with amount 0.0.
            if (purchasablePass.isRequiresCredentials() && "null".equals(idNumber)) {
                showRequireNifDialog(0.0);
            } else {
                Double purchaseAmount;
                final PriceType priceType = purchasablePass.getPriceType();
                // Money passes and checked variable prices are compared with the wallet including
                // fees. Points passes and unchecked variable or rechargeable passes skip the
                // wallet check here and go straight to purchasePass.
                if (priceType.isMoney() || withResolvedPrice(priceType)) {
                    final Double curServiceFeePrice = serviceFeePrice();
                    purchaseAmount = purchasablePass.getPrice() + curServiceFeePrice;
                    final Double walletBalance = dataManager.getUser().getWalletBalance();
                    // A short balance opens the recharge menu with the full amount, and no
                    // purchase starts.
                    if (!isEnoughWalletBalance(walletBalance, purchaseAmount)) {
                        rechargeWallet(purchaseAmount);
                    } else {
                        // With fees, the first click shows the confirmation dialog, whose OK
                        // button calls back with the tagged layout so the second pass buys
                        // directly. Without fees the purchase starts at once.
                        if (curServiceFeePrice > 0 && view.getTag() != CONFIRM_DIALOG_TAG) {
                            showDialogBuyTitle(walletBalance, false);
                        } else {
                            purchasePass(idNumber, 0.0);
                        }
                    }
                } else {
                    purchasePass(idNumber, 0.0);
                }
            }
		}
	}

    /**
     * Asks for the identity number in a dialog. The OK button and the keyboard action (its custom
     * id, or IME_NULL for the Enter key) both submit through purchasePass(EditText, Double).
     */
    private void showRequireNifDialog(final Double amount) {

        final View fillNifDialogLayout = getLayoutInflater().inflate(R.layout.dialog_require_nif, null);
        final EditText nifValue = (EditText) fillNifDialogLayout.findViewById(R.id.nifValue);
        final AlertDialog dialogRequireNif = new AlertDialog.Builder(BuyDetailActivity.this)
                .setTitle(getString(R.string.label_pass_selection_requires_credentials))
                .setView(fillNifDialogLayout)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        purchasePass(nifValue, amount);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
        nifValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the action so the keyboard does not also handle it; any
                // other action returns false.
                if (actionId == R.id.nifValueAction || actionId == EditorInfo.IME_NULL) {
                    dialogRequireNif.dismiss();
                    purchasePass(nifValue, amount);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Rejects an empty identity field with a toast before delegating to the String overload. The
     * dialog is already dismissed on both submit paths, so after an empty entry the user must
     * press buy again.
     */
    private void purchasePass(EditText nifValue, Double amount) {
        if (nifValue.getText().length() == 0) {
            Toast.makeText(getApplicationContext(), R.string.message_empty_field_error, Toast.LENGTH_SHORT).show();
        } else {
            purchasePass(nifValue.getText().toString(), amount);
        }
    }

    /**
     * Routes by price model. Variable-price passes that are not rechargeable commit the
     * price-checked order, and all others send a regular purchase carrying the price type name and
     * amount. The variable route needs variablePricePassOrderDetails, which the check-price flow
     * sets.
     */
    private void purchasePass(String nifValue, Double amount) {

        final Long idUser = dataManager.getUser().getIdUser();
        final Long purchasablePassIdPassType = purchasablePass.getIdPassType();

        if (purchasablePass.getPriceType().isVariable() && !purchasablePass.getType().isRechargeableMoneyPass()) {
            variablePricePassPurchase(idUser, purchasablePassIdPassType);
        } else {
            regularPricePassPurchase(idUser, purchasablePassIdPassType, nifValue, amount);
        }
    }

    /**
     * Builds the commit command from the user, pass type, order id and units, then starts the
     * task. A JSONException while building logs and returns, so no progress dialog appears.
     */
    private void variablePricePassPurchase(Long idUser, Long purchasablePassIdPassType) {
        try {
            final JSONObject commitPriceUpdatePurchasePayload = passPurchaseWithPriceCheckOrderService.createCommitPassPurchaseWithPriceCheckOrderCommand(idUser, purchasablePassIdPassType, variablePricePassOrderDetails.getOrderId(), variablePricePassOrderDetails.getUnits());
            passPurchaseWithPriceCheckOrderService.executeNewCommitPassPurchaseWithPriceCheckOrderTask(commitPriceUpdatePurchasePayload);
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
            return;
        }
        showProgressDialog(R.string.label_buy, purchasePassService);
    }

    /**
     * Builds the purchase command with the identity value, the price type name and the amount,
     * which is 0.0 from the buy button or the entered amount from the amount box. It then starts
     * the task and shows the progress dialog; JSON failures log and abort.
     */
    private void regularPricePassPurchase(Long idUser, Long purchasablePassIdPassType, String nifValue, Double amount) {
        try {
            final JSONObject purchasePassPayload = purchasePassService.createPurchasePassCommand(idUser, purchasablePassIdPassType, nifValue, purchasablePass.getPriceType().name(), amount);
            purchasePassService.executeNewPurchasePassServiceTask(purchasePassPayload);
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
            return;
        }
        showProgressDialog(R.string.label_buy, purchasePassService);
    }

    /**
     * Offers two recharge methods in a list: index 0 is credit card, prefilled with what is
     * missing for purchasePassPrice, and index 1 is vending code.
     */
    private void rechargeWallet(final Double purchasePassPrice) {
		if (!ConnectivityUtils.isConnected()) {
            alertNoConnection(R.string.message_recharge_wallet_connection_disabled);
		} else {
			Spanned[] rechargeWalletMenu = {Html.fromHtml("<font color='#0099CC'>" + getString(R.string.label_recharge_wallet_credit_card) + "</font>"),
                    Html.fromHtml("<font color='#0099CC'>" + getString(R.string.label_recharge_wallet_vending) + "</font>")};

			AlertDialog dialogRechargeWallet = new AlertDialog.Builder(BuyDetailActivity.this)
					.setTitle(R.string.label_recharge_wallet)
					.setItems(rechargeWalletMenu, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
                            if (item == 0) {
                                alertRechargeWalletByCreditCard(purchasePassPrice);
                            }
							if (item == 1) {
								alertRechargeWalletByVending();
							}
						}
					}).show();

            // After show(), the dialog's title and divider are looked up by their platform
            // identifier names and recoloured black; either lookup can return null, so each is
            // checked.
            int dividerId = getResources().getIdentifier("titleDivider","id", "android");

            TextView title = (TextView) dialogRechargeWallet.findViewById(getResources().getIdentifier("alertTitle","id", "android"));
            if (title != null) {
                title.setTextColor(getResources().getColor(android.R.color.black)); //change color of title
            }
            View divider = dialogRechargeWallet.findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(getResources().getColor(android.R.color.black));
            }
		}
	}

	/**
	 * The quantity field is prefilled only when the wallet is short, with the remaining balance as
	 * computed and formatted by the service; otherwise it starts empty.
	 */
	private void alertRechargeWalletByCreditCard(final Double purchasablePassPrice) {

		final View rechargeWalletDialogLayout = getLayoutInflater().inflate(R.layout.dialog_recharge_wallet_credit_card, null);
		final EditText quantity = (EditText) rechargeWalletDialogLayout.findViewById(R.id.quantity);

		final Double walletBalance = dataManager.getUser().getWalletBalance();
        if (!isEnoughWalletBalance(walletBalance, purchasablePassPrice)) {
            Double remainingWalletBalance = getRemainingWalletBalance(walletBalance, purchasablePassPrice);
            quantity.setText(purchasePassService.formatQuantity(remainingWalletBalance));
		}

		final AlertDialog dialogRechargeWalletByCreditCard = new AlertDialog.Builder(BuyDetailActivity.this)
				.setTitle(getString(R.string.label_recharge_wallet))
				.setView(rechargeWalletDialogLayout)
				.setPositiveButton(R.string.button_dialog_recharge_wallet_credit_card_ok,  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						rechargeWalletByCreditCard(quantity);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();

		// The keyboard action submits the same way as the OK button, closing the dialog first.
		quantity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == R.id.quantityAction || actionId == EditorInfo.IME_NULL) {
					dialogRechargeWalletByCreditCard.dismiss();
                    rechargeWalletByCreditCard(quantity);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Validates the quantity, builds a payload with the user id under idUserFo and the parsed
	 * quantity, then starts the payment task. Empty input, a missing user, a JSON error or a
	 * non-numeric quantity shows a toast instead.
	 */
	private void rechargeWalletByCreditCard(EditText quantity) {
		if (quantity.getText().length() == 0) {
			Toast.makeText(getApplicationContext(), R.string.message_empty_field_error, Toast.LENGTH_SHORT).show();
		} else {
			if (dataManager.getUser() == null) {
				Toast.makeText(getApplicationContext(), R.string.message_format_field_error, Toast.LENGTH_SHORT).show();
				return;
			}
			final JSONObject rechargeWalletPayload = new JSONObject();
			try {
                rechargeWalletPayload.put("idUserFo", dataManager.getUser().getIdUser());
				// Double.parseDouble accepts a dot decimal such as 5.5; text such as 5,5 throws
				// NumberFormatException, which is handled below.
				rechargeWalletPayload.put("quantity", Double.parseDouble(quantity.getText().toString()));
            } catch (JSONException e) {
                Log.e(TAG_LOG, e.getMessage());
                Toast.makeText(getApplicationContext(), R.string.message_format_field_error, Toast.LENGTH_SHORT).show();
                return;
            } catch (NumberFormatException e) {
                Log.e(TAG_LOG, e.getMessage());
                Toast.makeText(getApplicationContext(), R.string.message_format_field_error, Toast.LENGTH_SHORT).show();
                return;
            }

            paymentService.executeNewPaymentServiceTask(rechargeWalletPayload);
            showProgressDialog(R.string.label_recharge_wallet, paymentService);
		}
	}

	/**
	 * Requires both codes, then sends the user id and the two field values to the vending recharge
	 * service and shows its progress dialog. The outcome comes back through the
	 * RechargeWalletByVending callbacks.
	 */
	private void rechargeWalletByVending(EditText sequenceNumber, EditText securedCode) {
		if (sequenceNumber.getText().length() == 0 || securedCode.getText().length() == 0) {
			Toast.makeText(getApplicationContext(), R.string.message_empty_field_error, Toast.LENGTH_SHORT).show();
		} else {
			if (dataManager.getUser() == null) {
				Toast.makeText(getApplicationContext(), R.string.message_format_field_error, Toast.LENGTH_SHORT).show();
				return;
			}
			final JSONObject rechargeWalletByVendingPayload = new JSONObject();
			try {
                rechargeWalletByVendingPayload.put("idUserFo", dataManager.getUser().getIdUser());
				rechargeWalletByVendingPayload.put("sequenceNumber", sequenceNumber.getText());
				rechargeWalletByVendingPayload.put("securedCode", securedCode.getText());
			} catch (JSONException e) {
				Log.e(TAG_LOG, e.getMessage());
				Toast.makeText(getApplicationContext(), R.string.message_format_field_error, Toast.LENGTH_SHORT).show();
				return;
			}
            rechargeWalletByVendingService.executeNewRechargeWalletByVendingServiceTask(rechargeWalletByVendingPayload);
            showProgressDialog(R.string.label_recharge_wallet, rechargeWalletByVendingService);
		}
	}

	/**
	 * Only the secured-code field's keyboard action submits; the sequence-number field has no
	 * action listener here.
	 */
	private void alertRechargeWalletByVending() {

		final View rechargeWalletDialogLayout = getLayoutInflater().inflate(R.layout.dialog_recharge_wallet_vending, null);
		final EditText sequenceNumber = (EditText) rechargeWalletDialogLayout.findViewById(R.id.sequenceNumber);
		final EditText securedCode = (EditText) rechargeWalletDialogLayout.findViewById(R.id.securedCode);

		final AlertDialog dialogRechargeWalletByVending = new AlertDialog.Builder(BuyDetailActivity.this)
				.setTitle(getString(R.string.label_recharge_wallet_vending_code))
				.setView(rechargeWalletDialogLayout)
				.setPositiveButton(R.string.button_dialog_recharge_wallet_vending_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
                        rechargeWalletByVending(sequenceNumber, securedCode);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();

		securedCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == R.id.securedCodeAction || actionId == EditorInfo.IME_NULL) {
					dialogRechargeWalletByVending.dismiss();
                    rechargeWalletByVending(sequenceNumber, securedCode);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Dismisses the progress dialog and shows the payment message returned by the service.
	 */
	@Override
	public void onPaymentMessage(String message) {
		dismissProgressDialog();
		alertMessage(message);
	}

    /**
     * A connection failure shows a long toast made of the payment error prefix followed by the
     * detail.
     */
    @Override
    public void onPaymentConnectionError(final String errorMessage) {
        runOnUiThread(new Runnable() {
            public void run() {
                dismissProgressDialog();
                final String dialogMessage = getString(R.string.message_payment_connection_error) + " " + errorMessage;
                Toast.makeText(getApplicationContext(), dialogMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

	/**
	 * An accepted payment order opens PaymentActivity with the gateway URL, the POST data, the
	 * pass position, the quantity and the old wallet, plus any variable-price order. Request code
	 * 1 is shared with the other launches.
	 */
	@Override
	public void onPaymentOk(final String paymentSystemUrl, final String paymentOrderPostData, final Double quantity, final Double oldWallet) {
        runOnUiThread(new Runnable() {
            public void run() {
                dismissProgressDialog();
                final Intent paymentIntent = new Intent(BuyDetailActivity.this, PaymentActivity.class);
                paymentIntent.putExtra(EXTRA_PAYMENT_SYSTEM_URL, paymentSystemUrl);
                paymentIntent.putExtra(EXTRA_PAYMENT_ORDER_POST_DATA, paymentOrderPostData);
                // Uses the same position key that getPurchasablePassLocation reads.
                paymentIntent.putExtra("net.calroza.metrobel.PURCHASABLE_PASS", getPurchasablePassLocation());
                paymentIntent.putExtra(EXTRA_FROM_BUY_DETAIL_ACTIVITY, true);
                paymentIntent.putExtra(EXTRA_PAYMENT_QUANTITY, quantity);
                paymentIntent.putExtra(EXTRA_PAYMENT_WALLET, oldWallet);
                if (isVariablePricePassOrderDetailsPresent()) {
                    paymentIntent.putExtra(EXTRA_VARIABLE_PRICE_PASS_DETAILS, variablePricePassOrderDetails);
                }
                startActivityForResult(paymentIntent, 1);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
	}

	/**
	 * A successful vending recharge delivers the new balance; its message is not shown, and the
	 * buy dialog may follow instead.
	 */
	@Override
	public void onRechargeWalletByVendingOkMessage(final Double walletBalance, String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				updateWalletAndShowBuyDialog(walletBalance);
			}
		});
	}

	@Override
	public void onRechargeWalletByVendingMessage(String message) {
		dismissProgressDialog();
		alertMessage(message);
	}

    @Override
    public void onRechargeWalletByVendingConnectionError(final String errorMessage) {
        runOnUiThread(new Runnable() {
            public void run() {
                dismissProgressDialog();
                final String dialogMessage = getString(R.string.message_recharge_wallet_vending_connection_error) + " " + errorMessage;
                Toast.makeText(getApplicationContext(), dialogMessage, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Builds the confirmation dialog with the card, the name, the price split as in setPriceValue,
     * optional units and total for a variable order, and the fee list. updateWallet picks the
     * wording (true after a recharge, false for a plain confirmation), and both show
     * walletBalance. The dialog cannot be cancelled by back, and its OK button runs
     * onBuyButtonClick with the tagged layout.
     */
    private void showDialogBuyTitle(final Double walletBalance, boolean updateWallet) {
        final View confirmBuyLayout = getLayoutInflater().inflate(R.layout.dialog_confirm_buy, null);
        // This tag lets onBuyButtonClick recognise a click that comes from this dialog.
        confirmBuyLayout.setTag(CONFIRM_DIALOG_TAG);
        final TextView labelConfirmBuy = (TextView) confirmBuyLayout.findViewById(R.id.descriptionBuy);
        if (updateWallet) {
            labelConfirmBuy.setText(Html.fromHtml(getString(R.string.label_confirm_buy_description, StringUtils.formatDouble(walletBalance))));
        } else {
            labelConfirmBuy.setText(Html.fromHtml(getString(R.string.label_confirm_buy_description_balance, StringUtils.formatDouble(walletBalance))));
        }
        if (isVariablePricePassOrderDetailsPresent()) {
            final TextView labelPurchaseUnits = (TextView) confirmBuyLayout.findViewById(R.id.purchaseUnitsLabel);
            labelPurchaseUnits.setVisibility(View.VISIBLE);
            labelPurchaseUnits.setText(Html.fromHtml(getString(R.string.label_pass_units, variablePricePassOrderDetails.getUnits())));
            final TextView labelPurchaseTotalAmount = (TextView) confirmBuyLayout.findViewById(R.id.purchaseTotalAmountLabel);
            labelPurchaseTotalAmount.setVisibility(View.VISIBLE);
            labelPurchaseTotalAmount.setText(Html.fromHtml(getString(R.string.label_total_amount, StringUtils.formatDouble(variablePricePassOrderDetails.getAmount()))));
        }
        ImageView card = (ImageView) confirmBuyLayout.findViewById(R.id.card);
        card.setImageBitmap(DrawableUtils.getBitmap(purchasablePass.getIconBase64()));
        card.setBackgroundColor(Color.parseColor(purchasablePass.getColor()));
        ((TextView) confirmBuyLayout.findViewById(R.id.name)).setText(purchasablePass.getName());
        TextView priceTextView = (TextView) confirmBuyLayout.findViewById(R.id.price);
        TextView priceSuffixTextView = (TextView) confirmBuyLayout.findViewById(R.id.priceSuffix);
        // The shown price is the pass price alone; the fees appear in the list below it.
        Double price = purchasablePass.getPrice();
        priceTextView.setText(formatPriceInteger(price));
        priceTextView.setContentDescription(StringUtils.formatDouble(price) + " " + purchasablePass.getPriceType().getCurrency());
        priceSuffixTextView.setText(String.format("%s %s", formatPriceSuffix(price), purchasablePass.getPriceType().getCurrency()));
        priceSuffixTextView.setContentDescription(StringUtils.formatDouble(price) + " " + purchasablePass.getPriceType().getCurrency());

        final ListView serviceFeeListView = (ListView) confirmBuyLayout.findViewById(R.id.serviceFeeListView);
        if (purchasablePass.getServiceFeeDtos().size() > 0) {
            // The adapter is cleared before refilling so fees from a previously shown pass do not
            // remain.
            serviceFeeAdapter.clear();
            serviceFeeAdapter.addAll(purchasablePass.getServiceFeeDtos());
            serviceFeeListView.setSelector(R.drawable.list_selector);
            serviceFeeListView.setAdapter(serviceFeeAdapter);
            serviceFeeListView.setVisibility(View.VISIBLE);
        } else {
            serviceFeeListView.setVisibility(View.GONE);
        }

        final View purchasablePassDetailElement = confirmBuyLayout.findViewById(R.id.purchasablePassDetail);
        final String contentDescription = purchasablePass.getName() + ". " + getString(R.string.label_item_purchasable_pass_price) + " " + StringUtils.formatDouble(price) + " " + purchasablePass.getPriceType().getCurrency();
        purchasablePassDetailElement.setContentDescription(contentDescription);

        new AlertDialog.Builder(BuyDetailActivity.this)
                .setView(confirmBuyLayout)
                .setCancelable(false)
                .setPositiveButton(R.string.button_buy_detail_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onBuyButtonClick(confirmBuyLayout);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Stores the balance reported by the vending recharge, clears the personal data hash, and
     * refreshes the wallet label against price plus fees. The confirmation dialog opens only if
     * the new balance is enough.
     */
    private void updateWalletAndShowBuyDialog(final Double walletBalance) {
        dataManager.updateWalletBalance(walletBalance);
        dataManager.clearHashPersonalData();
        final Double serviceFee = serviceFeePrice();
        final Double purchaseAmount = purchasablePass.getPrice() + serviceFee;
        updateWalletLabel(walletBalance, purchaseAmount);
        dismissProgressDialog();
        if (isEnoughWalletBalance(walletBalance, purchaseAmount)) {
            showDialogBuyTitle(walletBalance, true);
        }
    }

    private void increaseWalletAndShowBuyDialog(final Double purchasePassPrice, final Double oldWallet) {
        // Adds the absolute recharge quantity to the old balance; for example, an old balance of
        // 2.00 and a quantity of 5.00 gives 7.00, and a quantity of -5.00 also adds 5.00.
        final Double walletBalance = oldWallet + Math.abs(purchasePassPrice);
        dataManager.updateWalletBalance(walletBalance);
        dataManager.clearHashPersonalData();
        final Double serviceFee = serviceFeePrice();
        final Double purchaseAmount = purchasablePass.getPrice() + serviceFee;
        updateWalletLabel(walletBalance, purchaseAmount);
        dismissProgressDialog();
        if (isEnoughWalletBalance(walletBalance, purchaseAmount)) {
            showDialogBuyTitle(walletBalance, true);
        }
    }

	/**
	 * Delegates the balance and pending-amount text to the purchase service, passing both views
	 * and this activity.
	 */
	private void updateWalletLabel(Double walletBalance, Double purchaseAmount) {
		final TextView walletBalanceTextView = (TextView) findViewById(R.id.walletBalance);
			final TextView walletPendingBalanceTextView = (TextView) findViewById(R.id.walletPendingBalance);
			purchasePassService.updateWalletLabel(walletBalanceTextView, walletPendingBalanceTextView, walletBalance, purchaseAmount, this);
	}

    /**
     * Points variant: shows the accumulated points and, when they fall short, the missing points
     * as a whole number. The Long widens to double for the shared balance helpers, and the
     * variable-order substitution in those helpers applies here too.
     */
    private void updateRewardPointsLabel(Long rewardAccumulatedPoints, Double purchaseAmount) {
        final TextView walletBalanceTextView = (TextView) findViewById(R.id.walletBalance);
        final TextView walletPendingBalanceTextView = (TextView) findViewById(R.id.walletPendingBalance);
        walletBalanceTextView.setText(String.format("%s %s", getString(R.string.label_points_detail_balance), StringUtils.formatLong(rewardAccumulatedPoints)));
        if (!isEnoughWalletBalance(rewardAccumulatedPoints, purchaseAmount)) {
            double remainingWalletBalance = getRemainingWalletBalance(rewardAccumulatedPoints, purchaseAmount);
            // The (int) cast truncates the remaining amount before it is displayed.
            walletPendingBalanceTextView.setText(String.format("%s %d %s", getString(R.string.label_buy_detail_pending_balance), (int) remainingWalletBalance, purchasablePass.getPriceType().getCurrency()));
            walletPendingBalanceTextView.setVisibility(View.VISIBLE);
        } else {
            walletPendingBalanceTextView.setVisibility(View.GONE);
        }
    }

	/**
	 * Opens the origin/destination selector with the pass type, name, icon and colour; its
	 * RESULT_OK answer is read in onActivityResult.
	 */
	public void onCheckPriceButtonClick(View view) {
        final Intent variablePriceTicketOriginDestinationSelectorIntent = new Intent(this, VariablePriceTicketOriginDestinationSelectorActivity.class);
        variablePriceTicketOriginDestinationSelectorIntent.putExtra("net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_TYPE", purchasablePass.getIdPassType());
        variablePriceTicketOriginDestinationSelectorIntent.putExtra("net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_NAME", purchasablePass.getName());
        variablePriceTicketOriginDestinationSelectorIntent.putExtra("net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_ICON", purchasablePass.getIconBase64());
        variablePriceTicketOriginDestinationSelectorIntent.putExtra("net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_COLOR", purchasablePass.getColor());
        startActivityForResult(variablePriceTicketOriginDestinationSelectorIntent, 1);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

    private boolean isVariablePricePassOrderDetailsPresent() {
        return variablePricePassOrderDetails != null;
    }

    /**
     * Handles the purchase outcome: clears the personal data hash, then on the UI thread replaces
     * the progress dialog with the message. Acknowledging the message returns to the passbook.
     */
    @Override
    public void onPurchasePassMessage(final String message) {
        dataManager.clearHashPersonalData();
        runOnUiThread(new Runnable() {
            public void run() {
                dismissProgressDialog();
                new AlertDialog.Builder(BuyDetailActivity.this)
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                backToPassbookActivity();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Steps the amount field down through the service, using the pass step, minimum and maximum.
     * The price tag and wallet line update only when the result is not below the minimum.
     */
    public void onDecreaseAmountButtonClick(View view) {
        final Double walletBalance = dataManager.getUser().getWalletBalance();
        final TextView amount = (TextView) findViewById(R.id.amount);
        final Double purchaseAmount = purchasePassService.changeAmount(amount, purchasablePass.getStep(), purchasablePass.getMinMoney(), purchasablePass.getMaxMoney(), false);
        if (purchaseAmount >= purchasablePass.getMinMoney()) {
            setPriceValue(purchaseAmount);
            updateWalletLabel(walletBalance, purchaseAmount);
        }
    }

    /**
     * Steps the amount field up the same way; the view updates only when the result does not
     * exceed the maximum.
     */
    public void onIncreaseAmountButtonClick(View view) {
        final Double walletBalance = dataManager.getUser().getWalletBalance();
        final TextView amount = (TextView) findViewById(R.id.amount);
        final Double purchaseAmount = purchasePassService.changeAmount(amount, purchasablePass.getStep(), purchasablePass.getMinMoney(), purchasablePass.getMaxMoney(), true);
        if (purchaseAmount <= purchasablePass.getMaxMoney()) {
            setPriceValue(purchaseAmount);
            updateWalletLabel(walletBalance, purchaseAmount);
        }
    }

    /**
     * Purchase from the amount box, with the same guards as onBuyButtonClick. The amount comes
     * from the text field through filterAmount and is compared with the wallet without adding
     * fees; the fees only decide whether the confirmation dialog appears first.
     */
    public void onSelectAmountButtonClick(final View view) {
        if (!ConnectivityUtils.isConnected()) {
            alertNoConnection(R.string.message_purchase_pass_connection_disabled);
        } else if (purchasePassService.isRunningPurchasePassServiceTask() || passPurchaseWithPriceCheckOrderService.isRunningCommitPassPurchaseWithPriceCheckOrderTask()) {
            new AlertDialog.Builder(BuyDetailActivity.this)
                    .setMessage(R.string.message_purchase_pass_pending)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .show();
        } else {
            final TextView amount = (TextView) findViewById(R.id.amount);
            final Double curServiceFeePrice = serviceFeePrice();
            final Double purchaseAmount = purchasePassService.filterAmount(amount.getText());
            final Double walletBalance = dataManager.getUser().getWalletBalance();
            final String idNumber = dataManager.getUser().getIdNumber();
            if (purchasablePass.isRequiresCredentials() && "null".equals(idNumber)) {
                // The entered amount travels with the identity dialog, so the later purchase uses
                // it.
                showRequireNifDialog(purchaseAmount);
            } else {
                if (!isEnoughWalletBalance(walletBalance, purchaseAmount)) {
                    rechargeWallet(purchaseAmount);
                } else {
                    if (curServiceFeePrice > 0 && view.getTag() != CONFIRM_DIALOG_TAG) {
                        showDialogBuyTitle(walletBalance, false);
                    } else {
                        purchasePass(idNumber, purchaseAmount);
                    }
                }
            }
        }
    }

    /**
     * Serializable so it can travel in intent extras between this screen and PaymentActivity. All
     * fields are final and set once. The amount is parsed from the selector's string at
     * construction, so a null or non-numeric string throws there.
     */
    public static class VariablePricePassOrderDetails implements Serializable {

        private final String orderId;
        private final String line;
        private final String originStop;
        private final String destinationStop;
        private final String units;
        private final Double amount;

        VariablePricePassOrderDetails(String orderId, String line, String originStop, String destinationStop, String units, String amount) {
            this.orderId = orderId;
            this.line = line;
            this.originStop = originStop;
            this.destinationStop = destinationStop;
            this.units = units;
            this.amount = Double.parseDouble(amount);
        }

        String getOrderId() {
            return orderId;
        }

        String getLine() {
            return line;
        }

        String getOriginStop() {
            return originStop;
        }

        String getDestinationStop() {
            return destinationStop;
        }

        String getUnits() {
            return units;
        }

        Double getAmount() {
            return amount;
        }
    }
}
