/*
 * Sends the stored express checkout cancellation request to the server by HTTP POST on a
 * background AsyncTask and maps the answer to request status, receipt status and
 * NotificationCenter events. instance() creates the single sender and fills the static
 * collaborators the other methods read, so it must run first.
 * executeNewCheckoutExpressCancellationRequestSenderTask() starts a task with that sender unless
 * one is running. sendCheckoutExpressCancellationRequestTask() repeats POST attempts with a
 * growing timeout until an answer ends the run, eight attempts fail or four minutes pass. Receipt
 * updates go through changeReceiptStatus(), which targets the last receipt held by the data
 * manager rather than a number stored on the request.
 */
package net.calroza.metrobel.sender.impl;

import android.os.AsyncTask;
import android.util.Log;

import net.calroza.metrobel.AppContext;
import net.calroza.metrobel.R;
import net.calroza.metrobel.dao.CheckoutExpressCancellationRequestDAO;
import net.calroza.metrobel.dao.SettingsDAO;
import net.calroza.metrobel.dao.UserCredentialsDAO;
import net.calroza.metrobel.dao.impl.CheckoutExpressCancellationRequestDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.SettingsDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.UserCredentialsDAOSharedPreferences;
import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.model.CheckoutExpressCancellationRequest;
import net.calroza.metrobel.model.HttpConnectionResponse;
import net.calroza.metrobel.model.Receipt;
import net.calroza.metrobel.model.UpdateReceiptResponse;
import net.calroza.metrobel.model.UpdateTempReceiptResponse;
import net.calroza.metrobel.model.enums.CheckoutStatus;
import net.calroza.metrobel.sender.CheckoutExpressCancellationRequestSender;
import net.calroza.metrobel.service.CheckoutExpressCancellationRequestStatusService;
import net.calroza.metrobel.service.impl.CheckoutExpressCancellationRequestStatusServiceImpl;
import net.calroza.metrobel.task.CheckoutExpressCancellationRequestSenderTask;
import net.calroza.metrobel.utils.HttpConnectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class CheckoutExpressCancellationRequestSenderImpl implements CheckoutExpressCancellationRequestSender {

    private static final String TAG_LOG = CheckoutExpressCancellationRequestSenderImpl.class.getSimpleName();

	/**
	 * Path suffix, appended in the send method after the server URL from settings and the fixed
	 * REST prefix.
	 */
	private static final String URL_HTTP_POST_SEND_CHECKOUT_EXPRESS_CANCELLATION_REQUEST = "/singleCheckoutExpressFo";
	/**
	 * Attempt n waits 5000 + (n-1)*5000 ms: 5000 ms on the first attempt, 10000 ms on the second,
	 * and 40000 ms on the eighth and last.
	 */
	private static final int INITIAL_MILLIS_TIMEOUT_HTTP_POST = 5000;
	private static final int INCREMENTAL_MILLIS_TIMEOUT_HTTP_POST = 5000;

	/**
	 * This is compared against whole minutes from integer division, so expiry begins only once 4
	 * full minutes have elapsed.
	 */
	private static final int MINUTES_EXPIRATION_CHECKOUT_CANCELLATION = 3;
    /**
     * Attempts 1 through 8 are sent. When the counter reaches 9, the loop ends with the
     * max-iterations outcome.
     */
    private static final int MAX_ITERATIONS_SEND_CHECKOUT_EXPRESS_CANCELLATION_REQUEST = 8;

	/**
	 * Read by the running check and reset to null by the outcome handlers. A new task replaces it
	 * on each start.
	 */
	private static CheckoutExpressCancellationRequestSenderTask checkoutExpressCancellationRequestSenderTask;
	private static CheckoutExpressCancellationRequestSenderImpl checkoutExpressCancellationRequestSender;
	private static CheckoutExpressCancellationRequestStatusService checkoutExpressCancellationRequestStatusService;
	private static CheckoutExpressCancellationRequestDAO checkoutExpressCancellationRequestDAO;
	private static UserCredentialsDAO userCredentialsDAO;
    private static DataManager dataManager;
    private static SettingsDAO settingsDAO;

	private CheckoutExpressCancellationRequestSenderImpl() {
		super();
	}

	/**
	 * Creates the one instance lazily. Only on that first call does it look up the status service,
	 * DAOs, data manager and settings kept in static fields.
	 */
	public static CheckoutExpressCancellationRequestSender instance() {
		if (checkoutExpressCancellationRequestSender == null) {
			checkoutExpressCancellationRequestSender = new CheckoutExpressCancellationRequestSenderImpl();
			checkoutExpressCancellationRequestStatusService = CheckoutExpressCancellationRequestStatusServiceImpl.instance();
			checkoutExpressCancellationRequestDAO = CheckoutExpressCancellationRequestDAOSharedPreferences.instance();
			userCredentialsDAO = UserCredentialsDAOSharedPreferences.instance();
            dataManager = DataManagerImpl.instance();
            settingsDAO = SettingsDAOSharedPreferences.instance();
		}
		return checkoutExpressCancellationRequestSender;
	}

	@Override
	public boolean isRunningCheckoutExpressCancellationRequestSenderTask() {
		// A task that has finished, or has been reset to null, counts as not running, which lets a
		// new one start.
		return checkoutExpressCancellationRequestSenderTask != null && checkoutExpressCancellationRequestSenderTask.getStatus()
				.equals(AsyncTask.Status.RUNNING);
	}

	@Override
	public void executeNewCheckoutExpressCancellationRequestSenderTask() {
		// Returning here also skips the sending event, so a start request made while a task runs
		// posts nothing.
		if (isRunningCheckoutExpressCancellationRequestSenderTask()) {
			return;
		}
		checkoutExpressCancellationRequestSenderTask = new CheckoutExpressCancellationRequestSenderTask();
		// The task receives this singleton as its parameter. The sending event is posted right
		// after submission, before any POST has completed.
		checkoutExpressCancellationRequestSenderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, checkoutExpressCancellationRequestSender);
		notifySending();
	}

	public void sendCheckoutExpressCancellationRequestTask() {
        // The model and its JSON are read once. The same JSONObject is then edited and sent again
        // on every attempt.
        CheckoutExpressCancellationRequest checkoutExpressCancellationRequest = checkoutExpressCancellationRequestDAO.get();
		JSONObject jsonCheckoutExpressCancellationRequest = checkoutExpressCancellationRequestDAO.getJSON();
        JSONObject jsonCheckoutExpressCancellationRequestUpdated;
        String urlHttpPostSendCheckoutExpressCancellationRequest = settingsDAO.getServerUrl() + "/ui/rest/fo/session/v11" + URL_HTTP_POST_SEND_CHECKOUT_EXPRESS_CANCELLATION_REQUEST;
		String username = userCredentialsDAO.getUsername();
		String sessionCode = userCredentialsDAO.getSessionCode();
		int iterationCount = 1;
        int millisTimeoutHttpPost = INITIAL_MILLIS_TIMEOUT_HTTP_POST;
		// Expiry is measured from the start of this run, not from when the request was stored.
		long timestampModificationCheckoutExpressCancellationRequest = System.currentTimeMillis();
		// Retries with a growing timeout until a final answer, the iteration limit or expiration
        while (!isCheckoutExpressCancellationExpired(timestampModificationCheckoutExpressCancellationRequest)) {
			// The while condition checks expiry first, so once time is up the expired outcome
			// takes precedence over this one.
			if (isMaxIterationsAttemps(iterationCount)) {
				onMaxIterationsAttemps(checkoutExpressCancellationRequest);
				return;
			}
			jsonCheckoutExpressCancellationRequestUpdated = getCheckoutExpressCancellationRequestUpdated(iterationCount, jsonCheckoutExpressCancellationRequest, sessionCode);
			HttpConnectionResponse httpConnectionResponse = HttpConnectionUtils.httpPost(jsonCheckoutExpressCancellationRequestUpdated, urlHttpPostSendCheckoutExpressCancellationRequest,
					username, sessionCode, millisTimeoutHttpPost);
			final String resultHttpPost = httpConnectionResponse.getResponseBody();
			try {
				if (httpConnectionResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// On 200 a success message is parsed from the body. If that parse throws
					// JSONException, the catch below still records a success, using the raw body.
					onCheckoutExpressCancellationSuccess(checkoutExpressCancellationRequest, HttpConnectionUtils.getSuccessMessage(resultHttpPost));
					return;
				} else if (httpConnectionResponse.getResponseCode() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
					// On 406 the request is failed with the error message parsed from the body. If
					// parsing throws, control falls through to the retry path.
					onCheckoutExpressCancellationFail(checkoutExpressCancellationRequest, HttpConnectionUtils.getErrorMessage(resultHttpPost));
					return;
				} else if (httpConnectionResponse.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
					// A 304 ends the run without any outcome handler, so the task field stays set
					// and no event is posted.
					Log.d(TAG_LOG, "Checkout request not modified");
					return;
				} else if (httpConnectionResponse.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
					// A 500 is handled as a final failure with a localized generic message and is
					// not retried.
					onCheckoutExpressCancellationServerError(checkoutExpressCancellationRequest);
					return;
				}
			} catch (JSONException e) {
				Log.e(TAG_LOG, e.getMessage());
				if (httpConnectionResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// String.valueOf turns a null body into the text "null" for the log line.
					onCheckoutExpressCancellationSuccess(checkoutExpressCancellationRequest, String.valueOf(resultHttpPost));
					return;
				}
			}
			// Reached for any response code not handled above, and when reading a non-200 body as
			// JSON throws. Each such pass emits a connection-error event with the raw body, then
			// retries.
			onConnectionError(resultHttpPost);
			iterationCount++;
			millisTimeoutHttpPost += INCREMENTAL_MILLIS_TIMEOUT_HTTP_POST;
		}
		// Reached only when the while condition finds that four or more minutes have passed since
		// the run began.
		onCheckoutExpressCancellationExpired(checkoutExpressCancellationRequest);
	}

    private void onConnectionError(String message) {
        notifyConnectionError(message);
    }


	/**
	 * Final failure: the message is stored on the request and the request is marked as error. The
	 * last receipt goes back to PENDING, and the message is posted as a message event and logged
	 * as a warning.
	 */
	private void onCheckoutExpressCancellationFail(CheckoutExpressCancellationRequest checkoutExpressCancellationRequest, String message) {
		checkoutExpressCancellationRequestSenderTask = null;
		checkoutExpressCancellationRequest.setErrorMessage(message);
		checkoutExpressCancellationRequestStatusService.markCheckoutExpressCancellationRequestAsError(checkoutExpressCancellationRequest);
        changeReceiptStatus(CheckoutStatus.PENDING);
		notifyMessage(message);
		Log.w(TAG_LOG, message);
	}

	/**
	 * Supplies a localized generic message, because a 500 body is not parsed for one.
	 */
	private void onCheckoutExpressCancellationServerError(CheckoutExpressCancellationRequest checkoutExpressCancellationRequest) {
		String message = AppContext.getContext().getString(R.string.message_checkout_cancellation_request_sender_unknown_error);
		onCheckoutExpressCancellationFail(checkoutExpressCancellationRequest, message);
	}

	/**
	 * Marks the request successful and the last receipt COMPLETED. The message is only logged; the
	 * OK event carries no text.
	 */
	private void onCheckoutExpressCancellationSuccess(CheckoutExpressCancellationRequest checkoutExpressCancellationRequest, String message) {
		checkoutExpressCancellationRequestSenderTask = null;
		checkoutExpressCancellationRequestStatusService.markCheckoutExpressCancellationRequestAsSuccess(checkoutExpressCancellationRequest);
        changeReceiptStatus(CheckoutStatus.COMPLETED);
		notifyOk();
		Log.i(TAG_LOG, message);
	}

    @Override
    public void changeTempReceiptStatus(CheckoutStatus checkoutStatus) {
        // Reads the request from the DAO again on each call and updates the temporary receipt
        // keyed by its transaction id. Nothing in this class calls it.
        dataManager.updateTempReceipt(UpdateTempReceiptResponse.instance(checkoutExpressCancellationRequestDAO.get().getTransactionId(), checkoutStatus));
    }

    @Override
    public void changeReceiptStatus(CheckoutStatus checkoutStatus) {
        // Updates whichever receipt getLastReceipt() returns, identified by its code. Every
        // outcome handler here that changes a receipt goes through this method.
        Receipt receipt = dataManager.getLastReceipt();
        dataManager.updateReceipt(UpdateReceiptResponse.instance(receipt.getCode(), checkoutStatus));
    }

	/**
	 * Unlike the max-iterations outcome, expiry marks the request pending but leaves the receipt
	 * status unchanged.
	 */
	private void onCheckoutExpressCancellationExpired(CheckoutExpressCancellationRequest checkoutExpressCancellationRequest) {
		checkoutExpressCancellationRequestSenderTask = null;
		checkoutExpressCancellationRequestStatusService.markCheckoutExpressCancellationRequestAsPending(checkoutExpressCancellationRequest);
		String message = AppContext.getContext().getString(R.string.message_cancellation_request_sender_expiration_error);
		notifyPending(message);
		Log.i(TAG_LOG, message);
	}

    /**
     * Marks the request pending, sets the last receipt to PENDING_REQUEST and posts a localized
     * message.
     */
    private void onMaxIterationsAttemps(CheckoutExpressCancellationRequest checkoutExpressCancellationRequest) {
        checkoutExpressCancellationRequestSenderTask = null;
        checkoutExpressCancellationRequestStatusService.markCheckoutExpressCancellationRequestAsPending(checkoutExpressCancellationRequest);
        changeReceiptStatus(CheckoutStatus.PENDING_REQUEST);
        String message = AppContext.getContext().getString(R.string.message_checkout_cancellation_request_sender_max_iterations_error);
        notifyPending(message);
        Log.i(TAG_LOG, message);
    }

    private boolean isMaxIterationsAttemps(int iterationCount) {
        return iterationCount > MAX_ITERATIONS_SEND_CHECKOUT_EXPRESS_CANCELLATION_REQUEST;
    }


	private boolean isCheckoutExpressCancellationExpired(long timestampModification) {
		long currentTimestamp = System.currentTimeMillis();
		// Integer division truncates: 239999 ms gives 3 and is not expired, while 240000 ms gives
		// 4 and is.
		long minutesDifferenceCheckoutCancellationModification = (currentTimestamp - timestampModification) / 60000;
		return minutesDifferenceCheckoutCancellationModification > MINUTES_EXPIRATION_CHECKOUT_CANCELLATION;
	}

    /**
     * Mutates and returns the object it is given. It drops status and errorMessage, sets
     * mobileCurrentTime to now and sets retryCount to the attempt number, for example 8 on the
     * last attempt. If a put throws, it returns null.
     */
    private JSONObject getCheckoutExpressCancellationRequestUpdated(int iterationCount, JSONObject jsonCheckoutExpressCancellationRequest, String sessionKey) {
        try {
            jsonCheckoutExpressCancellationRequest.remove("status");
            jsonCheckoutExpressCancellationRequest.remove("errorMessage");
            jsonCheckoutExpressCancellationRequest.put("mobileCurrentTime", System.currentTimeMillis());
            jsonCheckoutExpressCancellationRequest.put("retryCount", iterationCount);
            return jsonCheckoutExpressCancellationRequest;
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
            return null;
        }
    }

	private static void notifySending() {
		NotificationCenter.notify("CheckoutExpressCancellationSendingEvent");
	}

	private void notifyOk() {
		NotificationCenter.notify("CheckoutExpressCancellationOkEvent");
	}

	private static void notifyConnectionError(String message) {
		NotificationCenter.notify("CheckoutExpressCancellationConnectionErrorEvent", message);
	}

	private void notifyMessage(String message) {
		NotificationCenter.notify("CheckoutExpressCancellationMessageEvent", message);
	}

	/**
	 * Posts the same event name as notifyMessage, so listeners cannot tell pending messages from
	 * failure messages by name.
	 */
	private void notifyPending(String message) {
		NotificationCenter.notify("CheckoutExpressCancellationMessageEvent", message);
	}

}
