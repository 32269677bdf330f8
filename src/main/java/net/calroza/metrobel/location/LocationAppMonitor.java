/*
 * Watches data-set refresh events and posts LocationShowMessageEvent the first time one arrives
 * while location is required, the message is required and locating is disabled. init creates the
 * static instance and registers it for both events, so nothing is observed before init. Both
 * callbacks go to showMessageIfNecessary, whose checks stop at the first one that fails.
 */
package net.calroza.metrobel.location;

import android.util.Log;

import net.calroza.metrobel.AppContext;
import net.calroza.metrobel.events.DataSetChangeEventListener;
import net.calroza.metrobel.events.DataSetNotModifiedEventListener;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.location.impl.LocationServiceImpl;

@SuppressWarnings("unused")
public class LocationAppMonitor implements DataSetChangeEventListener, DataSetNotModifiedEventListener {

	private static LocationAppMonitor instance;
	/**
	 * Set true after the first message, so later events post nothing. A new init creates a fresh
	 * instance where it is false.
	 */
	private boolean previouslyDisplayedMessage = false; 
	
	public static void init(){
		Log.d(LocationService.TAG_LOG, "Initializing locationAppMonitor");
		instance = new LocationAppMonitor();
		NotificationCenter.addObserver(instance, "DataSetChangeEvent");
		NotificationCenter.addObserver(instance, "DataSetNotModifiedEvent");
	}

	@Override
	public void onDataSetChange() {
		Log.d(LocationService.TAG_LOG, "Data set changed");
		showMessageIfNecessary();
	}
	
	@Override
	public void onDataSetNotModified() {
		Log.d(LocationService.TAG_LOG, "Data set not modified");
		showMessageIfNecessary();
	}
	
	private void showMessageIfNecessary() {
		
		if (this.previouslyDisplayedMessage) {
			return;
		}
		
		if (!LocationServiceImpl.isLocationRequired()){
			return;
		}
		
		if (!LocationServiceImpl.isShowMessageRequired()) {
			return;
		}
		
		if (LocationServiceImpl.isLocatingEnabled(AppContext.getContext())) {
			return;
		}

		showMessage();
	}
	
	private void showMessage() {
		
		previouslyDisplayedMessage = true;

		Log.d(LocationService.TAG_LOG, "Sending event: LocationShowMessageEventListener");
		NotificationCenter.notify("LocationShowMessageEvent");
	}
}
