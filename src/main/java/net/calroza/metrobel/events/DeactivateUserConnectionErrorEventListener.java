/*
 * Listener that receives a connection-error message string for a failed user deactivation.
 */
package net.calroza.metrobel.events;

public interface DeactivateUserConnectionErrorEventListener extends
		EventListener {

	public static final String EVENT = "DeactivateUserConnectionErrorEvent";

	public void onDeactivateUserConnectionError(String message);

}
