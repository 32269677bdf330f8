/*
 * Device stand-in (stubs/playservices, test sources): Google Play services can't run under
 * Robolectric (availability SERVICE_INVALID, clients never connect), so these Robolectric shadows
 * play a device that has them, with location fixes that a run hands in.
 * This file: availability reported as SUCCESS.
 */
package net.calroza.metrobel.playservices;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Device stand-in (Robolectric shadow): a Robolectric run has no Google Play services app, so the
 * library reports SERVICE_INVALID. This shadow makes the device report the services as available
 * (GooglePlayServicesUtil answers through this class too).
 */
@Implements(GooglePlayServicesUtilLight.class)
public class ShadowGooglePlayServicesUtilLight {

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}
