/*
 * Listener, under the package's marker interface, that receives the error message from committing
 * a pass purchase with a price-check order.
 */
package net.calroza.metrobel.events;

public interface CommitPassPurchaseWithPriceCheckOrderErrorEventListener
		extends EventListener {

	public static final String EVENT = "CommitPassPurchaseWithPriceCheckOrderErrorEvent";

	public void onCommitPassPurchaseWithPriceCheckOrderError(String message);

}
