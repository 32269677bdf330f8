/*
 * Listener that receives a message string from purchasing a pass.
 */
package net.calroza.metrobel.events;

public interface PurchasePassMessageEventListener extends EventListener {

	public static final String EVENT = "PurchasePassMessageEvent";

	public void onPurchasePassMessage(String message);

}
