/*
 * Connection-error callback for committing a pass purchase with a price-check order; it extends
 * java.util.EventListener, not the package's marker interface.
 */
package net.calroza.metrobel.events;

public interface CommitPassPurchaseWithPriceCheckOrderConnectionErrorEventListener
		extends java.util.EventListener {

	public static final String EVENT = "CommitPassPurchaseWithPriceCheckOrderConnectionErrorEvent";

	public void onCommitPassPurchaseWithPriceCheckOrderConnectionError(
			String message);

}
