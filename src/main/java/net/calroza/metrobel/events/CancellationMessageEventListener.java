/*
 * Listener that receives a cancellation message together with a NotEnoughBalanceErrorData object
 * passed in the same call.
 */
package net.calroza.metrobel.events;

import net.calroza.metrobel.model.NotEnoughBalanceErrorData;

public interface CancellationMessageEventListener extends EventListener {

	public static final String EVENT = "CancellationMessageEvent";

	public void onCancellationMessage(String message, NotEnoughBalanceErrorData data);
	
}
