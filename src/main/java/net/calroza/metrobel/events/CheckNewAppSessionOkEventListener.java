/*
 * No-argument callback for a successful check for a new app session.
 */
package net.calroza.metrobel.events;

public interface CheckNewAppSessionOkEventListener extends EventListener {

	public static final String EVENT = "CheckNewAppSessionOkEvent";

	public void onCheckNewAppSessionOk();

}
