package net.calroza.metrobel.service;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public interface PurchasePassService extends DialogInterface.OnClickListener {

    boolean isRunningPurchasePassServiceTask();

    JSONObject createPurchasePassCommand(Long profileId, Long passTypeId, String nominative, String promotionCode, Double quantity) throws JSONException;

    void executeNewPurchasePassServiceTask(JSONObject purchasePassCommand);

    /**
     * All parameters are boxed, so null can be passed; unboxing a null Double or Boolean throws
     * NullPointerException.
     */
    Double changeAmount(TextView amountText, Double passPrice, Double promoDiscount, Double promoPrice, Boolean isPassMoneyCapable);

    void updateWalletLabel(TextView walletBalanceText, TextView labelWallet, Double amount, Double balance, Context context);

    /**
     * These take primitive doubles, so passing a null Double throws NullPointerException at the
     * call site during unboxing.
     */
    boolean isEnoughWalletBalance(double walletBalance, double passPrice);

    double getRemainingWalletBalance(double walletBalance, double passPrice);

    String formatQuantity(Double quantity);

    /**
     * Returns a boxed Double, so the result may be null where a double would not allow it.
     */
    Double filterAmount(CharSequence amount);
}
