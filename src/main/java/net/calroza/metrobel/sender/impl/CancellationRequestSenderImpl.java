/*
 * Sends the stored single-pass cancellation request to the server and turns the reply into status
 * changes, local data updates and NotificationCenter events. instance() builds the singleton once
 * and fills the static collaborators. executeNewCancellationRequestSenderTask starts a
 * CancellationRequestSenderTask on the thread pool with that singleton, unless one is already
 * running. sendCancellationRequestTask posts in a loop with a growing timeout until a 200, 406 or
 * 500 answer, the attempt limit or the time limit ends it. Each of the four ending handlers sets
 * the static task reference back to null.
 */
package net.calroza.metrobel.sender.impl;

import android.os.AsyncTask;
import android.util.Log;

import net.calroza.metrobel.AppContext;
import net.calroza.metrobel.R;
import net.calroza.metrobel.dao.CancellationRequestDAO;
import net.calroza.metrobel.dao.SettingsDAO;
import net.calroza.metrobel.dao.UserCredentialsDAO;
import net.calroza.metrobel.dao.impl.CancellationRequestDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.SettingsDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.UserCredentialsDAOSharedPreferences;
import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.converter.ReceiptConverterFactory;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.model.CancellationRequest;
import net.calroza.metrobel.model.HttpConnectionResponse;
import net.calroza.metrobel.model.NotEnoughBalanceErrorData;
import net.calroza.metrobel.model.Receipt;
import net.calroza.metrobel.model.UpdateMoneyPassResponse;
import net.calroza.metrobel.model.UpdatePassResponse;
import net.calroza.metrobel.model.UpdateRechargeableMoneyPassResponse;
import net.calroza.metrobel.model.UpdateSlideWindowPassResponse;
import net.calroza.metrobel.model.UpdateTripPassResponse;
import net.calroza.metrobel.model.enums.PassTypeEnum;
import net.calroza.metrobel.sender.CancellationRequestSender;
import net.calroza.metrobel.service.CancellationRequestStatusService;
import net.calroza.metrobel.service.impl.CancellationRequestStatusServiceImpl;
import net.calroza.metrobel.task.CancellationRequestSenderTask;
import net.calroza.metrobel.utils.HttpConnectionUtils;
import net.calroza.metrobel.utils.QrCodeTitsaUtils;
import net.calroza.metrobel.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CancellationRequestSenderImpl implements CancellationRequestSender {

    private static final String TAG_LOG = CancellationRequestSenderImpl.class.getSimpleName();

    /**
     * Checked in whole minutes by integer division. At 3 min 59 s the elapsed value is 3 and
     * another attempt runs; at 4 min it is 4 and the request expires.
     */
    private final static int MINUTES_EXPIRATION_CANCELLATION = 3;
    /**
     * Attempts are counted from 1 and the limit trips at 9, so at most eight posts are sent.
     */
    private final static int MAX_ITERATIONS_SEND_CANCELLATION_REQUEST = 8;
    /**
     * Each failed attempt adds the increment below, giving 5000, 10000, up to 40000 ms for
     * attempts one to eight, or 180000 ms in total.
     */
    private final static int INITIAL_MILLIS_TIMEOUT_HTTP_POST = 5000;
    private final static int INCREMENTAL_MILLIS_TIMEOUT_HTTP_POST = 5000;
    private final static String URL_HTTP_POST_SEND_CANCELLATION_REQUEST = "/singlePassCancellationFo";

    /**
     * Any instance comes only from instance(), which assigns these static collaborators right
     * after creating it.
     */
    private static CancellationRequestSenderImpl cancellationRequestSender;
    private static CancellationRequestStatusService cancellationRequestStatusService;
    private static CancellationRequestDAO cancellationRequestDAO;
    private static UserCredentialsDAO userCredentialsDAO;
    private static SettingsDAO settingsDAO;
    private static DataManager dataManager;
    private static ReceiptConverterFactory receiptConverterFactory;
    /**
     * The task last started, or null once an ending handler has run. Its state decides whether a
     * new task may start.
     */
    private static CancellationRequestSenderTask cancellationRequestSenderTask;


    private CancellationRequestSenderImpl() {
    }


    /**
     * Creates the singleton and fetches each collaborator's own singleton on the first call only.
     * Later calls return the same object.
     */
    public static CancellationRequestSender instance() {
        if (cancellationRequestSender == null) {
            cancellationRequestSender = new CancellationRequestSenderImpl();
            cancellationRequestStatusService = CancellationRequestStatusServiceImpl.instance();
            cancellationRequestDAO = CancellationRequestDAOSharedPreferences.instance();
            userCredentialsDAO = UserCredentialsDAOSharedPreferences.instance();
            settingsDAO = SettingsDAOSharedPreferences.instance();
            dataManager = DataManagerImpl.instance();
            receiptConverterFactory = ReceiptConverterFactory.instance();
        }

        return cancellationRequestSender;
    }


    @Override
    public boolean isRunningCancellationRequestSenderTask() {
        // A task whose status is PENDING or FINISHED counts as not running, so a finished task
        // left in the field does not block a new one.
        return cancellationRequestSenderTask != null && cancellationRequestSenderTask.getStatus().equals(AsyncTask.Status.RUNNING);
    }

    @Override
    public void executeNewCancellationRequestSenderTask() {
        // Returns without starting a task or sending any event while one is running.
        if (isRunningCancellationRequestSenderTask()) {
            return;
        }

        cancellationRequestSenderTask = new CancellationRequestSenderTask();
        // The shared thread pool runs the task in parallel instead of behind other AsyncTasks on
        // the default serial executor. The singleton is its only argument.
        cancellationRequestSenderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cancellationRequestSender);

        notifySending();
    }

    /**
     * Reads the request and its JSON once. getCancellationRequestUpdated rewrites the same
     * JSONObject before every post, so the attempt number and time it carries belong to the
     * current attempt.
     */
    public void sendCancellationRequestTask() {
        CancellationRequest request = cancellationRequestDAO.get();
        JSONObject requestJson = cancellationRequestDAO.getJSON();
        String serverUrl = settingsDAO.getServerUrl() + "/ui/rest/fo/session/v11" + URL_HTTP_POST_SEND_CANCELLATION_REQUEST;
        String username = userCredentialsDAO.getUsername();
        String sessionCode = userCredentialsDAO.getSessionCode();
        int currentRetryCount = 1;
        int timeout = INITIAL_MILLIS_TIMEOUT_HTTP_POST;
        long startCancellationTimeMillis = System.currentTimeMillis();

        // Reintenta con un timeout creciente hasta que expire el tiempo o se agoten los intentos
        while (!isCancellationExpired(startCancellationTimeMillis)) {
            // Expiry is checked before the attempt limit, so when both hold, the request ends
            // through the expiry handler. Both handlers mark it pending and differ only in the
            // message.
            if (isMaxIterationsAttemps(currentRetryCount)) {
                onMaxIterationsAttemps(request);
                return;
            }

            HttpConnectionResponse response = HttpConnectionUtils.httpPost(getCancellationRequestUpdated(currentRetryCount, requestJson, sessionCode), serverUrl, username, sessionCode, timeout);
            String responseBody = response.getResponseBody();
            // Starts empty so the 406 branch of the catch can report whatever message was parsed
            // before the failure. If getErrorMessage itself failed, an empty message is sent.
            String errorMessage = "";

            try {
                // getReceiptResponse and getPassResponse return null on their own JSON errors, so
                // a 200 without a receipt or pass update still succeeds, with nulls.
                if (response.getResponseCode() == 200) {
                    String successMessage = HttpConnectionUtils.getSuccessMessage(responseBody);
                    Receipt receipt = getReceiptResponse(responseBody);
                    UpdatePassResponse updatePass = getPassResponse(responseBody);
                    onCancellationSuccess(request, successMessage, receipt, updatePass);
                    return;
                } else if (response.getResponseCode() == 406) {
                    errorMessage = HttpConnectionUtils.getErrorMessage(responseBody);
                    boolean isNotEnoughBalanceError = HttpConnectionUtils.getBoolean(responseBody, "isNotEnoughBalanceError");
                    String notEnoughBalanceErrorDataJson = HttpConnectionUtils.getString(responseBody, "notEnoughBalanceErrorData");
                    NotEnoughBalanceErrorData error = buildErrorData(isNotEnoughBalanceError, notEnoughBalanceErrorDataJson);
                    onCancellationFail(request, errorMessage, error);
                    return;
                } else if (response.getResponseCode() == 500) {
                    onCancellationFail(request, HttpConnectionUtils.getErrorMessage(responseBody));
                    return;
                }
            } catch (JSONException e) {
                Log.e(TAG_LOG, e.getMessage());
                // A final answer with an incomplete body still ends the request instead of retrying.
                if (response.getResponseCode() == 200) {
                    onCancellationSuccess(request, "", getReceiptResponse(responseBody), getPassResponse(responseBody));
                    return;
                } else if (response.getResponseCode() == 406) {
                    onCancellationFail(request, errorMessage, NotEnoughBalanceErrorData.empty());
                    return;
                }
            }

            // Reached for any code other than 200, 406 or 500, and for a 500 whose error message
            // could not be parsed. The raw body goes out as a connection-error event, and the next
            // attempt gets 5000 ms more; the second attempt, for example, waits 10000 ms.
            onConnectionError(responseBody);
            currentRetryCount++;
            timeout += INCREMENTAL_MILLIS_TIMEOUT_HTTP_POST;
        }

        onCancellationExpired(request);
    }

    /**
     * Chooses the converter by the receipt's "type". A missing "receipt" or "type" yields null
     * instead of an exception.
     */
    private Receipt getReceiptResponse(String responseBody) {
        try {
            JSONObject jsonReceipt = new JSONObject(responseBody).getJSONObject("receipt");
            String receiptType = jsonReceipt.getString("type");

            return receiptConverterFactory.getConverter(receiptType).convert(jsonReceipt);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The "type" string goes through PassTypeEnum.get: "TripsPass" gives TRIPS and a trip update.
     * An unknown code, "Undefined" or a missing required field yields null.
     */
    private UpdatePassResponse getPassResponse(String responseBody) {
        try {
            JSONObject jsonPassResponse = new JSONObject(responseBody).getJSONObject("passUpdate");
            PassTypeEnum pteCode = PassTypeEnum.get(jsonPassResponse.getString("type"));

            if (pteCode == null) {
                return null;
            }

            switch (pteCode) {
                case MONEY: return instanceUpdateMoneyPassResponse(jsonPassResponse);
                case RECHARGEABLE_MONEY: return instanceUpdateRechargeableMoneyPassResponse(jsonPassResponse);
                case TRIPS: return instanceUpdateTripPassResponse(jsonPassResponse);
                case SLIDE_WINDOW: return instanceUpdateSlideWindowPassResponse(jsonPassResponse);
                default: return null;
            }
        } catch (JSONException e) {
            return null;
        }
    }

    private UpdateMoneyPassResponse instanceUpdateMoneyPassResponse(JSONObject jsonPassResponse) throws JSONException {
        UpdateMoneyPassResponse result = new UpdateMoneyPassResponse();
        result.setIdPass(jsonPassResponse.getLong("idPass"));
        result.setBalance(jsonPassResponse.getDouble("balance"));

        return result;
    }

    private UpdateRechargeableMoneyPassResponse instanceUpdateRechargeableMoneyPassResponse(JSONObject jsonPassResponse) throws JSONException {
        UpdateRechargeableMoneyPassResponse result = new UpdateRechargeableMoneyPassResponse();
        result.setIdPass(jsonPassResponse.getLong("idPass"));
        result.setBalance(jsonPassResponse.getDouble("balance"));

        return result;
    }

    /**
     * Reads the balance with getInt, unlike the two money passes, which use getDouble.
     */
    private UpdateTripPassResponse instanceUpdateTripPassResponse(JSONObject jsonPassResponse) throws JSONException {
        UpdateTripPassResponse result = new UpdateTripPassResponse();
        result.setIdPass(jsonPassResponse.getLong("idPass"));
        result.setBalance(jsonPassResponse.getInt("balance"));

        return result;
    }

    /**
     * Carries no balance. isNull is true for an absent key as well as for a JSON null, so either
     * case leaves the expiry text unset instead of failing.
     */
    private UpdateSlideWindowPassResponse instanceUpdateSlideWindowPassResponse(JSONObject jsonPassResponse) throws JSONException {
        UpdateSlideWindowPassResponse result = new UpdateSlideWindowPassResponse();
        result.setIdPass(jsonPassResponse.getLong("idPass"));

        if (!jsonPassResponse.isNull("expiresFormatted")){
            result.setExpiresFormatted(jsonPassResponse.getString("expiresFormatted"));
        }

        return result;
    }

    /**
     * With the flag true and a JSON object holding line, direction and stop, the result is filled
     * data. A false flag or a blank string gives empty(). A non-blank string missing one of the
     * three keys throws, and the caller turns that into empty data.
     */
    private NotEnoughBalanceErrorData buildErrorData(boolean isNotEnoughBalanceError, String notEnoughBalanceErrorDataJson) throws JSONException {
        boolean hasErrorData = !StringUtils.isBlank(notEnoughBalanceErrorDataJson);

        if (isNotEnoughBalanceError && hasErrorData) {
            JSONObject json = new JSONObject(notEnoughBalanceErrorDataJson);
            return NotEnoughBalanceErrorData.getInstance(json.getString("line"), json.getString("direction"), json.getString("stop"));
        }

        return NotEnoughBalanceErrorData.empty();
    }

    /**
     * Not final: the loop keeps going after this event, which carries the raw response body.
     */
    private void onConnectionError(String json) {
        notifyConnectionError(json);
    }

    /**
     * Used for a 406. Stores the message on the request, marks the request as error and sends the
     * message with its balance data. Logged as a warning.
     */
    private void onCancellationFail(CancellationRequest request, String errorMessage, NotEnoughBalanceErrorData notEnoughBalanceErrorData){
        cancellationRequestSenderTask = null;
        request.setErrorMessage(errorMessage);
        cancellationRequestStatusService.markCancellationRequestAsError(request);
        notifyMessage(errorMessage, notEnoughBalanceErrorData);
        Log.w(TAG_LOG, errorMessage);
    }

    /**
     * Used for a 500. Marks the request the same way as the three-argument form, but sends the
     * plain error-message event and logs at info level.
     */
    private void onCancellationFail(CancellationRequest request, String errorMessage){
        cancellationRequestSenderTask = null;
        request.setErrorMessage(errorMessage);
        cancellationRequestStatusService.markCancellationRequestAsError(request);
        notifyErrorMessage(errorMessage);
        Log.i(TAG_LOG, errorMessage);
    }

    /**
     * Clears the temporary receipt first on every success. A rich TITSA QR without a receipt is
     * marked as waiting for one and starts a personal data update, with no pass update and no OK
     * event. Otherwise the request is marked successful, the receipt is stored or a
     * pending-receipt event is sent, the pass is updated when given, and the OK event follows even
     * after the pending one.
     */
    private void onCancellationSuccess(CancellationRequest request, String successMessage, Receipt receipt, UpdatePassResponse updateResponse){
        dataManager.clearTempReceipt();
        cancellationRequestSenderTask = null;

        if(QrCodeTitsaUtils.isQrCodeTitsaRich(request.getQrCode()) && receipt == null){
            cancellationRequestStatusService.markCancellationRequestAsTitsaPendingReceipt(request);
            dataManager.executeNewUpdatePersonalDataManagerTask();
            return;
        }

        cancellationRequestStatusService.markCancellationRequestAsSuccess(request);
        if(receipt != null) {
            dataManager.insertReceipt(receipt);
        } else {
            notifyPendingReceipt();
        }
        if (updateResponse != null){
            dataManager.updatePass(updateResponse);
        }
        notifyOk();
        Log.i(TAG_LOG, successMessage);
    }

    private void notifyPendingReceipt() {
        String text = AppContext.getContext().getString(R.string.message_cancellation_receipt_error);
        notifyPending(text);
    }

    /**
     * Marks the request pending rather than error, as onMaxIterationsAttemps does. The two differ
     * only in the message sent.
     */
    private void onCancellationExpired(CancellationRequest request) {
        cancellationRequestSenderTask = null;
        cancellationRequestStatusService.markCancellationRequestAsPending(request);

        String pendingMessage = AppContext.getContext().getString(R.string.message_cancellation_request_sender_expiration_error);
        notifyPending(pendingMessage);
        Log.i(TAG_LOG, pendingMessage);
    }

    private void onMaxIterationsAttemps(CancellationRequest request) {
        cancellationRequestSenderTask = null;
        cancellationRequestStatusService.markCancellationRequestAsPending(request);

        String pendingMessage = AppContext.getContext().getString(R.string.message_cancellation_request_sender_max_iterations_error);
        notifyPending(pendingMessage);

        Log.i(TAG_LOG, pendingMessage);
    }

    /**
     * Example: after the eighth failed attempt the count is 9, and 9 > 8 ends the loop.
     */
    private boolean isMaxIterationsAttemps(int currentRetryCount) {
        return currentRetryCount > MAX_ITERATIONS_SEND_CANCELLATION_REQUEST;
    }

    private boolean isCancellationExpired(long startCancellationTimeMillis) {
        long elapsedMinutes = (System.currentTimeMillis()-startCancellationTimeMillis)/(1000*60);
        return elapsedMinutes > MINUTES_EXPIRATION_CANCELLATION;
    }

    /**
     * Edits the caller's JSONObject in place and returns it. The stored status and error fields
     * are dropped, and the session id, device time in millis and attempt number are set. Returns
     * null if a put fails.
     */
    private JSONObject getCancellationRequestUpdated(int currentRetryCount, JSONObject json, String sessionCode) {
        try {
            json.remove("status");
            json.remove("errorMessage");
            json.put("appSessionId", sessionCode);
            json.put("mobileCurrentTime", System.currentTimeMillis());
            json.put("currentRetryCount", currentRetryCount);
            return json;
        } catch (JSONException e) {
            Log.e(TAG_LOG, e.getMessage());
            return null;
        }
    }

    /**
     * Each notify method sends one fixed event name through NotificationCenter. The message, and
     * for a 406 the balance data, go as extra arguments.
     */
    private static void notifySending() {
        NotificationCenter.notify("CancellationSendingEvent");
    }

    private void notifyOk() {
        NotificationCenter.notify("CancellationOkEvent");
    }

    private static void notifyConnectionError(String msg) {
        NotificationCenter.notify("CancellationConnectionErrorEvent", msg);
    }

    private void notifyMessage(String msg, NotEnoughBalanceErrorData notEnoughBalanceErrorData) {
        NotificationCenter.notify("CancellationMessageEvent", msg, notEnoughBalanceErrorData);
    }

    private void notifyErrorMessage(String msg) {
        NotificationCenter.notify("CancellationErrorMessageEvent", msg);
    }

    private void notifyPending(String msg) {
        NotificationCenter.notify("CancellationPendingEvent", msg);
    }
}
