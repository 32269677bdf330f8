/*
 * No-argument callback raised while a cancellation is being sent.
 */
package net.calroza.metrobel.events;

public interface CancellationSendingEventListener extends EventListener {

	public static final String EVENT = "CancellationSendingEvent";

	public void onCancellationSending();

}
