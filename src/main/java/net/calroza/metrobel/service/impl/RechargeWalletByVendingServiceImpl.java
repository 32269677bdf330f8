/*
 * Posts a wallet top-up request to the vending payment endpoint on a background AsyncTask and
 * reports the result through NotificationCenter events. instance() lazily builds the singleton and
 * loads the credentials and settings DAOs into static fields that the POST reads.
 * executeNewRechargeWalletByVendingServiceTask starts a RechargeWalletByVendingServiceTask with
 * the request JSON and this singleton unless one is already running.
 * httpPostRechargeWalletByVendingRequestTask sends the request and turns the status into events,
 * and onClick cancels a running task from a dialog. On success, the wallet balance read from the
 * response travels with the message event, followed by a separate balance-change event.
 */
package net.calroza.metrobel.service.impl;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;

import net.calroza.metrobel.dao.SettingsDAO;
import net.calroza.metrobel.dao.UserCredentialsDAO;
import net.calroza.metrobel.dao.impl.SettingsDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.UserCredentialsDAOSharedPreferences;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.model.HttpConnectionResponse;
import net.calroza.metrobel.service.RechargeWalletByVendingService;
import net.calroza.metrobel.task.RechargeWalletByVendingServiceTask;
import net.calroza.metrobel.utils.HttpConnectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeWalletByVendingServiceImpl implements RechargeWalletByVendingService {

	private static final String URL_HTTP_POST_RECHARGE_WALLET_VENDING_REQUEST = "/createVendingPaymentFo";
	private static final String TAG_LOG = RechargeWalletByVendingServiceImpl.class.getSimpleName();
	/**
	 * 20 * 1000 gives 20000, which is passed to httpPost as the timeout, half the value the pass
	 * recharge service uses.
	 */
	private static final int TIMEOUT_HTTP_POST = 20*1000;
	
	private static RechargeWalletByVendingServiceImpl rechargeWalletByVendingService;
	/**
	 * Static so the running check, the starter and onClick all refer to the most recently started
	 * task.
	 */
	private static RechargeWalletByVendingServiceTask rechargeWalletByVendingServiceTask;
	private static UserCredentialsDAO userCredentialsDAO;
	private static SettingsDAO settingsDAO;
	
	private RechargeWalletByVendingServiceImpl() {
	}
	
	/**
	 * Not synchronized. The DAO fields are assigned only when the singleton is first created, and
	 * the POST depends on them.
	 */
	public static RechargeWalletByVendingService instance() {
		if (rechargeWalletByVendingService == null) {
			rechargeWalletByVendingService = new RechargeWalletByVendingServiceImpl();
			userCredentialsDAO = UserCredentialsDAOSharedPreferences.instance();
			settingsDAO = SettingsDAOSharedPreferences.instance();
		}
		return rechargeWalletByVendingService;
	}
	
	public boolean isRunningRechargeWalletByVendingServiceTask() {
		// True only while the task is in the RUNNING state. A null, PENDING or FINISHED task reads
		// as not running.
		return ((rechargeWalletByVendingServiceTask != null)
				&& (rechargeWalletByVendingServiceTask.getStatus()
						.equals(AsyncTask.Status.RUNNING)));
	}

	public void executeNewRechargeWalletByVendingServiceTask(JSONObject rechargeWalletByVendingRequestJSON) {
		// A request arriving while a task runs is dropped rather than queued.
		if (!isRunningRechargeWalletByVendingServiceTask()) {
			rechargeWalletByVendingServiceTask = new RechargeWalletByVendingServiceTask(rechargeWalletByVendingRequestJSON);
			rechargeWalletByVendingServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rechargeWalletByVendingService);
		}

	}
	
	public void httpPostRechargeWalletByVendingRequestTask(JSONObject httpPostRechargeWalletByVendingRequestTask) {
		// The target is the server URL plus "/ui/rest/fo/session/v11" and then
		// "/createVendingPaymentFo".
		StringBuffer serviceUrl = new StringBuffer("");
		serviceUrl.append(settingsDAO.getServerUrl());
		serviceUrl.append("/ui/rest/fo/session/v11");
		serviceUrl.append(URL_HTTP_POST_RECHARGE_WALLET_VENDING_REQUEST);
		HttpConnectionResponse response = HttpConnectionUtils.httpPost(httpPostRechargeWalletByVendingRequestTask, serviceUrl.toString(),
				userCredentialsDAO.getUsername(), userCredentialsDAO.getSessionCode(), TIMEOUT_HTTP_POST);
		int httpResponseCode = response.getResponseCode();
		String responseString = response.getResponseBody();
		
		try {
			// A 200 body is parsed twice, once for the message and once for the balance. If either
			// parse fails, the catch below sends a connection error, and neither the OK event nor
			// the balance-change event goes out.
			if (httpResponseCode == HttpURLConnection.HTTP_OK) {
				String message = HttpConnectionUtils.getSuccessMessage(responseString);
				notifyOkMessage(getWalletBalance(responseString), message);
				// Fired only after the OK message event, so listeners receive the message before
				// the balance-change signal.
				NotificationCenter.notify("WalletBalanceChangeEventListener");
				Log.i(TAG_LOG, message);
			} else if (httpResponseCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
				String message = HttpConnectionUtils.getErrorMessage(responseString);
				notifyMessage(message);
				Log.w(TAG_LOG, message);
			} 
			else if (httpResponseCode == HttpURLConnection.HTTP_FORBIDDEN) {
				Log.w(TAG_LOG, "HTTP_FORBIDDEN");
				NotificationCenter.notify("ForbiddenEvent");
			}
			else if (httpResponseCode == HttpURLConnection.HTTP_GONE) {
				Log.w(TAG_LOG, "HTTP_GONE");
				NotificationCenter.notify("VersionNotSupportedEvent");
			}
			else {
				notifyConnectionError(responseString);
			}
		} catch (JSONException exception) {
			notifyConnectionError(responseString);
			Log.e(TAG_LOG, exception.getMessage());
		}
	}
	
	private void notifyMessage(String message) {
		NotificationCenter.notify("RechargeWalletByVendingMessageEvent", message);
	}

	private void notifyOkMessage(Double walletBalance, String message) {
		NotificationCenter.notify("RechargeWalletByVendingOkMessageEvent", walletBalance, message);
	}

	private void notifyConnectionError(String responseString) {
		NotificationCenter.notify("RechargeWalletByVendingConnectionErrorEvent", responseString);
	}

	/**
	 * Returns 0.0 when the body lacks a "walletBalance" key, so a success reply without that key
	 * reports a zero balance. A body that is not a JSON object throws JSONException to the caller.
	 * For example, {"walletBalance": 12.5} yields 12.5.
	 */
	private Double getWalletBalance(String responseString) throws JSONException {
		Double walletBalance = 0.0;
		JSONObject jsonObject = new JSONObject(responseString);
		if(jsonObject.has("walletBalance")) {
			walletBalance = jsonObject.getDouble("walletBalance");	
		}
		return walletBalance;
	}
	
	/**
	 * Cancels a running task with interruption, then closes the dialog in every case.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if (isRunningRechargeWalletByVendingServiceTask()) {
			rechargeWalletByVendingServiceTask.cancel(true);
		}
		dialog.cancel();
	}
}
