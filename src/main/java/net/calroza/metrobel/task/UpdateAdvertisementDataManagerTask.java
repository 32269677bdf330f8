/*
 * Refreshes advertisement data on the first data manager passed to execute() off the UI thread; an
 * empty call does nothing.
 */
package net.calroza.metrobel.task;

import android.os.AsyncTask;

import net.calroza.metrobel.data.impl.DataManagerImpl;

public class UpdateAdvertisementDataManagerTask extends AsyncTask<DataManagerImpl, Void, Void>{
	
	@Override
	protected Void doInBackground(DataManagerImpl... params) {
		if (params.length > 0)
			params[0].updateAdvertisementData();
		return null;
	}
	
}
