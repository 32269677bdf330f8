/*
 * Records a history of device locations from the fused location provider and hands the collected
 * list to a listener. Callers first call startTrackingLocationHistoryVerifyingSettings, which
 * stores the context and callback id and either reports success at once or checks location
 * settings; start then connects a new client and begins collecting. Each fix is appended to a
 * static list that start replaces. stop, or the optional timer, flushes batched fixes and delivers
 * the list through historyStop. The request uses balanced power with long batching, so fixes can
 * arrive late and in groups.
 */
package net.calroza.metrobel.location.impl;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.calroza.metrobel.location.HistoryLocationService;
import net.calroza.metrobel.location.Listener.LocationHistoryServiceListener;
import net.calroza.metrobel.utils.StringUtils;

public class LocationHistoryServiceImpl implements HistoryLocationService,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        OnCompleteListener<LocationSettingsResponse>, LocationListener {

    private static final String TAG_LOG = LocationHistoryServiceImpl.class.getName();
    private static final int LOCATION_PRIORITY = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
    private static final int LOCATION_FASTEST_INTERVAL = 1000 * 60; //1 minute in milliseconds
    private static final int LOCATION_INTERVAL = 1000 * 60 * 5; //5 minutes in milliseconds
    private static final long MAX_WAIT_TIME = 1000 * 60 * 60 * 2; //2 hours in milliseconds
    /**
     * Set to the receipt time of each fix by the device clock, not the fix's own timestamp.
     */
    private static Long lastLocationMobileTime;
    /**
     * Static, so all instances share one list; each start replaces it, and stop hands over
     * whichever list is current.
     */
    private static List<Location> historyLocations;

    private GoogleApiClient locationClient;
    private FusedLocationProviderApi locationProviderApi;
    private int timeout = 0;
    private Timer locatingTimeoutTimer;
    private LocationHistoryServiceListener listener;
    private LocationRequest locationHistoryRequest;
    private LocationSettingsRequest locationSettingsRequest;
    private Context context;
    private String callbackId;

    /**
     * The timeout given here is kept only until start, which overwrites it with its own argument.
     */
    private LocationHistoryServiceImpl(LocationHistoryServiceListener listener, Integer timeout) {
        this.listener = listener;
        locationHistoryRequest = instanceLocationRequest();
        locationProviderApi = LocationServices.FusedLocationApi;
        locationSettingsRequest = settingsRequest(locationHistoryRequest);
        this.timeout = timeout;
    }

    public static LocationHistoryServiceImpl instance(LocationHistoryServiceListener listener, Integer timeout) {
        Log.d(TAG_LOG, "Instancing LocationHistoryServiceImpl");
        return new LocationHistoryServiceImpl(listener, timeout);
    }

    @Override
    public void startTrackingLocationHistoryVerifyingSettings(Context context, String callbackId) {

        this.context = context;
        this.callbackId = callbackId;

        // With GPS on and network positioning off, the settings check is skipped and tracking is
        // reported as startable right away.
        if (isGpsOnlyLocationProvider()) {
            listener.startHistoryTracking();
        } else {
            SettingsClient settingsClient = LocationServices.getSettingsClient(context);
            settingsClient.checkLocationSettings(locationSettingsRequest).addOnCompleteListener(this);
        }
    }

