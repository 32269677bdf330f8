/*
 * Listener that receives a connection-error message string for an express checkout cancellation,
 * keyed by its EVENT string.
 */
package net.calroza.metrobel.events;

public interface CheckoutExpressCancellationConnectionErrorEventListener extends EventListener {

	public static final String EVENT = "CheckoutExpressCancellationConnectionErrorEvent";

	public void onCheckoutExpressCancellationConnectionError(String message);

}
