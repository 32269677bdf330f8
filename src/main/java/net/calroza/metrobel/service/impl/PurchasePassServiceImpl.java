/*
 * Supports the pass purchase screen: amount stepping and parsing of a euro-labelled TextView,
 * wallet balance labels, and the purchase request itself. The UI helpers work only on the values
 * and views passed in. The purchase follows a store-then-start pattern: the command goes into a
 * static field and a PurchasePassServiceTask is started on the thread pool with this singleton.
 * httpPostPurchasePassRequestTask then posts the command and publishes NotificationCenter events
 * by HTTP status.
 */
package net.calroza.metrobel.service.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import net.calroza.metrobel.R;
import net.calroza.metrobel.dao.SettingsDAO;
import net.calroza.metrobel.dao.UserCredentialsDAO;
import net.calroza.metrobel.dao.impl.SettingsDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.UserCredentialsDAOSharedPreferences;
import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.model.HttpConnectionResponse;
import net.calroza.metrobel.service.PurchasePassService;
import net.calroza.metrobel.task.PurchasePassServiceTask;
import net.calroza.metrobel.utils.HttpConnectionUtils;
import net.calroza.metrobel.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchasePassServiceImpl implements PurchasePassService {

    private static final String TAG_LOG = PurchasePassServiceImpl.class.getSimpleName();

    private static final String URL_HTTP_POST_PURCHASE_PASS_REQUEST = "/purchasePassFo";

    private static final int TIMEOUT_HTTP_POST = 20000;

    /**
     * Static state read by the background post method, with one task and one pending request at a
     * time.
     */
    private static PurchasePassServiceImpl purchasePassService = null;
    private static PurchasePassServiceTask purchasePassServiceTask;
    private static JSONObject purchasePassRequestJSON;
    private static UserCredentialsDAO userCredentialsDAO;
    private static SettingsDAO settingsDAO;
    private static DataManager dataManager;

    /**
     * Creates the singleton and its DAO and data manager dependencies on the first call only.
     */
    public static PurchasePassService instance() {
        if (purchasePassService == null) {
            purchasePassService = new PurchasePassServiceImpl();
            userCredentialsDAO = UserCredentialsDAOSharedPreferences.instance();
            settingsDAO = SettingsDAOSharedPreferences.instance();
            dataManager = DataManagerImpl.instance();
        }

        return purchasePassService;
    }

    private PurchasePassServiceImpl() {
    }

    /**
     * Indica si el servicio está en curso.
     *
     * @return {@code true} si el servicio está en curso, {@code false} en caso contrario
     */
    @Override
    public boolean isRunningPurchasePassServiceTask() {

        return purchasePassServiceTask != null && purchasePassServiceTask.getStatus().equals(AsyncTask.Status.RUNNING);
    }

    @Override
    public Double changeAmount(TextView amountTextView, Double increase, Double minAmount, Double maxAmount, Boolean add) {
        Double originalValue = filterAmount(amountTextView.getText());
        Double value = !add ? originalValue - increase : originalValue + increase;
        if (value >= minAmount && value <= maxAmount) {
            amountTextView.setText(String.format("%s €", StringUtils.formatDouble(value)));
        }

        return value;
    }

    @Override
    public Double filterAmount(CharSequence input) {
        // Expects text ending in " €": commas become dots and everything before " €" is parsed, so
        // "12,50 €" gives 12.5. Without " €", indexOf returns -1 and substring throws; text
        // holding both '.' and ',' ends up with two dots and fails to parse.
        return Double.parseDouble(input.toString().replace(",", ".").substring(0, input.toString().replace(",", ".").indexOf(" €")));
    }

    @Override
    public String formatQuantity(Double quantity) {
        // Uses '.' as the decimal separator, and the grouping symbol comes from the default
        // locale, or ',' when that locale groups with '.'. For example, 3.5 gives "3.50".
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        if (symbols.getGroupingSeparator() == '.') {
            symbols.setGroupingSeparator(',');
        }
        decimalFormat.setDecimalFormatSymbols(symbols);

        return decimalFormat.format(quantity);
    }

    @Override
    public void updateWalletLabel(TextView currentWalletBalanceTextView, TextView remainingWalletBalanceTextView, Double walletBalance, Double amount, Context context) {
        String walletBalanceString = String.format("%s %s €", context.getString(R.string.label_buy_detail_balance), StringUtils.formatDouble(walletBalance));
        currentWalletBalanceTextView.setText(walletBalanceString);

        if (amount != null && !isEnoughWalletBalance(walletBalance, amount)) {
            Double remainingBalance = getRemainingWalletBalance(walletBalance, amount);
            String remainingWalletBalanceString = String.format("%s %s €", context.getString(R.string.label_buy_detail_pending_balance), StringUtils.formatDouble(remainingBalance));
            remainingWalletBalanceTextView.setText(remainingWalletBalanceString);
            remainingWalletBalanceTextView.setVisibility(View.VISIBLE);
        } else {
            remainingWalletBalanceTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public JSONObject createPurchasePassCommand(Long idUserFo, Long idPassType, String nif, String priceType, Double amount) throws JSONException {
        JSONObject commandJson = new JSONObject();
        commandJson.put("idUserFo", idUserFo);
        commandJson.put("nif", nif);
        commandJson.put("idPassType", idPassType);
        commandJson.put("priceType", priceType);
        commandJson.put("amount", amount);

        return commandJson;
    }

    /**
     * Nos permite establecer un nuevo servicio.
     *
     * @param purchasePassRequestJSON representación de la consulta en formato JSON.
     */
    @Override
    public void executeNewPurchasePassServiceTask(JSONObject purchasePassRequestJSON) {
        // A request made while a task runs is dropped, and the earlier request stays stored.
        if (isRunningPurchasePassServiceTask()) {
            return;
        }
        PurchasePassServiceImpl.purchasePassRequestJSON = purchasePassRequestJSON;
        purchasePassServiceTask = new PurchasePassServiceTask();
        // The request must be stored before the task starts because the post method reads it from
        // the static field.
        purchasePassServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, purchasePassService);
    }

    /**
     * Maps the status: 200 publishes the server's success message and then invalidates the stats
     * pass-types cache, 406 publishes the error message, and 403 and 410 publish the shared
     * forbidden and version events. Any other code, including 304, and any JSONException publish
     * the raw body as a connection error.
     */
    public void httpPostPurchasePassRequestTask() {
        String url = settingsDAO.getServerUrl() + "/ui/rest/fo/session/v11" + URL_HTTP_POST_PURCHASE_PASS_REQUEST;
        String username = userCredentialsDAO.getUsername();
        String usercode = userCredentialsDAO.getSessionCode();

        HttpConnectionResponse httpResponse = HttpConnectionUtils.httpPost(purchasePassRequestJSON, url, username, usercode, TIMEOUT_HTTP_POST);

        int responseCode = httpResponse.getResponseCode();
        String responseBody = httpResponse.getResponseBody();

        try {
            if (responseCode == 200) {
                String message = HttpConnectionUtils.getSuccessMessage(responseBody);
                notifyOk(message);
                invalidateStatsPassTypesDataCache();
                Log.i(TAG_LOG, message);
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

    @Override
    public double getRemainingWalletBalance(double walletBalance, double pass) {

        // Gives the shortfall still to pay, positive when the balance is short (10 - 3 = 7) and
        // negative when the balance exceeds the pass price.
        return pass - walletBalance;
    }


    @Override
    public boolean isEnoughWalletBalance(double walletBalance, double pass) {

        // A balance equal to the price counts as enough, so no pending line is shown for it.
        return walletBalance >= pass;
    }

    private void invalidateStatsPassTypesDataCache() {
        dataManager.invalidateStatsPassTypesDataCache();
    }

    private void notifyOk(String message) {
        NotificationCenter.notify("PurchasePassOkEvent", message);
    }

    private void notifyMessage(String message) {

        NotificationCenter.notify("PurchasePassMessageEvent", message);
    }

    private void notifyConnectionError(String body) {

        NotificationCenter.notify("PurchasePassConnectionErrorEvent", body);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancels the running purchase with interruption allowed, and closes the dialog either
        // way.
        if (isRunningPurchasePassServiceTask()) {
            purchasePassServiceTask.cancel(true);
        }
        dialog.cancel();
    }
}
