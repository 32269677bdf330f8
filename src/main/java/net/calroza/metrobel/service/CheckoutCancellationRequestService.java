/*
 * Contract for sending CheckoutCancellationRequest objects and reading back the current request,
 * its CheckoutCancellationRequestStatus and an error message. Through its two parent interfaces it
 * also receives application restart and cancellation-ok events.
 */
package net.calroza.metrobel.service;

import net.calroza.metrobel.events.ApplicationRestartEventListener;
import net.calroza.metrobel.events.CancellationOkEventListener;
import net.calroza.metrobel.model.CheckoutCancellationRequest;
import net.calroza.metrobel.model.enums.CheckoutCancellationRequestStatus;

public interface CheckoutCancellationRequestService extends ApplicationRestartEventListener, CancellationOkEventListener {

    /**
     * The result is a primitive long, so it can never be null.
     */
    long getMobileCheckoutCancellationTime();

    void deleteErrorsCheckoutCancellationRequest();

    void deleteSuccessCheckoutCancellationRequest();

    void sendPendingCheckoutCancellationRequest();

    void sendCheckoutCancellationRequest(CheckoutCancellationRequest request);

    CheckoutCancellationRequestStatus getCheckoutCancellationRequestStatus();

    CheckoutCancellationRequest getCheckoutCancellationRequest();

    String getErrorMessage();

    boolean isProcessCheckoutCancellationActive();
}
