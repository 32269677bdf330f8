/*
 * No-argument callback raised while an express checkout cancellation is being sent out.
 */
package net.calroza.metrobel.events;

public interface CheckoutExpressCancellationSendingEventListener extends EventListener {

	public static final String EVENT = "CheckoutExpressCancellationSendingEvent";

	public void onCheckoutExpressCancellationSending();

}
