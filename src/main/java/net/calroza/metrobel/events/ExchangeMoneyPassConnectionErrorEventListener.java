/*
 * Listener that receives a connection-error message string while exchanging a money pass.
 */
package net.calroza.metrobel.events;

public interface ExchangeMoneyPassConnectionErrorEventListener extends EventListener {

	public static final String EVENT = "ExchangeMoneyPassConnectionErrorEvent";

	public void onExchangeMoneyPassConnectionError(String message);
	
}
