/*
 * Calls httpPostDownloadUserTadBookingsRequestTask on the first service passed to execute, in the
 * background. No request body is needed, and with no service the task does nothing.
 */
package net.calroza.metrobel.task;

import android.os.AsyncTask;

import net.calroza.metrobel.service.impl.DownloadUserTadBookingsServiceImpl;

public class DownloadUserTadBookingsServiceTask extends AsyncTask<DownloadUserTadBookingsServiceImpl, Void, Void> {

    @Override
    protected Void doInBackground(DownloadUserTadBookingsServiceImpl... downloadUserTadBookingsServices) {
        if (downloadUserTadBookingsServices.length > 0) {
            downloadUserTadBookingsServices[0].httpPostDownloadUserTadBookingsRequestTask();
        }
        return null;
    }
}
