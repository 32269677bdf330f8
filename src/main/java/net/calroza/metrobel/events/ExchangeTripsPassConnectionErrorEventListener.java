/*
 * Listener that receives a connection-error message string while exchanging a trips pass.
 */
package net.calroza.metrobel.events;

public interface ExchangeTripsPassConnectionErrorEventListener extends
		EventListener {

	public static final String EVENT = "ExchangeTripsPassConnectionErrorEvent";

	public void onExchangeTripsPassConnectionError(String message);

}
