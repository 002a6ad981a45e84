/*
 * Stand-in for the push-messaging client library (com.google.android.gcm), which can't be had
 * here: the receiver the manifest declares for the REGISTRATION and RECEIVE broadcasts. It hands
 * each one to the app's intent service.
 */
package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	static final String INTENT_SERVICE_CLASS = "com.ralleto.platform.android.app.NuuoGCMIntentService";

	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		// The library names the service as the package plus ".GCMIntentService" by default; this
		// stub fixes one class.
		service.setClassName(context.getPackageName(), INTENT_SERVICE_CLASS);
		context.startService(service);
		if (isOrderedBroadcast()) {
			setResult(Activity.RESULT_OK, null, null);
		}
	}
}
