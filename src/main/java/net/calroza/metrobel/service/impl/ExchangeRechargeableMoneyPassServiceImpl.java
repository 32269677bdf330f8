/*
 * Sends an exchange request for a rechargeable money pass to the server off the main thread and
 * reports the result through NotificationCenter events. The public entry point
 * executeNewExchangeRechargeableMoneyPassServiceTask creates an AsyncTask on the shared thread
 * pool and passes it this singleton. httpPostExchangeRechargeableMoneyPassRequestTask does the
 * POST and turns the response code into an event. One static task reference is shared, so the
 * running check refuses overlapping requests and the dialog's click handler can cancel the current
 * request.
 */
package net.calroza.metrobel.service.impl;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import javax.net.ssl.HttpsURLConnection;

import net.calroza.metrobel.dao.SettingsDAO;
import net.calroza.metrobel.dao.UserCredentialsDAO;
import net.calroza.metrobel.dao.impl.SettingsDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.UserCredentialsDAOSharedPreferences;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.model.HttpConnectionResponse;
import net.calroza.metrobel.service.ExchangeRechargeableMoneyPassService;
import net.calroza.metrobel.task.ExchangeRechargeableMoneyPassServiceTask;
import net.calroza.metrobel.utils.HttpConnectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeRechargeableMoneyPassServiceImpl implements ExchangeRechargeableMoneyPassService {
	private final static int TIMEOUT_HTTP_POST = 20000;
    private final static String URL_HTTP_POST_EXCHANGE_RECHARGEABLE_MONEY_PASS_REQUEST = "/exchangeRechargeableMoneyTitleFo";
    private final static String TAG_LOG = ExchangeRechargeableMoneyPassServiceImpl.class.getSimpleName();

    private static SettingsDAO settingsDAO;
	private static UserCredentialsDAO userCredentialsDAO;

	/**
	 * The singleton and the most recent task. The task reference is kept after completion, and
	 * only its status tells whether it is still active.
	 */
	private static ExchangeRechargeableMoneyPassServiceImpl exchangeRechargeableMoneyPassService;
	private static ExchangeRechargeableMoneyPassServiceTask exchangeRechargeableMoneyPassServiceTask;
    
    private ExchangeRechargeableMoneyPassServiceImpl() {
    	// To prevent external instantiation of this class
	}

	/**
	 * Because the constructor is private, this method is the only source of an instance. It sets
	 * both DAOs on the first call, so they are available to every later POST.
	 */
	public static ExchangeRechargeableMoneyPassService instance() {
    	if (exchangeRechargeableMoneyPassService == null) {
    		exchangeRechargeableMoneyPassService = new ExchangeRechargeableMoneyPassServiceImpl();
    		userCredentialsDAO = UserCredentialsDAOSharedPreferences.instance();
    		settingsDAO = SettingsDAOSharedPreferences.instance();
    	}
        return exchangeRechargeableMoneyPassService;
    }
    
    /**
     * Returns true only for the RUNNING status. A task that has FINISHED or is still PENDING lets
     * a new one start.
     */
    @Override
    public boolean isRunningExchangeRechargeableMoneyPassServiceTask() {
    	return (exchangeRechargeableMoneyPassServiceTask != null && exchangeRechargeableMoneyPassServiceTask.getStatus().equals(AsyncTask.Status.RUNNING));
    }
    
    /**
     * Ignores the call while a task is running. THREAD_POOL_EXECUTOR runs the task in parallel
     * with other AsyncTasks rather than behind them on the default serial executor.
     */
    @SuppressLint("NewApi")
	@Override
	public void executeNewExchangeRechargeableMoneyPassServiceTask(JSONObject exchangeRechargeableMoneyPassRequestDto) {
    	if (isRunningExchangeRechargeableMoneyPassServiceTask()) {
    		return;
    	} 
    	else {
    		exchangeRechargeableMoneyPassServiceTask = new ExchangeRechargeableMoneyPassServiceTask(exchangeRechargeableMoneyPassRequestDto);
    		exchangeRechargeableMoneyPassServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, exchangeRechargeableMoneyPassService);
    	}
    }

	/**
	 * Builds the endpoint URL from the configured server URL, a fixed session path and this
	 * service's path. It authenticates with the stored username and session code and passes a
	 * 20000 timeout.
	 */
	public void httpPostExchangeRechargeableMoneyPassRequestTask(JSONObject exchangeRechargeableMoneyPassRequestDto) {
		
		final HttpConnectionResponse response = HttpConnectionUtils.httpPost(exchangeRechargeableMoneyPassRequestDto, 
				  															 settingsDAO.getServerUrl()+"/ui/rest/fo/session/v11"+URL_HTTP_POST_EXCHANGE_RECHARGEABLE_MONEY_PASS_REQUEST, 
				  															 userCredentialsDAO.getUsername(), 
				  															 userCredentialsDAO.getSessionCode(), 
				  															 TIMEOUT_HTTP_POST);

		final int httpResponseCode = response.getResponseCode();
		final String httpResponseBody = response.getResponseBody();
		
		// Response handling: 200 and 406 both notify the message event, with the success or error
		// text extracted from the body. 403 triggers ForbiddenEvent and 410 triggers
		// VersionNotSupportedEvent. Every other code, and any JSONException while reading the
		// body, sends the raw body as a connection error.
		try {
			if (httpResponseCode == HttpsURLConnection.HTTP_OK) {
				final String message = HttpConnectionUtils.getSuccessMessage(httpResponseBody);
				notifyMessage(message);
				Log.i(TAG_LOG, message);
			}
			else if (httpResponseCode == HttpsURLConnection.HTTP_NOT_ACCEPTABLE) {
				final String message = HttpConnectionUtils.getErrorMessage(httpResponseBody);
				notifyMessage(message);
				Log.w(TAG_LOG, message);
			}
			else if (httpResponseCode == HttpsURLConnection.HTTP_FORBIDDEN) {
				Log.w(TAG_LOG, "HTTP_FORBIDDEN");
				NotificationCenter.notify("ForbiddenEvent");
			}
			else if (httpResponseCode == HttpsURLConnection.HTTP_GONE) {
				Log.w(TAG_LOG, "HTTP_GONE");
				NotificationCenter.notify("VersionNotSupportedEvent");
			}
			else {
				notifyConnectionError(httpResponseBody);
			}
		} catch (JSONException e) {
			notifyConnectionError(httpResponseBody);
			Log.e(TAG_LOG, e.getMessage());
		}
	}
    
    private void notifyMessage(String message) {
    	NotificationCenter.notify("ExchangeRechargeableMoneyPassMessageEvent", message);
    }

    private void notifyConnectionError(String connectionErrorMessage) {
    	NotificationCenter.notify("ExchangeRechargeableMoneyPassConnectionErrorEvent", connectionErrorMessage);
    }

	/**
	 * Cancels a running task, allowing interruption, and then closes the dialog whether or not a
	 * task was active.
	 */
	@Override
    public void onClick(DialogInterface dialog, int which) {
    	if (isRunningExchangeRechargeableMoneyPassServiceTask()) {
    		exchangeRechargeableMoneyPassServiceTask.cancel(true);
    	}
    	dialog.cancel();
	}
}
