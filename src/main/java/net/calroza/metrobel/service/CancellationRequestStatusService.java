package net.calroza.metrobel.service;

import net.calroza.metrobel.model.CancellationRequest;
import net.calroza.metrobel.model.enums.CancellationRequestStatus;

public interface CancellationRequestStatusService {

    /**
     * The status depends on both the request and the isSenderTaskRunning flag, so one request can
     * yield different statuses.
     */
    CancellationRequestStatus getCancellationRequestStatus(CancellationRequest request, boolean isSenderTaskRunning);

    void markCancellationRequestAsPending(CancellationRequest request);

    /**
     * Only this status service has a Titsa pending-receipt mark; the checkout variants have just
     * pending, error and success.
     */
    void markCancellationRequestAsTitsaPendingReceipt(CancellationRequest request);

    void markCancellationRequestAsError(CancellationRequest request);

    void markCancellationRequestAsSuccess(CancellationRequest request);
}
