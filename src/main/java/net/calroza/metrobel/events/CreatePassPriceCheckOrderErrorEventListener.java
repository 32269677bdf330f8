/*
 * Error callback for creating a pass price-check order; it extends java.util.EventListener, not
 * the package's marker interface.
 */
package net.calroza.metrobel.events;

public interface CreatePassPriceCheckOrderErrorEventListener
		extends java.util.EventListener {

	public static final String EVENT = "CreatePassPriceCheckOrderErrorEvent";

	public void onCreatePassPriceCheckOrderOrderError(String message);
	
}
