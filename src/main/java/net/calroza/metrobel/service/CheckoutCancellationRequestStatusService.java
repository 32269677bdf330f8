/*
 * Maps a CheckoutCancellationRequest and a sender-running flag to a
 * CheckoutCancellationRequestStatus, and offers three mark methods that each take the request to
 * update.
 */
package net.calroza.metrobel.service;

import net.calroza.metrobel.model.CheckoutCancellationRequest;
import net.calroza.metrobel.model.enums.CheckoutCancellationRequestStatus;

public interface CheckoutCancellationRequestStatusService {

    /**
     * The status is derived from the request and the isSenderTaskRunning flag together.
     */
    CheckoutCancellationRequestStatus getCheckoutCancellationRequestStatus(CheckoutCancellationRequest request, boolean isSenderTaskRunning);

    /**
     * Unlike CancellationRequestStatusService, this contract has no method for marking a pending
     * TITSA receipt.
     */
    void markCheckoutCancellationRequestAsPending(CheckoutCancellationRequest request);

    void markCheckoutCancellationRequestAsError(CheckoutCancellationRequest request);

    void markCheckoutCancellationRequestAsSuccess(CheckoutCancellationRequest request);
}
