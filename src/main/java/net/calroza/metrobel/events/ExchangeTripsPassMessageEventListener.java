/*
 * Listener that receives a message string from exchanging a trips pass.
 */
package net.calroza.metrobel.events;

public interface ExchangeTripsPassMessageEventListener extends EventListener {

	public static final String EVENT = "ExchangeTripsPassMessageEvent";

	public void onExchangeTripsPassMessage(String message);

}
