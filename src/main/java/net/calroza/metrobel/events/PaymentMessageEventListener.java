/*
 * Listener that receives a message string from the payment flow.
 */
package net.calroza.metrobel.events;

public interface PaymentMessageEventListener extends EventListener {

	public static final String EVENT = "PaymentMessageEvent";

	public void onPaymentMessage(String message);

}
