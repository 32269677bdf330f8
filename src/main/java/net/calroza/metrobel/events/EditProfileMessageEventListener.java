/*
 * Listener that receives a message string from the profile editing flow.
 */
package net.calroza.metrobel.events;

public interface EditProfileMessageEventListener extends EventListener{
	
	public static final String EVENT = "EditProfileMessageEvent";
	
	public void onEditProfileMessage(String message);
	
}
