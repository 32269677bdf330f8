/*
 * Sends the stored checkout cancellation request to the server by HTTP POST on a background
 * AsyncTask, then turns the server's answer into request status, receipt status and
 * NotificationCenter events. instance() creates the single sender and fills the static
 * collaborators that the other methods read, so it must run first.
 * executeNewCheckoutCancellationRequestSenderTask() starts a task with that sender unless one is
 * already running. sendCheckoutCancellationRequestTask() does the sending: it repeats POST
 * attempts, each with a longer timeout, until an answer ends the run, eight attempts have failed
 * or four minutes have passed. The outcome handlers reset the shared task field that the running
 * check reads.
 */
package net.calroza.metrobel.sender.impl;

import android.os.AsyncTask;
import android.util.Log;

import net.calroza.metrobel.AppContext;
import net.calroza.metrobel.R;
import net.calroza.metrobel.dao.CheckoutCancellationRequestDAO;
import net.calroza.metrobel.dao.SettingsDAO;
import net.calroza.metrobel.dao.UserCredentialsDAO;
import net.calroza.metrobel.dao.impl.CheckoutCancellationRequestDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.SettingsDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.UserCredentialsDAOSharedPreferences;
import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.model.CheckoutCancellationRequest;
import net.calroza.metrobel.model.HttpConnectionResponse;
import net.calroza.metrobel.model.UpdateReceiptResponse;
import net.calroza.metrobel.model.enums.CheckoutStatus;
import net.calroza.metrobel.sender.CheckoutCancellationRequestSender;
import net.calroza.metrobel.service.CheckoutCancellationRequestStatusService;
import net.calroza.metrobel.service.impl.CheckoutCancellationRequestStatusServiceImpl;
import net.calroza.metrobel.task.CheckoutCancellationRequestSenderTask;
import net.calroza.metrobel.utils.HttpConnectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class CheckoutCancellationRequestSenderImpl implements CheckoutCancellationRequestSender {

    private static final String TAG_LOG = CheckoutCancellationRequestSenderImpl.class.getSimpleName();

	/**
	 * Path suffix, appended in the send method after the server URL from settings and the fixed
	 * REST prefix.
	 */
	private static final String URL_HTTP_POST_SEND_CHECKOUT_CANCELLATION_REQUEST = "/singleCheckoutFo";
	/**
	 * Attempt n waits 5000 + (n-1)*5000 ms, so the first attempt gets 5000 ms and the eighth and
	 * last gets 40000 ms.
	 */
	private static final int INITIAL_MILLIS_TIMEOUT_HTTP_POST = 5000;
	private static final int INCREMENTAL_MILLIS_TIMEOUT_HTTP_POST = 5000;

	/**
	 * This is compared against whole minutes from integer division, so expiry begins only once 4
	 * full minutes have elapsed.
	 */
	private static final int MINUTES_EXPIRATION_CHECKOUT_CANCELLATION = 3;
    /**
     * Attempts 1 through 8 are sent. When the counter reaches 9, the loop stops with the
     * max-iterations outcome.
     */
    private static final int MAX_ITERATIONS_SEND_CHECKOUT_CANCELLATION_REQUEST = 8;

	/**
	 * Read by the running check and set to null by the outcome handlers. A new task replaces it on
	 * each start.
	 */
	private static CheckoutCancellationRequestSenderTask checkoutCancellationRequestSenderTask;
	private static CheckoutCancellationRequestSenderImpl checkoutCancellationRequestSender;
	private static CheckoutCancellationRequestStatusService checkoutCancellationRequestStatusService;
	private static CheckoutCancellationRequestDAO checkoutCancellationRequestDAO;
	private static UserCredentialsDAO userCredentialsDAO;
    private static DataManager dataManager;
    private static SettingsDAO settingsDAO;

	private CheckoutCancellationRequestSenderImpl() {
		super();
	}

	/**
	 * Creates the one instance lazily. Only on that first call does it look up the status service,
	 * DAOs, data manager and settings kept in static fields.
	 */
	public static CheckoutCancellationRequestSender instance() {
		if (checkoutCancellationRequestSender == null) {
			checkoutCancellationRequestSender = new CheckoutCancellationRequestSenderImpl();
			checkoutCancellationRequestStatusService = CheckoutCancellationRequestStatusServiceImpl.instance();
			checkoutCancellationRequestDAO = CheckoutCancellationRequestDAOSharedPreferences.instance();
			userCredentialsDAO = UserCredentialsDAOSharedPreferences.instance();
            dataManager = DataManagerImpl.instance();
            settingsDAO = SettingsDAOSharedPreferences.instance();
		}
		return checkoutCancellationRequestSender;
	}

	@Override
	public boolean isRunningCheckoutCancellationRequestSenderTask() {
		// A task that has finished, or has been reset to null, counts as not running, so a new one
		// may start.
		return checkoutCancellationRequestSenderTask != null && checkoutCancellationRequestSenderTask.getStatus()
				.equals(AsyncTask.Status.RUNNING);
	}

	@Override
	public void executeNewCheckoutCancellationRequestSenderTask() {
		// Returning here also skips the sending event, so a start request made while a task runs
		// posts nothing.
		if (isRunningCheckoutCancellationRequestSenderTask()) {
			return;
		}
		checkoutCancellationRequestSenderTask = new CheckoutCancellationRequestSenderTask();
		// The task receives this singleton as its parameter. The sending event is posted right
		// after submission, not after the POST completes.
		checkoutCancellationRequestSenderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, checkoutCancellationRequestSender);
		notifySending();
	}

	public void sendCheckoutCancellationRequestTask() {
		// The model and its JSON are read once. The same JSONObject is then edited and sent again
		// on every attempt.
		CheckoutCancellationRequest checkoutCancellationRequest = checkoutCancellationRequestDAO.get();
		JSONObject jsonCheckoutCancellationRequest = checkoutCancellationRequestDAO.getJSON();
		JSONObject jsonCheckoutCancellationRequestUpdated;
        String urlHttpPostSendCheckoutCancellationRequest = settingsDAO.getServerUrl() + "/ui/rest/fo/session/v11" + URL_HTTP_POST_SEND_CHECKOUT_CANCELLATION_REQUEST;
		String username = userCredentialsDAO.getUsername();
		String sessionCode = userCredentialsDAO.getSessionCode();
		int iterationCount = 1;
        int millisTimeoutHttpPost = INITIAL_MILLIS_TIMEOUT_HTTP_POST;
		// Expiry is measured from the start of this run, not from when the request was created.
		long timestampModificationCheckoutCancellationRequest = System.currentTimeMillis();
		// Retries with a growing timeout until a final answer, the iteration limit or expiration
        while (!isCheckoutCancellationExpired(timestampModificationCheckoutCancellationRequest)) {
			// The while condition checks expiry first, so once time is up the expired outcome
			// takes precedence over this one.
			if (isMaxIterationsAttemps(iterationCount)) {
				onMaxIterationsAttemps(checkoutCancellationRequest);
				return;
			}
			jsonCheckoutCancellationRequestUpdated = getCheckoutCancellationRequestUpdated(iterationCount, jsonCheckoutCancellationRequest, sessionCode);
			HttpConnectionResponse httpConnectionResponse = HttpConnectionUtils.httpPost(jsonCheckoutCancellationRequestUpdated, urlHttpPostSendCheckoutCancellationRequest,
					username, sessionCode, millisTimeoutHttpPost);
			final String resultHttpPost = httpConnectionResponse.getResponseBody();
			try {
				if (httpConnectionResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// On 200 a success message is parsed from the body. If that parse throws
					// JSONException, the catch below still treats the call as a success, using the
					// raw body.
					onCheckoutCancellationSuccess(checkoutCancellationRequest, HttpConnectionUtils.getSuccessMessage(resultHttpPost));
					return;
				} else if (httpConnectionResponse.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
					// A 304 ends the run without any outcome handler, so the task field stays set
					// and no event is posted.
					Log.d(TAG_LOG, "Checkout request not modified");
					return;
				} else if (httpConnectionResponse.getResponseCode() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
					// On 406 the request is failed with the server's error message from the body.
					// If that parse throws, control falls through to the retry path.
					onCheckoutCancellationFail(checkoutCancellationRequest, HttpConnectionUtils.getErrorMessage(resultHttpPost));
					return;
				} else if (httpConnectionResponse.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
					// A 500 is handled as a final failure with a localized generic message and is
					// not retried.
					onCheckoutCancellationServerError(checkoutCancellationRequest);
					return;
				}
			} catch (JSONException e) {
				Log.e(TAG_LOG, e.getMessage());
				if (httpConnectionResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// String.valueOf turns a null body into the text "null" for the log line.
					onCheckoutCancellationSuccess(checkoutCancellationRequest, String.valueOf(resultHttpPost));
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
		onCheckoutCancellationExpired(checkoutCancellationRequest);
	}

    private void onConnectionError(String message) {
        notifyConnectionError(message);
    }


	/**
	 * Final failure: the message is stored on the request and the request is marked as error. The
	 * receipt with the request's receipt number goes back to PENDING, and the message is posted as
	 * a message event and logged as a warning.
	 */
	private void onCheckoutCancellationFail(CheckoutCancellationRequest checkoutCancellationRequest, String message) {
		checkoutCancellationRequestSenderTask = null;
		checkoutCancellationRequest.setErrorMessage(message);
		checkoutCancellationRequestStatusService.markCheckoutCancellationRequestAsError(checkoutCancellationRequest);
        dataManager.updateReceipt(UpdateReceiptResponse.instance(checkoutCancellationRequest.getReceiptNumber(), CheckoutStatus.PENDING));
		notifyMessage(message);
		Log.w(TAG_LOG, message);
	}

	private void onCheckoutCancellationServerError(CheckoutCancellationRequest checkoutCancellationRequest) {
		String message = AppContext.getContext().getString(R.string.message_checkout_cancellation_request_sender_unknown_error);
		onCheckoutCancellationFail(checkoutCancellationRequest, message);
	}

	/**
	 * Marks the request successful and its receipt COMPLETED. The message is only logged; the OK
	 * event carries no text.
	 */
	private void onCheckoutCancellationSuccess(CheckoutCancellationRequest checkoutCancellationRequest, String message) {
		checkoutCancellationRequestSenderTask = null;
		checkoutCancellationRequestStatusService.markCheckoutCancellationRequestAsSuccess(checkoutCancellationRequest);
        dataManager.updateReceipt(UpdateReceiptResponse.instance(checkoutCancellationRequest.getReceiptNumber(), CheckoutStatus.COMPLETED));
		notifyOk();
		Log.i(TAG_LOG, message);
	}

	/**
	 * Unlike the max-iterations outcome, expiry marks the request pending but leaves the receipt
	 * status unchanged.
	 */
	private void onCheckoutCancellationExpired(CheckoutCancellationRequest checkoutCancellationRequest) {
		checkoutCancellationRequestSenderTask = null;
		checkoutCancellationRequestStatusService.markCheckoutCancellationRequestAsPending(checkoutCancellationRequest);
		String message = AppContext.getContext().getString(R.string.message_cancellation_request_sender_expiration_error);
		notifyPending(message);
		Log.i(TAG_LOG, message);
	}

    private boolean isMaxIterationsAttemps(int iterationCount) {
        return iterationCount > MAX_ITERATIONS_SEND_CHECKOUT_CANCELLATION_REQUEST;
    }

    /**
     * Marks the request pending, sets its receipt to PENDING_REQUEST and posts a localized
     * message.
     */
    private void onMaxIterationsAttemps(CheckoutCancellationRequest checkoutCancellationRequest) {
        checkoutCancellationRequestSenderTask = null;
        checkoutCancellationRequestStatusService.markCheckoutCancellationRequestAsPending(checkoutCancellationRequest);
        dataManager.updateReceipt(UpdateReceiptResponse.instance(checkoutCancellationRequest.getReceiptNumber(), CheckoutStatus.PENDING_REQUEST));
        String message = AppContext.getContext().getString(R.string.message_checkout_cancellation_request_sender_max_iterations_error);
        notifyPending(message);
        Log.i(TAG_LOG, message);
    }

	private boolean isCheckoutCancellationExpired(long timestampModification) {
		long currentTimestamp = System.currentTimeMillis();
		// Integer division truncates: 239999 ms gives 3 and is not expired, while 240000 ms gives
		// 4 and is.
		long minutesDifferenceCheckoutCancellationModification = (currentTimestamp - timestampModification) / 60000;
		return minutesDifferenceCheckoutCancellationModification > MINUTES_EXPIRATION_CHECKOUT_CANCELLATION;
	}

	/**
	 * Mutates and returns the object it is given. It drops status and errorMessage, sets
	 * mobileCurrentTime to now and sets retryCount to the attempt number, for example 3 on the
	 * third attempt. If a put throws, it returns null.
	 */
	private JSONObject getCheckoutCancellationRequestUpdated(int iterationCount, JSONObject jsonCheckoutCancellationRequest, String sessionKey) {
		try {
			jsonCheckoutCancellationRequest.remove("status");
			jsonCheckoutCancellationRequest.remove("errorMessage");
			jsonCheckoutCancellationRequest.put("mobileCurrentTime", System.currentTimeMillis());
			jsonCheckoutCancellationRequest.put("retryCount", iterationCount);
			return jsonCheckoutCancellationRequest;
		} catch (JSONException e) {
			Log.e(TAG_LOG, e.getMessage());
			return null;
		}
	}

	private static void notifySending() {
		NotificationCenter.notify("CheckoutCancellationSendingEvent");
	}

	private void notifyOk() {
		NotificationCenter.notify("CheckoutCancellationOkEvent");
	}

	private static void notifyConnectionError(String message) {
		NotificationCenter.notify("CheckoutCancellationConnectionErrorEvent", message);
	}

	private void notifyMessage(String message) {
		NotificationCenter.notify("CheckoutCancellationMessageEvent", message);
	}

	/**
	 * Posts the same event name as notifyMessage, so listeners cannot tell pending messages from
	 * failure messages by name.
	 */
	private void notifyPending(String message) {
		NotificationCenter.notify("CheckoutCancellationMessageEvent", message);
	}

}
