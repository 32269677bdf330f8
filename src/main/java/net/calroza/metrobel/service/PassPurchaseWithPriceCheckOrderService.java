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
     * The line, direction and stops are passed as Strings, not as numeric types.
     */
    JSONObject createPassPriceCheckOrderTaskCommand(Long idUserFo, Long idPassType, String line, String direction, String originStop, String destinationStop) throws JSONException;

    /**
     * Takes no line, direction or stops, unlike createPassPriceCheckOrderTaskCommand; the units
     * are again a String.
     */
    JSONObject createCommitPassPurchaseWithPriceCheckOrderCommand(Long idUserFo, Long idPassType, String orderId, String units) throws JSONException;

    void executeNewCreatePassPriceCheckOrderTask(JSONObject passPriceCheckOrderTaskCommand);

    void executeNewCommitPassPurchaseWithPriceCheckOrderTask(JSONObject commitPassPurchaseWithPriceCheckOrderCommand);
}
