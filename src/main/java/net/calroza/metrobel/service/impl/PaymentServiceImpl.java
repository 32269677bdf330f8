/*
 * Sends a payment-order confirmation to the server on a background AsyncTask and reports the
 * outcome through NotificationCenter events. executeNewPaymentServiceTask stores the request JSON
 * in a static field and starts a PaymentServiceTask with this singleton.
 * httpPostPaymentRequestTask then posts that stored request and, on success, publishes the payment
 * system URL, its post data, the amount and the wallet balance read before the request.
 */
package net.calroza.metrobel.service.impl;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

import net.calroza.metrobel.dao.SettingsDAO;
import net.calroza.metrobel.dao.UserCredentialsDAO;
import net.calroza.metrobel.dao.impl.SettingsDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.UserCredentialsDAOSharedPreferences;
import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.model.HttpConnectionResponse;
import net.calroza.metrobel.service.PaymentService;
import net.calroza.metrobel.task.PaymentServiceTask;
import net.calroza.metrobel.utils.HttpConnectionUtils;
import net.calroza.metrobel.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentServiceImpl implements PaymentService {

    private static final String TAG_LOG = PaymentServiceImpl.class.getSimpleName();
 
    private static final String URL_HTTP_POST_PAYMENT_REQUEST = "/confirmPaymentOrderFo";
 
    private static final int TIMEOUT_HTTP_POST = 20000;
 
    /**
     * Static state shared between the starter and the background post method; only one task and
     * one pending request are tracked.
     */
    private static PaymentServiceImpl paymentService = null;
    private static PaymentServiceTask paymentServiceTask;
    private static JSONObject paymentRequestJSON;
    private static UserCredentialsDAO userCredentialsDAO;
    private static SettingsDAO settingsDAO;
    private static DataManager dataManager;

    /**
     * The first call creates the singleton and fetches the DAO and data manager singletons; later
     * calls reuse them.
     */
    public static PaymentService instance() {
        if (paymentService == null) {
            paymentService = new PaymentServiceImpl();
            userCredentialsDAO = UserCredentialsDAOSharedPreferences.instance();
            settingsDAO = SettingsDAOSharedPreferences.instance();
            dataManager = DataManagerImpl.instance();
        }
        return paymentService;
    }

    private PaymentServiceImpl() {
    }

    /**
     * Indica si el servicio está en curso.
     *
     * @return {@code true} si el servicio está en curso, {@code false} en caso contrario
     */
    @Override
    public boolean isRunningPaymentServiceTask() {
        return paymentServiceTask != null && paymentServiceTask.getStatus().equals(AsyncTask.Status.RUNNING);
    }

    /**
     * Nos permite establecer un nuevo servicio.
     * @param paymentRequestJSON representación de la consulta en formato JSON.
     */
    @Override
    public void executeNewPaymentServiceTask(JSONObject paymentRequestJSON) {
        // Ignores the call while a payment task is still running, keeping the earlier request.
        if (isRunningPaymentServiceTask()) {
            return;
        }
        PaymentServiceImpl.paymentRequestJSON = paymentRequestJSON;
        paymentServiceTask = new PaymentServiceTask();
        // The thread-pool executor lets this task run alongside tasks started with plain execute.
        paymentServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paymentService);
    }

    /**
     * Maps the status: 200 publishes PaymentOkEvent, 406 the server's error message, and 403 and
     * 410 the shared forbidden and version events. Every other code, 304 included, and any
     * JSONException publish the raw body as a connection error.
     */
    public void httpPostPaymentRequestTask() {
        String url = settingsDAO.getServerUrl() + "/ui/rest/fo/session/v11" + URL_HTTP_POST_PAYMENT_REQUEST;
        String username = userCredentialsDAO.getUsername();
        String usercode = userCredentialsDAO.getSessionCode();

        // The balance is read before posting so the success event carries the pre-payment value;
        // dataManager must already hold a user or this line throws.
        Double originalWalletBalance = dataManager.getUser().getWalletBalance();
        HttpConnectionResponse httpResponse = HttpConnectionUtils.httpPost(paymentRequestJSON, url, username, usercode, TIMEOUT_HTTP_POST);

        int responseCode = httpResponse.getResponseCode();
        String responseBody = httpResponse.getResponseBody();

        try {
            if (responseCode == 200) {
                JSONObject json = new JSONObject(responseBody);
                String paymentSystemURL = json.getString("paymentSystemUrl");
                String chargeRequestPostData = json.getString("paymentOrderPostData");
                // The amount comes from the sent request rather than the response; it is formatted
                // to a string here and parsed back in notifyOk.
                String quantity = StringUtils.formatDouble(paymentRequestJSON.getDouble("quantity"));

                notifyOk(paymentSystemURL, chargeRequestPostData, quantity, originalWalletBalance);
                Log.i(TAG_LOG, paymentSystemURL);
            } else if (responseCode == 406) {
                String message = HttpConnectionUtils.getErrorMessage(responseBody);
                notifyMessage(message);
                Log.w(TAG_LOG, message);
            } else if (responseCode == 403) {
                Log.w(TAG_LOG, "HTTP_FORBIDDEN");
                NotificationCenter.notify("ForbiddenEvent");
            } else if (responseCode == 410) {
                Log.w(TAG_LOG, "HTTP_GONE");
                NotificationCenter.notify("VersionNotSupportedEvent");
            } else {
                notifyConnectionError(responseBody);
            }
        } catch (JSONException jsonException) {
            notifyConnectionError(responseBody);
            Log.e(TAG_LOG, jsonException.getMessage());
        }
    }

    private void notifyMessage(String message) {

        NotificationCenter.notify("PaymentMessageEvent", message);
    }

    private void notifyOk(String paymentSystemURL, String paymentOrderPostData, String quantityString, Double originalBalance) {
        Double quantity = null;
        // Parses with ',' as the decimal separator, so "12,50" gives 12.5; the grouping symbol is
        // left at the default locale's.
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(',');
        decimalFormat.setDecimalFormatSymbols(symbols);
        try {
            quantity = decimalFormat.parse(quantityString).doubleValue();
        } catch (ParseException e) {
            // An unparseable amount is reported as 0.0 rather than making the event fail.
            quantity = new Double("0.00");
        }
        NotificationCenter.notify("PaymentOkEvent", paymentSystemURL, paymentOrderPostData, quantity, originalBalance);
    }

    private void notifyConnectionError(String body) {
        NotificationCenter.notify("PaymentConnectionErrorEvent", body);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancels the running payment task with interruption allowed, then closes the dialog in
        // every case.
        if (isRunningPaymentServiceTask()) {
            paymentServiceTask.cancel(true);
        }
        dialog.cancel();
    }
}
