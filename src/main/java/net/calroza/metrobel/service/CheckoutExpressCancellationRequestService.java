/*
 * Contract for sending CheckoutExpressCancellationRequest objects and reading back the current
 * request, its CheckoutExpressCancellationRequestStatus and an error message. Through its two
 * parent interfaces it also receives application restart and cancellation-ok events.
 */
package net.calroza.metrobel.service;

import net.calroza.metrobel.events.ApplicationRestartEventListener;
import net.calroza.metrobel.events.CancellationOkEventListener;
import net.calroza.metrobel.model.CheckoutExpressCancellationRequest;
import net.calroza.metrobel.model.enums.CheckoutExpressCancellationRequestStatus;

public interface CheckoutExpressCancellationRequestService extends ApplicationRestartEventListener, CancellationOkEventListener {

    /**
     * The result is a primitive long, so it can never be null.
     */
    long getMobileCheckoutExpressCancellationTime();

    void deleteErrorsCheckoutExpressCancellationRequest();

    void deleteSuccessCheckoutExpressCancellationRequest();

    void sendPendingCheckoutExpressCancellationRequest();

    void sendCheckoutExpressCancellationRequest(CheckoutExpressCancellationRequest request);

    CheckoutExpressCancellationRequestStatus getCheckoutExpressCancellationRequestStatus();

    CheckoutExpressCancellationRequest getCheckoutExpressCancellationRequest();

    String getErrorMessage();

    /**
     * The result is a primitive boolean, so callers never receive an unknown state.
     */
    boolean isProcessCheckoutExpressCancellationActive();
}
