/*
 * Drives the cancellation request held by the DAO, which reads it with get() and clears it with
 * remove(). sendCancellationRequest stores a new request, marks it PENDING and asks the sender to
 * start, unless one is already pending or in progress. Status is never read straight from storage:
 * CancellationRequestStatusServiceImpl derives it from the stored name and whether the sender task
 * runs. The singleton observes the application-restart event so that a request still PENDING is
 * sent again. Finished requests stay stored until a delete method matching their ERROR or SUCCESS
 * state removes them.
 */
package net.calroza.metrobel.service.impl;

import android.content.Context;
import android.util.Log;

import net.calroza.metrobel.AppContext;
import net.calroza.metrobel.R;
import net.calroza.metrobel.dao.CancellationRequestDAO;
import net.calroza.metrobel.dao.impl.CancellationRequestDAOSharedPreferences;
import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.model.CancellationRequest;
import net.calroza.metrobel.model.enums.CancellationRequestStatus;
import net.calroza.metrobel.sender.CancellationRequestSender;
import net.calroza.metrobel.sender.impl.CancellationRequestSenderImpl;
import net.calroza.metrobel.service.CancellationRequestService;
import net.calroza.metrobel.service.CancellationRequestStatusService;
import net.calroza.metrobel.utils.QrCodeTitsa;
import net.calroza.metrobel.utils.QrCodeTitsaUtils;

public class CancellationRequestServiceImpl implements CancellationRequestService {

    private static final String TAG_LOG = CancellationRequestServiceImpl.class.getSimpleName();

    private static CancellationRequestServiceImpl cancellationRequestService;

    private static CancellationRequestDAO cancellationRequestDAO;
    private static CancellationRequestSender cancellationRequestSender;
    private static CancellationRequestStatusService cancellationRequestStatusService;
    private static DataManager dataManager;

    private CancellationRequestServiceImpl() {

    }

    /**
     * Only the first call registers the restart observer, so the singleton is registered once.
     */
    public static CancellationRequestService instance() {
        if (cancellationRequestService == null) {
            dataManager = DataManagerImpl.instance();
            cancellationRequestService = new CancellationRequestServiceImpl();
            cancellationRequestStatusService = CancellationRequestStatusServiceImpl.instance();
            cancellationRequestSender = CancellationRequestSenderImpl.instance();
            cancellationRequestDAO = CancellationRequestDAOSharedPreferences.instance();
            NotificationCenter.addObserver(cancellationRequestService, "ApplicationRestartEventListener");
        }
        return cancellationRequestService;
    }

    @Override
    public void sendCancellationRequest(CancellationRequest cancellationRequest) {
        // A second request is only logged while one is pending or in progress, and the caller gets
        // no signal. A request in CANCELLATION_TITSA_PENDING_RECEIPT does not block here, so a new
        // one is saved over it.
        if (existsActiveCancellationRequest()) {
            String message = AppContext.getContext().getString(R.string.message_cancellation_pending);
            Log.i(TAG_LOG, message);
            return;
        }
        // Saving comes first; markCancellationRequestAsPending then sets the status name and saves
        // again, so the stored copy ends as PENDING.
        cancellationRequestDAO.save(cancellationRequest);
        cancellationRequestStatusService.markCancellationRequestAsPending(cancellationRequest);
        // This must follow the marking step, because sendPendingCancellationRequest only sends
        // when the status reads PENDING.
        sendPendingCancellationRequest();
    }

    @Override
    public void onApplicationRestart() {
        // Resends a request left PENDING, such as one stored before the app stopped.
        sendPendingCancellationRequest();
    }

    @Override
    public void sendPendingCancellationRequest() {
        Context context = AppContext.getContext();
        // While the sender runs, the status would read IN_PROGRESS and the next check would stop
        // anyway. Checking this first gives the distinct log message.
        if (cancellationRequestSender.isRunningCancellationRequestSenderTask()) {
            String message = context.getString(R.string.message_cancellation_request_sender_sending_pending_cancellation);
            Log.i(TAG_LOG, message);
            return;
        }

        // Only PENDING leads to a send. NO_CANCELLATION, ERROR, SUCCESS and
        // CANCELLATION_TITSA_PENDING_RECEIPT just log.
        if (!this.getCancellationRequestStatus().isPending()) {
            String message = context.getString(R.string.message_cancellation_request_sender_no_pending_cancellation);
            Log.i(TAG_LOG, message);
            return;
        }
        cancellationRequestSender.executeNewCancellationRequestSenderTask();
    }

    @Override
    public void deleteErroneusCancellationRequest() {
        // Only a request in ERROR is removed; a call in any other state keeps it.
        if (getCancellationRequestStatus().isError()) {
            cancellationRequestDAO.remove();
        }
    }

    @Override
    public void deleteSuccessCancellationRequest() {
        if (getCancellationRequestStatus().isSuccess()) {
            cancellationRequestDAO.remove();
        }
    }

    @Override
    public long getMobileCancellationTime() {
        // If get() returns null, the next line throws NullPointerException; callers need a stored
        // request.
        CancellationRequest cancellationRequest = cancellationRequestDAO.get();
        return cancellationRequest.getMobileCancellationTime();
    }

    @Override
    public CancellationRequestStatus getCancellationRequestStatus() {
        CancellationRequest cancellationRequest = cancellationRequestDAO.get();
        // Passing the sender's running flag lets a stored PENDING read as IN_PROGRESS during
        // sending.
        return cancellationRequestStatusService.getCancellationRequestStatus(cancellationRequest,
                                                                        cancellationRequestSender.isRunningCancellationRequestSenderTask());
    }

    private boolean existsActiveCancellationRequest() {
        CancellationRequestStatus status = this.getCancellationRequestStatus();
        return status.isPending() || status.isInProgress();

    }

    @Override
    public boolean isProcessCancellationActive() {
        CancellationRequestStatus status = this.getCancellationRequestStatus();
        // Unlike existsActiveCancellationRequest, this also counts
        // CANCELLATION_TITSA_PENDING_RECEIPT. The checkout cancellation service relies on this to
        // hold its requests back.
        return status.isPending() || status.isInProgress() || status.isCancellationTitsaPendingReceipt();
    }

    @Override
    public String getErrorMessage() {
        CancellationRequest cancellationRequest = cancellationRequestDAO.get();
        return cancellationRequest.getErrorMessage();
    }

    @Override
    public boolean isCancellationRequestTitsaRich() {
        CancellationRequest cancellationRequest = cancellationRequestDAO.get();
        // Returns false when no request or no QR code is stored, instead of throwing.
        if (cancellationRequest == null) {
            return false;
        }
        String qrCode = cancellationRequest.getQrCode();
        if (qrCode == null) {
            return false;
        }
        return QrCodeTitsaUtils.isQrCodeTitsaRich(qrCode);
    }

    @Override
    public CancellationRequest getCancellationRequest() {
        return cancellationRequestDAO.get();
    }

    @Override
    public boolean allowDestinationSelectionCheckin(String lineName) {
        CancellationRequest cancellationRequest = cancellationRequestDAO.get();
        boolean isMoneyPass = dataManager.getPassById(cancellationRequest.getIdPass()).isMoneyPassType();
        boolean isLineInCancellationRequest = dataManager.getLinesStopsMaxRates().lineWith(lineName) != null;
        boolean isTitsa = QrCodeTitsa.isTitsaQRCode(cancellationRequest.getQrCode());
        boolean requiresDestinationStop = cancellationRequest.getDestinationStop() == null;

        return isMoneyPass && isLineInCancellationRequest && isTitsa && requiresDestinationStop;
    }
}
