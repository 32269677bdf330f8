/*
 * Listener that receives a message string while a cancellation is pending.
 */
package net.calroza.metrobel.events;

public interface CancellationPendingEventListener extends EventListener {

	public static final String EVENT = "CancellationPendingEvent";

	public void onCancellationPending(String message);

}
