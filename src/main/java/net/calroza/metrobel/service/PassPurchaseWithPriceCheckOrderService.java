package net.calroza.metrobel.service;

import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also a DialogInterface.OnClickListener, so implementations must provide onClick for dialog
 * buttons.
 */
public interface PassPurchaseWithPriceCheckOrderService extends DialogInterface.OnClickListener {

    boolean isRunningCreatePassPriceCheckOrderTask();

    boolean isRunningCommitPassPurchaseWithPriceCheckOrderTask();

    /**
     * The wallet flag, currency and value are passed as Strings, not as boolean or numeric types.
     */
    JSONObject createPassPriceCheckOrderTaskCommand(Long profileId, Long passTypeId, String passOrUserId, String isWalletConsumed, String passOrWalletCurrency, String passOrWalletValue) throws JSONException;

    /**
     * Takes no currency or value, unlike createPassPriceCheckOrderTaskCommand; the wallet flag is
     * again a String.
     */
    JSONObject createCommitPassPurchaseWithPriceCheckOrderCommand(Long profileId, Long passTypeId, String passOrUserId, String isWalletConsumed) throws JSONException;

    void executeNewCreatePassPriceCheckOrderTask(JSONObject passPriceCheckOrderTaskCommand);

    void executeNewCommitPassPurchaseWithPriceCheckOrderTask(JSONObject commitPassPurchaseWithPriceCheckOrderCommand);
}
