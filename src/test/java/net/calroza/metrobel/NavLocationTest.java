/*
 * Tests location fixes under Robolectric, with the Play services classes replaced by the shadows
 * listed in @Config, and ShadowFusedLocationApi.handIn delivers a chosen fix. setUp starts the app
 * against the stub server, grants fine location and enables GPS, and some tests then change these
 * settings. The tests cover the background service started on resume, and the fix reaching a
 * check-in request. They also cover the settings dialog when required location is off, the
 * accuracy limit and timeout of LocationServiceImpl with the expiry of the last fix, and location
 * history runs driven through a web page bridge. Recorder and HistoryRecorder count listener
 * callbacks for the assertions.
 */
package net.calroza.metrobel;

import static net.calroza.metrobel.PassbookScreens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import net.calroza.metrobel.dao.impl.DataManagerDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.UserCredentialsDAOSharedPreferences;
import com.google.gson.JsonObject;

import com.google.android.gms.common.ConnectionResult;

import net.calroza.metrobel.location.BackgroundLocationService;
import net.calroza.metrobel.location.HistoryLocationService;
import net.calroza.metrobel.location.Listener.LocationHistoryServiceListener;
import net.calroza.metrobel.location.Listener.LocationServiceListener;
import net.calroza.metrobel.location.impl.LocationHistoryServiceImpl;
import net.calroza.metrobel.location.impl.LocationServiceImpl;
import net.calroza.metrobel.playservices.ShadowFusedLocationApi;
import net.calroza.metrobel.playservices.ShadowGoogleApiClientBuilder;
import net.calroza.metrobel.playservices.ShadowGooglePlayServicesUtilLight;
import net.calroza.metrobel.stubserver.StubServer;
import net.calroza.qrscanner.camera.CameraSourceView;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Background location on a device with Google Play services (the stand-in shadows of
 * stubs/playservices): location fixes handed in by the run.
 */
@RunWith(AndroidJUnit4.class)
@Config(shadows = {ShadowGooglePlayServicesUtilLight.class, ShadowGoogleApiClientBuilder.class,
        ShadowFusedLocationApi.class})
public class NavLocationTest {

    private static final String ANA = "ana.garcia@example.org";

