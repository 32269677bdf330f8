/*
 * Runs the register-user POST request of the first service passed to execute() on a background
 * thread; calling with no arguments does nothing.
 */
package net.calroza.metrobel.task;

import android.os.AsyncTask;

import net.calroza.metrobel.service.impl.RegisterUserServiceImpl;

public class RegisterUserServiceTask extends AsyncTask<RegisterUserServiceImpl, Void, Void>{

	@Override
	protected Void doInBackground(RegisterUserServiceImpl... params) {
		if (params.length > 0)
			params[0].httpPostRegisterUserRequestTask();
		return null;
	}

}
