/*
 * No-argument callback for a forbidden outcome, identified by its EVENT string.
 */
package net.calroza.metrobel.events;

public interface ForbiddenEventListener extends EventListener {

	public static final String EVENT = "ForbiddenEvent";

	public void onForbidden();
	
}
