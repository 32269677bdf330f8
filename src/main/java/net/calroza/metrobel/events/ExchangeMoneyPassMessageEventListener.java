/*
 * Listener that receives a message string from exchanging a money pass.
 */
package net.calroza.metrobel.events;

public interface ExchangeMoneyPassMessageEventListener extends EventListener {

	public static final String EVENT = "ExchangeMoneyPassMessageEvent";

	public void onExchangeMoneyPassMessage(String message);
	
}
