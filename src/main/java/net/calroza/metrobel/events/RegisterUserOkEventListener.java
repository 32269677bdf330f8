package net.calroza.metrobel.events;

public interface RegisterUserOkEventListener extends EventListener {

	public static final String EVENT = "RegisterUserOkEvent";

	/**
	 * On success it delivers the new userId as a string.
	 */
	public void onRegisterUserOk(String userId);

}
