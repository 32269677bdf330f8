/*
 * Callbacks a host gives PushPlugin: a Context, foreground state, and receivers for pushes and
 * registration IDs.
 */
package com.plugin.gcm;

import android.content.Context;
import android.os.Bundle;

public interface PushNotificationService {

	Context getContextForPushNotificationService();
	
	boolean isInForeground();
	
	void onPushNotification(Bundle extras);
	
	void onRegisteredPushNotificationService(String regID);
	
}
