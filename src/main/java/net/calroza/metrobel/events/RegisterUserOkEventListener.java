package net.calroza.metrobel.events;

public interface RegisterUserOkEventListener extends EventListener {

	public static final String EVENT = "RegisterUserOkEvent";

	/**
	 * On success it delivers the server's message.
	 */
	public void onRegisterUserOk(String message);

}
