/*
 * No-argument callback for a checkout cancellation that completed successfully.
 */
package net.calroza.metrobel.events;

public interface CheckoutCancellationOkEventListener extends EventListener {

	public static final String EVENT = "CheckoutCancellationOkEvent";

	public void onCheckoutCancellationOk();

}
