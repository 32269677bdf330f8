/*
 * Sends a CancellationRequest and, as an ApplicationRestartEventListener, also receives
 * application restart events.
 */
package net.calroza.metrobel.service;

import net.calroza.metrobel.events.ApplicationRestartEventListener;
import net.calroza.metrobel.model.CancellationRequest;

public interface CancellationRequestTitsaService extends ApplicationRestartEventListener {

    void sendCancellationRequest(CancellationRequest request);
}
