/*
 * Listener that receives the TadBookingIdentifier of a clicked booking rating; its EVENT string
 * equals the interface's simple name.
 */
package net.calroza.metrobel.events;

import net.calroza.metrobel.model.TadBookingIdentifier;

public interface OnRatingBookingsClickEventListener extends EventListener {

	public static final String EVENT = "OnRatingBookingsClickEventListener";

	public void onRatingBookingsClick(TadBookingIdentifier tadBookingIdentifier);
	
}
