/*
 * No-argument callback raised while a checkout cancellation is being sent out.
 */
package net.calroza.metrobel.events;

public interface CheckoutCancellationSendingEventListener extends EventListener {

	public static final String EVENT = "CheckoutCancellationSendingEvent";

	public void onCheckoutCancellationSending();

}
