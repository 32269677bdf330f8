/*
 * Calls sendCheckoutCancellationRequestTask on the first sender passed to execute, off the main
 * thread.
 */
package net.calroza.metrobel.task;

import android.os.AsyncTask;

import net.calroza.metrobel.sender.impl.CheckoutCancellationRequestSenderImpl;

public class CheckoutCancellationRequestSenderTask extends AsyncTask<CheckoutCancellationRequestSenderImpl, Void, Void> {

    @Override
    protected Void doInBackground(CheckoutCancellationRequestSenderImpl... checkoutCancellationRequestSender) {
        // Only index 0 is used; an empty argument list skips the send and the task returns null.
        if (checkoutCancellationRequestSender.length > 0) {
            checkoutCancellationRequestSender[0].sendCheckoutCancellationRequestTask();
        }
        return null;
    }
}
