/*
 * Callback that receives an error message for a Tad booking cancellation; it extends no marker
 * interface.
 */
package net.calroza.metrobel.events;

public interface CancelTadBookingErrorMessageEventListener {

	public static final String EVENT = "CancelTadBookingErrorMessageEvent";

	public void onCancelTadBookingErrorMessage(String message);
	
}
