/*
 * Runs the terms-and-conditions update POST request of the first service passed to execute() on a
 * background thread; other arguments are ignored, and an empty call sends nothing.
 */
package net.calroza.metrobel.task;

import android.os.AsyncTask;

import net.calroza.metrobel.service.impl.UpdateTermsAndConditionsServiceImpl;

public class UpdateTermsAndConditionsServiceTask extends AsyncTask<UpdateTermsAndConditionsServiceImpl, Void, Void>{

	@Override
	protected Void doInBackground(UpdateTermsAndConditionsServiceImpl... params) {
		if (params.length > 0)
			params[0].httpPostUpdateTermsAndConditionsRequestTask();
		return null;
	}

}
