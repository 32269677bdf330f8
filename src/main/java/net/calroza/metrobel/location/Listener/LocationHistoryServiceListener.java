/*
 * Callbacks from location history tracking: connection success or failure, settings failure,
 * start, timeout, and a stop that carries the collected locations. Most of them carry the
 * request's callback id.
 */
package net.calroza.metrobel.location.Listener;

import android.location.Location;

import com.google.android.gms.common.ConnectionResult;

import java.util.List;

public interface LocationHistoryServiceListener {
    void connected(String callbackId);

    void startHistoryTracking();

    void connectionFailed(ConnectionResult connectionResult, String callbackId);

    void notifyFailedHistoryTrackingSettings(String callbackId);

    void timeout();

    void historyStop(List<Location> locations, String callbackId);
}
