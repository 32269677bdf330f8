/*
 * No-argument callback that signals a successful login or registration.
 */
package net.calroza.metrobel.events;

public interface LoginRegistrationOkEventListener extends EventListener {

	public static final String EVENT = "LoginRegistrationOkEvent";

	public void onLoginRegistrationOk();
	
}
