/*
 * Calls sendCancellationRequestTask of the first sender passed to execute on a background thread.
 * Extra senders are ignored, and if none is given the task does nothing.
 */
package net.calroza.metrobel.task;

import android.os.AsyncTask;

import net.calroza.metrobel.sender.impl.CancellationRequestSenderImpl;

public class CancellationRequestSenderTask extends AsyncTask<CancellationRequestSenderImpl, Void, Void> {
    @Override
    protected Void doInBackground(CancellationRequestSenderImpl... cancellationRequestSender) {
        if (cancellationRequestSender.length > 0) {
            cancellationRequestSender[0].sendCancellationRequestTask();
        }
        return null;
    }
}
