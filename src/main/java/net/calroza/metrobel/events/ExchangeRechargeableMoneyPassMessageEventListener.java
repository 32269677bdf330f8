/*
 * Listener that receives a message string from exchanging a rechargeable money pass, keyed by
 * EVENT.
 */
package net.calroza.metrobel.events;

public interface ExchangeRechargeableMoneyPassMessageEventListener extends
		EventListener {

	public static final String EVENT = "ExchangeRechargeableMoneyPassMessageEvent";

	public void onExchangeRechargeableMoneyPassMessage(String message);

}
