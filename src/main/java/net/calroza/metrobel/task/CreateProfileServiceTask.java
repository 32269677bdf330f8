/*
 * Posts a profile-creation request off the main thread. The JSON captured by the constructor is
 * handed to httpPostCreateProfileRequestTask of the first service passed to execute.
 */
package net.calroza.metrobel.task;

import android.os.AsyncTask;

import net.calroza.metrobel.service.impl.CreateProfileServiceImpl;

import org.json.JSONObject;

public class CreateProfileServiceTask extends AsyncTask<CreateProfileServiceImpl, Void, Void> {
    private JSONObject createProfileRequestJSON;

    public CreateProfileServiceTask(final JSONObject createProfileRequestJSON) {
        this.createProfileRequestJSON = createProfileRequestJSON;
    }

    @Override
    protected Void doInBackground(CreateProfileServiceImpl... createProfileService) {
        // With no service given nothing is posted; any further services are ignored.
        if (createProfileService.length > 0) {
            createProfileService[0].httpPostCreateProfileRequestTask(createProfileRequestJSON);
        }
        return null;
    }
}
