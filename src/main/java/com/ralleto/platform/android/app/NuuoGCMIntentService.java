/*
 * Handles push messages from GCM: the event type picks a template from eventMap, and its "%@"
 * placeholders are filled in order from the ">>"-separated "message" extra. onMessage asks the
 * application whether to store the event, and the answer sets noEventViewMode.
 * generateNotification then reads that flag along with the fields onMessage filled in. Depending
 * on the flag and on whether the app is in the foreground, a message posts a status bar
 * notification, opens PushNotificationAlertActivity or reloads an open event list. Errors and
 * deleted-message notices are logged and passed to PushNotificationCommonUtilities.displayMessage.
 */
package com.ralleto.platform.android.app;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.platform.android.PushNotificationCommonUtilities;
import com.ralleto.util.Toolkit;
import com.selnobex.surveillance.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NuuoGCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	@SuppressWarnings("unused")
  private String userName, time, date, serverName, serverId, cameraId;
	private NuApplication app;
	private int serverIndex;
	private RemoteServer server;
	/**
	 * Set for each message: true when it is not written to the event list, false when it is.
	 */
	boolean noEventViewMode = false;

	@Override
	protected void onRegistered(Context context, String registrationId) {
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
	}

	/**
	 * Maps each event type to its text template. The number of "%@" placeholders differs by type,
	 * so the "message" extra must carry that many values in the same order.
	 */
	Map<String, String> eventMap = new HashMap<String, String>();

	public NuuoGCMIntentService() {
		// Registers with the sender id held in PushNotificationCommonUtilities.
		super(PushNotificationCommonUtilities.SENDER_ID);
		// CameraEvent3 takes eight values; the other camera templates take six.
		eventMap.put("CameraEvent1", "%@,\nCamera %@ (%@) disconnected at %@ on %@. -- Message sent from %@.");
		eventMap.put("CameraEvent2", "%@,\nCamera %@ (%@) detected general motion at %@ on %@. -- Message sent from %@.");
		eventMap.put("CameraEvent3", "%@,\nInput #%@ (%@) of Camera %@ (%@) was triggered at %@ on %@. -- Message sent from %@.");
		eventMap.put("CameraEvent4", "%@,\nCamera %@ (%@) detected foreign object at %@ on %@. -- Message sent from %@.");
		eventMap.put("CameraEvent5", "%@,\nCamera %@ (%@) detected missing object at %@ on %@. -- Message sent from %@.");
		eventMap.put("CameraEvent6", "%@,\nCamera %@ (%@) detected focus lost at %@ on %@. -- Message sent from %@.");
		eventMap.put("CameraEvent7", "%@,\nCamera %@ (%@) detected camera occlusion at %@ on %@. -- Message sent from %@.");

		// IOEvent1 takes eight values and IOEvent2 five.
		eventMap.put("IOEvent1", "%@,\nInput #%@ (%@) of I/O box %@ (%@) was triggered at %@ on %@. -- Message sent from %@.");
		eventMap.put("IOEvent2", "%@,\nI/O box (%@) disconnected at %@ on %@. -- Message sent from %@.");

		// SystemEvent1 takes five values; the other system templates take four.
		eventMap.put("SystemEvent1", "%@,\nAn error occurred on disk %@ at %@ on %@. -- Message sent from %@.");
		eventMap.put("SystemEvent2", "%@,\nA daily report sent at %@ on %@. -- Message sent from %@.");
		eventMap.put("SystemEvent3", "%@,\nAuto backup failed at %@ on %@. -- Message sent from %@.");
		eventMap.put("SystemEvent4", "%@,\nAuto backup process stopped before finish at %@ on %@. -- Message sent from %@.");
		eventMap.put("SystemEvent5", "%@,\nServer powered on automatically at %@ on %@. -- Message sent from %@.");
		eventMap.put("SystemEvent6", "%@,\nServer powered off due to overheat at %@ on %@. -- Message sent from %@.");
		eventMap.put("SystemEvent7", "%@,\nAn error occurred on system at %@ on %@. -- Message sent from %@.");
		eventMap.put("SystemEvent8", "%@,\nServer resource depleted at %@ on %@. -- Message sent from %@.");
		eventMap.put("SystemEvent9", "%@,\nNetwork congestion at %@ on %@. -- Message sent from %@.");
		eventMap.put("SystemEvent10", "%@,\nDisk space exhausted at %@ on %@. -- Message sent from %@.");

		// ServiceEvent1 takes three values and ServiceEvent2 four.
		eventMap.put("ServiceEvent1", "%@,\nThe push notification service will terminate in %@ day(s). Please log in to your device to renew the period of validity. \ufffd\ufffd Message sent from %@.");
		eventMap.put("ServiceEvent2", "%@,\nTest message send at %@ on %@. -- Message sent from %@.");

		// Each Pos template takes five values.
		eventMap.put("PosEvent1", "%@,\nDevice %@ detected Transaction Start at %@ on %@. -- Message sent from %@.");
		eventMap.put("PosEvent2", "%@,\nDevice %@ detected Transaction End at %@ on %@. -- Message sent from %@.");
		eventMap.put("PosEvent3", "%@,\nDevice %@ detected Open Cash Drawer at %@ on %@. -- Message sent from %@.");
		eventMap.put("PosEvent4", "%@,\nDevice %@ detected Connection Lost at %@ on %@. -- Message sent from %@.");
		eventMap.put("PosEvent5", "%@,\nDevice %@ detected User Defined 1 at %@ on %@. -- Message sent from %@.");
		eventMap.put("PosEvent6", "%@,\nDevice %@ detected User Defined 2 at %@ on %@. -- Message sent from %@.");
		eventMap.put("PosEvent7", "%@,\nDevice %@ detected User Defined 3 at %@ on %@. -- Message sent from %@.");
		eventMap.put("PosEvent8", "%@,\nDevice %@ detected User Defined 4 at %@ on %@. -- Message sent from %@.");
		eventMap.put("PosEvent9", "%@,\nDevice %@ detected User Defined 5 at %@ on %@. -- Message sent from %@.");
		eventMap.put("PosEvent10", "%@,\nDevice %@ detected User Defined 6 at %@ on %@. -- Message sent from %@.");
		eventMap.put("PosEvent11", "%@,\nDevice %@ detected User Defined 7 at %@ on %@. -- Message sent from %@.");
		eventMap.put("PosEvent12", "%@,\nDevice %@ detected User Defined 8 at %@ on %@. -- Message sent from %@.");
		eventMap.put("PosEvent13", "%@,\nDevice %@ detected User Defined 9 at %@ on %@. -- Message sent from %@.");
		eventMap.put("PosEvent14", "%@,\nDevice %@ detected User Defined 10 at %@ on %@. -- Message sent from %@.");

		// Each Ivs template takes six values, with one placeholder right after "detected".
		eventMap.put("IvsEvent1", "%@,\nDevice %@ detected %@ Tamper at %@ on %@. -- Message sent from %@.");
		eventMap.put("IvsEvent2", "%@,\nDevice %@ detected %@ Presence at %@ on %@. -- Message sent from %@.");
		eventMap.put("IvsEvent3", "%@,\nDevice %@ detected %@ Dwell at %@ on %@. -- Message sent from %@.");
		eventMap.put("IvsEvent4", "%@,\nDevice %@ detected %@ Enter at %@ on %@. -- Message sent from %@.");
		eventMap.put("IvsEvent5", "%@,\nDevice %@ detected %@ Exit at %@ on %@. -- Message sent from %@.");
		eventMap.put("IvsEvent6", "%@,\nDevice %@ detected %@ Appear at %@ on %@. -- Message sent from %@.");
		eventMap.put("IvsEvent7", "%@,\nDevice %@ detected %@ Disappear at %@ on %@. -- Message sent from %@.");
		eventMap.put("IvsEvent8", "%@,\nDevice %@ detected %@ Stopped at %@ on %@. -- Message sent from %@.");
		eventMap.put("IvsEvent9", "%@,\nDevice %@ detected %@ Direction Filter at %@ on %@. -- Message sent from %@.");
		eventMap.put("IvsEvent10", "%@,\nDevice %@ detected %@ Speed Filter at %@ on %@. -- Message sent from %@.");
		eventMap.put("IvsEvent11", "%@,\nDevice %@ detected %@ Tailgating at %@ on %@. -- Message sent from %@.");
		eventMap.put("IvsEvent12", "%@,\nDevice %@ detected %@ Counting Line DirectA at %@ on %@. -- Message sent from %@.");
		eventMap.put("IvsEvent13", "%@,\nDevice %@ detected %@ Counting Line DirectB at %@ on %@. -- Message sent from %@.");

	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		PushNotificationCommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		PushNotificationCommonUtilities.displayMessage(context, getString(R.string.gcm_recoverable_error, errorId));
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * True only when a running process named after the package has foreground importance; a null
	 * process list counts as background. Each call is a fresh query, and onMessage and
	 * generateNotification call it several times per message.
	 */
	private boolean isAppOnForeground(Context context) {
		boolean result = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return result;
		}
		final String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");

		userName = intent.getStringExtra("user_name_list");
		intent.getStringExtra("associated_camera_channel");
		String cameraName = intent.getStringExtra("associated_camera_name");
		time = intent.getStringExtra("event_occured_time");
		date = intent.getStringExtra("event_occured_date");
		serverName = intent.getStringExtra("server_name");
		serverId = intent.getStringExtra("server_identification");
		cameraId = intent.getStringExtra("associated_camera_id");
		String eventType = intent.getStringExtra("event_action_type");
		String replaceString = intent.getStringExtra("message");
		String template = eventMap.get(eventType);
		// Unknown event types and camera ids that are null or not integers are dropped before
		// anything is stored. This also keeps the later Integer.parseInt calls on cameraId, here
		// and in generateNotification, from throwing.
		if (template == null || !isValidCameraId(cameraId)) {
			Log.i(TAG, "Ignored message with unknown event type or camera id");
			return;
		}
		// The -1 limit keeps trailing empty values, so "A>>B>>" gives "A", "B" and ""; a missing
		// extra gives no values.
		String[] replaceArray = replaceString != null ? replaceString.split(">>", -1) : new String[0];
		int index = 0;
		// fill each "%@" placeholder in order with the ">>"-separated values
		StringBuilder filled = new StringBuilder();
		int start = 0;
		int pos;
		// Example: IOEvent2 with "A>>B>>C>>D>>E" becomes "A," then a line break, then "I/O box (B)
		// disconnected at C on D. -- Message sent from E." Placeholders without a value are left
		// empty, and extra values are ignored.
		while ((pos = template.indexOf("%@", start)) != -1) {
			filled.append(template, start, pos);
			if (index < replaceArray.length) {
				filled.append(replaceArray[index]);
			}
			index++;
			start = pos + 2;
		}
		// Appends the text after the last placeholder, or the whole template if it has none.
		filled.append(template.substring(start));
		String message = filled.toString();

		app = ((NuApplication) getApplication());
		// The application decides by event type and camera whether to keep the event; the list is
		// saved only when the insert returns true.
		if (app.isNeedWriteEventList(eventType, cameraId)) {
			noEventViewMode = false;
			if (app.insertPushNotifyEventList(message, userName, serverId, cameraId, time, date, eventType)) {
				app.savePushNotifyEventList();
			}
		} else {
			noEventViewMode = true;
		}

		PushNotificationCommonUtilities.displayMessage(context, message);

		// notifies user
		if ((noEventViewMode && !isAppOnForeground(context)) || !noEventViewMode) {
			generateNotification(context, message);
		}

		// The alert opens when the app is in the foreground with no push login, login or playback
		// setting in progress; for an unlisted event only a login in progress blocks it. Otherwise
		// an open event list activity is reloaded instead.
		if ((isAppOnForeground(context) && !Toolkit.loginFromPushNotification && !Toolkit.loginInProgress && !Toolkit.isInPlaybackSetting)
				|| (noEventViewMode && isAppOnForeground(context) && !Toolkit.loginInProgress)) {
			Bundle bundle = new Bundle();
			Intent intentAlert = new Intent(context, PushNotificationAlertActivity.class);
			bundle.putInt("CameraId", Integer.parseInt(cameraId));
			bundle.putString("Date", date);
			bundle.putString("Time", time);
			bundle.putString("ServerId", serverId);
			bundle.putString("UserName", userName);
			bundle.putBoolean("NoEventViewMode", noEventViewMode);
			bundle.putBoolean("LoginFromPush", true);
			bundle.putString("Message", message);
			intentAlert.putExtras(bundle);
			// NEW_TASK is needed to start an activity from a service context; NO_HISTORY keeps the
			// alert out of the back stack once the user leaves it.
			intentAlert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentAlert.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentAlert.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intentAlert);
		} else if (app.getEventlistActivity() != null) {

			app.getEventlistActivity().reloadEventList();

		}

	}

	// The following properties are defined:
	// associated_camera_channel
	// associated_camera_id
	// event_action_type
	// event_occured_date
	// event_occured_time
	// server_identification
	// server_name
	// user_name_list
	// associated_camera_name
	// message

	private static boolean isValidCameraId(String id) {
		// Accepts only strings Integer.parseInt can read, such as "12" or "-3"; "12a", "" and
		// values beyond int range are rejected.
		if (id == null) {
			return false;
		}
		try {
			Integer.parseInt(id);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
		String message = getString(R.string.gcm_deleted, total);
		PushNotificationCommonUtilities.displayMessage(context, message);
		// notifies user
		generateNotification(context, message);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private void generateNotification(Context context, String message) {
		// Chooses the icon by packageType; values other than 2, 3 and 4 keep the default icon.
		int icon = R.drawable.icon;
		if (NuApplication.packageType == 1) {
			icon = R.drawable.icon;
		} else if (NuApplication.packageType == 2) {
			icon = R.drawable.inologo_icon;
		} else if (NuApplication.packageType == 4) {
			icon = R.drawable.inetgear_icon;
		} else if (NuApplication.packageType == 3) {
			icon = R.drawable.idlink_icon;
		}

		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		@SuppressWarnings("deprecation")
		Notification notification = new Notification(icon, message, when);
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		String title = context.getString(R.string.app_name);
		Context c = getApplicationContext();

		Intent notificationIntent;
		Bundle bundle = new Bundle();

		// A tap opens ServerListActivity for an unlisted event while the app is in the background,
		// and PushNotificationPlayActivity otherwise, with the event details as extras.
		if (!isAppOnForeground(c) && noEventViewMode)
			notificationIntent = new Intent(c, ServerListActivity.class);
		else
			notificationIntent = new Intent(c, PushNotificationPlayActivity.class);

		bundle.putInt("CameraId", Integer.parseInt(cameraId));
		bundle.putString("Date", date);
		bundle.putString("Time", time);
		bundle.putString("ServerId", serverId);
		bundle.putString("UserName", userName);
		bundle.putBoolean("LoginFromPush", true);
		bundle.putBoolean("NoEventViewMode", noEventViewMode);
		notificationIntent.putExtras(bundle);
		// A random action makes each intent differ under Intent.filterEquals, so
		// PendingIntent.getActivity with flags 0 creates a new PendingIntent instead of reusing an
		// earlier one with its old extras.
		notificationIntent.setAction("" + Math.random());
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(c, 0, notificationIntent, 0);

		notification.setLatestEventInfo(c, title, message, contentIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// With the fixed id 1, each new notification replaces the previous one; FLAG_AUTO_CANCEL
		// removes it once tapped.
		notificationManager.notify(1, notification);
	}

}
