/*
 * Listener that receives a message string from the user registration flow.
 */
package net.calroza.metrobel.events;

public interface RegisterUserMessageEventListener extends EventListener {

	public static final String EVENT = "RegisterUserMessageEvent";

	public void onRegisterUserMessage(String message);

}
