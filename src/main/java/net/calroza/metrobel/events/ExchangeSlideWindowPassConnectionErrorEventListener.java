/*
 * Listener that receives a connection-error message string while exchanging a slide window pass.
 */
package net.calroza.metrobel.events;

public interface ExchangeSlideWindowPassConnectionErrorEventListener
		extends EventListener {

	public static final String EVENT = "ExchangeSlideWindowPassConnectionErrorEvent";

	public void onExchangeSlideWindowPassConnectionError(String message);

}
