/*
 * Listener that receives a connection-error message string while exchanging a rechargeable money
 * pass, keyed by EVENT.
 */
package net.calroza.metrobel.events;

public interface ExchangeRechargeableMoneyPassConnectionErrorEventListener
		extends EventListener {

	public static final String EVENT = "ExchangeRechargeableMoneyPassConnectionErrorEvent";

	public void onExchangeRechargeableMoneyPassConnectionError(String message);

}
