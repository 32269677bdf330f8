/*
 * Listener that receives a connection-error message string while creating a pass price-check
 * order, keyed by EVENT.
 */
package net.calroza.metrobel.events;

public interface CreatePassPriceCheckOrderConnectionErrorEventListener
		extends EventListener {

	public static final String EVENT = "CreatePassPriceCheckOrderConnectionErrorEvent";

	public void onCreatePassPriceCheckOrderConnectionError(String message);

}
