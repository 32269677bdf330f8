/*
 * Builds and starts a pass-purchase task from a JSONObject command and supplies amount helpers.
 * These step and filter amounts, format quantities, check the wallet balance and update wallet
 * TextViews.
 */
package net.calroza.metrobel.service;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public interface PurchasePassService extends DialogInterface.OnClickListener {

    boolean isRunningPurchasePassServiceTask();

    JSONObject createPurchasePassCommand(Long idUserFo, Long idPassType, String nif, String priceType, Double amount) throws JSONException;

    void executeNewPurchasePassServiceTask(JSONObject purchasePassCommand);

    Double changeAmount(TextView amountTextView, Double increase, Double minAmount, Double maxAmount, Boolean add);

    void updateWalletLabel(TextView currentWalletBalanceTextView, TextView remainingWalletBalanceTextView, Double walletBalance, Double amount, Context context);

    /**
     * Takes primitive doubles, unlike the boxed Double helpers, so passing a null Double here
     * fails when it is unboxed at the call.
     */
    boolean isEnoughWalletBalance(double walletBalance, double passPrice);

    double getRemainingWalletBalance(double walletBalance, double passPrice);

    String formatQuantity(Double quantity);

    Double filterAmount(CharSequence amount);
}
