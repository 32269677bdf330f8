/*
 * Device stand-in (stubs/playservices, test sources): Google Play services can't run under
 * Robolectric (availability SERVICE_INVALID, clients never connect), so these Robolectric shadows
 * play a device that has them, with location fixes that a run hands in.
 * This file: GoogleApiClient.Builder builds a DeviceGoogleApiClient.
 */
package net.calroza.metrobel.playservices;

import com.google.android.gms.common.api.GoogleApiClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Device stand-in (Robolectric shadow): the real GoogleApiClient never connects without the Google
 * Play services app. This builder keeps the connection callbacks and builds a
 * {@link DeviceGoogleApiClient}, which connects at once.
 */
@Implements(GoogleApiClient.Builder.class)
public class ShadowGoogleApiClientBuilder {

    @RealObject
    private GoogleApiClient.Builder realBuilder;

    private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();

    @Implementation
    protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks listener) {
        callbacks.add(listener);
        return realBuilder;
    }

    @Implementation
    protected GoogleApiClient.Builder addOnConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener listener) {
        // The stand-in never fails to connect.
        return realBuilder;
    }

    @Implementation
    protected GoogleApiClient build() {
        return new DeviceGoogleApiClient(callbacks);
    }
}
