/*
 * Listener that receives a message string from recharging the wallet by vending.
 */
package net.calroza.metrobel.events;

public interface RechargeWalletByVendingMessageEventListener extends
		EventListener {

	public static final String EVENT = "RechargeWalletByVendingMessageEvent";

	public void onRechargeWalletByVendingMessage(String message);

}
