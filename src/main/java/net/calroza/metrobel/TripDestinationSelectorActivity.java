/*
 * Hosts a local HTML page in a WebView where the user picks a destination stop for a trip on a
 * given pass, line, direction and origin stop. onCreate resolves the pass, line name and origin
 * stop name from the intent extras and the cached line data. loadWebView then fills the page with
 * these values once it has loaded. The page talks back through postMessage on the injected bridge.
 * It can ask for the stops of a line and direction, which are answered asynchronously through
 * callbackFromNative. It can also finish or dismiss, and both of these open ReceiptListActivity.
 */
package net.calroza.metrobel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import java.text.ParseException;
import java.util.List;

import net.calroza.metrobel.dao.UserCredentialsDAO;
import net.calroza.metrobel.dao.impl.UserCredentialsDAOSharedPreferences;
import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.manager.QrCancellationManager;
import net.calroza.metrobel.model.CancellationRequest;
import net.calroza.metrobel.model.LinesStopsMaxRates;
import net.calroza.metrobel.model.Pass;
import net.calroza.metrobel.model.StopMaxRates;
import net.calroza.metrobel.service.impl.CancellationRequestServiceImpl;
import net.calroza.metrobel.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TripDestinationSelectorActivity extends MetrobelActivity {

    private static final String TAG_LOG = TripDestinationSelectorActivity.class.getName();

    /**
     * Fragment route prefix; getViaMovilTokenRoute appends the session code and a language segment
     * to it.
     */
    private static final String DESTINATION_SELECTOR_PATH = "file:///android_asset/originDestination/trip-destination-selector.html#/";

    public static final String EXTRA_DESTINATION_SELECTOR_DIRECTION = "net.calroza.metrobel.DESTINATION_SELECTOR_DIRECTION";
    public static final String EXTRA_DESTINATION_SELECTOR_LINE = "net.calroza.metrobel.DESTINATION_SELECTOR_LINE";
    public static final String EXTRA_DESTINATION_SELECTOR_ORIGIN_STOP = "net.calroza.metrobel.DESTINATION_SELECTOR_ORIGIN_STOP";
    /**
     * Intent keys read in onCreate; the pass id is a long and the others are strings.
     */
    public static final String EXTRA_DESTINATION_SELECTOR_PASS_ID = "net.calroza.metrobel.EXTRA_DESTINATION_SELECTOR_PASS_ID";

    /**
     * Static, yet reassigned on every onCreate from the preferences-backed singleton.
     */
    private static UserCredentialsDAO userCredentialsDAO;

    private WebView webView;
    private LinesStopsMaxRates linesStopsMaxRates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_destination_selector);

        DataManager dataManager = DataManagerImpl.instance();

        linesStopsMaxRates = dataManager.getLinesStopsMaxRates();

        userCredentialsDAO = UserCredentialsDAOSharedPreferences.instance();

        Intent intent = getIntent();

        // A missing pass id extra falls back to 0.
        long passId = intent.getLongExtra(EXTRA_DESTINATION_SELECTOR_PASS_ID, 0);

        Pass pass = dataManager.getPassById(passId);

        String lineId = intent.getStringExtra(EXTRA_DESTINATION_SELECTOR_LINE);
        // The result of lineWith is dereferenced directly, so the line id extra must name a line
        // present in the cached data.
        String lineName = linesStopsMaxRates.lineWith(lineId).getName();
        String directionId = intent.getStringExtra(EXTRA_DESTINATION_SELECTOR_DIRECTION);
        String originStopId = intent.getStringExtra(EXTRA_DESTINATION_SELECTOR_ORIGIN_STOP);
        String originDesc = linesStopsMaxRates.obtainStopNameOn(lineId, directionId, originStopId);

        loadWebView(pass, lineName, lineId, originDesc, originStopId, directionId);
    }

    private void loadWebView(Pass pass, String lineName, String lineId, String originDesc, String originStopId, String directionId) {
        String url = DESTINATION_SELECTOR_PATH + getViaMovilTokenRoute();

        webView = (WebView) findViewById(R.id.webView);
        // JavaScript must be enabled for both the injected bridge and the javascript: URLs loaded
        // in onPageFinished.
        webView.getSettings().setJavaScriptEnabled(true);

        final Resources resources = this.getResources();
        webView.setWebViewClient(new WebViewClient() {

            // Runs after the page has loaded, so the page's fillPassIcon and fillI18Text functions
            // exist when they are called. The thirteen arguments to fillI18Text are positional and
            // must stay in the order the page expects.
            public void onPageFinished(WebView view, String url) {
                String labelOrigin =            resources.getString(R.string.label_origin_stop);
                String labelDestination =       resources.getString(R.string.label_destination_stop);
                String labelDestinationValue =  resources.getString(R.string.label_destination_value);
                String labelHelper =            resources.getString(R.string.helper_choose_destination_stop);
                String labelCancel =            resources.getString(R.string.cancel);
                String labelAccept =            resources.getString(R.string.ok);
                String passBalance = getPassBalance();

                // Every value goes through escapeJs because it is spliced into a single-quoted
                // script literal.
                webView.loadUrl("javascript:fillPassIcon('" +
                        escapeJs(pass.getIconBase64()) + "', '" + escapeJs(pass.getColor()) + "');");
                webView.loadUrl("javascript:fillI18Text('" +
                        escapeJs(pass.getName()) + "', '" + escapeJs(lineName) + "', '"
                        + escapeJs(lineId) + "', '" + escapeJs(labelOrigin) + "', '" + escapeJs(originDesc) + "', '"
                        + escapeJs(originStopId) + "', '" + escapeJs(directionId) + "', '" + escapeJs(labelDestination) + "', '" + escapeJs(labelDestinationValue) + "', '" + escapeJs(labelHelper) + "', '"
                        + escapeJs(passBalance) + "', '" + escapeJs(labelCancel) + "', '" + escapeJs(labelAccept) + "');");
            }

            private String getPassBalance() {
                try {
                    // Normalizes the balance by parsing it to a Double and printing it back; for
                    // example, a parsed value of 5 is shown as 5.0. If parsing fails, the raw
                    // balance string is sent unchanged.
                    return StringUtils.toDouble(pass.getBalance()).toString();
                } catch (ParseException e) {
                    Log.e(TAG_LOG, e.getMessage());
                    return pass.getBalance();
                }
            }
        });

        // The page reaches the bridge under the name injectedObject. It is added before loadUrl,
        // so it is available once the page loads.
        webView.addJavascriptInterface(new JavaScriptInterface(this), "injectedObject");
        webView.loadUrl(url);
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    // Escapes a value so it can be placed inside a single-quoted JavaScript string literal
    static String escapeJs(String value) {
        // Null becomes the bare word null, which arrives inside the caller's quotes as the string
        // 'null'.
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again. For example, it's becomes it\'s and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    protected void callbackFromNative(final String methodName, final String methodParams) {
        // Bridge methods run on a WebView background thread, so the script call is posted to the
        // view's own thread. The page's callbackFromNative receives the method name and the JSON
        // text as two strings.
        this.webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:callbackFromNative('" + escapeJs(methodName) + "','" + escapeJs(methodParams) +"');");
            }
        });
    }

    private String toJson(Object o) {
        Gson gson = new Gson();
        return gson.toJson(o);
    }

    private String getViaMovilTokenRoute() {
        return "viaMovilToken/" + userCredentialsDAO.getSessionCode() + "/es";
    }


    class JavaScriptInterface {
        /**
         * The context argument is not kept.
         */
        JavaScriptInterface(Context c) { }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void logMessage(String message) {
            Log.d(TAG_LOG, message);
        }


        @SuppressWarnings("unused")
        @JavascriptInterface
        public void postMessage(String message) {
            // Expects a JSON object with a code field. Malformed JSON or missing fields are only
            // logged, and unknown codes are logged as unsupported.
            try {
                JSONObject jsonBody = new JSONObject(message);
                String code = jsonBody.getString("code");

                switch (code) {
                    case "GET_STOPS":
                        getStops(jsonBody);
                        break;
                    case "FINISH":
                        finishDestinationSelection(jsonBody);
                        break;
                    case "DISMISS":
                        dismissActivity();
                        break;
                    default:
                        Log.e(TAG_LOG, "Command not supported: " + message);
                        break;
                }
            } catch (JSONException ex) {
                Log.e(TAG_LOG, ex.toString());
            }
        }
        /**
         * Reads data.line and data.direction, serializes the matching stops with Gson and returns
         * them to the JavaScript function named in callbackMethod.
         */
        private void getStops(JSONObject message) throws JSONException {

            JSONObject data = message.getJSONObject("data");
            String line = data.getString("line");
            String direction = data.getString("direction");

            List<StopMaxRates> stops = linesStopsMaxRates.allStopsOn(line, direction);
            callbackFromNative(message.getString("callbackMethod"), toJson(stops));
        }
    }

    private void finishDestinationSelection(JSONObject message) throws JSONException {
        String line =               message.getJSONObject("data").getString("line");
        // direction arrives as a string and is parsed to an Integer, so it must be a decimal
        // number.
        Integer direction =         Integer.valueOf(message.getJSONObject("data").getString("direction"));
        String originStop =         message.getJSONObject("data").getString("originStop");
        String destinationStop =    message.getJSONObject("data").getString("destinationStop");

        CancellationRequest cancellationRequest = QrCancellationManager.destinationSelectionCheckinRequest(line, direction,originStop, destinationStop);
        CancellationRequestServiceImpl.instance().deleteErroneusCancellationRequest();

        Intent intent = new Intent(this, ReceiptListActivity.class);
        // The request is passed to ReceiptListActivity as an extra. The temporary QR check flag is
        // false here, whereas dismissActivity sets it true.
        intent.putExtra("net.calroza.metrobel.CANCELLATION_REQUEST", cancellationRequest);
        intent.putExtra("net.calroza.metrobel.ReceiptListActivity.CURRENT_TEMP_QR_CHECK", false);
        startActivity(intent);
        // finish removes this selector from the back stack, so pressing back on the receipt list
        // does not return here.
        finish();
    }

    private void dismissActivity() {
        Intent intent = new Intent(this, ReceiptListActivity.class);
        // CLEAR_TOP brings an existing ReceiptListActivity forward and removes the activities
        // above it, this selector included. Both QR check extras are set to true.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("net.calroza.metrobel.ReceiptListActivity.CURRENT_QR_CHECK", true);
        intent.putExtra("net.calroza.metrobel.ReceiptListActivity.CURRENT_TEMP_QR_CHECK", true);
        startActivity(intent);

        backNavigation();
    }
}
