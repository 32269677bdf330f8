/*
 * Hosts a bundled HTML page in a WebView where the user picks a line, direction, origin and
 * destination stop, gets a price check order for that trip, and hands the result back to the
 * calling activity. onCreate reads the pass details from the launching intent and loads the page;
 * when it finishes loading, the pass icon and localized labels are pushed in through javascript:
 * URLs. The page talks back through postMessage with a JSON command whose "code" picks the action:
 * data queries answer via callbackFromNative, "POST" stores the selection and starts the order
 * task, and "FINISH" packs the trip into the result intent. The price result arrives as a
 * NotificationCenter event, and observer registration is tied to onResume and onPause. "FINISH"
 * reads the fields set by "POST" and by the success event, so it relies on a POST and a successful
 * price check coming first.
 */
package net.calroza.metrobel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
 * This activity provides an HTML based "Origin destination selector" for the private transportation lines.
 *
 * NOTE: This activity use a WebView to delegate and display the UI for the origin destination selector. Some callback
 * functionality is provided by calling the JavaScript interface embedded in the HTML code.
 */
public class VariablePriceTicketOriginDestinationSelectorActivity extends MetrobelActivity implements
        CreatePassPriceCheckOrderErrorEventListener,
        CreatePassPriceCheckOrderSuccessEventListener,
        CreatePassPriceCheckOrderConnectionErrorEventListener {

    /**
     * Asset page loaded into the WebView; this class calls its script functions fillPassIcon,
     * fillI18Text, callbackFromNative and setPassPrice by name, so those names must stay in step
     * with the page.
     */
    private static final String ORIGIN_DESTINATION_SELECTOR_PATH =
            "file:///android_asset/originDestination/variable-price-ticket-origin-destination-selector.html#/";

    /**
     * Output extra holding the order id from the success event; it is null if FINISH arrives
     * before any successful price check.
     */
    public static final String EXTRA_ORIGIN_DESTINATION_SELECTOR_ORDER_ID =
            "net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_ORDER_ID";

    /**
     * Input extra read as a long in onCreate; when it is absent the pass type becomes 0.
     */
    public static final String EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_TYPE =
            "net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_TYPE";

    /**
     * Input extra; the pass name is sent as the first argument of fillI18Text.
     */
    public static final String EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_NAME =
            "net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_NAME";

    /**
     * Input extra forwarded, together with the colour, to fillPassIcon.
     */
    public static final String EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_ICON =
            "net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_ICON";

    public static final String EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_COLOR =
            "net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_COLOR";

    /**
     * Output extra carrying the Double price stored by the success event.
     */
    public static final String EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_PRICE =
            "net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_PRICE";

    public static final String EXTRA_ORIGIN_DESTINATION_SELECTOR_ORDER_LINE =
            "net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_ORDER_LINE";

    /**
     * Output extra holding the stop name looked up in the catalogue, not the stop id sent by the
     * page.
     */
    public static final String EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_ORIGIN_STOP =
            "net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_ORIGIN_STOP";

    public static final String EXTRA_ORIGIN_DESTINATION_SELECTOR_ORDER_DESTINATION_STOP =
            "net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_ORDER_DESTINATION_STOP";

    /**
     * Output extra; like the purchase amount, it is copied as a string from the FINISH command's
     * data.
     */
    public static final String EXTRA_ORIGIN_DESTINATION_SELECTOR_UNITS =
            "net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_UNITS";

    public static final String EXTRA_ORIGIN_DESTINATION_SELECTOR_PURCHASE_AMOUNT =
            "net.calroza.metrobel.EXTRA_ORIGIN_DESTINATION_SELECTOR_PURCHASE_AMOUNT";

    private static final String TAG_LOG =
            VariablePriceTicketOriginDestinationSelectorActivity.class.getCanonicalName();

    private WebView webView;

    /**
     * Stop catalogue fetched once in onCreate; it answers the GET_* commands and maps stop ids to
     * names at FINISH.
     */
    private LinesStopsMaxRates linesStopsMaxRates;

    private DataManager dataManager;

    private PassPurchaseWithPriceCheckOrderService passPurchaseWithPriceCheckOrderService;

    /**
     * Sent with every price check command built in processPassPriceCheckOrder.
     */
    private Long idPassType;

    /**
     * Set only by onCreatePassPriceCheckOrderSuccess and read at FINISH.
     */
    private String orderId;

    private Double passPrice;

    /**
     * Selection fields are overwritten on each POST; FINISH uses these values, not its own
     * payload, for the line and stops.
     */
    private String selectedLine;

    private String selectedDirection;

    private String selectedOriginStop;

    private String selectedDestinationStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_variable_price_ticket_origin_destination_selector);

        dataManager = DataManagerImpl.instance();
        linesStopsMaxRates = dataManager.getLinesStopsMaxRates();
        passPurchaseWithPriceCheckOrderService = PassPurchaseWithPriceCheckOrderServiceImpl.instance();

        Intent intent = getIntent();

        idPassType = intent.getLongExtra(EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_TYPE, 0L);
        String passName = intent.getStringExtra(EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_NAME);
        String passIcon = intent.getStringExtra(EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_ICON);
        String passColor = intent.getStringExtra(EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_COLOR);

        // Must run after setContentView, because loadWebView looks up the WebView by id in that
        // layout.
        loadWebView(passName, passIcon, passColor);
    }

    @Override
    protected void onResume() {

        // The three event names must match the ones removed in onPause exactly, or the activity
        // stays registered after it leaves the foreground.
        NotificationCenter.addObserver(this, "CreatePassPriceCheckOrderSuccessEvent");
        NotificationCenter.addObserver(this, "CreatePassPriceCheckOrderErrorEvent");
        NotificationCenter
                .addObserver(this, "CreatePassPriceCheckOrderConnectionErrorEvent");

        super.onResume();
    }

    @Override
    protected void onPause() {

        NotificationCenter.removeObserver(this, "CreatePassPriceCheckOrderSuccessEvent");
        NotificationCenter.removeObserver(this, "CreatePassPriceCheckOrderErrorEvent");
        NotificationCenter
                .removeObserver(this, "CreatePassPriceCheckOrderConnectionErrorEvent");

        super.onPause();
    }

    /**
     * Loads an HTML based "Origin destination selector" for the private transportation lines.
     */
    private void loadWebView(final String passName, final String passIcon, final String passColor) {
        webView = (WebView) this.findViewById(R.id.originDestinationSelectionView);
        // JavaScript is needed both for the page's own scripts and for the javascript: URLs this
        // class uses to inject data.
        webView.getSettings().setJavaScriptEnabled(true);

        final Resources resources = getResources();

        // Injection waits for onPageFinished so that the page's functions exist before they are
        // called.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                String labelOriginValue = resources.getString(R.string.label_origin_value);
                String labelOriginStop = resources.getString(R.string.label_origin_stop);
                String helperChooseOriginStop = resources.getString(R.string.helper_choose_origin_stop);
                String labelDestinationValue = resources.getString(R.string.label_destination_value);
                String labelDestinationStop = resources.
                        getString(R.string.label_destination_stop);
                String helperChooseDestinationStop =
                        resources.getString(R.string.helper_choose_destination_stop);
                String selectLine = resources.getString(R.string.select_line);
                String changeDirection = resources.getString(R.string.change_direction);
                String cancel = resources.getString(R.string.cancel);
                String ok = resources.getString(R.string.ok);
                String labelLine = resources.getString(R.string.label_line);
                String unitsLabel = resources.getString(R.string.units_label);

                // Every value goes through jsString, so quotes, backslashes or percent signs in
                // resources or intent extras cannot break the generated script.
                webView.loadUrl("javascript:fillPassIcon(" + jsString(passIcon) + ", " + jsString(passColor) + ");");

                // The argument order must match fillI18Text's parameter list: the pass name first,
                // then twelve resource labels, thirteen arguments in all.
                webView.loadUrl("javascript:fillI18Text(" +
                        jsString(passName) + ", " +
                        jsString(labelOriginValue) + ", " +
                        jsString(labelOriginStop) + ", " +
                        jsString(helperChooseOriginStop) + ", " +
                        jsString(labelDestinationValue) + ", " +
                        jsString(labelDestinationStop) + ", " +
                        jsString(helperChooseDestinationStop) + ", " +
                        jsString(selectLine) + ", " +
                        jsString(changeDirection) + ", " +
                        jsString(cancel) + ", " +
                        jsString(ok) + ", " +
                        jsString(labelLine) + ", " +
                        jsString(unitsLabel) + ");");
            }
        });

        /**
         * Adds JavaScript interface.
         */
        webView.addJavascriptInterface(new JavaScriptInterface(this), "injectedObject");

        // The interface is added before the page loads so that injectedObject is already present
        // when the page's scripts run.
        webView.loadUrl( ORIGIN_DESTINATION_SELECTOR_PATH );
        // A colour value of 0 is fully transparent, so the activity's background shows through the
        // page.
        webView.setBackgroundColor(0);
    }

    /**
     * Methods annotated with JavascriptInterface run on a WebView background thread, so the call
     * is posted to the WebView's thread; the result JSON is passed as a quoted string that the
     * page must parse itself.
     */
    protected void callbackFromNative( final String callbackMethod, final String result ) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:callbackFromNative("
                        + jsString(callbackMethod) + "," + jsString(result) + ");");
            }
        });
    }

    private static String jsString(String value) {
        return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
    }

    private String toJson(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    /**
     * Reads line, direction and both stop ids from the "data" object; a missing key throws partway
     * through, leaving the fields already read updated and the rest unchanged.
     */
    private void updatePriceCheckOrderParameters(JSONObject jsonData) throws JSONException {
        JSONObject jsonParameterData = jsonData.getJSONObject("data");
        selectedLine = jsonParameterData.getString("line");
        selectedDirection = jsonParameterData.getString("direction");
        selectedOriginStop = jsonParameterData.getString("originStop");
        selectedDestinationStop = jsonParameterData.getString("destinationStop");
    }

    private void showSelectionError() {
        alertMessage(getString(R.string.message_origin_destination_must_be_different));
    }

    /**
     * Updates the selection, builds and starts the order task, then shows the progress dialog; on
     * a JSON error the exception is only logged, and no task or dialog starts.
     */
    private void processPassPriceCheckOrder(JSONObject jsonData) {
        try {
            updatePriceCheckOrderParameters(jsonData);

            Long idUser = dataManager.getUser().getIdUser();

            JSONObject createPassPriceCheckOrderCommand = passPurchaseWithPriceCheckOrderService
                    .createPassPriceCheckOrderTaskCommand(
                            idUser,
                            idPassType,
                            selectedLine,
                            selectedDirection,
                            selectedOriginStop,
                            selectedDestinationStop);

            passPurchaseWithPriceCheckOrderService.executeNewCreatePassPriceCheckOrderTask(
                    createPassPriceCheckOrderCommand);

            // The dialog is closed by the success, error and connection error handlers.
            showProgressDialog(R.string.label_checking_price, passPurchaseWithPriceCheckOrderService);

        } catch (JSONException ex) {
            Log.e(TAG_LOG, ex.getMessage());
        }
    }

    /**
     * Goes back to BuyActivity with CLEAR_TOP, so activities above an existing BuyActivity are
     * removed, and then runs the inherited backNavigation.
     */
    private void dismissActivity() {
        Intent intent = new Intent(this, BuyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
        backNavigation();
    }

    /**
     * Switches to the UI thread, waits 500 ms, then closes the progress dialog and shows a long
     * toast with the connection error text followed by the event's message.
     */
    @Override
    public void onCreatePassPriceCheckOrderConnectionError( final String errorMessage ) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

               // Created inside runOnUiThread, this Handler is bound to the main looper, so the
               // delayed code also runs on the UI thread.
               new Handler().postDelayed(new Runnable() {
                  @Override
                  public void run() {
                      // This method will be executed once the timer is over
                      int duration = Toast.LENGTH_LONG;

                      dismissProgressDialog();
                      String message =
                              getString(R.string.message_checking_price_connection_error) + " " + errorMessage;

                      CharSequence text = message;

                      Toast toast = Toast.makeText(getApplicationContext(), text, duration);
                      toast.show();
                  }
                }, 500 );
            }
        } );
    }

    @Override
    public void onCreatePassPriceCheckOrderOrderError( String errorMessage ) {
        dismissProgressDialog();

        alertMessage( errorMessage );
    }

    @Override
    public void onCreatePassPriceCheckOrderSuccess( String eOrderId, final Double ePassPrice ) {
        orderId = eOrderId;

        passPrice = ePassPrice;

        webView.post(new Runnable() {
            @Override
            public void run() {
                // The price is sent as a single-quoted string, so 2.5 becomes setPassPrice('2.5')
                // and null becomes setPassPrice('null').
                webView.loadUrl("javascript:setPassPrice('" + String.valueOf(ePassPrice) + "');");
            }
        });

        dismissProgressDialog();
    }

    /**
     * Finishes the HTML origin destination selection.
     *
     * @param jsonData JSON data.
     *
     */
    private void finishOriginDestinationSelection(JSONObject jsonData) throws JSONException {
        // Stop ids come from the last POST and are turned into display names with the catalogue;
        // units and amount come from the FINISH payload.
        String originStopName = linesStopsMaxRates.obtainStopNameOn(
                selectedLine, selectedDirection, selectedOriginStop);

        String destinationStopName = linesStopsMaxRates.obtainStopNameOn(
                selectedLine, selectedDirection, selectedDestinationStop);

        JSONObject jsonParameterData = jsonData.getJSONObject("data");
        String units = jsonParameterData.getString("units");
        String purchaseAmount = jsonParameterData.getString("amount");

        Intent intent = new Intent();
        intent.putExtra(EXTRA_ORIGIN_DESTINATION_SELECTOR_ORDER_ID, orderId);
        intent.putExtra(EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_PRICE, passPrice);
        intent.putExtra(EXTRA_ORIGIN_DESTINATION_SELECTOR_ORDER_LINE, selectedLine);
        intent.putExtra(EXTRA_ORIGIN_DESTINATION_SELECTOR_PASS_ORIGIN_STOP, originStopName);

        intent.putExtra(EXTRA_ORIGIN_DESTINATION_SELECTOR_ORDER_DESTINATION_STOP, destinationStopName);

        intent.putExtra(EXTRA_ORIGIN_DESTINATION_SELECTOR_UNITS, units);
        intent.putExtra(EXTRA_ORIGIN_DESTINATION_SELECTOR_PURCHASE_AMOUNT, purchaseAmount);

        // RESULT_OK followed by finish returns the intent to whichever activity started this one
        // for a result.
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * JavaScript interface.
     *
     * NOTE: this interface provides basic support to communicate with the embedded HTML view.
     */
    class JavaScriptInterface {

        /**
         * The context argument is ignored; the methods reach the activity through the inner
         * class's enclosing instance.
         */
        JavaScriptInterface(Context context) {
        }

        /**
         * This method will be called by JavaScript. This is a generic command interface, the action depends
         * on the command code that is being received.
         * Calling Android from html.
         */
        @JavascriptInterface
        public void postMessage(String data) {
            // Dispatches on the command's "code"; invalid JSON or a missing key is caught and
            // logged, and nothing is sent back to the page.
            String command;
            try {
                JSONObject jsonCommand = new JSONObject(data);
                // Every incoming command is logged at error level, including its full data.
                Log.e(TAG_LOG, "Command:" + data);

                command = jsonCommand.getString("code");
                switch (command) {
                    case "GET_LINES":
                        getLines(jsonCommand);
                        break;
                    case "GET_DIRECTIONS":
                        getDirections(jsonCommand);
                        break;
                    case "GET_STOPS":
                        getStops(jsonCommand);
                        break;
                    case "SHOW_SELECTION_ERROR":
                        showSelectionError();
                        break;
                    case "POST":
                        processPassPriceCheckOrder(jsonCommand);
                        break;
                    case "FINISH":
                        finishOriginDestinationSelection(jsonCommand);
                        break;
                    case "DISMISS":
                        dismissActivity();
                        break;
                    // Unknown codes are logged and otherwise ignored.
                    default:
                        Log.e(TAG_LOG, "Command not supported: " + data);
                        break;
                }
            } catch (JSONException ex) {
                Log.e(TAG_LOG, ex.toString());
            }
        }

        /**
         * Returns the available private transportation lines.
         *
         * @param jsonCommand  Json command received.
         *
         * @throws JSONException
         */
        private void getLines(JSONObject jsonCommand) throws JSONException {
            // All lines are serialised with Gson and sent to the JavaScript callback named in the
            // command's "callbackMethod".
            String jsonResult = toJson(linesStopsMaxRates.allLines());
            callbackFromNative(jsonCommand.getString("callbackMethod"), jsonResult);
        }

        /**
         * Returns the available private transportation line directions.
         *
         * @param jsonCommand Json command received.
         *
         * @throws JSONException
         */
        private void getDirections(JSONObject jsonCommand) throws JSONException {
            JSONObject jsonParameterData = jsonCommand.getJSONObject("data");
            String line = jsonParameterData.getString("line");

            // Directions for the requested line come back as a Set, which Gson writes as a JSON
            // array.
            Set<String> directions = linesStopsMaxRates.allDirectionsOn(line);

            String jsonResult = toJson(directions);

            callbackFromNative(jsonCommand.getString("callbackMethod"), jsonResult);
        }

        /**
         * Returns the available private transportation stops for a line and direction.
         *
         * @param jsonCommand Json command received.
         *
         * @throws JSONException
         */
        private void getStops(JSONObject jsonCommand) throws JSONException {
            JSONObject jsonParameterData = jsonCommand.getJSONObject("data");
            String line = jsonParameterData.getString("line");
            String direction = jsonParameterData.getString("direction");

            // Stops are looked up by line and direction; the page later sends their ids back in
            // POST.
            List<StopMaxRates> stops =
                    linesStopsMaxRates.allStopsOn(line, direction);

            String jsonResult = toJson(stops);

            callbackFromNative(jsonCommand.getString("callbackMethod"), jsonResult);
        }

        /**
         * Lets the page write debug messages to the Android log.
         */
        @JavascriptInterface
        public void logMessage(String message) {
            Log.d(TAG_LOG, message);
        }
    }
}
