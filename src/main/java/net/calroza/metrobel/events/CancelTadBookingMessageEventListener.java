/*
 * Callback that delivers a message string for a Tad booking cancellation; it extends no marker
 * interface.
 */
package net.calroza.metrobel.events;

public interface CancelTadBookingMessageEventListener {

	public static final String EVENT = "CancelTadBookingServiceMessageEvent";

	public void onCancelTadBookingMessage(String message);
	
}
