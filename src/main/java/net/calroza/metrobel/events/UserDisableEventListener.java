/*
 * Observer callback for the user-disable event; EVENT holds its name string.
 */
package net.calroza.metrobel.events;

@SuppressWarnings("unused")
public interface UserDisableEventListener extends EventListener {
	
	public static final String EVENT = "UserDisableEvent";
	
	public  void onUserDisable();
}
