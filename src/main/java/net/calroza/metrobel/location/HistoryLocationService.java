/*
 * Contract for location history tracking: verify settings for a callback id, start with a timeout,
 * stop by callback id.
 */
package net.calroza.metrobel.location;

import android.content.Context;

public interface HistoryLocationService {
    String TAG_LOG = "HistoryLocationService";

    void startTrackingLocationHistoryVerifyingSettings(Context context, String callbackId);

    void start(int timeout);

    void stop(String callbackId);
}
