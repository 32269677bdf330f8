/*
 * Device stand-in (stubs/playservices, test sources): Google Play services can't run under
 * Robolectric (availability SERVICE_INVALID, clients never connect), so these Robolectric shadows
 * play a device that has them, with location fixes that a run hands in.
 * This file: the fused location provider, answering with the handed-in fix.
 */
package net.calroza.metrobel.playservices;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Device stand-in (Robolectric shadow) for the fused location provider behind
 * LocationServices.FusedLocationApi (its implementation class in play-services-location 21.0.1 is
 * internal.location.zzau). There is no location hardware in a run: the run hands in a fix with
 * {@link #handIn(Location)}, and every listener with open location updates gets it on the main
 * looper, as the provider would deliver it.
 */
@Implements(className = "com.google.android.gms.internal.location.zzau")
public class ShadowFusedLocationApi {

    private static final List<LocationListener> listeners = new CopyOnWriteArrayList<>();
    private static volatile Location fix;

    /** The fix the device reports now, to open and future location updates. */
    public static void handIn(Location location) {
        fix = location;
        for (LocationListener listener : listeners) {
            deliver(listener, location);
        }
    }

    @Implementation
    protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                           LocationListener listener) {
        listeners.add(listener);
        if (fix != null) {
            deliver(listener, fix);
        }
        return null;
    }

    @Implementation
    protected PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        listeners.remove(listener);
        return null;
    }

    /**
     * Handed-in fixes wait on the main looper, as a batch waits for delivery. The flush's result is
     * posted to the same looper behind them, so it completes once they have been delivered.
     */
    @Implementation
    protected PendingResult<Status> flushLocations(GoogleApiClient client) {
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    private static void deliver(final LocationListener listener, final Location location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    @Resetter
    public static void reset() {
        listeners.clear();
        fix = null;
    }
}
