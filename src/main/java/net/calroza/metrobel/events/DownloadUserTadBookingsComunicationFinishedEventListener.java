/*
 * No-argument callback marking that downloading a user's Tad bookings has finished; its EVENT
 * string equals the interface's simple name.
 */
package net.calroza.metrobel.events;

public interface DownloadUserTadBookingsComunicationFinishedEventListener extends EventListener {

	public static final String EVENT = "DownloadUserTadBookingsComunicationFinishedEventListener";

	public void onDownloadUserTadBookingsComunicationFinished();

}
