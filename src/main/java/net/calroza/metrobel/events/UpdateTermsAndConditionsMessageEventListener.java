/*
 * Listener that receives a message string from updating the terms and conditions.
 */
package net.calroza.metrobel.events;

public interface UpdateTermsAndConditionsMessageEventListener extends
		EventListener {

		public static final String EVENT = "UpdateTermsAndConditionsMessageEvent";

		public void onUpdateTermsAndConditionsMessage(String message);

}
