/*
 * Listener that receives a connection-error message string while registering a user.
 */
package net.calroza.metrobel.events;

public interface RegisterUserConnectionErrorEventListener extends EventListener {

	public static final String EVENT = "RegisterUserConnectionErrorEvent";

	public void onRegisterUserConnectionError(String message);

}
