/*
 * Runs a booking-cancellation POST off the main thread. The JSON given to the constructor is kept
 * in a final field and passed to httpPostCancelTadBookingRequestTask of the first service handed
 * to execute.
 */
package net.calroza.metrobel.task;

import android.os.AsyncTask;

import net.calroza.metrobel.service.impl.CancelTadBookingServiceImpl;

import org.json.JSONObject;

public class CancelTadBookingServiceTask extends AsyncTask<CancelTadBookingServiceImpl, Void, Void> {
    private final JSONObject cancelTadBookingServiceJSON;

    public CancelTadBookingServiceTask(final JSONObject cancelTadBookingServiceJSON) {
        this.cancelTadBookingServiceJSON = cancelTadBookingServiceJSON;
    }

    @Override
    protected Void doInBackground(CancelTadBookingServiceImpl... cancelTadBookingService) {
        // Arguments after the first are ignored; with none, nothing is sent and the task finishes
        // with null.
        if (cancelTadBookingService.length > 0) {
            cancelTadBookingService[0].httpPostCancelTadBookingRequestTask(this.cancelTadBookingServiceJSON);
        }
        return null;
    }
}