    /**
     * Needs context to be set first, which startTrackingLocationHistoryVerifyingSettings does
     * before calling it; a null LocationManager counts as not GPS-only.
     */
    private boolean isGpsOnlyLocationProvider() {
        boolean result = false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (isGpsEnabled && !isNetworkEnabled) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onComplete(Task<LocationSettingsResponse> task) {
        Log.d(TAG_LOG, "Location history service settings checked");
        try {
            // getResult throws ApiException when the settings cannot satisfy the request, which
            // routes to the failure notice with the stored callbackId.
            task.getResult(ApiException.class);
            listener.startHistoryTracking();
        } catch (ApiException apiException) {
            listener.notifyFailedHistoryTrackingSettings(callbackId);
        }
    }

    @Override
    public void start(int timeout) {
        Log.d(TAG_LOG, "Starting history location");
        // Fixes from earlier runs are dropped here, not in stop, so the previous list stays valid
        // for the listener that received it.
        historyLocations = new ArrayList<Location>();
        // A timeout left by the previous run must not stop this one.
        cancelLocatingTimeoutTimer();
        // A client still connecting or connected is disconnected before being replaced, so two
        // clients do not stay open at the same time.
        if (isLocating()) {
            Log.d(TAG_LOG, "History location already started");
            locationClient.disconnect();
        }
        this.timeout = timeout;
        // Uses the context stored by startTrackingLocationHistoryVerifyingSettings, so that method
        // must have run first.
        this.locationClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        this.locationClient.connect();
    }

    @Override
    public void stop(String callbackId) {
        Log.d(TAG_LOG, "Stopping history location");
        // Never started: there is no client to flush, so the current list is handed over as it is.
        if (locationClient == null) {
            Log.d(TAG_LOG, "History location client not started.");
            listener.historyStop(historyLocations, callbackId);
            return;
        }

        cancelLocatingTimeoutTimer();
        // Disconnecting also abandons a connection that is still pending, after which onConnected
        // will not request updates.
        if (!locationClient.isConnected()) {
            Log.d(TAG_LOG, "History location client not connected");
            this.locationClient.disconnect();
            listener.historyStop(historyLocations, callbackId);
            return;
        }
        // Asks the provider to deliver batched fixes now. Updates are removed, the client
        // disconnected and the list handed over only once the flush has completed, when those
        // fixes are in the list.
        final GoogleApiClient flushedClient = this.locationClient;
        this.locationProviderApi.flushLocations(flushedClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                locationProviderApi.removeLocationUpdates(flushedClient, LocationHistoryServiceImpl.this);
                flushedClient.disconnect();
                listener.historyStop(historyLocations, callbackId);
            }
        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(TAG_LOG, "History Location Service connection failed with error code: " + result.getErrorCode());
        listener.connectionFailed(result, callbackId);
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG_LOG, "History Location Service connected");
        // Uses the request built once in the constructor, so every run has the same intervals and
        // batching.
        this.locationProviderApi.requestLocationUpdates(locationClient, locationHistoryRequest, this);
        // Scheduled only after connecting, so the time spent connecting does not count toward the
        // timeout.
        stopLocatingWhenElapsedThisMillis(timeout);
        listener.connected(callbackId);
    }

    @Override
    public void onLocationChanged(Location location) {
        logLocation(location);
        // Each fix, including every fix in a delivered batch, is appended with no deduplication.
        historyLocations.add(location);
        lastLocationMobileTime = System.currentTimeMillis();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG_LOG, "History Location Service disconnected");
    }

    private void stopLocatingWhenElapsedThisMillis(int timeout) {
        // A timeout of zero means no automatic stop, and collection runs until stop is called.
        if (timeout == 0) return;
        cancelLocatingTimeoutTimer();
        // A cancelled Timer cannot be reused, so a new daemon timer is created for each schedule.
        locatingTimeoutTimer = new Timer("LocatingHistoryTimeout", true);
        Log.d(TAG_LOG, "Scheduling locating histoy timeout: " + timeout);
        locatingTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG_LOG, "Locating history timeout");
                stop(callbackId);
                // Called after stop; the collected history may reach the listener later, once the
                // flush has completed.
                listener.timeout();
            }
        }, timeout);
    }

    private void logLocation(Location location) {
        if (location == null) {
            Log.d(TAG_LOG, "There is not last location info");
            return;
        }
        Log.i(TAG_LOG, "<<<<<<<<<<<Last location [source: " + location.getProvider() + " accuracy: " + location.getAccuracy() +
                ", latitude: " + location.getLatitude() +
                ", longitude: " + location.getLongitude() + ", time: " + location.getTime() +
                ", date: " + StringUtils.formatDateTime(new Date(location.getTime())) + "]");
    }

    /**
     * The field keeps pointing at the cancelled timer; cancelling it again is harmless.
     */
    private void cancelLocatingTimeoutTimer() {
        if (locatingTimeoutTimer != null) {
            Log.d(TAG_LOG, "Cancelling location timeout");
            locatingTimeoutTimer.cancel();
        }
    }

    /**
     * Counts a connection in progress as locating, so start also replaces a client that has not
     * yet connected.
     */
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

    private LocationRequest instanceLocationRequest() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LOCATION_PRIORITY);
        locationRequest.setInterval(LOCATION_INTERVAL);
        locationRequest.setFastestInterval(LOCATION_FASTEST_INTERVAL);
        // Fixes may be held and delivered in batches up to two hours late, which is why stop
        // flushes before removing updates.
        locationRequest.setMaxWaitTime(MAX_WAIT_TIME);
        return locationRequest;
    }

    private LocationSettingsRequest settingsRequest(LocationRequest locationRequest) {
        return new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build();
    }
}
