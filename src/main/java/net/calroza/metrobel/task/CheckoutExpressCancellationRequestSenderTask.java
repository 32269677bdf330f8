/*
 * Calls sendCheckoutExpressCancellationRequestTask on the first sender passed to execute, in the
 * background.
 */
package net.calroza.metrobel.task;

import android.os.AsyncTask;

import net.calroza.metrobel.sender.impl.CheckoutExpressCancellationRequestSenderImpl;

public class CheckoutExpressCancellationRequestSenderTask extends AsyncTask<CheckoutExpressCancellationRequestSenderImpl, Void, Void> {

    @Override
    protected Void doInBackground(CheckoutExpressCancellationRequestSenderImpl... checkoutExpressCancellationRequestSender) {
        // Later senders are ignored and an empty argument list sends nothing; the task always
        // completes with null.
        if (checkoutExpressCancellationRequestSender.length > 0) {
            checkoutExpressCancellationRequestSender[0].sendCheckoutExpressCancellationRequestTask();
        }
        return null;
    }
}
