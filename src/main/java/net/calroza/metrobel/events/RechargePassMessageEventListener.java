/*
 * Listener that receives a message string from recharging a pass.
 */
package net.calroza.metrobel.events;

public interface RechargePassMessageEventListener extends EventListener {

	public static final String EVENT = "RechargePassMessageEvent";

	public void onRechargePassMessage(String message);

}
