package com.ralleto.platform.android;

import android.content.Context;
import android.content.Intent;

/**
 * SENDER_ID is assigned in NuApplication.onCreate for some package names only and stays null for
 * the rest.
 */
public final class PushNotificationCommonUtilities {
	// server registration url
	static final String SERVER_URL = "http://192.168.1.73:8080/gcm-demo";

	// Google project id
	public static String SENDER_ID = null;

	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "GCMDemo";

	static final String DISPLAY_MESSAGE_ACTION = "com.ralleto.platform.android.DISPLAY_MESSAGE";

	static final String EXTRA_MESSAGE = "message";

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context application's context.
	 * @param message message to be displayed.
	 */
	public static void displayMessage(Context context, String message) {
		// Receivers listening for DISPLAY_MESSAGE_ACTION read the text under EXTRA_MESSAGE.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
