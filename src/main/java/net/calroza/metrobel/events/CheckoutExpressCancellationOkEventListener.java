/*
 * No-argument callback for an express checkout cancellation that completed successfully.
 */
package net.calroza.metrobel.events;

public interface CheckoutExpressCancellationOkEventListener extends EventListener {

	public static final String EVENT = "CheckoutExpressCancellationOkEvent";

	public void onCheckoutExpressCancellationOk();

}
