/*
 * Finds the device's current location through the Play services fused provider and reports it to a
 * CurrentLocationServiceListener, tagged with a caller's callback id.
 * requestCurrentLocationVerifyingSettings stores the context and id. It then either tells the
 * listener to start at once or first checks location settings asynchronously, and onComplete
 * reports that result. requestLocation builds and connects a GoogleApiClient; onConnected
 * subscribes to updates, and each onLocationChanged passes the fix to the listener. The context
 * and callbackId fields are shared by these steps, so requestCurrentLocationVerifyingSettings must
 * run before requestLocation.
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
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Date;

import net.calroza.metrobel.location.CurrentLocationService;
import net.calroza.metrobel.location.Listener.CurrentLocationServiceListener;
import net.calroza.metrobel.utils.StringUtils;

public class CurrentLocationServiceImpl implements CurrentLocationService,
        GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		OnCompleteListener<LocationSettingsResponse>,
		LocationListener {
	
	// constants and tags

	private static final int LOCATION_INTERVAL = 5000;
	/**
	 * Fixes normally arrive every LOCATION_INTERVAL ms (5000), but may come as often as every 1000
	 * ms when other requests produce them.
	 */
	private static final int LOCATION_FASTEST_INTERVAL = 1000;
	private static final int LOCATION_PRIORITY = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;

	private static final String TAG_LOG = CurrentLocationServiceImpl.class.getName();

	// class vars
	
	private CurrentLocationServiceListener listener;
	/**
	 * Replaced on each requestLocation and never set to null, so after stop isLocating sees a
	 * disconnected client and returns false.
	 */
	private GoogleApiClient locationClient;
	private LocationRequest locationRequest;
	private LocationSettingsRequest locationSettingsRequest;
	private FusedLocationProviderApi locationProviderApi;
	/**
	 * Overwritten by each settings request, so updates already arriving are reported under the
	 * newest id.
	 */
	private String callbackId;
	private Context context;




	/**
	 * Returns a new object on each call, each with its own client, context and callback id.
	 */
	public static CurrentLocationServiceImpl instance(CurrentLocationServiceListener listener) {
		Log.d(TAG_LOG, "Instancing LocationServiceImpl");
		return new CurrentLocationServiceImpl(listener);
	}

	public void requestCurrentLocationVerifyingSettings(Context context, String callbackId) {
        // The context is stored before the provider check, which reads it.
        this.context = context;
        this.callbackId =  callbackId;
		// Example: GPS on and network off skips the settings check and starts at once; any other
		// mix goes through checkLocationSettings and onComplete.
		if(isGpsOnlyLocationProvider()){
            this.listener.startLocating(this.callbackId);
        }else {
            Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(context)
                    .checkLocationSettings(locationSettingsRequest);
            task.addOnCompleteListener(this);
        }
	}
	/**
	 * True only when the GPS provider is enabled and the network provider is not; with no
	 * LocationManager both stay false, and so does the result.
	 */
	private boolean isGpsOnlyLocationProvider(){
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean isGpsProviderEnabled = false;
		boolean isNetworkProviderEnabled = false;
		if(locationManager != null){
			isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}
		return ((isGpsProviderEnabled && (!isNetworkProviderEnabled)));
	}

    @Override
    public void onComplete(Task<LocationSettingsResponse> task) {
        Log.d(TAG_LOG, "Current location service settings checked");
        try{
            // getResult throws ApiException when the settings check failed, and that is reported
            // as GPS_DISABLED.
            LocationSettingsResponse response = task.getResult(ApiException.class);
            // All location settings are satisfied. The client can initialize location requests here.
            this.listener.startLocating(this.callbackId);
        } catch (ApiException exception) {
            this.listener.currentLocationConnectionFailed("GPS_DISABLED", this.callbackId);
        }
    }

	public void requestLocation() {
		Log.d(TAG_LOG, "Starting location");

		// A connecting or connected client is disconnected first, so the old client does not stay
		// connected next to the new one.
		if (isLocating()) {
			Log.d(TAG_LOG, "Service location already started");
			locationClient.disconnect();
		}

		// recreate client
		locationClient = new GoogleApiClient.Builder(this.context)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.addApi(LocationServices.API)
			.build();

		// begin connect
		locationClient.connect();
	}

    /**
     * True while the client is connecting or connected; false when none was built or it is
     * disconnected.
     */
    private boolean isLocating() {
		if (locationClient == null) {
			return false;
		} else {
			if (locationClient.isConnecting()) {
				return true;
			}
			if (locationClient.isConnected()) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		
		// Runs after connect succeeds; updates keep arriving at this listener until stop removes
		// them.
		Log.d(TAG_LOG, "Location Service connected");
		
		// begin updates
		locationProviderApi.requestLocationUpdates(locationClient, locationRequest, this);
	}
	
	/**
	 * Removes updates only if the client is fully connected; a pending connection is cancelled.
	 */
	public void stop() {
				
		// location client is started?
		if (locationClient == null) {
			Log.d(TAG_LOG, "Service location client not started.");
			return;					
		}
		
		// location client is running?
		if (!locationClient.isConnected()) {
			// A client that is still connecting has no updates registered yet, since onConnected
			// has not run, so it is only disconnected.
			Log.d(TAG_LOG, "Service location client not connected");
			locationClient.disconnect();
			return;
		}
		
		// flush and remove updates
        locationProviderApi.flushLocations(locationClient);
        // Updates are removed before disconnecting, because removal needs the connected client.
        locationProviderApi.removeLocationUpdates(locationClient, this);
		
		// disconnect
		locationClient.disconnect();
	}

	@Override
	public void onLocationChanged(Location location) {
		// The listener is called even when location is null; only the logging checks for it.
		logLocation(location);
		listener.currentLocationChanged(location, this.callbackId);
	}
	
	private void logLocation(Location location) {
		
		if (location == null) {
			Log.d(TAG_LOG, "There is not last location info");
			return;
		}
			
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		String accuracy = String.valueOf(location.getAccuracy());
		String source = location.getProvider();
		
        Log.i(TAG_LOG, "<<<<<<<<<<<Current location [source: " +source + " accuracy: " + accuracy + ", " + "latitude: "
        		+ latitude +
        		", " + "longitude: " + longitude +
        		", " + "time: " + location.getTime() + ", " + "date: " + StringUtils.formatDateTime(new Date(location.getTime())) + "]");	
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
		// Only logs; the listener is not told, and updates are not requested again here.
		Log.d(TAG_LOG, "Location Service disconnected");
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d(TAG_LOG, "Location Service failed");
		// The message is the ConnectionResult's text, unlike the fixed GPS_DISABLED code from the
		// settings path.
		listener.currentLocationConnectionFailed(result.toString(), this.callbackId);
	}

	
	// private aux methods
	
	private CurrentLocationServiceImpl(CurrentLocationServiceListener listener){
		// The request objects are built once here and reused by every client and settings check of
		// this object.
		this.listener = listener;
        locationRequest = instanceLocationRequest();
        locationSettingsRequest = instanceLocationSettingsRequestRequest(locationRequest);
        locationProviderApi = LocationServices.FusedLocationApi;
	}
	private LocationRequest instanceLocationRequest() {
		LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(LOCATION_INTERVAL);
        locationRequest.setFastestInterval(LOCATION_FASTEST_INTERVAL);
		locationRequest.setPriority(LOCATION_PRIORITY);
		return locationRequest;
	}
	private LocationSettingsRequest instanceLocationSettingsRequestRequest(LocationRequest locationRequest) {
		// Wraps the same request, so the settings check tests exactly what requestLocation will
		// ask for.
		return new LocationSettingsRequest.Builder()
				.addLocationRequest(locationRequest)
				.build();
	}
}
