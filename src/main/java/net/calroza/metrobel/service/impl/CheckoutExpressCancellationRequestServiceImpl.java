/*
 * Coordinates sending the single stored express checkout cancellation request: it persists the
 * request, marks it pending and starts a background sender unless something blocks the send.
 * instance() builds the singleton, wires in the status service, the general cancellation service,
 * the sender and a SharedPreferences DAO, and registers the singleton with NotificationCenter for
 * the restart and cancellation-ok events, both of which retry the pending send. Status combines
 * the request the DAO returns with whether the sender task is running, so callers see IN_PROGRESS
 * during a send. The DAO's get() and remove() take no key, so one request is stored at a time.
 */
package net.calroza.metrobel.service.impl;

import android.content.Context;
import android.util.Log;

import net.calroza.metrobel.AppContext;
import net.calroza.metrobel.R;
import net.calroza.metrobel.dao.CheckoutExpressCancellationRequestDAO;
import net.calroza.metrobel.dao.impl.CheckoutExpressCancellationRequestDAOSharedPreferences;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.model.CheckoutExpressCancellationRequest;
import net.calroza.metrobel.model.enums.CheckoutExpressCancellationRequestStatus;
import net.calroza.metrobel.model.enums.CheckoutStatus;
import net.calroza.metrobel.sender.CheckoutExpressCancellationRequestSender;
import net.calroza.metrobel.sender.impl.CheckoutExpressCancellationRequestSenderImpl;
import net.calroza.metrobel.service.CancellationRequestService;
import net.calroza.metrobel.service.CheckoutExpressCancellationRequestService;
import net.calroza.metrobel.service.CheckoutExpressCancellationRequestStatusService;

public class CheckoutExpressCancellationRequestServiceImpl implements CheckoutExpressCancellationRequestService {
	private static final String TAG_LOG = CheckoutExpressCancellationRequestServiceImpl.class.getSimpleName();	
				
	/**
	 * Static fields are set only on the first instance() call and shared by every method of the
	 * singleton.
	 */
	private static CheckoutExpressCancellationRequestDAO checkoutExpressCancellationRequestDAO;
	private static CheckoutExpressCancellationRequestServiceImpl checkoutExpressCancellationRequestService;
	
	private static CheckoutExpressCancellationRequestSender checkoutExpressCancellationRequestSender;
	private static CheckoutExpressCancellationRequestStatusService checkoutExpressCancellationRequestStatusService;
	private static CancellationRequestService cancellationRequestService;
		
	private CheckoutExpressCancellationRequestServiceImpl() { }
	
	public static CheckoutExpressCancellationRequestService instance() { 
		if (checkoutExpressCancellationRequestService == null) {
			checkoutExpressCancellationRequestService = new CheckoutExpressCancellationRequestServiceImpl();
			
			checkoutExpressCancellationRequestStatusService = CheckoutExpressCancellationRequestStatusServiceImpl.instance();
			cancellationRequestService = CancellationRequestServiceImpl.instance();
			
			checkoutExpressCancellationRequestSender = CheckoutExpressCancellationRequestSenderImpl.instance();
			checkoutExpressCancellationRequestDAO = CheckoutExpressCancellationRequestDAOSharedPreferences.instance();
			
			// Registration sits inside the first-call branch, so the singleton is added as an
			// observer only once.
			NotificationCenter.addObserver(checkoutExpressCancellationRequestService, "ApplicationRestartEventListener");
			NotificationCenter.addObserver(checkoutExpressCancellationRequestService, "CancellationOkEvent");
		}
		
		return checkoutExpressCancellationRequestService;
	}
		
	@Override
	public void sendCheckoutExpressCancellationRequest(CheckoutExpressCancellationRequest checkoutExpressCancellationRequest) {
		// The request is saved first; marking it pending then sets its status name and saves it
		// again through the status service's own DAO.
		checkoutExpressCancellationRequestDAO.save(checkoutExpressCancellationRequest);
		checkoutExpressCancellationRequestStatusService.markCheckoutExpressCancellationRequestAsPending(checkoutExpressCancellationRequest);
		sendPendingCheckoutExpressCancellationRequest();
	}

	@Override
	public void onApplicationRestart() {
		// A request left pending when the app stopped gets another send attempt on restart.
		sendPendingCheckoutExpressCancellationRequest();
	}
	
