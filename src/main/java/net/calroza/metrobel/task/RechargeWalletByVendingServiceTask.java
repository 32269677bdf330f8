/*
 * Runs the vending wallet-recharge POST request of the first service passed to execute() on a
 * background thread, sending the JSON request stored when the task was built.
 */
package net.calroza.metrobel.task;

import android.os.AsyncTask;

import net.calroza.metrobel.service.impl.RechargeWalletByVendingServiceImpl;

import org.json.JSONObject;

public class RechargeWalletByVendingServiceTask extends
		AsyncTask<RechargeWalletByVendingServiceImpl, Void, Void> {

	/**
	 * Assigned only in the constructor and read once by the background call; a null request is
	 * passed through as is.
	 */
	private JSONObject rechargeWalletByVendingRequestJSON;

	public RechargeWalletByVendingServiceTask(
			JSONObject rechargeWalletByVendingRequestJSON) {
		this.rechargeWalletByVendingRequestJSON = rechargeWalletByVendingRequestJSON;
	}

	@Override
	protected Void doInBackground(RechargeWalletByVendingServiceImpl... params) {
		if (params.length > 0)
			params[0].httpPostRechargeWalletByVendingRequestTask(rechargeWalletByVendingRequestJSON);
		return null;
	}

}
