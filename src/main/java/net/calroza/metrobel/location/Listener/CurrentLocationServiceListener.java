/*
 * Callbacks from a current-location request, each tagged with its callback id: ready to locate,
 * new location, or failure message.
 */
package net.calroza.metrobel.location.Listener;

import android.location.Location;

public interface CurrentLocationServiceListener {
    void startLocating(String callbackId);

    void currentLocationChanged(Location location, String callbackId);

    void currentLocationConnectionFailed(String message, String callbackId);
}
