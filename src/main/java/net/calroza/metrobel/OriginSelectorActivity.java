/*
 * Shows a local HTML page in a WebView where the user picks a line, direction and origin stop,
 * then returns that choice to the caller. The page URL carries the stored session code and a fixed
 * language, and the page talks to native code through JSON commands sent to postMessage. Lookup
 * commands are answered from the cached LinesStopsMaxRates via callbackFromNative, POST ends the
 * activity with RESULT_OK and the choice, and DISMISS goes back to PassbookActivity.
 */
package net.calroza.metrobel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import java.util.List;

import net.calroza.metrobel.dao.UserCredentialsDAO;
import net.calroza.metrobel.dao.impl.UserCredentialsDAOSharedPreferences;
import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.model.LinesStopsMaxRates;
import net.calroza.metrobel.model.StopMaxRates;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe que representa la actividad de seleccion de
 * origen.
 */
public class OriginSelectorActivity extends MetrobelActivity {

    private static final String TAG_LOG = OriginSelectorActivity.class.getName();

    /**
     * Result Intent keys, all filled from the POST command's data.
     */
    public static final String EXTRA_ORIGIN_SELECTOR_LINE = "net.calroza.metrobel.ORIGIN_SELECTOR_LINE";
    public static final String EXTRA_ORIGIN_SELECTOR_DIRECTION = "net.calroza.metrobel.ORIGIN_SELECTOR_DIRECTION";
    public static final String EXTRA_ORIGIN_SELECTOR_STOP = "net.calroza.metrobel.ORIGIN_SELECTOR_STOP";

    /**
     * The session route from getViaMovilTokenRoute is appended to this fragment path before
     * loading.
     */
    private static final String ORIGIN_SELECTOR_PATH = "file:///android_asset/originDestination/origin-selector.html#/";

    private DataManager dataManager;
    /**
     * Read by getViaMovilTokenRoute for the session code placed in the page URL.
     */
    private static UserCredentialsDAO userCredentialsDAO;
    private LinesStopsMaxRates linesStopsMaxRates;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_origin_selector);
        this.dataManager = DataManagerImpl.instance();
        this.linesStopsMaxRates = this.dataManager.getLinesStopsMaxRates();
        // Must be set before loadWebView, since building the URL needs the session code.
        this.userCredentialsDAO = UserCredentialsDAOSharedPreferences.instance();

        loadWebView();
    }

    private void loadWebView() {
        final String url = ORIGIN_SELECTOR_PATH + getViaMovilTokenRoute();
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                String helperChooseLineOriginMessage = getResources().getString(R.string.helper_choose_line_origin);
                String selectLabel = getResources().getString(R.string.select_line);
                String changeDirectionLabel = getResources().getString(R.string.change_direction);
                String cancelButtonLabel = getResources().getString(R.string.cancel);
                String okButtonLabel = getResources().getString(R.string.ok);
                // Five labels in the order the page's fillI18Text expects: helper message, select
                // line, change direction, cancel, OK.
                webView.loadUrl("javascript:fillI18Text('" + helperChooseLineOriginMessage +"', '" + selectLabel + "', '" + changeDirectionLabel + "', '" + cancelButtonLabel + "', '" + okButtonLabel + "');");
            }
        });
        // Added before loadUrl so the first page load exposes injectedObject to the page.
        webView.addJavascriptInterface(new JavaScriptInterface(this), "injectedObject");
        webView.loadUrl(url);
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    class JavaScriptInterface {
        private Context context;
        JavaScriptInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void postMessage(String jsonCommand) {
            try {
                JSONObject command = new JSONObject(jsonCommand);
                String code = command.getString("code");
                int pos;
                switch(code) {
                    case "GET_LINES":
                        pos = 0;
                        break;
                    case "GET_DIRECTIONS":
                        pos = 1;
                        break;
                    case "GET_STOPS":
                        pos = 2;
                        break;
                    case "POST":
                        pos = 3;
                        break;
                    case "DISMISS":
                        pos = 4;
                        break;
                    default:
                        pos = -1;
                        break;
                }

                switch (pos) {
                    case 0:
                        // Only GET_LINES logs the full command text.
                        Log.e(TAG_LOG, "Command:" + jsonCommand);
                        String linesAsJson = toJson(linesStopsMaxRates.allLines());
                        String callbackMethodGettingLines = command.getString("callbackMethod");
                        callbackFromNative(callbackMethodGettingLines, linesAsJson);
                        break;
                    case 1:
                        // Directions on data.line, sent to the page as a JSON array.
                        String directionsAsJson = toJson(linesStopsMaxRates.allDirectionsOn(command.getJSONObject("data").getString("line")));
                        String callbackMethodGettingDirections = command.getString("callbackMethod");
                        callbackFromNative(callbackMethodGettingDirections, directionsAsJson);
                        break;
                    case 2:
                        List<StopMaxRates> stops = linesStopsMaxRates.allStopsOn(command.getJSONObject("data").getString("line"),command.getJSONObject("data").getString("direction"));
                        // Drops the last stop of the direction from the list sent to the page, so
                        // it cannot be picked as an origin. Example: stops A, B, C are sent as A,
                        // B.
                        stops.remove(stops.size() - 1);
                        String stopsAsJson = toJson(stops);
                        String callbackMethodGettingStops = command.getString("callbackMethod");
                        callbackFromNative(callbackMethodGettingStops, stopsAsJson);
                        break;
                    case 3:
                        // Returns line, direction and originStop exactly as the page sent them; no
                        // stop name lookup happens here.
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra(EXTRA_ORIGIN_SELECTOR_LINE, command.getJSONObject("data").getString("line"));
                        resultIntent.putExtra(EXTRA_ORIGIN_SELECTOR_DIRECTION, command.getJSONObject("data").getString("direction"));
                        resultIntent.putExtra(EXTRA_ORIGIN_SELECTOR_STOP, command.getJSONObject("data").getString("originStop"));
                        setResult(RESULT_OK, resultIntent);
                        finish();
                        break;
                    case 4:
                        // Goes back to PassbookActivity with FLAG_ACTIVITY_CLEAR_TOP, clearing the
                        // activities above an existing instance, then runs backNavigation.
                        Intent intent = new Intent(OriginSelectorActivity.this, PassbookActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, 1);
                        backNavigation();
                        break;
                    default:
                        Log.e(TAG_LOG, "Command not supported: " + jsonCommand);
                        break;

                }
            } catch (JSONException e) {
                Log.e(TAG_LOG, e.toString());
            }
        }

        @JavascriptInterface
        public void logMessage(String message){
            Log.d(TAG_LOG, message);
        }
    }

    /**
     * Posts to the WebView's thread because postMessage runs on a background thread; the data goes
     * between single quotes as JSON text.
     */
    protected void callbackFromNative(final String callbackMethod, final String data) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:callbackFromNative('" + callbackMethod + "','" + data + "');");
            }
        });
    }

    private String toJson(Object object) {
        return new Gson().toJson(object);
    }

    /**
     * Builds viaMovilToken/<session code>/<language>, with the language always es.
     */
    private String getViaMovilTokenRoute() {
        String sessionCode = this.userCredentialsDAO.getSessionCode();
        String language = "es";
        return "viaMovilToken/" + sessionCode + "/" + language;
    }
}
