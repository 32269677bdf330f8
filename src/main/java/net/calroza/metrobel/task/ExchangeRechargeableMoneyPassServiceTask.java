/*
 * Posts a rechargeable money-pass exchange off the main thread. The request JSON kept in a final
 * field since construction is handed to httpPostExchangeRechargeableMoneyPassRequestTask of the
 * first service passed to execute.
 */
package net.calroza.metrobel.task;

import android.os.AsyncTask;

import net.calroza.metrobel.service.impl.ExchangeRechargeableMoneyPassServiceImpl;

import org.json.JSONObject;

public class ExchangeRechargeableMoneyPassServiceTask extends AsyncTask<ExchangeRechargeableMoneyPassServiceImpl, Void, Void> {
	private final JSONObject exchangeRechargeableMoneyPassRequestJSON;

    public ExchangeRechargeableMoneyPassServiceTask(final JSONObject exchangeRechargeableMoneyPassRequestJSON) {
		this.exchangeRechargeableMoneyPassRequestJSON = exchangeRechargeableMoneyPassRequestJSON;
	}

	@Override
	protected Void doInBackground(ExchangeRechargeableMoneyPassServiceImpl... exchangeRechargeableMoneyPassService) {
		// Only index 0 is used, so later services are ignored, and an empty argument list sends no
		// request.
		if (exchangeRechargeableMoneyPassService.length > 0) {
			exchangeRechargeableMoneyPassService[0].httpPostExchangeRechargeableMoneyPassRequestTask(exchangeRechargeableMoneyPassRequestJSON);
		}
		return null;
	}
}