    private final Context context = ApplicationProvider.getApplicationContext();
    private final PassbookScreens screens = new PassbookScreens();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = PassbookScreens.startApp();
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // GPS is on by default here; the settings test turns it off again.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() throws Exception {
        PassbookScreens.stopApp(server);
    }

    @Test
    public void screenResumeLocatesAndTheFixReachesTheCheckin() {
        server.setLocationRequired(true, false);
        ServerTestSupport.logIn(server, ANA);
        Location fix = fix(10f);
        // Handed in before the screen opens, and the service started on resume still receives it:
        // getLastLocation returns this same object.
        ShadowFusedLocationApi.handIn(fix);

        screens.open(ThanksActivity.class, new Intent());
        // Robolectric only records started services, so the test builds the service from the
        // recorded intent and starts it itself.
        Intent started = shadowOf((Application) context).getNextStartedService();
        assertEquals(BackgroundLocationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(BackgroundLocationService.class, started).create().startCommand(0, 1);
        idle();
        assertSame(fix, LocationServiceImpl.getLastLocation());

        CancellationActivity checkin = screens.open(CancellationActivity.class,
                new Intent().putExtra(CancellationActivity.EXTRA_ID_PASS, 101L));
        ((CameraSourceView) checkin.findViewById(R.id.cameraSourcePreview)).scan("mtsa010001");
        idle();
        screens.next(ReceiptListActivity.class);
        // The cancellation request is not yet recorded when the list opens, so the test polls
        // until the stub server has it.
        ServerTestSupport.waitFor(() -> server.lastRequest("singlePassCancellationFo") != null);
        JsonObject body = server.lastRequest("singlePassCancellationFo");
        // locationX carries the fix's latitude 28.4636, locationY the longitude -16.2518, and
        // locationAccurate the 10 m accuracy.
        assertEquals("LOCATED", body.get("locationType").getAsString());
        assertEquals(28.4636, body.get("locationX").getAsDouble(), 1e-9);
        assertEquals(-16.2518, body.get("locationY").getAsDouble(), 1e-9);
        assertEquals(10.0, body.get("locationAccurate").getAsDouble(), 1e-9);
    }

    @Test
    public void requiredLocationOffOffersTheDeviceSettings() {
        server.setLocationRequired(true, true);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ServerTestSupport.logIn(server, ANA);

        // The launcher starts the location monitor, then opens the passbook, whose sync tells it.
        screens.open(LauncherActivity.class, new Intent());
        // Advancing the main looper two seconds lets the launcher move on to the passbook.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screens.next(PassbookActivity.class);
        String message = context.getString(R.string.location_not_enabled_message);
        // Matches on the message text, not just on any dialog being shown.
        ServerTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(PassbookScreens.message(ShadowAlertDialog.getLatestAlertDialog())));
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        PassbookScreens.tap(dialog, DialogInterface.BUTTON_POSITIVE);
        // The positive button leads to the device's location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf((Application) context).getNextStartedActivity().getAction());
    }

    /** Stored session and personal data whose location configuration requires location. */
    private static void storeLocationRequired(int timeoutToNext) throws Exception {
        UserCredentialsDAOSharedPreferences.instance().save(ANA, "1b4e28ba-2fa1-11d2-883f-0016d3cca427");
        // timeoutToNext is the only value the tests vary: 60 keeps a fix valid throughout a test,
        // and 1 lets it expire within one.
        DataManagerDAOSharedPreferences.instance().saveUpdatePersonalData(new JSONObject(
                "{\"hash\":1,\"locationConfiguration\":{\"locationRequired\":true,\"showMessage\":true,"
                        + "\"minAccurateError\":50,\"timeout\":30,\"timeoutToRetry\":30,\"timeoutToTravel\":300,"
                        + "\"timeoutToNext\":" + timeoutToNext + "}}"));
    }

    @Test
    public void fixEndsLocatingOnlyWhenStrictlyMoreAccurateThanTheLimit() throws Exception {
        storeLocationRequired(60);
        Recorder limit20 = new Recorder();
        // Accuracy limit 20 m with 0 as the timeout argument; the final check shows no timeout
        // fires.
        LocationServiceImpl.instance(limit20).start(context, 0, 20);
        idle();

        Location twentyMetres = fix(20f);
        ShadowFusedLocationApi.handIn(twentyMetres);
        idle();
        // 20 m is not strictly below the 20 m limit, so accurate does not fire, yet the fix is
        // still stored as the last location.
        assertEquals(0, limit20.accurate);
        assertSame(twentyMetres, LocationServiceImpl.getLastLocation());

        ShadowFusedLocationApi.handIn(fix(15f));
        idle();
        // 15 m is below 20, so accurate fires once.
        assertEquals(1, limit20.accurate);
        // Locating has stopped: later fixes no longer reach it.
        ShadowFusedLocationApi.handIn(fix(5f));
        idle();
        assertEquals(1, limit20.accurate);

        // A limit of 0 turns the rule off.
        Recorder noLimit = new Recorder();
        LocationServiceImpl.instance(noLimit).start(context, 0, 0);
        idle();
        ShadowFusedLocationApi.handIn(fix(1f));
        idle();
        // With a limit of 0, even a 1 m fix does not fire accurate.
        assertEquals(0, noLimit.accurate);
        assertEquals(0, noLimit.timeout + limit20.timeout);
    }

    @Test
    public void locatingTimesOutAndTheLastFixExpires() throws Exception {
        storeLocationRequired(1);
        Recorder recorder = new Recorder();
        LocationServiceImpl service = LocationServiceImpl.instance(recorder);
        // Timeout 1 s and limit 5 m; the 30 m fix is above the limit, so only the timeout can end
        // locating.
        service.start(context, 1, 5);
        idle();
        ShadowFusedLocationApi.handIn(fix(30f));
        idle();
        long fixTime = System.currentTimeMillis();
        Location last = LocationServiceImpl.getLastLocation();
        assertEquals(30f, last.getAccuracy(), 0f);

        // Polls for up to 5 s in 50 ms steps, because the timeout is reported off the test thread.
        long end = System.currentTimeMillis() + 5000;
        while (recorder.timeout == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(1, recorder.timeout);
        assertEquals(0, recorder.accurate);
        // The fix counts for timeoutToNext seconds only (1 s here, already elapsed).
        Thread.sleep(Math.max(0, fixTime + 1100 - System.currentTimeMillis()));
        assertNull(LocationServiceImpl.getLastLocation());
    }

    @Test
    public void locationHistoryHandsOverTheFixesOfItsOwnRun() throws Exception {
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, false); // GPS only: no settings check
        TenMasVaoActivity vao = Robolectric.buildActivity(TenMasVaoActivity.class).setup().get();
        ShadowWebView page = shadowOf((WebView) vao.findViewById(R.id.webView));
        // The object the page talks to; postMessage hands it JSON messages with a code and a
        // callbackId.
        Object bridge = PassbookScreens.bridge(vao);

        // Stopped while still connecting: the run ends there and never connects.
        PassbookScreens.postMessage(bridge, "{\"code\":\"START_LOCATION_HISTORY\",\"callbackId\":\"start1\"}");
        PassbookScreens.postMessage(bridge, "{\"code\":\"STOP_LOCATION_HISTORY\",\"callbackId\":\"stop1\"}");
        idle();
        // The stop reports success with an empty list, because the stopped run never connected.
        assertEquals("javascript:callbackFromNative('stop1',true,'[]');", page.getLastLoadedUrl());

        // A fix still batched when tracking stops is in the history handed over.
        PassbookScreens.postMessage(bridge, "{\"code\":\"START_LOCATION_HISTORY\",\"callbackId\":\"start2\"}");
        idle();
        // A successful start replies with an empty payload.
        assertEquals("javascript:callbackFromNative('start2',true,'');", page.getLastLoadedUrl());
        ShadowFusedLocationApi.handIn(fix(10f));
        // Stop is posted before any idle, so the fix is still batched when tracking stops.
        PassbookScreens.postMessage(bridge, "{\"code\":\"STOP_LOCATION_HISTORY\",\"callbackId\":\"stop2\"}");
        idle();
        // The payload is a JSON array whose first element is an object for the fix.
        assertTrue(page.getLastLoadedUrl().startsWith("javascript:callbackFromNative('stop2',true,'[{"));

        // A new start cancels the time limit of the run it replaces.
        HistoryRecorder recorder = new HistoryRecorder();
        recorder.service = LocationHistoryServiceImpl.instance(recorder, 0);
        // Once the settings check passes, the listener's startHistoryTracking begins a run limited
        // to 300 ms.
        recorder.service.startTrackingLocationHistoryVerifyingSettings(context, "limited");
        idle();
        // start(0) replaces the 300 ms run; waiting 600 ms, twice that limit, then shows the old
        // run's limit never ended tracking.
        recorder.service.start(0);
        idle();
        Thread.sleep(600);
        idle();
        assertEquals(0, recorder.stops);
    }

    private static Location fix(float accuracy) {
        // Fixed coordinates let the check-in body be compared exactly; the time is set to now, so
        // the expiry test measures from creation.
        Location location = new Location("fused");
        location.setLatitude(28.4636);
        location.setLongitude(-16.2518);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Starts tracking with a 300 ms limit once the settings check passes. */
    private static class HistoryRecorder implements LocationHistoryServiceListener {
        /**
         * Set after instance returns and before tracking starts, so startHistoryTracking can call
         * back into the service.
         */
        HistoryLocationService service;
        /**
         * volatile so the test thread reads increments made by callbacks on any thread.
         */
        volatile int stops;

        @Override
        public void startHistoryTracking() {
            service.start(300);
        }

        @Override
        public void historyStop(List<Location> locations, String callbackId) {
            stops++;
        }

        @Override
        public void connected(String callbackId) {
        }

        @Override
        public void connectionFailed(ConnectionResult connectionResult, String callbackId) {
        }

        @Override
        public void notifyFailedHistoryTrackingSettings(String callbackId) {
        }

        @Override
        public void timeout() {
        }
    }

    // Counts LocationServiceImpl's timeout and accurate callbacks; the fields are volatile because
    // the timeout test polls them from the test thread.
    private static class Recorder implements LocationServiceListener {
        volatile int timeout;
        volatile int accurate;

        @Override
        public void timeout() {
            timeout++;
        }

        @Override
        public void accurate() {
            accurate++;
        }
    }
}
