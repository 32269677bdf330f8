/*
 * No-argument callback that signals a passbook change; its EVENT equals the interface name.
 */
package net.calroza.metrobel.events;

public interface PassbookChangeEventListener extends EventListener {

	public static final String EVENT = "PassbookChangeEventListener";

	public void onPassbookChange();
	
}
