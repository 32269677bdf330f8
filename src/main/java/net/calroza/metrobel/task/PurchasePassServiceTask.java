/*
 * Runs the purchase-pass POST request of the first service passed to execute() on a background
 * thread; calling with no arguments does nothing.
 */
package net.calroza.metrobel.task;

import android.os.AsyncTask;

import net.calroza.metrobel.service.impl.PurchasePassServiceImpl;

public class PurchasePassServiceTask extends AsyncTask<PurchasePassServiceImpl, Void, Void> {

	@Override
	protected Void doInBackground(PurchasePassServiceImpl... params) {
		if (params.length > 0)
			params[0].httpPostPurchasePassRequestTask();
		return null;
	}

}
