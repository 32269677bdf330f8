/*
 * Runs a location cycle in an Android service: a start command launches a LocationService run with
 * a timeout and an accuracy from the location configuration, and the run reports back through
 * timeout() or accurate(). Either callback schedules the next run on a daemon Timer after a
 * configured delay, and the cycle repeats unless the app is in the background when the timer
 * fires. nextLocatingTimer marks a pending run. A start command carrying the travel extra only
 * flags that the next delay should use the travel timeout. onCreate must run first, because it
 * sets up the app context, the Play services flag and locationService.
 */
package net.calroza.metrobel.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Timer;
import java.util.TimerTask;

import net.calroza.metrobel.AppContext;
import net.calroza.metrobel.AppLifeCycleStatus;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.exception.NullInitializationException;
import net.calroza.metrobel.location.Listener.LocationServiceListener;
import net.calroza.metrobel.location.impl.LocationServiceImpl;

@SuppressWarnings("unused")
public class BackgroundLocationService extends Service implements LocationServiceListener {
	
	/**
	 * Boolean intent extra; when true, onStartCommand starts no run and only makes the next
	 * scheduled delay use the travel timeout.
	 */
	@SuppressWarnings("WeakerAccess")
	public static final String EXTRA_SCHEDULE_NEXT_LOCATING_WITH_TRAVEL_TIMEOUT = "SCHEDULE_NEXT_LOCATING_WITH_TRAVEL_TIMEOUT";

	private static String TAG_LOG = "LocationService";

	/**
	 * Set by onStartCommand, then read and cleared by the next scheduleNextLocating call, so it
	 * changes only one delay.
	 */
	private boolean scheduleNextLocatingWithTravelTimeoutRequired = false;
	private LocationService locationService;
	private boolean servicesAvailable;
	/**
	 * Non-null while a next run is pending; the TimerTask clears it when it fires, and onDestroy
	 * cancels it.
	 */
	private Timer nextLocatingTimer;

	@Override
	public void onCreate() {
		
		Log.d(TAG_LOG, "Creating BackgroundLocationService");

		checkAppContext();
		
		servicesAvailable = isGooglePlayServicesAvailable();
		locationService = LocationServiceImpl.instance(this);
	}
	
	/**
	 * If getContext throws NullInitializationException, the context is initialized from the
	 * application context, so later AppContext.getContext calls can succeed.
	 */
	private void checkAppContext(){
		try { 
			AppContext.getContext();
		}catch (NullInitializationException e) {
			Log.d(TAG_LOG, "Initializing application context from background location service");
			AppContext.init(getApplicationContext());
		}
	}

	private boolean isGooglePlayServicesAvailable() {
		
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		
		if(resultCode != ConnectionResult.SUCCESS) {
			String message = GooglePlayServicesUtil.getErrorString(resultCode);
			Log.d(TAG_LOG,
					"Google play services available resultCode ["+resultCode+"] message ["+ message +"]");
		}
				
		return resultCode == ConnectionResult.SUCCESS;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG_LOG, "Starting BackgroundLocationService");

		// The checks run in this order. Without Play services nothing starts. A pending timer
		// returns before the extra is read, so the travel flag is not set while a run is
		// scheduled.
		if (!servicesAvailable) {
			Log.d(TAG_LOG, "... location service not started, the services are not available.");
			return START_STICKY;
		}

		if(isNextLocatingScheduled()){
			Log.d(TAG_LOG, "... location service not started, next location is already scheduled.");
			return START_STICKY;
		}

		// The intent may be null when the system recreates a START_STICKY service, hence the null
		// check.
		if(intent != null && intent.getBooleanExtra(EXTRA_SCHEDULE_NEXT_LOCATING_WITH_TRAVEL_TIMEOUT, false)){
			Log.d(TAG_LOG, "... location service not started, setting scheduleNextLocatingWithTravelTimeoutRequired.");
			scheduleNextLocatingWithTravelTimeoutRequired = true;
			return START_STICKY;
		}

		// This service is the listener, so the run ends in timeout or accurate.
		locationService.start(this, getSecondsTimeout(), getMetersAccurate());

		return START_STICKY;
	}

	private boolean isNextLocatingScheduled(){
		return nextLocatingTimer != null;
	}
	
	@Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; the service only works through start commands.
        return null;
    }
	
	@Override
	public void onDestroy() {
		Log.d(TAG_LOG, "Destroying BackgroundLocationService");

		if (!servicesAvailable) {
			Log.d(TAG_LOG, "The services is not available.");
			return;
		}

		// The field is copied to a local before cancelling, since the timer thread can set it to
		// null.
		Timer timer = nextLocatingTimer;
		if (timer != null) {
			timer.cancel();
			nextLocatingTimer = null;
		}

		locationService.stop();

		super.onDestroy();
	}

	@Override
	public void timeout() {
		Log.d(TAG_LOG, "LocationServiceListener timeout.");
		scheduleNextLocating(this, getSecondsToNextLocationWhenTimeout());
	}

	@Override
	public void accurate() {
		Log.d(TAG_LOG, "LocationServiceListener accurate");
		scheduleNextLocating(this, getSecondsToNextLocationWhenAccurate());
	}

	/**
	 * Example: secondsToNext 30 with no travel flag fires after 30 * 1000 = 30000 ms; with the
	 * flag set, the configured travel timeout replaces 30 and the flag is cleared.
	 */
	private void scheduleNextLocating(final Context context, int secondsToNext) {
		Log.d(TAG_LOG, "Scheduling next locating: "+ secondsToNext);

		if(scheduleNextLocatingWithTravelTimeoutRequired){
			scheduleNextLocatingWithTravelTimeoutRequired = false;
			secondsToNext = getSecondsToNextLocationWhenTravel();
			Log.d(TAG_LOG, "scheduling with travel timeout: "+ secondsToNext);
		}

		// The daemon flag (true) means the timer thread does not keep the process alive; each call
		// creates a new Timer and overwrites the field.
		nextLocatingTimer = new Timer("ScheduleNextLocating", true);
		nextLocatingTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Cleared first so a later start command is no longer blocked; in the background
				// the cycle stops here until another start command.
				nextLocatingTimer = null;
				if(AppLifeCycleStatus.getInstance().isInBackground()) {
					Log.d(TAG_LOG, "Schedule next location timeout launched, but APP in background, not start new location.");
					return;
				}
				locationService.start(context, getSecondsTimeout(), getMetersAccurate());
			}
		}, secondsToNext * 1000);
	}
	
	/**
	 * The getters read the configuration on each call, so changes apply to the next run or delay.
	 */
	private int getMetersAccurate() {
		return DataManagerImpl.instance().getLocationConfiguration().getMinAccurateError();
	}
	
	private int getSecondsTimeout() {
		return DataManagerImpl.instance().getLocationConfiguration().getTimeout();
	}
	
	private int getSecondsToNextLocationWhenTimeout() {
		return DataManagerImpl.instance().getLocationConfiguration().getTimeoutToRetry();
	}

	private int getSecondsToNextLocationWhenAccurate() {
		return DataManagerImpl.instance().getLocationConfiguration().getTimeoutToNext();
	}

	private int getSecondsToNextLocationWhenTravel() {
		return DataManagerImpl.instance().getLocationConfiguration().getTimeoutToTravel();
	}
}
