/*
 * Hosts a bundled web page in a WebView and acts as its native bridge. The page sends JSON
 * messages to postMessage, and their code field picks an action: QR reading, current position,
 * location history, key-value storage, opening settings or links, or leaving for the passbook.
 * Results go back by calling the page's callbackFromNative or callbackFromNativeStorage with the
 * message's callbackId, a status flag and an optional string. Location results arrive through the
 * two listener interfaces implemented here. A 12 second timer guards each position request, and
 * resume and back presses also reach the page as callbacks.
 */
package net.calroza.metrobel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;

import java.util.List;

import net.calroza.metrobel.dao.UserCredentialsDAO;
import net.calroza.metrobel.dao.VaoCredentialsDAO;
import net.calroza.metrobel.dao.impl.UserCredentialsDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.VaoCredentialsDAOSharedPreferences;
import net.calroza.metrobel.data.converter.LocationConverter;
import net.calroza.metrobel.location.CurrentLocationService;
import net.calroza.metrobel.location.HistoryLocationService;
import net.calroza.metrobel.location.Listener.CurrentLocationServiceListener;
import net.calroza.metrobel.location.Listener.LocationHistoryServiceListener;
import net.calroza.metrobel.location.impl.CurrentLocationServiceImpl;
import net.calroza.metrobel.location.impl.LocationHistoryServiceImpl;
import net.calroza.metrobel.utils.PermissionUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TenMasVaoActivity extends MetrobelActivity implements
        LocationHistoryServiceListener,
        CurrentLocationServiceListener {

    private static final String TAG_LOG = TenMasVaoActivity.class.getName();

    private static final String VAO_INDEX_PATH = "file:///android_asset/tenMasVao/index.html#/";
    /**
     * Passed both when the history service is obtained and when tracking is restarted in
     * startHistoryTracking.
     */
    private static final int LOCATION_SERVICE_TIMEOUT_MILLIS = 7200000; // 2h
    /**
     * Length of the timer started by startCurrentLocationTimeOutControl; if no position arrives
     * within it, the page receives GPS_TIMEOUT.
     */
    private static final int LOCATION_REQUEST_TIMEOUT_MILLIS = 12000; // 12s

    private WebView webView;
    private CountDownTimer countDownTimer;

    /**
     * Static, so every instance of this activity shares it; onCreate assigns it before loadWebView
     * reads the session code from it.
     */
    private static UserCredentialsDAO userCredentialsDAO;
    private CurrentLocationService currentLocationService;
    private HistoryLocationService locationHistoryService;
    private VaoCredentialsDAO vaoCredentialsDAO;
    private LocationConverter locationConverter;

    /** Intent extras. */
    public static final String EXTRA_READ_QR_CALLBACK_ID =
            "net.calroza.metrobel.vao.READ_QR_CALLBACK_ID";

    public static final String EXTRA_IS_QR_READ =
            "net.calroza.metrobel.vao.IS_QR_READ";
    public static final String EXTRA_QR_READ =
            "net.calroza.metrobel.vao.QR_READ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ten_mas_vao);

        locationHistoryService = LocationHistoryServiceImpl.instance(this,
                LOCATION_SERVICE_TIMEOUT_MILLIS);
        currentLocationService = CurrentLocationServiceImpl.instance(this);
        locationConverter = LocationConverter.instance();
        userCredentialsDAO = UserCredentialsDAOSharedPreferences.instance();
        vaoCredentialsDAO = VaoCredentialsDAOSharedPreferences.instance();

        // Stored before loadWebView runs, so the server address is in place by the time the page
        // loads.
        vaoCredentialsDAO
                .setVaoServerUrl("https://app.transit.example/tenmasvao-server/api/");

        loadWebView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A QR result intent whose flag is false reports failure, with no data, to the callback id
        // it carries.
        if(intent.hasExtra(EXTRA_IS_QR_READ)) {
            if(!intent.getBooleanExtra(EXTRA_IS_QR_READ, false)) {
                // QR cancelled
                this.callbackFromNative(intent.getStringExtra(EXTRA_READ_QR_CALLBACK_ID), false);
            }
        }
        // With the flag true, the scanned text from EXTRA_QR_READ is passed to the page as data.
        if(intent.hasExtra(EXTRA_IS_QR_READ)
                && intent.getBooleanExtra(EXTRA_IS_QR_READ, false)) {
            // Go callback
            this.callbackFromNative(intent.getStringExtra(
                    EXTRA_READ_QR_CALLBACK_ID),
                    true, intent.getStringExtra(EXTRA_QR_READ)
            );
        }
    }

    @Override
    protected void onResume() {
        // The fixed id onResume lets the page treat regaining focus as an event; it is sent on
        // every resume, the first one included.
        super.onResume();

        // Event Focus App
        this.callbackFromNative("onResume", true);
    }

        /**
         * Construct the class encapsulating javascript interface methods
         * @see JavaScriptInterface#postMessage(String)
         */
        class JavaScriptInterface {
            /**
             * Used as the context for the QR intent and for the location service calls.
             */
            private Context context;

            /**
             * Constructor.
             * @param c Context
             */
            JavaScriptInterface(Context c) {
                this.context = c;
            }

            /**
             * The WebView calls this on a thread of its own, not the UI thread, which is why every
             * answer goes through the webView.post helpers below. A message with no code, or a
             * branch that needs a callbackId the message lacks, throws JSONException; the
             * exception is logged and the page gets no answer.
             */
            @JavascriptInterface
            /** Native APP Message listener **/
            public void postMessage(String message) {
                try {
                    JSONObject object = new JSONObject(message);
                    String code = object.getString("code");
                    switch (code) {
                        case "READ_QR_PASSENGER":
                            // Without camera permission, a request with code 2 is made and no
                            // callback is sent; the outcome is handled in
                            // onRequestPermissionsResult.
                            if(!PermissionUtils.hasPermissionGranted(TenMasVaoActivity.this, "android.permission.CAMERA")) {
                                PermissionUtils.requestPermission(
                                        TenMasVaoActivity.this,
                                        "android.permission.CAMERA", 2, R.string.message_vao_permission_required
                                );
                            } else {
                                Intent intent = new Intent(context, CancellationActivity.class);
                                intent.putExtra("net.calroza.metrobel.READ_QR_VAO", true);
                                // Forwards the page's callback id to the scanning screen so that
                                // the result can be tied back to this request.
                                intent.putExtra("net.calroza.metrobel.READ_QR_CALLBACK_ID",
                                        object.getString("callbackId"));
                                startActivityForResult(intent, 1);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                            break;
                        case "GET_CURRENT_POSITION":
                            if(!PermissionUtils.hasPermissionGranted(TenMasVaoActivity.this, "android.permission.ACCESS_FINE_LOCATION")) {
                                PermissionUtils.requestPermission(
                                        TenMasVaoActivity.this,
                                        "android.permission.ACCESS_FINE_LOCATION", 2, R.string.message_vao_permission_required
                                );
                            } else {
                                // The answer arrives later through currentLocationChanged,
                                // currentLocationConnectionFailed or the timeout started in
                                // startLocating.
                                currentLocationService.requestCurrentLocationVerifyingSettings(
                                        context, object.getString("callbackId"));
                            }
                            break;
                        case "OPEN_SETTING_GPS_DIALOG":
                            // Success is reported before the settings screen opens, so it does not
                            // show whether the user actually turns location on.
                            callbackFromNative(object.getString("callbackId"), true);
                            Intent openGpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(openGpsIntent);
                            break;
                        case "START_LOCATION_HISTORY":
                            // No callback is sent here; the history service answers through this
                            // activity's listener methods.
                            locationHistoryService
                                    .startTrackingLocationHistoryVerifyingSettings(context, object.getString("callbackId"));
                            break;
                        case "STOP_LOCATION_HISTORY":
                            locationHistoryService.stop(object.getString("callbackId"));
                            break;
                        case "EXIT_APP":
                            callbackFromNative(object.getString("callbackId"), true);
                            backToPassbookActivity();
                            break;
                        case "GET_STORAGE": {
                            String storageKey = object.getJSONObject("data").getString("key");
                            String storageValue = vaoCredentialsDAO.getVaoData(storageKey);
                            // Answers through the storage variant of the callback, with the stored
                            // value as data.
                            callbackFromNativeStorage(object.getString("callbackId"), true, storageValue);
                            break;
                        }
                        case "SET_STORAGE": {
                            String storageKey = object.getJSONObject("data").getString("key");
                            String storageValue = object.getJSONObject("data").getString("value");
                            vaoCredentialsDAO.setVaoData(storageKey, storageValue);
                            // The write confirmation carries no data.
                            callbackFromNativeStorage(object.getString("callbackId"), true);
                            break;
                        }
                        case "CLEAR_STORAGE": {
                            String storageKey = object.getJSONObject("data").getString("key");
                            vaoCredentialsDAO.removeVaoData(storageKey);
                            callbackFromNativeStorage(object.getString("callbackId"), true);
                            break;
                        }
                        case "EXTERNAL_NAVIGATE": {
                            // Opens the URL in whatever app handles ACTION_VIEW; no callback is
                            // sent to the page for this code.
                            String navigateUrl = object.getJSONObject("data").getString("url");
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(navigateUrl));
                            startActivity(intent);
                            break;
                        }
                        default:
                            // An unknown code is answered as a failure, with the whole original
                            // message sent back as data after escapeJs.
                            callbackFromNative(object.getString("callbackId"),  false, message);
                    }
                } catch (JSONException e) {
                    Log.e(TAG_LOG, e.toString());
                }
            }
        }

    @Override
    public void timeout() {
        Log.d(TAG_LOG, "TenVaoLocationServiceHistory timeout.");
    }

    @Override
    public void connected(String callbackId) {
        callbackFromNative(callbackId, true);
    }

    @Override
    public void connectionFailed(ConnectionResult connectionResult,
                                 String callbackId) {
        // The text form of the ConnectionResult is sent as failure data.
        callbackFromNative(callbackId, false, connectionResult.toString());
    }

    /**
     * Init historical location service
     */
    @Override
    public void startHistoryTracking() {
        // Called back by the history service; restarts tracking with the same two hour limit used
        // when the service was obtained.
        this.locationHistoryService.start(LOCATION_SERVICE_TIMEOUT_MILLIS);
    }

    /**
     * Notify callback when settings is not enabled
     *
     * @param callbackId String
     */
    @Override
    public void notifyFailedHistoryTrackingSettings(String callbackId) {
        // Failure with an empty data string.
        callbackFromNative(callbackId, false, "");
    }

    @Override
    public void historyStop(List<Location> locationHistory, String callbackId) {
        // A null history is still answered as success, with an empty array that serialises to [].
        JSONArray locationsToJsonArray = new JSONArray();
        if(locationHistory == null) {
            callbackFromNative(callbackId, true, locationsToJsonArray.toString());
            return;
        }
        for(Location location : locationHistory) {
            try {
                // A location whose conversion throws is left out, so the array can hold fewer
                // entries than the list.
                locationsToJsonArray.put(
                        locationConverter.convertToJSON(location)
                );
            } catch (JSONException e) {
            }
        }
        callbackFromNative(callbackId, true, locationsToJsonArray.toString());
    }

    /** Get Current Location */
    @Override
    public void startLocating(String callbackId) {
        // The timer starts before the request, so a request that never answers still ends with
        // GPS_TIMEOUT after 12 seconds.
        startCurrentLocationTimeOutControl(callbackId);
        currentLocationService.requestLocation();
    }

    @Override
    public void currentLocationChanged(Location location, String callbackId) {
        try {
            // The service is stopped only after a successful conversion; on JSONException the page
            // gets a failure with no data, and stop is not called on that path.
            callbackFromNative(callbackId, true,
                    locationConverter.convertToJSON(location).toString());
            currentLocationService.stop();
        } catch (JSONException e) {
            callbackFromNative(callbackId, false);
        }
        // Cancelling keeps the timer from also sending GPS_TIMEOUT for a request that has already
        // been answered. The field is not cleared here, and cancelling a timer that has already
        // finished has no effect.
        if(this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
    }

    @Override
    public void currentLocationConnectionFailed(String message, String callbackId) {
        callbackFromNative(callbackId, false, message);
        if(this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key does not close the activity; the page receives
        // onBackPressed and decides what to do, for example by sending EXIT_APP.
        callbackFromNative("onBackPressed", true);
    }

    private void backToPassbookActivity() {
        // CLEAR_TOP brings an existing passbook activity forward and finishes the activities above
        // it, this one included.
        Intent intent = new Intent(this, PassbookActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// Clear all previous activity
        startActivityForResult(intent, 1);
        backNavigation(); // Animate transition
    }

    /**
     * Load WebView
     */
    private void loadWebView() {
        // The session route is appended after the #/ of the bundled index page; with session code
        // abc, the route part is viaMovilToken/abc/es.
        String url = VAO_INDEX_PATH + getViaMovilTokenRoute();

        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setAppCacheEnabled(false);
        // With caching off, the bundled page is loaded fresh each time.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The splash views stay over the WebView until one second after a page finishes loading.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Show web view one second after the page has loaded
                new CountDownTimer(1000, 1000) {
                    @Override
                    public void onFinish() {
                        findViewById(R.id.splash).setVisibility(View.GONE);
                        findViewById(R.id.splash_opacity).setVisibility(View.GONE);
                        findViewById(R.id.splash_logo).setVisibility(View.GONE);
                        findViewById(R.id.webView).setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onTick(long millisUntilFinished) {}
                }.start();
            }
        });
        // Exposes the bridge to the page's JavaScript as injectedObject; only postMessage, which
        // carries the JavascriptInterface annotation, can be called from the page.
        webView.addJavascriptInterface(new JavaScriptInterface(this), "injectedObject");
        webView.loadUrl(url);

        // Loading fake effect 3sec
        final ImageView image = (ImageView)findViewById(R.id.splash_opacity);
        // With 3000 ms in total and 50 ms ticks, the overlay gets roughly 60 steps of 0.01, which
        // raises its alpha by about 0.6 whether or not the page has loaded.
        new CountDownTimer(3000, 50) {
            @Override
            public void onFinish() {}
            @Override
            public void onTick(long millisUntilFinished) {
                image.setAlpha(image.getAlpha() + 0.01f);
            }
        }.start();
    }

    /**
     * Start counter to control current location timeout
     *
     * @param callbackId String
     */
    private void startCurrentLocationTimeOutControl(final String callbackId) {
        // The interval equals the total length, so only onFinish matters. Each call replaces the
        // field, and a timer from an earlier request is not cancelled here, so it still runs to
        // its own finish.
        this.countDownTimer = new CountDownTimer(
                LOCATION_REQUEST_TIMEOUT_MILLIS,
                LOCATION_REQUEST_TIMEOUT_MILLIS
        ) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Not listen on tick
            }
            @Override
            public void onFinish() {
                // Stop current location service
                currentLocationService.stop();
                // OnFinish trigger callback
                callbackFromNative(callbackId, false, "GPS_TIMEOUT");
                // Cleared once the timer has fired, so the location callbacks skip it afterwards.
                countDownTimer = null;
            }
        };
        this.countDownTimer.start();
    }

    /**
     * Escapes a value for use inside a single-quoted javascript string literal
     */
    private static String escapeJs(String value) {
        // A null result makes the concatenation in the callback helpers produce the text null
        // between the quotes.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again; for example, it's becomes it\'s and a newline becomes \n.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Generates callback JSON string from native to web
     * @param callbackId id callback
     * @param status true on success, false on failure
     */
    protected void callbackFromNative(final String callbackId, final boolean status) {
        // Posting runs loadUrl on the UI thread, which the WebView requires, because this method
        // is also called from the bridge thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Three arguments reach the page's callbackFromNative: the escaped id, the boolean
                // written as true or false, and an empty string.
                webView.loadUrl("javascript:callbackFromNative('" + escapeJs(callbackId) + "',"+ status+",'');");
            }
        });
    }

    /**
     * Generates callback JSON string from native to web
     * @param callbackId id callback
     * @param status true on success, false on failure
     */
    protected void callbackFromNative(final String callbackId, final boolean status, final String dataIn) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Same call as the two-argument form, but the third argument is the escaped data.
                webView.loadUrl("javascript:callbackFromNative('" + escapeJs(callbackId) + "'," + status + ",'" + escapeJs(dataIn) + "');");
            }
        });
    }

    /**
     * Generates callback JSON string from native to web
     * @param callbackId id callback
     * @param status true on success, false on failure
     */
    protected void callbackFromNativeStorage(final String callbackId, final boolean status, final String dataIn) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Same form as callbackFromNative, but it calls the page's
                // callbackFromNativeStorage function, which the storage codes use.
                webView.loadUrl("javascript:callbackFromNativeStorage('" + escapeJs(callbackId) + "'," + status + ",'" + escapeJs(dataIn) + "');");
            }
        });
    }

    /**
     * Generates callback JSON string from native to web
     * @param callbackId id callback
     * @param status true on success, false on failure
     */
    protected void callbackFromNativeStorage(final String callbackId, final boolean status) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:callbackFromNativeStorage('" + escapeJs(callbackId) + "'," + status + ",'');");
            }
        });
    }

    /**
     * Build the web route carrying the session code
     */
    private String getViaMovilTokenRoute() {
        // Called from loadWebView, after onCreate has assigned the static DAO.
        return "viaMovilToken/" + userCredentialsDAO.getSessionCode() + "/es";
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions,
            int[] grantResults) {
        // Code 2 is the request code that both permission requests in postMessage pass.
        if (requestCode == 2) {
            for(int result : grantResults) {
                // A denied result shows a toast and leaves for the passbook screen; granting does
                // nothing here, so the page has to send its request again.
                if(result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this,
                            R.string.message_permission_denied,
                            Toast.LENGTH_SHORT)
                            .show();
                    backToPassbookActivity();
                }
            }
        }
    }

    /**
     * Empty body; calling this on this activity does nothing.
     */
    public void loadVaoActivity() {
        // NOT IMPLEMENTED FOR THIS ACTIVITY
    }
}
