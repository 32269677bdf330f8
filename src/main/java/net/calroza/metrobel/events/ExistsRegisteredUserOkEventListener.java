/*
 * Callback that reports the outcome of the existence check as a boolean, true when the user
 * exists.
 */
package net.calroza.metrobel.events;

public interface ExistsRegisteredUserOkEventListener extends EventListener {

	public static final String EVENT = "ExistsRegisteredUserOkEvent";

	public void onExistsRegisteredUserOk(boolean userExists);
	
}
