/*
 * Listener that receives a connection-error message string while recharging a pass.
 */
package net.calroza.metrobel.events;

public interface RechargePassConnectionErrorEventListener extends
		EventListener {

	public static final String EVENT = "RechargePassConnectionErrorEvent";

	public void onRechargePassConnectionError(String message);

}
