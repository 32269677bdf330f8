/*
 * Listener that receives a message string from checking whether a registered user exists.
 */
package net.calroza.metrobel.events;

public interface ExistsRegisteredUserMessageEventListener extends EventListener {

	public static final String EVENT = "ExistsRegisteredUserMessageEvent";

	public void onExistsRegisteredUserMessage(String message);

}
