/*
 * Posts a money-pass exchange in the background. The JSON stored by the constructor is passed to
 * httpPostExchangeMoneyPassRequestTask of the first service handed to execute.
 */
package net.calroza.metrobel.task;

import android.os.AsyncTask;

import net.calroza.metrobel.service.impl.ExchangeMoneyPassServiceImpl;

import org.json.JSONObject;

public class ExchangeMoneyPassServiceTask extends AsyncTask<ExchangeMoneyPassServiceImpl, Void, Void> {
	private JSONObject exchangeMoneyPassRequestJSON;
	
	public ExchangeMoneyPassServiceTask(final JSONObject exchangeMoneyPassRequestJSON) {
        this.exchangeMoneyPassRequestJSON = exchangeMoneyPassRequestJSON;
	}

	@Override
	protected Void doInBackground(ExchangeMoneyPassServiceImpl... exchangeMoneyPassService) {		
		// Without a service argument nothing is posted; extra services are ignored.
		if (exchangeMoneyPassService.length > 0) {
			exchangeMoneyPassService[0].httpPostExchangeMoneyPassRequestTask(exchangeMoneyPassRequestJSON);
		}
		return null;
	}
}
