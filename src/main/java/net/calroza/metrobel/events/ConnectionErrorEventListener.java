/*
 * General connection-error callback that takes a message string; it extends no marker interface.
 */
package net.calroza.metrobel.events;

public interface ConnectionErrorEventListener {

	public static final String EVENT = "ConnectionErrorEventListener";
	
	public void onConnectionError(String message);
	
}
