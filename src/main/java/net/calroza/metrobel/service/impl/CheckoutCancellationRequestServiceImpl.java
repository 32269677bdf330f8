/*
 * Handles checkout cancellation requests in the same store-mark-send way as cancellation requests,
 * with one ordering rule. A checkout cancellation is only sent while the cancellation service
 * reports no active process: pending, in progress or CANCELLATION_TITSA_PENDING_RECEIPT. A request
 * held back stays PENDING and is tried again on the application-restart event or on
 * CancellationOkEvent. Its status comes from CheckoutCancellationRequestStatusServiceImpl, using
 * the stored status and whether the checkout sender task runs.
 */
package net.calroza.metrobel.service.impl;

import android.content.Context;
import android.util.Log;

import net.calroza.metrobel.AppContext;
import net.calroza.metrobel.R;
import net.calroza.metrobel.dao.CheckoutCancellationRequestDAO;
import net.calroza.metrobel.dao.impl.CheckoutCancellationRequestDAOSharedPreferences;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.model.CheckoutCancellationRequest;
import net.calroza.metrobel.model.enums.CheckoutCancellationRequestStatus;
import net.calroza.metrobel.sender.CheckoutCancellationRequestSender;
import net.calroza.metrobel.sender.impl.CheckoutCancellationRequestSenderImpl;
import net.calroza.metrobel.service.CancellationRequestService;
import net.calroza.metrobel.service.CheckoutCancellationRequestService;
import net.calroza.metrobel.service.CheckoutCancellationRequestStatusService;

public class CheckoutCancellationRequestServiceImpl implements CheckoutCancellationRequestService {

    private static final String TAG_LOG = CheckoutCancellationRequestServiceImpl.class.getSimpleName();

    private static CheckoutCancellationRequestServiceImpl checkoutCancellationRequestService;

    private static CheckoutCancellationRequestDAO checkoutCancellationRequestDAO;
    private static CheckoutCancellationRequestSender checkoutCancellationRequestSender;
    private static CheckoutCancellationRequestStatusService checkoutCancellationRequestStatusService;
    private static CancellationRequestService cancellationRequestService;

    private CheckoutCancellationRequestServiceImpl() {
    }

    /**
     * The first call registers for both events and also creates the cancellation service
     * singleton, which registers its own restart observer.
     */
    public static CheckoutCancellationRequestService instance() {
        if (checkoutCancellationRequestService == null) {
            checkoutCancellationRequestService = new CheckoutCancellationRequestServiceImpl();
            checkoutCancellationRequestStatusService = CheckoutCancellationRequestStatusServiceImpl.instance();
            cancellationRequestService = CancellationRequestServiceImpl.instance();
            checkoutCancellationRequestSender = CheckoutCancellationRequestSenderImpl.instance();
            checkoutCancellationRequestDAO = CheckoutCancellationRequestDAOSharedPreferences.instance();
            NotificationCenter.addObserver(checkoutCancellationRequestService, "ApplicationRestartEventListener");
            NotificationCenter.addObserver(checkoutCancellationRequestService, "CancellationOkEvent");
        }
        return checkoutCancellationRequestService;
    }

    @Override
    public void sendCheckoutCancellationRequest(CheckoutCancellationRequest checkoutCancellationRequest) {
        // Unlike sendCancellationRequest, there is no active-request check here, so saving happens
        // even while an earlier checkout cancellation is pending or being sent.
        checkoutCancellationRequestDAO.save(checkoutCancellationRequest);
        checkoutCancellationRequestStatusService.markCheckoutCancellationRequestAsPending(checkoutCancellationRequest);
        sendPendingCheckoutCancellationRequest();
    }

    @Override
    public void onApplicationRestart() {
        sendPendingCheckoutCancellationRequest();
    }

    @Override
    public void sendPendingCheckoutCancellationRequest() {
        Context context = AppContext.getContext();
        // The cancellation check comes first. For example, if the cancellation is in
        // CANCELLATION_TITSA_PENDING_RECEIPT, the checkout request stays PENDING with only a log
        // line.
        if (cancellationRequestService.isProcessCancellationActive()) {
            String message = context.getString(R.string.message_checkout_request_cancellation_pending);
            Log.i(TAG_LOG, message);
            return;
        }
        // A running sender means the request is already being sent, so no second task starts.
        if (checkoutCancellationRequestSender.isRunningCheckoutCancellationRequestSenderTask()) {
            String message = context.getString(R.string.message_checkout_cancellation_request_sender_sending_pending_checkout_cancellation);
            Log.i(TAG_LOG, message);
            return;
        }
        // Only PENDING starts the sender; every other state just logs.
        if (!this.getCheckoutCancellationRequestStatus().isPending()) {
            String message = context.getString(R.string.message_checkout_cancellation_request_sender_no_pending_checkout_cancellation);
            Log.i(TAG_LOG, message);
            return;
        }
        checkoutCancellationRequestSender.executeNewCheckoutCancellationRequestSenderTask();
    }

    @Override
    public void deleteErrorsCheckoutCancellationRequest() {
        // Only a request in ERROR is removed; in other states it stays stored.
        if (getCheckoutCancellationRequestStatus().isError()) {
            checkoutCancellationRequestDAO.remove();
        }
    }

    @Override
    public void deleteSuccessCheckoutCancellationRequest() {
        if (getCheckoutCancellationRequestStatus().isSuccess()) {
            checkoutCancellationRequestDAO.remove();
        }
    }

    @Override
    public long getMobileCheckoutCancellationTime() {
        CheckoutCancellationRequest checkoutCancellationRequest = checkoutCancellationRequestDAO.get();
        // The value comes from getMobileCheckoutTime. If no request is stored, get() returning
        // null makes this throw NullPointerException.
        return checkoutCancellationRequest.getMobileCheckoutTime();
    }

    @Override
    public CheckoutCancellationRequestStatus getCheckoutCancellationRequestStatus() {
        CheckoutCancellationRequest checkoutCancellationRequest = checkoutCancellationRequestDAO.get();
        // The sender's running flag lets a stored PENDING be reported as IN_PROGRESS.
        return checkoutCancellationRequestStatusService.getCheckoutCancellationRequestStatus(checkoutCancellationRequest,
                                                                                             checkoutCancellationRequestSender.isRunningCheckoutCancellationRequestSenderTask());
    }

    private boolean existsActiveCancellationRequest() {
        CheckoutCancellationRequestStatus status = this.getCheckoutCancellationRequestStatus();
        return status.isPending() || status.isInProgress();

    }

    @Override
    public boolean isProcessCheckoutCancellationActive() {
        CheckoutCancellationRequestStatus status = this.getCheckoutCancellationRequestStatus();
        // Unlike isProcessCancellationActive, there is no receipt-pending state to count here.
        return status.isPending() || status.isInProgress();
    }

    @Override
    public String getErrorMessage() {
        CheckoutCancellationRequest checkoutCancellationRequest = checkoutCancellationRequestDAO.get();
        return checkoutCancellationRequest.getErrorMessage();
    }

    @Override
    public CheckoutCancellationRequest getCheckoutCancellationRequest() {
        return checkoutCancellationRequestDAO.get();
    }

    @Override
    public void onCancellationOk() {
        // IN_PROGRESS already means the sender is running, so in effect only a PENDING request is
        // sent. sendPendingCheckoutCancellationRequest rechecks the cancellation service, so
        // nothing goes out while it still reports an active process.
        if (this.isProcessCheckoutCancellationActive()) {
            sendPendingCheckoutCancellationRequest();
        }
    }
}
