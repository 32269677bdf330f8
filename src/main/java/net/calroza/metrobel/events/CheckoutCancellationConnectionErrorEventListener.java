/*
 * Listener that receives a connection-error message string for a checkout cancellation, keyed by
 * its EVENT string.
 */
package net.calroza.metrobel.events;

public interface CheckoutCancellationConnectionErrorEventListener extends EventListener {

	public static final String EVENT = "CheckoutCancellationConnectionErrorEvent";

	public void onCheckoutCancellationConnectionError(String message);

}
