/*
 * Listener that receives a connection-error message string while purchasing a pass.
 */
package net.calroza.metrobel.events;

public interface PurchasePassConnectionErrorEventListener extends
		EventListener {

	public static final String EVENT = "PurchasePassConnectionErrorEvent";

	public void onPurchasePassConnectionError(String message);

}
