/*
 * No-argument callback that signals a failed login or registration.
 */
package net.calroza.metrobel.events;

public interface LoginRegistrationErrorEventListener extends EventListener {

	public static final String EVENT = "LoginRegistrationErrorEvent";

	public void onLoginRegistrationError();
	
}
