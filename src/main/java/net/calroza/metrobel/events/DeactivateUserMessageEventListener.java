/*
 * Listener that receives a message string from the user deactivation flow.
 */
package net.calroza.metrobel.events;

public interface DeactivateUserMessageEventListener extends EventListener{
	
	public static final String EVENT = "DeactivateUserMessageEvent";
	
	public void onDeactivateUserMessage(String message);
	
}
