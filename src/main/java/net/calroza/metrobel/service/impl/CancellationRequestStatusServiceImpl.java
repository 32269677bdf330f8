/*
 * Maps a stored cancellation request to its status and persists status changes. Reading gives
 * NO_CANCELLATION for null. Otherwise it gives the enum constant named by the request's status
 * name, except that PENDING reads as IN_PROGRESS while the caller reports the sender task running.
 * Each mark method writes one constant's name into the request and saves it through the DAO, so
 * IN_PROGRESS and NO_CANCELLATION are only ever derived, never stored.
 */
package net.calroza.metrobel.service.impl;

import net.calroza.metrobel.dao.CancellationRequestDAO;
import net.calroza.metrobel.dao.impl.CancellationRequestDAOSharedPreferences;
import net.calroza.metrobel.model.CancellationRequest;
import net.calroza.metrobel.model.enums.CancellationRequestStatus;
import net.calroza.metrobel.service.CancellationRequestStatusService;

public class CancellationRequestStatusServiceImpl implements CancellationRequestStatusService {

    private static CancellationRequestStatusServiceImpl cancellationRequestStatusService;

    private static CancellationRequestDAO cancellationRequestDAO;

    private CancellationRequestStatusServiceImpl() {
    }

    public static CancellationRequestStatusService instance() {
        if (cancellationRequestStatusService == null) {
            cancellationRequestStatusService = new CancellationRequestStatusServiceImpl();
            cancellationRequestDAO = CancellationRequestDAOSharedPreferences.instance();
        }
        return cancellationRequestStatusService;
    }

    @Override
    public CancellationRequestStatus getCancellationRequestStatus(CancellationRequest cancellationRequest,
                                                                  boolean isCancallationRequestSenderTaskRunning) {
        if (cancellationRequest == null) {
            return CancellationRequestStatus.NO_CANCELLATION;
        } else {
            // valueOf throws IllegalArgumentException for a name that matches no constant and
            // NullPointerException for a null name.
            CancellationRequestStatus cancellationRequestStatus = CancellationRequestStatus.valueOf(cancellationRequest.getStatusName());
            // Stored "PENDING" with the task running gives IN_PROGRESS, and with it idle gives
            // PENDING. Stored "ERROR" gives ERROR whether or not the task is running.
            if (cancellationRequestStatus.isPending()) {
                if (isCancallationRequestSenderTaskRunning) {
                    return CancellationRequestStatus.IN_PROGRESS;
                }
            }
            return cancellationRequestStatus;
        }
    }

    @Override
    public void markCancellationRequestAsPending(CancellationRequest cancellationRequest) {
        saveCancellationRequestStatus(cancellationRequest, CancellationRequestStatus.PENDING);
    }

    @Override
    public void markCancellationRequestAsTitsaPendingReceipt(CancellationRequest cancellationRequest) {
        saveCancellationRequestStatus(cancellationRequest, CancellationRequestStatus.CANCELLATION_TITSA_PENDING_RECEIPT);
    }

    @Override
    public void markCancellationRequestAsSuccess(CancellationRequest cancellationRequest) {
        saveCancellationRequestStatus(cancellationRequest, CancellationRequestStatus.SUCCESS);
    }

    @Override
    public void markCancellationRequestAsError(CancellationRequest cancellationRequest) {
        saveCancellationRequestStatus(cancellationRequest, CancellationRequestStatus.ERROR);
    }

    /**
     * Changes the caller's object as well as saving it, so the caller sees the new status name
     * without reloading.
     */
    private void saveCancellationRequestStatus(CancellationRequest cancellationRequest,
                                               CancellationRequestStatus cancellationRequestStatus) {
        cancellationRequest.setStatusName(cancellationRequestStatus.name());
        cancellationRequestDAO.save(cancellationRequest);
    }
}
