/*
 * Static bridge between GCMRegistrar and one PushNotificationService. register stores the service
 * and registers its Context with the sender ID. unregister, onRegistered and onNotification then
 * forward through that stored service, so they need register first. isInForeground and isActive
 * report false until a service is stored.
 */
package com.plugin.gcm;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;

public class PushPlugin {
	private static PushNotificationService pushNotificationService;

	public static void register(PushNotificationService notificationService, String senderID) {
		pushNotificationService = notificationService;
		GCMRegistrar.register(notificationService.getContextForPushNotificationService(), senderID);
	}
	
	public static void unregister() {
		GCMRegistrar.unregister(pushNotificationService.getContextForPushNotificationService());
	}
	
	public static void onRegistered(final String newId) {
		pushNotificationService.onRegisteredPushNotificationService(newId);
	}

	public static void onNotification(Bundle extras, Context applicationContext) {
		// Extras without a foreground key read as false, so the push is not forwarded.
		boolean foreground = extras.getBoolean("foreground");

		if (foreground) {
			pushNotificationService.onPushNotification(extras);
		}
	}

	public static boolean isInForeground() {
		if (pushNotificationService == null) {
			return false;
		} else {
			return pushNotificationService.isInForeground();
		}
	}

	public static boolean isActive() {
		if (pushNotificationService == null) 
			return false;
		else 
			return true;
	}
}
