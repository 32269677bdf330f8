/*
 * No-argument callback for an error while checking for a new app session.
 */
package net.calroza.metrobel.events;

public interface CheckNewAppSessionErrorEventListener extends EventListener {

	public static final String EVENT = "CheckNewAppSessionErrorEvent";

	public void onCheckNewAppSessionError();

}
