/*
 * Listener contract with a no-argument restart callback, keyed by the EVENT string.
 */
package net.calroza.metrobel.events;

public interface ApplicationRestartEventListener extends EventListener {

	public static final String EVENT = "ApplicationRestartEventListener";

	public void onApplicationRestart();
	
}
