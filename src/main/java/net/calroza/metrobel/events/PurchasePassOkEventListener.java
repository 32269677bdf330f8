/*
 * Success callback for a pass purchase that carries a message string.
 */
package net.calroza.metrobel.events;

public interface PurchasePassOkEventListener extends EventListener {

	public static final String EVENT = "PurchasePassOkEvent";

	public void onPurchasePassOk(String message);

}
