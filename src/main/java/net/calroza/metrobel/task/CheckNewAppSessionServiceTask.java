/*
 * Runs the new-app-session check GET of the first service passed to execute in the background. If
 * no service is supplied, the task finishes without doing anything.
 */
package net.calroza.metrobel.task;

import android.os.AsyncTask;

import net.calroza.metrobel.service.impl.CheckNewAppSessionServiceImpl;

public class CheckNewAppSessionServiceTask extends AsyncTask<CheckNewAppSessionServiceImpl, Void, Void> {
    @Override
    protected Void doInBackground(CheckNewAppSessionServiceImpl... impls) {
        if (impls.length > 0) {
            impls[0].httpGetCheckNewAppSessionRequestTask();
        }
        return null;
    }
}
