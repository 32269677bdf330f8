/*
 * Listener, under the package's marker interface, that receives a cancellation connection-error
 * message string.
 */
package net.calroza.metrobel.events;

public interface CancellationConnectionErrorEventListener extends EventListener {

	public static final String EVENT = "CancellationConnectionErrorEvent";

	public void onCancellationConnectionError(String message);

}
