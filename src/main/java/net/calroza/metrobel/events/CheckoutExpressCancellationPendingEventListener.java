/*
 * Listener that receives a message string while an express checkout cancellation is still pending.
 */
package net.calroza.metrobel.events;

public interface CheckoutExpressCancellationPendingEventListener extends EventListener {

	public static final String EVENT = "CheckoutExpressCancellationPendingEvent";

	public void onCheckoutExpressCancellationPending(String message);

}
