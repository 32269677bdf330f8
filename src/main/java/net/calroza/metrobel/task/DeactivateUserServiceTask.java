/*
 * Posts a user-deactivation request in the background. The JSON held in a final field since
 * construction goes to httpPostDeactivateUserRequestTask of the first service passed to execute.
 */
package net.calroza.metrobel.task;

import android.os.AsyncTask;

import net.calroza.metrobel.service.impl.DeactivateUserServiceImpl;

import org.json.JSONObject;

public class DeactivateUserServiceTask extends AsyncTask<DeactivateUserServiceImpl, Void, Void> {
    private final JSONObject deactivateUserRequestJSON;

    public DeactivateUserServiceTask(final JSONObject deactivateUserRequestJSON) {
        this.deactivateUserRequestJSON = deactivateUserRequestJSON;
    }

    @Override
    protected Void doInBackground(DeactivateUserServiceImpl... deactivateUserService) {
        // An empty argument list skips the request and the task simply returns null.
        if (deactivateUserService.length > 0) {
            deactivateUserService[0].httpPostDeactivateUserRequestTask(this.deactivateUserRequestJSON);
        }
        return null;
    }
}