	@Override
	public void sendPendingCheckoutExpressCancellationRequest() {
		Context context = AppContext.getContext();
			
		//Si existe un proceso de cancelación de checkout en progreso, se cambia el estado del comprobante temporal a PENDING_REQUEST
		if (cancellationRequestService.isProcessCancellationActive() && isProcessCheckoutExpressCancellationActive()) {
			checkoutExpressCancellationRequestSender.changeTempReceiptStatus(CheckoutStatus.PENDING_REQUEST);
		}
					
		// The branches are checked in order: an active general cancellation defers the send, a
		// running sender is left to finish, a request that is not pending is not resent, and only
		// then does a new sender task start. For example, with no general cancellation active, the
		// sender idle and the stored status PENDING, the last branch runs.
		if (cancellationRequestService.isProcessCancellationActive()) {
			String message = context.getString(R.string.message_checkout_request_cancellation_pending);	
			Log.i(TAG_LOG, message);
		} else if (checkoutExpressCancellationRequestSender.isRunningCheckoutExpressCancellationRequestSenderTask()) {				
			String message = context.getString(R.string.message_checkout_cancellation_request_sender_sending_pending_checkout_cancellation);	
			Log.i(TAG_LOG, message);	
		} else if (!getCheckoutExpressCancellationRequestStatus().isPending()) {				
			String message = context.getString(R.string.message_checkout_cancellation_request_sender_no_pending_checkout_cancellation);	
			Log.i(TAG_LOG, message);
		} else {
			checkoutExpressCancellationRequestSender.executeNewCheckoutExpressCancellationRequestSenderTask();
		}		
	}
	
	@Override
	public void deleteErrorsCheckoutExpressCancellationRequest() {
		// Only a request in error state is removed; a pending or in-progress one is kept.
		if (getCheckoutExpressCancellationRequestStatus().isError()) {
			checkoutExpressCancellationRequestDAO.remove();
		}	
	}
	
	@Override
	public void deleteSuccessCheckoutExpressCancellationRequest() {
		if (getCheckoutExpressCancellationRequestStatus().isSuccess()) {
			checkoutExpressCancellationRequestDAO.remove();
		}	
	}
	
	@Override
	public long getMobileCheckoutExpressCancellationTime() {
		// Requires a stored request: the status service maps a null from get() to NO_CHECKOUT, but
		// here a null raises NullPointerException.
		return checkoutExpressCancellationRequestDAO.get().getMobileCheckoutTime();
	}
	
	@Override
	public CheckoutExpressCancellationRequestStatus getCheckoutExpressCancellationRequestStatus() {
		CheckoutExpressCancellationRequest checkoutExpressCancellationRequest = checkoutExpressCancellationRequestDAO.get();
		boolean checkoutExpressCancellationRequestSenderInProgress = checkoutExpressCancellationRequestSender.isRunningCheckoutExpressCancellationRequestSenderTask();
		
		return checkoutExpressCancellationRequestStatusService.getCheckoutExpressCancellationRequestStatus(checkoutExpressCancellationRequest, checkoutExpressCancellationRequestSenderInProgress);
	}

	@SuppressWarnings("unused")
	private boolean existsActiveCancellationRequest() {
		CheckoutExpressCancellationRequestStatus status = getCheckoutExpressCancellationRequestStatus();
		
		return (status.isPending() || status.isInProgress());
	}

	@Override
	public boolean isProcessCheckoutExpressCancellationActive() {
		CheckoutExpressCancellationRequestStatus status = getCheckoutExpressCancellationRequestStatus();
		
		// Active means pending, or pending with the sender task running.
		return (status.isPending() || status.isInProgress());
	}
			
	@Override
	public String getErrorMessage() {
		return checkoutExpressCancellationRequestDAO.get().getErrorMessage();
	}
	
	@Override
	public CheckoutExpressCancellationRequest getCheckoutExpressCancellationRequest() {
		return checkoutExpressCancellationRequestDAO.get();
	}
	
	@Override
	public void onCancellationOk() {
		if (isProcessCheckoutExpressCancellationActive()) {
			checkoutExpressCancellationRequestSender.changeReceiptStatus(CheckoutStatus.PENDING_REQUEST);	
			sendPendingCheckoutExpressCancellationRequest();
		}
	}

}
