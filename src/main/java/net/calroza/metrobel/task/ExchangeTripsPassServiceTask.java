/*
 * Posts a trips-pass exchange off the main thread. The JSON captured at construction is forwarded
 * to httpPostExchangeTripsPassRequestTask of the first service passed to execute.
 */
package net.calroza.metrobel.task;

import android.os.AsyncTask;

import net.calroza.metrobel.service.impl.ExchangeTripsPassServiceImpl;

import org.json.JSONObject;

public class ExchangeTripsPassServiceTask extends AsyncTask<ExchangeTripsPassServiceImpl, Void, Void> {
	private JSONObject exchangeTripsPassRequestJSON;
	
	public ExchangeTripsPassServiceTask(final JSONObject exchangeTripsPassRequestJSON) {
        this.exchangeTripsPassRequestJSON = exchangeTripsPassRequestJSON;
	}

	@Override
	protected Void doInBackground(ExchangeTripsPassServiceImpl... exchangeTripsPassService) {		
		// An empty argument list means no request; services after the first are ignored.
		if (exchangeTripsPassService.length > 0) {
			exchangeTripsPassService[0].httpPostExchangeTripsPassRequestTask(exchangeTripsPassRequestJSON);
		}
		return null;
	}
}
