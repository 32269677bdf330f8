/*
 * Listener that receives a message string while a checkout cancellation is still pending.
 */
package net.calroza.metrobel.events;

public interface CheckoutCancellationPendingEventListener extends EventListener {

	public static final String EVENT = "CheckoutCancellationPendingEvent";

	public void onCheckoutCancellationPending(String message);

}
