/*
 * Callback that receives an error message from downloading user Tad bookings; it extends no marker
 * interface.
 */
package net.calroza.metrobel.events;

public interface DownloadUserTadBookingsErrorMessageEventListener{
	
	public static final String EVENT = "DownloadUserTadBookingsErrorMessageEvent";
	
	public void onDownloadUserTadBookingsErrorMessage(String message);

	
}
