/*
 * Builds a recharge command from a pass id and a wallet currency value, then starts a task with
 * that command; also acts as a dialog click listener.
 */
package net.calroza.metrobel.service;

import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

public interface RechargePassService extends DialogInterface.OnClickListener {

    boolean isRunningRechargePassServiceTask();

    JSONObject createRechargePassCommand(Long passId, Double walletCurrencyValue) throws JSONException;

    void executeNewRechargePassServiceTask(JSONObject rechargePassCommand);
}
