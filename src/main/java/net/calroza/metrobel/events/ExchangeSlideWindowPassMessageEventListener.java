/*
 * Listener that receives a message string from exchanging a slide window pass.
 */
package net.calroza.metrobel.events;

public interface ExchangeSlideWindowPassMessageEventListener extends
		EventListener {

	public static final String EVENT = "ExchangeSlideWindowPassMessageEvent";

	public void onExchangeSlideWindowPassMessage(String message);

}
