/*
 * Maps the stored express checkout cancellation request to a status value and records status
 * changes through a SharedPreferences-backed DAO. The singleton from instance() binds that DAO
 * once on first use. Each mark method funnels into one save routine that writes the chosen enum
 * constant's name onto the request and persists it; reading parses that name back with valueOf. A
 * pending request is reported as IN_PROGRESS whenever the caller passes a running-sender flag.
 */
package net.calroza.metrobel.service.impl;

import net.calroza.metrobel.dao.CheckoutExpressCancellationRequestDAO;
import net.calroza.metrobel.dao.impl.CheckoutExpressCancellationRequestDAOSharedPreferences;
import net.calroza.metrobel.model.CheckoutExpressCancellationRequest;
import net.calroza.metrobel.model.enums.CheckoutExpressCancellationRequestStatus;
import net.calroza.metrobel.service.CheckoutExpressCancellationRequestStatusService;

public class CheckoutExpressCancellationRequestStatusServiceImpl implements CheckoutExpressCancellationRequestStatusService {
	
	/**
	 * Bound on the first instance() call; every status write goes through this one DAO.
	 */
	private static CheckoutExpressCancellationRequestDAO checkoutExpressCancellationRequestDAO;
	private static CheckoutExpressCancellationRequestStatusServiceImpl checkoutExpressCancellationRequestStatusService;
	
	private CheckoutExpressCancellationRequestStatusServiceImpl() { }
	
	/**
	 * Lazy creation: the first call builds the object and the DAO reference, later calls return
	 * the same object.
	 */
	public static CheckoutExpressCancellationRequestStatusService instance() { 
		if (checkoutExpressCancellationRequestStatusService == null) {
			checkoutExpressCancellationRequestStatusService = new CheckoutExpressCancellationRequestStatusServiceImpl();
			checkoutExpressCancellationRequestDAO = CheckoutExpressCancellationRequestDAOSharedPreferences.instance();
		}
		
		return checkoutExpressCancellationRequestStatusService;
	}

	@Override
	public CheckoutExpressCancellationRequestStatus getCheckoutExpressCancellationRequestStatus(CheckoutExpressCancellationRequest checkoutExpressCancellationRequest, boolean checkoutExpressCancellationRequestSenderInProgress) {
		CheckoutExpressCancellationRequestStatus result;
		
		// A missing request yields NO_CHECKOUT, which callers read as no cancellation to send.
		if (checkoutExpressCancellationRequest == null) {
			result = CheckoutExpressCancellationRequestStatus.NO_CHECKOUT;
		} else {
			// An unknown stored name makes valueOf throw IllegalArgumentException; a null name
			// throws NullPointerException.
			result = CheckoutExpressCancellationRequestStatus.valueOf(checkoutExpressCancellationRequest.getStatusName());
			
			// For example, a stored PENDING with the flag true gives IN_PROGRESS, and with the
			// flag false stays PENDING; any other stored status is returned as stored.
			if (result.isPending() && checkoutExpressCancellationRequestSenderInProgress)
				result = CheckoutExpressCancellationRequestStatus.IN_PROGRESS;
		}
			
		return result;
	}

	@Override
	public void markCheckoutExpressCancellationRequestAsPending(CheckoutExpressCancellationRequest checkoutExpressCancellationRequest) {
		saveCheckoutExpressCancellationRequestStatus(checkoutExpressCancellationRequest, CheckoutExpressCancellationRequestStatus.PENDING);
	}

	@Override
	public void markCheckoutExpressCancellationRequestAsSuccess(CheckoutExpressCancellationRequest checkoutExpressCancellationRequest) {
		saveCheckoutExpressCancellationRequestStatus(checkoutExpressCancellationRequest, CheckoutExpressCancellationRequestStatus.SUCCESS);
	}

	@Override
	public void markCheckoutExpressCancellationRequestAsError(CheckoutExpressCancellationRequest checkoutExpressCancellationRequest) {
		saveCheckoutExpressCancellationRequestStatus(checkoutExpressCancellationRequest, CheckoutExpressCancellationRequestStatus.ERROR);
	}

	private void saveCheckoutExpressCancellationRequestStatus(CheckoutExpressCancellationRequest checkoutExpressCancellationRequest, CheckoutExpressCancellationRequestStatus status) {
		// The request passed in is modified before it is saved, so the caller sees the new status
		// name too; a null request fails here.
		checkoutExpressCancellationRequest.setStatusName(status.name());
		checkoutExpressCancellationRequestDAO.save(checkoutExpressCancellationRequest);
	}

}
