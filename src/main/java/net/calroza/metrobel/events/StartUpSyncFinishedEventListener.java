/*
 * No-argument callback that signals the end of the startup sync.
 */
package net.calroza.metrobel.events;

public interface StartUpSyncFinishedEventListener extends EventListener {

	public static final String EVENT = "StartUpSyncFinishedEvent";

	public void onStartUpSyncFinished();
	
}
