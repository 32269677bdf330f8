package net.calroza.metrobel.service;

import net.calroza.metrobel.model.CheckoutExpressCancellationRequest;
import net.calroza.metrobel.model.enums.CheckoutExpressCancellationRequestStatus;

public interface CheckoutExpressCancellationRequestStatusService {

    /**
     * The result depends on both the request and isSenderTaskRunning, so one request can map to
     * different statuses.
     */
    CheckoutExpressCancellationRequestStatus getCheckoutExpressCancellationRequestStatus(CheckoutExpressCancellationRequest request, boolean isSenderTaskRunning);

    /**
     * Only pending, error and success marks exist here, with no Titsa pending-receipt mark as in
     * CancellationRequestStatusService.
     */
    void markCheckoutExpressCancellationRequestAsPending(CheckoutExpressCancellationRequest request);

    void markCheckoutExpressCancellationRequestAsError(CheckoutExpressCancellationRequest request);

    void markCheckoutExpressCancellationRequestAsSuccess(CheckoutExpressCancellationRequest request);
}
