/*
 * Listener that receives a CancellationTitsaResponse paired with a CancellationRequest, so a
 * handler sees both the response and the request in one call.
 */
package net.calroza.metrobel.events;

import net.calroza.metrobel.model.CancellationRequest;
import net.calroza.metrobel.model.CancellationTitsaResponse;

public interface CancellationTitsaResponseEventListener extends EventListener {

	public static final String EVENT = "CancellationTitsaResponseEvent";

	public void onCancellationTitsaResponse(CancellationTitsaResponse cancellationTitsaResponse, CancellationRequest cancellationRequest);

}
