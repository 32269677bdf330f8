/*
 * Hosts a bundled HTML page in a WebView where the user picks a line, direction and origin stop
 * for a pass, then returns that choice to the caller as intent extras. onCreate loads the line
 * catalogue and the pass, and loadWebView opens the page on a route carrying the session code.
 * Once the page has loaded, the pass icon, colour, name, balance and localized labels are pushed
 * in through javascript: URLs. The page talks back through JavaScriptInterface.postMessage, which
 * dispatches on a "code" field and answers queries through callbackFromNative with Gson-serialized
 * data. FINISH ends the activity with RESULT_OK, while DISMISS goes to PassbookActivity.
 */
package net.calroza.metrobel;

import android.app.Activity;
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
import net.calroza.metrobel.model.LinesStopsMaxRates;
import net.calroza.metrobel.model.Pass;
import net.calroza.metrobel.model.StopMaxRates;
import net.calroza.metrobel.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TripOriginSelectorActivity extends MetrobelActivity {

    private static final String TAG_LOG = TripOriginSelectorActivity.class.getName();

    /**
     * Keys for the pass id this activity reads and for the three extras it puts in its result
     * intent; the line, direction and stop values come from the page's FINISH message.
     */
    public static final String EXTRA_ORIGIN_SELECTOR_PASS_ID = "net.calroza.metrobel.EXTRA_ORIGIN_SELECTOR_PASS_ID";
    public static final String EXTRA_ORIGIN_SELECTOR_LINE = "net.calroza.metrobel.ORIGIN_SELECTOR_LINE";
    public static final String EXTRA_ORIGIN_SELECTOR_DIRECTION = "net.calroza.metrobel.ORIGIN_SELECTOR_DIRECTION";
    public static final String EXTRA_ORIGIN_SELECTOR_STOP = "net.calroza.metrobel.ORIGIN_SELECTOR_STOP";

    private static UserCredentialsDAO userCredentialsDAO;
    /**
     * loadWebView appends the route after "#/", giving for example
     * ".../trip-origin-selector.html#/viaMovilToken/<sessionCode>/es".
     */
    private static final String ORIGIN_SELECTOR_PATH = "file:///android_asset/originDestination/trip-origin-selector.html#/";
    /**
     * The line, direction and stop catalogue is read once in onCreate, and every GET_* command
     * from the page queries it.
     */
    private LinesStopsMaxRates linesStopsMaxRates;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_origin_selector);

        DataManager dataManager = DataManagerImpl.instance();
        linesStopsMaxRates = dataManager.getLinesStopsMaxRates();
        userCredentialsDAO = UserCredentialsDAOSharedPreferences.instance();

        // A missing extra yields 0, which is passed to getPassById unchanged.
        long passId = getIntent().getLongExtra(EXTRA_ORIGIN_SELECTOR_PASS_ID, 0L);
        final Pass pass = dataManager.getPassById(passId);
        // linesStopsMaxRates and userCredentialsDAO are assigned before this call because the page
        // URL and the bridge commands depend on them.
        loadWebView(pass);
    }

    private void loadWebView(Pass pass) {
        String urlToLoad = ORIGIN_SELECTOR_PATH + getViaMovilTokenRoute();

        webView = (WebView) findViewById(R.id.webView);
        // JavaScript is needed both for the page itself and for the javascript: URLs used to feed
        // it data.
        webView.getSettings().setJavaScriptEnabled(true);
        final Resources resources = getResources();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                String valueLabel = resources.getString(R.string.label_origin_value);
                String stopLabel = resources.getString(R.string.label_origin_stop);
                String helperLabel = getResources().getString(R.string.helper_choose_line_origin);
                String titleLabel = getResources().getString(R.string.select_line);
                String changeDirection = getResources().getString(R.string.change_direction);
                String cancelLabel = getResources().getString(R.string.cancel);
                String okLabel = getResources().getString(R.string.ok);
                String valueBalance = getPassBalance();

                webView.loadUrl("javascript:fillPassIcon(" +
                        toJsString(pass.getIconBase64()) + "," +
                        " " + toJsString(pass.getColor()) + ");");
                webView.loadUrl("javascript:fillI18Text(" +
                        toJsString(pass.getName()) + "," +
                        " " + toJsString(valueLabel) + "," +
                        " " + toJsString(stopLabel) + "," +
                        " " + toJsString(helperLabel) + "," +
                        " " + toJsString(titleLabel) + "," +
                        " " + toJsString(changeDirection) + "," +
                        " " + toJsString(valueBalance) + "," +
                        " " + toJsString(cancelLabel) + "," +
                        " " + toJsString(okLabel) +
                        ");");

            }

            private String getPassBalance() {
                try {
                    return StringUtils.toDouble(pass.getBalance()).toString();
                } catch (ParseException e) {
                    Log.e(TAG_LOG, e.getMessage());
                    return pass.getBalance();
                }
            }
        });
        // Registered before loadUrl so the page sees injectedObject from its first script. Only
        // methods annotated with @JavascriptInterface (postMessage and logMessage) can be called
        // from the page.
        webView.addJavascriptInterface(new JavaScriptInterface(this), "injectedObject");
        webView.loadUrl(urlToLoad);
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Bridge methods run on a WebView background thread, and WebView calls must run on the UI
     * thread, so the reply is posted to the view. The page's global callbackFromNative receives
     * the callback name and the JSON payload as strings.
     */
    protected void callbackFromNative(final String callbackMethod, final String result) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:callbackFromNative(" + toJsString(callbackMethod) + "," + toJsString(result) + ");");
            }
        });
    }

    private static String toJsString(Object value) {
        return JSONObject.quote(String.valueOf(value))
                .replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    private String toJson(Object object) {
        return new Gson().toJson(object);
    }

    private String getViaMovilTokenRoute() {
        return "viaMovilToken/" + userCredentialsDAO.getSessionCode() + "/es";
    }

    /**
     * Expects {"data":{"line":..,"direction":..,"originStop":..}}; any missing key throws
     * JSONException before setResult runs, so the activity stays open.
     */
    private void finishOriginSelection(JSONObject jsonObject) throws JSONException {
        final Intent intent = new Intent();
        intent.putExtra(EXTRA_ORIGIN_SELECTOR_LINE, jsonObject.getJSONObject("data").getString("line"));
        intent.putExtra(EXTRA_ORIGIN_SELECTOR_DIRECTION, jsonObject.getJSONObject("data").getString("direction"));
        intent.putExtra(EXTRA_ORIGIN_SELECTOR_STOP, jsonObject.getJSONObject("data").getString("originStop"));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    class JavaScriptInterface {
        JavaScriptInterface(Context context) {
        }

        /**
         * Commands are JSON objects with a "code"; GET_* commands also carry a "callbackMethod",
         * and GET_DIRECTIONS and GET_STOPS carry "data". A malformed command or a missing key is
         * only logged, so the page's callback is never invoked.
         */
        @JavascriptInterface
        public void postMessage(String command) {
            try {
                JSONObject jsonObject = new JSONObject(command);
                switch (jsonObject.getString("code")) {
                    case "GET_LINES":
                        getLines(command, jsonObject);
                        break;
                    case "GET_DIRECTIONS":
                        getDirections(jsonObject);
                        break;
                    case "GET_STOPS":
                        getStops(jsonObject);
                        break;
                    case "FINISH":
                        finishOriginSelection(jsonObject);
                        break;
                    case "DISMISS":
                        dismissActivity();
                        break;
                    default:
                        Log.e(TAG_LOG, "Command not supported: " + command);
                        break;
                }

            } catch (JSONException e) {
                Log.e(TAG_LOG, e.toString());
            }
        }

        private void getLines(String command, JSONObject jsonObject) throws JSONException {
            Log.e(TAG_LOG, "Command:" + command);
            String json = toJson(linesStopsMaxRates.allLines());
            callbackFromNative(jsonObject.getString("callbackMethod"), json);
        }

        private void getDirections(JSONObject jsonObject) throws JSONException {
            JSONObject data = jsonObject.getJSONObject("data");
            // Replies with the directions of data.line, serialized with Gson, to the callback the
            // page named.
            String json = toJson(linesStopsMaxRates.allDirectionsOn(data.getString("line")));
            callbackFromNative(jsonObject.getString("callbackMethod"), json);
        }

        private void getStops(JSONObject jsonObject) throws JSONException {
            JSONObject dataObj = jsonObject.getJSONObject("data");
            // Needs both data.line and data.direction; the stop list is serialized with Gson and
            // sent to the named callback.
            List<StopMaxRates> stops = linesStopsMaxRates.allStopsOn(dataObj.getString("line"), dataObj.getString("direction"));
            callbackFromNative(jsonObject.getString("callbackMethod"), toJson(stops));
        }

        @JavascriptInterface
        public void logMessage(String log) {
            Log.d(TAG_LOG, log);
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses a PassbookActivity already in the task and closes the
     * activities above it; the base class's backNavigation then runs.
     */
    private void dismissActivity() {
        Intent intent = new Intent(this, PassbookActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
        backNavigation();
    }

}
