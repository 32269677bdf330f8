/*
 * Listener that receives a message string about an express checkout cancellation, keyed by its
 * EVENT constant.
 */
package net.calroza.metrobel.events;

public interface CheckoutExpressCancellationMessageEventListener extends EventListener {

	public static final String EVENT = "CheckoutExpressCancellationMessageEvent";

	public void onCheckoutExpressCancellationMessage(String message);
	
}
