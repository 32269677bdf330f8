/*
 * Shows a local HTML page in a WebView where the user picks a line, direction, origin stop and
 * destination stop for a pass, gets that trip priced on the server, and returns the choice to the
 * caller. The page sends JSON commands through postMessage. Lookup commands are answered from the
 * cached LinesStopsMaxRates via callbackFromNative, while POST saves the selection in fields and
 * starts a price check order task. Results arrive as NotificationCenter events, subscribed between
 * onResume and onPause, and the success event fills orderId and passPrice. FINISH reads those
 * fields and the saved selection to build the result Intent.
 */
package net.calroza.metrobel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.List;
import java.util.Set;

import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.events.CreatePassPriceCheckOrderConnectionErrorEventListener;
import net.calroza.metrobel.events.CreatePassPriceCheckOrderErrorEventListener;
import net.calroza.metrobel.events.CreatePassPriceCheckOrderSuccessEventListener;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.model.LinesStopsMaxRates;
import net.calroza.metrobel.model.StopMaxRates;
import net.calroza.metrobel.service.PassPurchaseWithPriceCheckOrderService;
import net.calroza.metrobel.service.impl.PassPurchaseWithPriceCheckOrderServiceImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe que representa la actividad de seleccion de
 * origen y destino.
 */
public class OriginDestinationSelectorActivity extends MetrobelActivity
        implements CreatePassPriceCheckOrderErrorEventListener,
        CreatePassPriceCheckOrderSuccessEventListener,
        CreatePassPriceCheckOrderConnectionErrorEventListener {

    private static final String TAG_LOG = OriginDestinationSelectorActivity.class.getName();

    /**
     * Keys of the result Intent filled by finishOriginDestinationSelection; the caller reads them
     * after RESULT_OK.
     */
    public static final String EXTRA_ORIGIN_DESTINATION_SELECTOR_ORDER_ID = "net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_ORDER_ID";
    public static final String EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_PRICE = "net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_PRICE";
    public static final String EXTRA_ORIGIN_DESTINATION_SELECTOR_ORDER_LINE = "net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_ORDER_LINE";
    public static final String EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_ORIGIN_STOP = "net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_ORIGIN_STOP";
    public static final String EXTRA_ORIGIN_DESTINATION_SELECTOR_ORDER_DESTINATION_STOP = "net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_ORDER_DESTINATION_STOP";
    public static final String EXTRA_ORIGIN_DESTINATION_SELECTOR_UNITS = "net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_UNITS";
    public static final String EXTRA_ORIGIN_DESTINATION_SELECTOR_PURCHASE_AMOUNT = "net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_PURCHASE_AMOUNT";

    /**
     * Keys of the starting Intent: onCreate reads the pass type as a long defaulting to 0, and the
     * name, icon and color as strings that are null when absent.
     */
    public static final String EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_TYPE = "net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_TYPE";
    public static final String EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_NAME = "net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_NAME";
    public static final String EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_ICON = "net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_ICON";
    public static final String EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_COLOR = "net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_COLOR";

    /**
     * Bundled asset page, loaded once in loadWebView.
     */
    private static final String ORIGIN_DESTINATION_SELECTOR_PATH = "file:///android_asset/originDestination/origin-destination-selector.html#/";

    private DataManager dataManager;
    /**
     * Source of every lookup answer and of the stop names put in the result.
     */
    private LinesStopsMaxRates linesStopsMaxRates;
    private PassPurchaseWithPriceCheckOrderService passPurchaseWithPriceCheckOrderService;

    private WebView webView;

    /**
     * Pass type from the starting Intent, sent with every price check order.
     */
    private Long idPassType;
    /**
     * Selection saved by updatePriceCheckOrderParameters on each POST; FINISH uses these, not its
     * own data, for the line and the stop names.
     */
    private String selectedLine;
    private String selectedDirection;
    private String selectedOriginStop;
    private String selectedDestinationStop;

    /**
     * Set only by the success event, so both stay null until a price check succeeds.
     */
    private String orderId;
    private Double passPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadWebView, which finds the WebView by its id.
        setContentView(R.layout.activity_origin_destination_selector);
        this.dataManager = DataManagerImpl.instance();
        this.linesStopsMaxRates = this.dataManager.getLinesStopsMaxRates();
        this.passPurchaseWithPriceCheckOrderService = PassPurchaseWithPriceCheckOrderServiceImpl.instance();

        Intent originDestinationSelectorIntent = getIntent();
        this.idPassType = originDestinationSelectorIntent.getLongExtra(EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_TYPE, 0L);
        String passPassName = originDestinationSelectorIntent.getStringExtra(EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_NAME);
        String passPassIcon = originDestinationSelectorIntent.getStringExtra(EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_ICON);
        String passPassColor = originDestinationSelectorIntent.getStringExtra(EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_COLOR);

        loadWebView(passPassName, passPassIcon, passPassColor);
    }

    @Override
    protected void onResume() {
        // Each of the three price check events is subscribed here and removed in onPause, pairing
        // every subscription with the visible period.
        NotificationCenter.addObserver(this, "CreatePassPriceCheckOrderSuccessEvent");
        NotificationCenter.addObserver(this, "CreatePassPriceCheckOrderErrorEvent");
        NotificationCenter.addObserver(this, "CreatePassPriceCheckOrderConnectionErrorEvent");
        super.onResume();
    }

    @Override
    protected void onPause() {
        NotificationCenter.removeObserver(this, "CreatePassPriceCheckOrderSuccessEvent");
        NotificationCenter.removeObserver(this, "CreatePassPriceCheckOrderErrorEvent");
        NotificationCenter.removeObserver(this, "CreatePassPriceCheckOrderConnectionErrorEvent");
        super.onPause();
    }

    private void loadWebView(final String passName, final String passIcon, final String passColor) {
        webView = (WebView) findViewById(R.id.originDestinationSelectionView);
        // JavaScript is needed both by the page and by the javascript: URLs used to push data into
        // it.
        webView.getSettings().setJavaScriptEnabled(true);
        final Resources resources = this.getResources();

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                String labelOrigin = resources.getString(R.string.label_origin_value);
                String labelOriginStop = resources.getString(R.string.label_origin_stop);
                String helperchooseOriginstop = resources.getString(R.string.helper_choose_origin_stop);
                String labelDestination = resources.getString(R.string.label_destination_value);
                String labelDestinationStop = resources.getString(R.string.label_destination_stop);
                String helperchooseDestinationstop = resources.getString(R.string.helper_choose_destination_stop);
                String labelSelectLine = resources.getString(R.string.select_line);
                String labelChangeDirection = resources.getString(R.string.change_direction);
                String labelCancel = resources.getString(R.string.cancel);
                String labelOK = resources.getString(R.string.ok);
                String labelLine = resources.getString(R.string.label_line);
                String labelSiteDestination = resources.getString(R.string.units_label);

                // Each value goes through TripDestinationSelectorActivity.escapeJs before being
                // placed inside single quotes of the script.
                webView.loadUrl("javascript:fillPassIcon('" + TripDestinationSelectorActivity.escapeJs(passIcon) + "', '" + TripDestinationSelectorActivity.escapeJs(passColor) + "');");
                // Argument order must match the page's fillI18Text: the pass name first, then the
                // twelve labels from labelOrigin through labelSiteDestination in this order.
                webView.loadUrl("javascript:fillI18Text('" + TripDestinationSelectorActivity.escapeJs(passName) +"', '" + TripDestinationSelectorActivity.escapeJs(labelOrigin) + "', '" + TripDestinationSelectorActivity.escapeJs(labelOriginStop) + "', '" + TripDestinationSelectorActivity.escapeJs(helperchooseOriginstop) + "', '" + TripDestinationSelectorActivity.escapeJs(labelDestination) + "', '" + TripDestinationSelectorActivity.escapeJs(labelDestinationStop) + "', '" + TripDestinationSelectorActivity.escapeJs(helperchooseDestinationstop) + "', '" + TripDestinationSelectorActivity.escapeJs(labelSelectLine) + "', '" + TripDestinationSelectorActivity.escapeJs(labelChangeDirection) + "', '" + TripDestinationSelectorActivity.escapeJs(labelCancel) + "', '" + TripDestinationSelectorActivity.escapeJs(labelOK) + "', '" + TripDestinationSelectorActivity.escapeJs(labelLine) + "', '" + TripDestinationSelectorActivity.escapeJs(labelSiteDestination) + "');");
            }
        });
        // Exposed to page scripts as injectedObject; it is added before loadUrl so the first page
        // load already sees postMessage and logMessage.
        webView.addJavascriptInterface(new JavaScriptInterface(this), "injectedObject");
        webView.loadUrl(ORIGIN_DESTINATION_SELECTOR_PATH);
        // Transparent so the activity's own background shows through the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Bridge object for the page; its annotated methods are called on a WebView background thread,
     * not the UI thread.
     */
    class JavaScriptInterface {
        JavaScriptInterface(Context context) {
        }

        @JavascriptInterface
        public void postMessage(String jsonCommand) {
            try {
                JSONObject command = new JSONObject(jsonCommand);
                Log.e(TAG_LOG, "Command:" + jsonCommand);
                switch(command.getString("code")) {
                    case "GET_LINES":
                        getLines(command);
                        break;
                    case "GET_DIRECTIONS":
                        getDirections(command);
                        break;
                    case "GET_STOPS":
                        getStops(command);
                        break;
                    case "SHOW_SELECTION_ERROR":
                        showSelectionError();
                        break;
                    case "POST":
                        // POST saves the line and stops; FINISH later reads them along with the
                        // order ID and price set by the success event.
                        processPassPriceCheckOrder(command);
                        break;
                    case "FINISH":
                        finishOriginDestinationSelection(command);
                        break;
                    case "DISMISS":
                        dismissActivity();
                        break;
                    default:
                        Log.e(TAG_LOG, "Command not supported: " + jsonCommand);
                        break;
                }
            } catch (JSONException e) {
                Log.e(TAG_LOG, e.toString());
            }
        }

        /**
         * Serializes every line with Gson and hands the JSON to the page's named callback.
         */
        private void getLines(JSONObject command) throws JSONException {
            String linesAsJson = toJson(linesStopsMaxRates.allLines());
            String callbackMethod = command.getString("callbackMethod");
            callbackFromNative(callbackMethod, linesAsJson);
        }

        /**
         * Directions on data.line, sent to the page as a JSON array of the set's elements.
         */
        private void getDirections(JSONObject command) throws JSONException {
            JSONObject params = command.getJSONObject("data");
            String line = params.getString("line");
            Set<String> directions = linesStopsMaxRates.allDirectionsOn(line);
            String directionsAsJson = toJson(directions);
            String callbackMethod = command.getString("callbackMethod");
            callbackFromNative(callbackMethod, directionsAsJson);
        }

        /**
         * Sends every stop on the line and direction, including the last one, unlike
         * OriginSelectorActivity which drops it.
         */
        private void getStops(JSONObject command) throws JSONException {
            JSONObject params = command.getJSONObject("data");
            String line = params.getString("line");
            String direction = params.getString("direction");
            List<StopMaxRates> stops = linesStopsMaxRates.allStopsOn(line, direction);
            String stopsAsJson = toJson(stops);
            String callbackMethod = command.getString("callbackMethod");
            callbackFromNative(callbackMethod, stopsAsJson);
        }

        @JavascriptInterface
        public void logMessage(String message){
            Log.d(TAG_LOG, message);
        }
    }

    /**
     * Posts to the WebView's thread because postMessage runs off the UI thread and WebView calls
     * belong on it. The data goes between single quotes, so the page gets JSON text, e.g.
     * callbackFromNative('onLines','["L1","L2"]').
     */
    protected void callbackFromNative(final String callbackMethod, final String data) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:callbackFromNative('" + callbackMethod + "','" + data + "');");
            }
        });
    }

    /**
     * A new Gson per call; lists and sets become JSON arrays and model objects become JSON
     * objects.
     */
    private String toJson(Object object) {
        return new Gson().toJson(object);
    }

    /**
     * Reads line, direction, originStop and destinationStop from data in that order; a missing key
     * throws after the earlier fields have already been replaced.
     */
    private void updatePriceCheckOrderParameters(JSONObject parameters) throws JSONException {
        JSONObject parametersData = parameters.getJSONObject("data");
        this.selectedLine = parametersData.getString("line");
        this.selectedDirection = parametersData.getString("direction");
        this.selectedOriginStop = parametersData.getString("originStop");
        this.selectedDestinationStop = parametersData.getString("destinationStop");
    }

    /**
     * Shows the message_origin_destination_must_be_different string in an alert.
     */
    private void showSelectionError() {
        this.alertMessage(getString(R.string.message_origin_destination_must_be_different));
    }

    /**
     * Saves the selection, builds the order command from the current user's ID, the pass type and
     * the selection, starts the task, then shows a progress dialog given the service. Each of the
     * three event handlers closes that dialog. A JSONException skips the remaining steps and is
     * only logged.
     */
    private void processPassPriceCheckOrder(JSONObject parameters) {
        try {
            updatePriceCheckOrderParameters(parameters);
            Long idUser = this.dataManager.getUser().getIdUser();
            JSONObject priceCheckOrderCommand = this.passPurchaseWithPriceCheckOrderService.createPassPriceCheckOrderTaskCommand(idUser, this.idPassType, this.selectedLine, this.selectedDirection, this.selectedOriginStop, this.selectedDestinationStop);
            this.passPurchaseWithPriceCheckOrderService.executeNewCreatePassPriceCheckOrderTask(priceCheckOrderCommand);
            this.showProgressDialog(R.string.label_checking_price, this.passPurchaseWithPriceCheckOrderService);
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
        }
    }

    /**
     * Starts BuyActivity with FLAG_ACTIVITY_CLEAR_TOP, so an existing BuyActivity in the task
     * comes back and the activities above it are cleared, then runs backNavigation.
     */
    private void dismissActivity() {
        Intent backIntent = new Intent(this, BuyActivity.class);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(backIntent, 1);
        this.backNavigation();
    }

    /* PassPriceCheckOrderEvents */

    @Override
    public void onCreatePassPriceCheckOrderConnectionError(final String exception) {
        // runOnUiThread makes the Handler below bind to the UI thread's Looper; the dialog is
        // closed and the toast shown 500 ms later.
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        dismissProgressDialog();

                        // Toast text is the resource message, a space, then the exception text
                        // from the event.
                        String errorMessage = getString(R.string.message_checking_price_connection_error);
                        // Notifica al usuario del error
                        Toast.makeText(getApplicationContext(), errorMessage + " " + exception, Toast.LENGTH_LONG).show();

                    }
                }, 500);
            }
        });
    }

    @Override
    public void onCreatePassPriceCheckOrderOrderError(String errorMessage) {
        // Closes the progress dialog before showing the server's message in an alert.
        this.dismissProgressDialog();
        alertMessage(errorMessage);
    }

    @Override
    public void onCreatePassPriceCheckOrderSuccess(String orderId, final Double passPrice) {
        // Stored for FINISH, which puts them in the result Intent.
        this.orderId = orderId;
        this.passPrice = passPrice;
        // Example: a price of 12.5 becomes javascript:setPassPrice('12.5'); posted to the
        // WebView's thread, after which the dialog is closed.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:setPassPrice('" + String.valueOf(passPrice) + "');");
            }
        });
        this.dismissProgressDialog();
    }

    private void finishOriginDestinationSelection(JSONObject parameters) throws JSONException {
        // Stop names are looked up from the line, direction and stop values saved by the last
        // POST, not from this command.
        String originStopName = this.linesStopsMaxRates.obtainStopNameOn(this.selectedLine, this.selectedDirection, this.selectedOriginStop);
        String destinationStopName = this.linesStopsMaxRates.obtainStopNameOn(this.selectedLine, this.selectedDirection, this.selectedDestinationStop);

        JSONObject parametersData = parameters.getJSONObject("data");
        // Units and amount come from this command's data and are passed on as strings.
        String units = parametersData.getString("units");
        String orderAmount = parametersData.getString("amount");

        Intent resultIntent = new Intent();
        resultIntent.putExtra(EXTRA_ORIGIN_DESTINATION_SELECTOR_ORDER_ID, this.orderId);
        resultIntent.putExtra(EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_PRICE, this.passPrice);
        resultIntent.putExtra(EXTRA_ORIGIN_DESTINATION_SELECTOR_ORDER_LINE, this.selectedLine);
        resultIntent.putExtra(EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_ORIGIN_STOP, originStopName);
        resultIntent.putExtra(EXTRA_ORIGIN_DESTINATION_SELECTOR_ORDER_DESTINATION_STOP, destinationStopName);
        resultIntent.putExtra(EXTRA_ORIGIN_DESTINATION_SELECTOR_UNITS, units);
        resultIntent.putExtra(EXTRA_ORIGIN_DESTINATION_SELECTOR_PURCHASE_AMOUNT, orderAmount);
        // RESULT_OK and finish hand the Intent back to the activity that started this one for a
        // result.
        this.setResult(RESULT_OK, resultIntent);
        this.finish();
    }
}
