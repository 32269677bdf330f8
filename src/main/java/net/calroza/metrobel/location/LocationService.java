/*
 * Contract to start a location run with a timeout in seconds and an accuracy in meters, and to
 * stop it.
 */
package net.calroza.metrobel.location;

import android.content.Context;

public interface LocationService {

    String TAG_LOG = "LocationService";

    void start(Context context, int secondsTimeout, int metersAccurate);

    void stop();

}
