/*
 * Observer callback for the account-expired event; EVENT holds its name string.
 */
package net.calroza.metrobel.events;

@SuppressWarnings("unused")
public interface UserAccountExpiredEventListener extends EventListener {
	
	public static final String EVENT = "UserAccountExpiredEvent";
	
	public  void onUserAccountExpired();
}
