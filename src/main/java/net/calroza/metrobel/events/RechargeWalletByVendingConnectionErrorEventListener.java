/*
 * Listener that receives a connection-error message string while recharging the wallet by vending.
 */
package net.calroza.metrobel.events;

public interface RechargeWalletByVendingConnectionErrorEventListener
		extends EventListener {

	public static final String EVENT = "RechargeWalletByVendingConnectionErrorEvent";

	public void onRechargeWalletByVendingConnectionError(String message);

}
