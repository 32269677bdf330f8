/*
 * Success callback, with a message, for committing a pass purchase with a price-check order; it
 * extends java.util.EventListener directly.
 */
package net.calroza.metrobel.events;

public interface CommitPassPurchaseWithPriceCheckOrderSuccessEventListener
		extends java.util.EventListener {

	public static final String EVENT = "CommitPassPurchaseWithPriceCheckOrderSuccessEvent";

	public void onCommitPassPurchaseWithPriceCheckOrderSuccess(String message);
	
}
