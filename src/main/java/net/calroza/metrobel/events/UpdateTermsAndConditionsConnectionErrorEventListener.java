/*
 * Listener that receives a connection-error message string while updating the terms and
 * conditions.
 */
package net.calroza.metrobel.events;

public interface UpdateTermsAndConditionsConnectionErrorEventListener
		extends EventListener {

	public static final String EVENT = "UpdateTermsAndConditionsConnectionErrorEvent";

	public void onUpdateTermsAndConditionsConnectionError(String message);

}
