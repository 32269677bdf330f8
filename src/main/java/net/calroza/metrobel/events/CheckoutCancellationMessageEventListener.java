/*
 * Listener that receives a message string about a checkout cancellation, keyed by its EVENT
 * constant.
 */
package net.calroza.metrobel.events;

public interface CheckoutCancellationMessageEventListener extends EventListener {

	public static final String EVENT = "CheckoutCancellationMessageEvent";

	public void onCheckoutCancellationMessage(String message);
	
}
