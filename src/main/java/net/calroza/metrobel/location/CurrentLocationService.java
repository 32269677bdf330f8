/*
 * Contract to verify location settings, request location updates and stop them.
 */
package net.calroza.metrobel.location;

import android.content.Context;

public interface CurrentLocationService {

    void requestCurrentLocationVerifyingSettings(Context context, String callbackId);

    void requestLocation();

    void stop();
}
