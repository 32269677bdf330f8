/*
 * Listener that receives a connection-error message string while checking whether a registered
 * user exists.
 */
package net.calroza.metrobel.events;

public interface ExistsRegisteredUserConnectionErrorEventListener extends
		EventListener {

	public static final String EVENT = "ExistsRegisteredUserConnectionErrorEvent";

	public void onExistsRegisteredUserConnectionError(String message);

}
