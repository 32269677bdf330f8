/*
 * Contract for sending CancellationRequest objects and reading back the current request, its
 * CancellationRequestStatus and an error message. Through its parent interface it also receives
 * application restart events.
 */
package net.calroza.metrobel.service;

import net.calroza.metrobel.events.ApplicationRestartEventListener;
import net.calroza.metrobel.model.CancellationRequest;
import net.calroza.metrobel.model.enums.CancellationRequestStatus;

public interface CancellationRequestService extends ApplicationRestartEventListener {

    /**
     * The result is a primitive long, so it can never be null.
     */
    long getMobileCancellationTime();

    void deleteErroneusCancellationRequest();

    void deleteSuccessCancellationRequest();

    void sendPendingCancellationRequest();

    void sendCancellationRequest(CancellationRequest request);

    CancellationRequestStatus getCancellationRequestStatus();

    CancellationRequest getCancellationRequest();

    boolean isCancellationRequestTitsaRich();

    boolean allowDestinationSelectionCheckin(String lineName);

    String getErrorMessage();

    boolean isProcessCancellationActive();
}
