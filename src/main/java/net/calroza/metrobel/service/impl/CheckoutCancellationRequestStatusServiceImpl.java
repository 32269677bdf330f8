/*
 * Derives the status of the stored checkout cancellation request and writes new statuses back
 * through a SharedPreferences-backed DAO. instance() lazily creates the singleton and binds the
 * DAO that every save uses. The mark methods write an enum constant's name onto the request and
 * save it, so valueOf can parse those names back when the status is read. A request stored as
 * pending is reported as IN_PROGRESS while the caller says a sender task is running.
 */
package net.calroza.metrobel.service.impl;

import net.calroza.metrobel.dao.CheckoutCancellationRequestDAO;
import net.calroza.metrobel.dao.impl.CheckoutCancellationRequestDAOSharedPreferences;
import net.calroza.metrobel.model.CheckoutCancellationRequest;
import net.calroza.metrobel.model.enums.CheckoutCancellationRequestStatus;
import net.calroza.metrobel.service.CheckoutCancellationRequestStatusService;

public class CheckoutCancellationRequestStatusServiceImpl implements CheckoutCancellationRequestStatusService {
	
	/**
	 * Static and assigned only inside instance(), so saves go through the DAO bound when the
	 * singleton was first created.
	 */
	private static CheckoutCancellationRequestDAO checkoutCancellationRequestDAO;
	private static CheckoutCancellationRequestStatusServiceImpl checkoutCancellationRequestStatusService;
	
	private CheckoutCancellationRequestStatusServiceImpl() { }
	
	/**
	 * The first call creates the singleton and binds the DAO; later calls return that same object.
	 */
	public static CheckoutCancellationRequestStatusService instance() { 
		if (checkoutCancellationRequestStatusService == null) {
			checkoutCancellationRequestStatusService = new CheckoutCancellationRequestStatusServiceImpl();
			checkoutCancellationRequestDAO = CheckoutCancellationRequestDAOSharedPreferences.instance();
		}
		
		return checkoutCancellationRequestStatusService;
	}

	@Override
	public CheckoutCancellationRequestStatus getCheckoutCancellationRequestStatus(CheckoutCancellationRequest checkoutCancellationRequest, boolean checkoutCancellationRequestSenderInProgress) {
		CheckoutCancellationRequestStatus result;
		
		// No stored request is reported as NO_CHECKOUT rather than treated as an error.
		if (checkoutCancellationRequest == null) {
			result = CheckoutCancellationRequestStatus.NO_CHECKOUT;
		} else {
			// valueOf throws IllegalArgumentException for a name that matches no constant, and
			// NullPointerException for a null name.
			result = CheckoutCancellationRequestStatus.valueOf(checkoutCancellationRequest.getStatusName());
			
			// With the flag false the stored status is returned unchanged; IN_PROGRESS is never
			// written by the mark methods, only derived here.
			if (result.isPending() && checkoutCancellationRequestSenderInProgress)
				result = CheckoutCancellationRequestStatus.IN_PROGRESS;
		}
			
		return result;
	}

	@Override
	public void markCheckoutCancellationRequestAsPending(CheckoutCancellationRequest checkoutCancellationRequest) {
		saveCheckoutCancellationRequestStatus(checkoutCancellationRequest, CheckoutCancellationRequestStatus.PENDING);
	}

	@Override
	public void markCheckoutCancellationRequestAsSuccess(CheckoutCancellationRequest checkoutCancellationRequest) {
		saveCheckoutCancellationRequestStatus(checkoutCancellationRequest, CheckoutCancellationRequestStatus.SUCCESS);
	}

	@Override
	public void markCheckoutCancellationRequestAsError(CheckoutCancellationRequest checkoutCancellationRequest) {
		saveCheckoutCancellationRequestStatus(checkoutCancellationRequest, CheckoutCancellationRequestStatus.ERROR);
	}

	private void saveCheckoutCancellationRequestStatus(CheckoutCancellationRequest checkoutCancellationRequest, CheckoutCancellationRequestStatus status) {
		// The caller's request object is changed in place before saving, so it reflects the new
		// status afterwards; a null request fails here.
		checkoutCancellationRequest.setStatusName(status.name());
		checkoutCancellationRequestDAO.save(checkoutCancellationRequest);
	}

}
