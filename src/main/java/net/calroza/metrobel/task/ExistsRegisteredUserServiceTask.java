/*
 * Runs the registered-user existence GET of the first service passed to execute on a background
 * thread. Extra services are ignored, and with none nothing is requested.
 */
package net.calroza.metrobel.task;

import android.os.AsyncTask;

import net.calroza.metrobel.service.impl.ExistsRegisteredUserServiceImpl;

public class ExistsRegisteredUserServiceTask extends AsyncTask<ExistsRegisteredUserServiceImpl, Void, Void> {
    @Override
    protected Void doInBackground(ExistsRegisteredUserServiceImpl... existsRegisteredUserService) {
        if (existsRegisteredUserService.length > 0) {
            existsRegisteredUserService[0].httpGetExistsRegisteredUserRequestTask();
        }
        return null;
    }
}
