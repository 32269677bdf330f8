/*
 * Runs the payment POST of the first service passed to execute off the main thread; with no
 * service nothing is sent.
 */
package net.calroza.metrobel.task;

import android.os.AsyncTask;

import net.calroza.metrobel.service.impl.PaymentServiceImpl;

public class PaymentServiceTask extends AsyncTask<PaymentServiceImpl, Void, Void> {
	@Override
	protected Void doInBackground(PaymentServiceImpl... paymentService) {
		if (paymentService.length > 0) {
			paymentService[0].httpPostPaymentRequestTask();
		}
		return null;
	}
}
