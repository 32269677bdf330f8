/*
 * Runs the recharge-pass POST request of the first service passed to execute() off the UI thread,
 * sending the JSON request supplied at construction.
 */
package net.calroza.metrobel.task;

import android.os.AsyncTask;

import net.calroza.metrobel.service.impl.RechargePassServiceImpl;

import org.json.JSONObject;

public class RechargePassServiceTask extends
		AsyncTask<RechargePassServiceImpl, Void, Void> {

	private final JSONObject rechargePassRequestJSON;

	public RechargePassServiceTask(JSONObject rechargePassRequestJSON) {
		this.rechargePassRequestJSON = rechargePassRequestJSON;
	}

	@Override
	protected Void doInBackground(RechargePassServiceImpl... params) {
		// Only the first service is used and any others are ignored; calling with no arguments
		// sends nothing.
		if (params.length > 0)
			params[0].httpPostRechargePassRequestTask(rechargePassRequestJSON);
		return null;
	}

}
