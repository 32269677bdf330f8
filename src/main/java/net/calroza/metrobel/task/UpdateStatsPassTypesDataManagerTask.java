/*
 * Refreshes stats and pass-type data on the first data manager passed to execute() in the
 * background; other arguments are ignored.
 */
package net.calroza.metrobel.task;

import android.os.AsyncTask;

import net.calroza.metrobel.data.impl.DataManagerImpl;

public class UpdateStatsPassTypesDataManagerTask extends AsyncTask<DataManagerImpl, Void, Void>{

	@Override
	protected Void doInBackground(DataManagerImpl... params) {
		if (params.length > 0)
			params[0].updateStatsPassTypesData();
		return null;
	}
	
}
