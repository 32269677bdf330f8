/*
 * Obtains one high-accuracy fix session from the fused location provider and stores the latest fix
 * in static fields for the whole app. start runs only when a provider is enabled, no client is
 * active and location is required. It connects a client and, once connected, requests frequent
 * updates and schedules a timeout. A session ends by timeout, by a fix more accurate than the
 * threshold, or by stop. The static helpers read the stored fix, treat it as expired after the
 * configured interval, and classify the app's location state from session, configuration and
 * provider status.
 */
package net.calroza.metrobel.location.impl;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.calroza.metrobel.AppContext;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.location.Listener.LocationServiceListener;
import net.calroza.metrobel.location.LocationService;
import net.calroza.metrobel.model.LocationConfiguration;
import net.calroza.metrobel.model.enums.LocationType;
import net.calroza.metrobel.service.impl.LoginServiceImpl;
import net.calroza.metrobel.utils.PermissionUtils;
import net.calroza.metrobel.utils.StringUtils;

public class LocationServiceImpl implements LocationService,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final String TAG_LOG = "LocationService";
    private static final int LOCATION_PRIORITY = LocationRequest.PRIORITY_HIGH_ACCURACY;
    private static final int LOCATION_FASTEST_INTERVAL = 1000 * 1 * 1; //1 second in milliseconds
    private static final int LOCATION_INTERVAL = 1000 * 1 * 5; //5 seconds in milliseconds
    private static final long MAX_WAIT_TIME = 1000 * 60 * 5; //5 minutes in milliseconds
    /**
     * Shared by all instances: the latest fix from any session, read through getLastLocation.
     */
    private static Location lastLocation;
    private static Long lastLocationMobileTime;

    private GoogleApiClient locationClient;
    private int timeout = 0;
    private int minAccurateError = 0;
    private Timer locatingTimeoutTimer;
    private LocationServiceListener listener;

    private LocationServiceImpl(LocationServiceListener listener) {
        this.listener = listener;
    }

    public static LocationServiceImpl instance(LocationServiceListener listener) {
        Log.d(TAG_LOG, "Instancing LocationServiceImpl");
        return new LocationServiceImpl(listener);
    }

    public static boolean isLocatingEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Either provider is enough; GPS off with network positioning on still counts as enabled.
        return isGpsEnabled || isNetworkEnabled;
    }

    public static boolean isLocationRequired() {
        boolean existsSessionCode = LoginServiceImpl.instance().existsSessionCode();
        boolean locationRequired = DataManagerImpl.instance().isLocationRequired();
        // Location is required only while a session code exists and stored data asks for it.
        return existsSessionCode && locationRequired;
    }

    public static boolean isShowMessageRequired() {
        LocationConfiguration locationConfiguration = DataManagerImpl.instance().getLocationConfiguration();
        if (locationConfiguration == null) return false;
        return locationConfiguration.isShowMessage();
    }

    public static Location getLastLocation() {
        // A stored fix is hidden once it is older than the configured interval, so callers get
        // null rather than a stale fix.
        if (lastLocation == null) return null;
        if (isLastLocationMobileTimeExpired()) return null;
        return lastLocation;
    }

    public static Long getLastLocationMobileTime() {
        // Goes through getLastLocation, so the time is withheld exactly when the fix is.
        if (getLastLocation() == null) return null;
        return lastLocationMobileTime;
    }

    private static boolean isLastLocationMobileTimeExpired() {
        if (LocationServiceImpl.lastLocationMobileTime == null) return true;

        LocationConfiguration locationConfiguration = DataManagerImpl.instance().getLocationConfiguration();
        // With no configuration, every stored fix is treated as expired.
        if (locationConfiguration == null) return true;

        int timeoutNext = locationConfiguration.getTimeoutToNext();
        // timeoutToNext is in seconds; for example, a fix received at 1,000,000 ms with a value of
        // 30 stays valid through 1,030,000 ms and expires one millisecond later.
        long lastMobileTimeTimeoutNext = LocationServiceImpl.lastLocationMobileTime + (timeoutNext * 1000);
        long currentTime = System.currentTimeMillis();

        if (currentTime <= lastMobileTimeTimeoutNext) return false;
        return true;
    }

    public static LocationType getLocationType(Context context) {
        boolean isLocationRequired = isLocationRequired();
        boolean isLocatingEnabled = isLocatingEnabled(context);
        boolean hasLastLocation = LocationServiceImpl.getLastLocation() != null;
        // Checked in this order: not required gives UNKNOWN even with providers off, providers off
        // gives DENIED, and no fresh fix gives UNKNOWN.
        if (!isLocationRequired) return LocationType.UNKNOWN;
        if (!isLocatingEnabled) return LocationType.DENIED;
        if (!hasLastLocation) return LocationType.UNKNOWN;
        return LocationType.LOCATED;
    }

    @Override
    public void start(Context context, int timeout, int minAccurateError) {
        Log.d(TAG_LOG, "Starting location");
        // Each guard returns without telling the listener, so a skipped start produces no callback
        // at all.
        if (!isLocatingEnabled(context)) {
            Log.d(TAG_LOG, "Service location disabled");
            return;
        }
        if (isLocating()) {
            Log.d(TAG_LOG, "Service location already started");
            return;
        }
        if (!isLocationRequired()) {
            Log.d(TAG_LOG, "Location not required. Service location not started.");
            return;
        }

        this.timeout = timeout;
        // Threshold in meters, compared with Location.getAccuracy; zero turns off the accuracy
        // stop.
        this.minAccurateError = minAccurateError;
        this.locationClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        this.locationClient.connect();
    }

    private boolean isLocating() {
        if (locationClient == null) {
            return false;
        }
        if (locationClient.isConnecting()) {
            return true;
        }
        if (locationClient.isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    public void stop() {
        Log.d(TAG_LOG, "Stopping location");
        if (locationClient == null) {
            Log.d(TAG_LOG, "not started.");
            return;
        }

        cancelLocatingTimeoutTimer();
        // Disconnecting also abandons a pending connection; unlike the history service, there is
        // no flush and no listener callback.
        if (!locationClient.isConnected()) {
            Log.d(TAG_LOG, "not connected");
            this.locationClient.disconnect();
            return;
        }
        LocationServices.FusedLocationApi.removeLocationUpdates(locationClient, this);
        this.locationClient.disconnect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only logged; the listener is not told, and no timeout is scheduled, since that happens
        // only in onConnected.
        Log.d(TAG_LOG, "Service connection failed with error code: " + result.getErrorCode());
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG_LOG, "Service connected");
        LocationRequest request = instanceLocationRequest();
        // Without fine-location permission no updates are requested, yet the timeout is still
        // scheduled, so the session can end only by timeout or an explicit stop.
        if (PermissionUtils.hasPermissionGranted(AppContext.getContext(), "android.permission.ACCESS_FINE_LOCATION")) {
            LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, request, this);
        }
        stopLocatingWhenElapsedThisMillis(timeout);
    }

    private void stopLocatingWhenElapsedThisMillis(int timeout) {
        // A timeout of zero schedules nothing, and the session then runs until an accurate fix or
        // stop.
        if (timeout == 0) return;
        cancelLocatingTimeoutTimer();
        locatingTimeoutTimer = new Timer("LocatingTimeout", true);
        Log.d(TAG_LOG, "Scheduling locating timeout: " + timeout);
        locatingTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG_LOG, "Locating timeout");
                stop();
                listener.timeout();
            }
        }, timeout * 1000);
    }

    private LocationRequest instanceLocationRequest() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LOCATION_PRIORITY);
        locationRequest.setInterval(LOCATION_INTERVAL);
        locationRequest.setFastestInterval(LOCATION_FASTEST_INTERVAL);
        // No max wait time is set, so fixes are delivered as they come rather than in batches.
        return locationRequest;
    }

    @Override
    public void onLocationChanged(Location location) {
        logLocation(location);
        LocationServiceImpl.lastLocation = location;
        // Stored before the accuracy check, so even the fix that ends the session is kept for the
        // static getters.
        LocationServiceImpl.lastLocationMobileTime = System.currentTimeMillis();
        stopLocatingIfAccurate(lastLocation, minAccurateError);
    }

    private void logLocation(Location location) {
        if (location == null) {
            Log.d(TAG_LOG, "There is not last location info");
            return;
        }
        Log.d(TAG_LOG, "Last location [accuracy: " + location.getAccuracy() + ", latitude: " + location.getLatitude() +
                ", longitude: " + location.getLongitude() + ", time: " + location.getTime() +
                ", date: " + StringUtils.formatDateTime(new Date(location.getTime())) + "]");
    }

    private void stopLocatingIfAccurate(Location location, int accuracy) {
        // The comparison is strict: with a threshold of 20, a fix accurate to 15 meters stops the
        // session and reports accurate, but one at 20 does not.
        if (accuracy == 0) return;
        if (location.getAccuracy() < accuracy) {
            Log.d(TAG_LOG, "Locating accurate");
            // Stops before notifying, so the listener sees a client that has already been
            // disconnected.
            stop();
            listener.accurate();
        }
    }

    private void cancelLocatingTimeoutTimer() {
        if (locatingTimeoutTimer != null) {
            Log.d(TAG_LOG, "Cancelling location timeout");
            locatingTimeoutTimer.cancel();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG_LOG, "Service disconnected");
    }
}
