/*
 * Listener that receives a cancellation error message string, identified by its EVENT key.
 */
package net.calroza.metrobel.events;

public interface CancellationErrorMessageEventListener extends EventListener {

	public static final String EVENT = "CancellationErrorMessageEvent";

	public void onCancellationErrorMessage(String message);
	
}
