/*
 * Listener that receives a connection-error message string while editing the profile.
 */
package net.calroza.metrobel.events;

public interface EditProfileConnectionErrorEventListener extends EventListener {

	public static final String EVENT = "EditProfileConnectionErrorEvent";

	public void onEditProfileConnectionError(String message);

}
