/*
 * Sends an exchange-money-pass request to the server in the background and publishes the outcome
 * as NotificationCenter events. executeNewExchangeMoneyPassServiceTask starts an AsyncTask on the
 * thread pool and hands it this singleton; httpPostExchangeMoneyPassRequestTask performs the POST
 * and maps the response code to events. The task reference is static and shared, which lets the
 * running check block a second request and lets the dialog click handler cancel the current one.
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
import net.calroza.metrobel.service.ExchangeMoneyPassService;
import net.calroza.metrobel.task.ExchangeMoneyPassServiceTask;
import net.calroza.metrobel.utils.HttpConnectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeMoneyPassServiceImpl implements ExchangeMoneyPassService {
	private final static int TIMEOUT_HTTP_POST = 20000;
    private final static String URL_HTTP_POST_EXCHANGE_MONEY_PASS_REQUEST = "/exchangeMoneyTitleFo";
    private final static String TAG_LOG = ExchangeMoneyPassServiceImpl.class.getSimpleName();

    private static SettingsDAO settingsDAO;
	private static UserCredentialsDAO userCredentialsDAO;

	/**
	 * The singleton and the latest task; the task stays referenced after it finishes, and
	 * isRunning checks its status.
	 */
	private static ExchangeMoneyPassServiceImpl exchangeMoneyPassService;
	private static ExchangeMoneyPassServiceTask exchangeMoneyPassServiceTask;
    
    private ExchangeMoneyPassServiceImpl() {
    	// To prevent external instantiation of this class
	}

	/**
	 * The constructor is private, so the only instance comes from here, and the DAOs are set on
	 * that first call before any request can use them.
	 */
	public static ExchangeMoneyPassService instance() {
    	if (exchangeMoneyPassService == null) {
    		exchangeMoneyPassService = new ExchangeMoneyPassServiceImpl();
    		userCredentialsDAO = UserCredentialsDAOSharedPreferences.instance();
    		settingsDAO = SettingsDAOSharedPreferences.instance();
    	}
        return exchangeMoneyPassService;
    }
    
    /**
     * Only the RUNNING status counts, so a finished task or a task still PENDING does not block a
     * new request.
     */
    @Override
    public boolean isRunningExchangeMoneyPassServiceTask() {
    	return (exchangeMoneyPassServiceTask != null && exchangeMoneyPassServiceTask.getStatus().equals(AsyncTask.Status.RUNNING));
    }
    
    /**
     * A new request is silently dropped while one is running. executeOnExecutor with
     * THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of waiting in the
     * default serial queue.
     */
    @SuppressLint("NewApi")
	@Override
	public void executeNewExchangeMoneyPassServiceTask(JSONObject exchangeMoneyPassRequestDto) {
    	if (isRunningExchangeMoneyPassServiceTask()) {
    		return;
    	} 
    	else {
    		exchangeMoneyPassServiceTask = new ExchangeMoneyPassServiceTask(exchangeMoneyPassRequestDto);
    		exchangeMoneyPassServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, exchangeMoneyPassService);
    	}
    }

	/**
	 * The URL is the configured server URL plus a fixed session path and the endpoint,
	 * authenticated with the stored username and session code.
	 */
	public void httpPostExchangeMoneyPassRequestTask(JSONObject exchangeMoneyPassRequestDto) {
		
		final HttpConnectionResponse response = HttpConnectionUtils.httpPost(exchangeMoneyPassRequestDto, 
				  															 settingsDAO.getServerUrl()+"/ui/rest/fo/session/v11"+URL_HTTP_POST_EXCHANGE_MONEY_PASS_REQUEST, 
				  															 userCredentialsDAO.getUsername(), 
				  															 userCredentialsDAO.getSessionCode(), 
				  															 TIMEOUT_HTTP_POST);

		final int httpResponseCode = response.getResponseCode();
		final String httpResponseBody = response.getResponseBody();
		
		// 200 and 406 both end up as the same message event, carrying a success or an error text
		// taken from the body. 403 and 410 raise app-wide events. Any other code, or a body that
		// fails to parse as JSON, sends the raw body as a connection error.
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
    	NotificationCenter.notify("ExchangeMoneyPassMessageEvent", message);
    }

    private void notifyConnectionError(String connectionErrorMessage) {
    	NotificationCenter.notify("ExchangeMoneyPassConnectionErrorEvent", connectionErrorMessage);
    }

	/**
	 * Cancels the running task with interruption allowed before closing the dialog. The dialog is
	 * closed even when no task is running.
	 */
	@Override
    public void onClick(DialogInterface dialog, int which) {
    	if (isRunningExchangeMoneyPassServiceTask()) {
    		exchangeMoneyPassServiceTask.cancel(true);
    	}
    	dialog.cancel();
	}
}
