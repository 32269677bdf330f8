/*
 * Listener that receives a connection-error message string during payment.
 */
package net.calroza.metrobel.events;

public interface PaymentConnectionErrorEventListener extends EventListener {

	public static final String EVENT = "PaymentConnectionErrorEvent";

	public void onPaymentConnectionError(String message);

}
