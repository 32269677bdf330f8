/*
 * Posts a profile-deletion request off the main thread. The constructor's JSON is forwarded to
 * httpPostDeleteProfileRequestTask of the first service passed to execute.
 */
package net.calroza.metrobel.task;

import android.os.AsyncTask;

import net.calroza.metrobel.service.impl.DeleteProfileServiceImpl;

import org.json.JSONObject;

public class DeleteProfileServiceTask extends AsyncTask<DeleteProfileServiceImpl, Void, Void> {
    private JSONObject deleteProfileRequestJSON;

    public DeleteProfileServiceTask(final JSONObject deleteProfileRequestJSON) {
        this.deleteProfileRequestJSON = deleteProfileRequestJSON;
    }

    @Override
    protected Void doInBackground(DeleteProfileServiceImpl... deleteProfileService) {
        // Only the first service is used, and with none supplied nothing is sent.
        if (deleteProfileService.length > 0) {
            deleteProfileService[0].httpPostDeleteProfileRequestTask(deleteProfileRequestJSON);
        }
        return null;
    }
}
