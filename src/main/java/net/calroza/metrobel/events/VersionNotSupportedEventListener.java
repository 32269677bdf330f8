/*
 * Observer callback for the unsupported-version event; EVENT holds its name string.
 */
package net.calroza.metrobel.events;

public interface VersionNotSupportedEventListener extends EventListener{
	
	public static final String EVENT = "VersionNotSupportedEvent";
	
	public  void onVersionNotSupported();
}
