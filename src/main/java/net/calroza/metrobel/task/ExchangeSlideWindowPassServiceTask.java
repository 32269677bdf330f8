/*
 * Posts a slide-window pass exchange in the background. The constructor's JSON goes to
 * httpPostExchangeSlideWindowPassRequestTask of the first service passed to execute.
 */
package net.calroza.metrobel.task;

import android.os.AsyncTask;

import net.calroza.metrobel.service.impl.ExchangeSlideWindowPassServiceImpl;

import org.json.JSONObject;

public class ExchangeSlideWindowPassServiceTask extends AsyncTask<ExchangeSlideWindowPassServiceImpl, Void, Void> {
	private JSONObject exchangeSlideWindowPassRequestJSON;
	
	public ExchangeSlideWindowPassServiceTask(final JSONObject exchangeSlideWindowPassRequestJSON) {
        this.exchangeSlideWindowPassRequestJSON = exchangeSlideWindowPassRequestJSON;
	}

	@Override
	protected Void doInBackground(ExchangeSlideWindowPassServiceImpl... exchangeSlideWindowPassService) {		
		// With no service argument the task skips the request and finishes with null.
		if (exchangeSlideWindowPassService.length > 0) {
			exchangeSlideWindowPassService[0].httpPostExchangeSlideWindowPassRequestTask(exchangeSlideWindowPassRequestJSON);
		}
		return null;
	}
}
