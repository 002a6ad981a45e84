/*
 * Drives push handling end to end under Robolectric. A broadcast built by push() goes to the app's
 * receiver, and deliver/runStartedService run the NuuoGCMIntentService it starts. The tests then
 * read the stored event list, the posted notifications and the started activities. Screens are
 * chained by hand: each test takes the intent the previous screen started (startedIntent) and
 * builds the next activity from it, and runUntilFinished pumps the main looper while a screen's
 * login runs on its own thread. Toolkit's static flags are process-wide state, so setUp clears
 * them and tests that log in log out at the end. Menu tests build the options menu with
 * optionsMenu and search it with findItem.
 */
package com.ralleto.platform.android.app;

import static com.ralleto.platform.android.app.Screens.WAIT;
import static com.ralleto.platform.android.app.Screens.idle;
import static com.ralleto.platform.android.app.Screens.openCamera;
import static com.ralleto.platform.android.app.Screens.overflow;
import static com.ralleto.platform.android.app.Screens.recorder;
import static com.ralleto.platform.android.app.Screens.waitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;
import com.google.android.gcm.GCMRegistrar;

import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.liveviewer.event.CameraPacketListener;
import com.ralleto.liveviewer.event.PacketEvent;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.sdk.NpDateTime;
import com.ralleto.util.Toolkit;
import com.selnobex.surveillance.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Push notifications: a push arriving through the app's receiver and intent service, the event
 * list opening an event, a push without recording going live, and the recorder lookup failing.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

	// a recorder of the stand-in (stubs/resources/com/ralleto/standin/recorders.txt)
	static final int PORT = 15101;
	/**
	 * Account the recorder at PORT accepts; push() also sends USER as the event's user, and the
	 * event list shows only that account's rows (see eventListRowOpensTheLoggedInAccountsEvent).
	 */
	static final String USER = "admin";
	static final String PASSWORD = "mc-1234";
	/**
	 * Server identification given both to the recorder entry and to every push; the play screen
	 * finds the recorder by it, so an entry with another id leads to the not-found toast and no
	 * playback.
	 */
	static final String SERVER_ID = "MC-15101";

	/**
	 * Robolectric makes a new application per test, so serverList starts empty and the first
	 * addRecorder entry is always index 0.
	 */
	private NuApplication app;

	@Before
	public void setUp() {
		app = (NuApplication) RuntimeEnvironment.getApplication();
		// Toolkit flags are static and outlive a test in the same JVM; clearing them keeps one
		// test from starting in another's login state, e.g. loginFromPushNotification, which
		// several tests assert on.
		Toolkit.loginFromPushNotification = false;
		Toolkit.islogin = false;
		Toolkit.loginFromMyView = false;
		Toolkit.isSingleView = false;
		Toolkit.isPlaybackLogin = false;
	}

	private RemoteServer addRecorder(String serverId) {
		// Appended through Screens.recorder, so it becomes entry 0 here; the ServerIndex 0 extras
		// and the index 0 assertions depend on that.
		RemoteServer server = recorder(app, "NVR", PORT, USER, PASSWORD, serverId, 1);
		server.setPushNotificationEnable(true);
		return server;
	}

	private Intent push(String cameraId, String time) {
		// The action the push library's receiver listens for; setPackage keeps the broadcast
		// inside this app.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.setPackage(app.getPackageName());
		intent.putExtra("user_name_list", USER);
		intent.putExtra("associated_camera_channel", "1");
		intent.putExtra("associated_camera_name", "Door");
		// The camera id and time vary between calls so a test can send the same event twice
		// (dropped as a duplicate) or a distinct one.
		intent.putExtra("event_occured_time", time);
		intent.putExtra("event_occured_date", "2024/03/05");
		intent.putExtra("server_name", "NVR");
		intent.putExtra("server_identification", SERVER_ID);
		intent.putExtra("associated_camera_id", cameraId);
		intent.putExtra("event_action_type", "CameraEvent2");
		// The message joins user, camera name, channel, time, date and server name with '>>'; the
		// stored event text is built from these fields, as the assertion on getEventMsg shows.
		intent.putExtra("message", USER + ">>Door>>1>>" + time + ">>2024/03/05>>NVR");
		return intent;
	}

	/** Sends the broadcast to the app's receiver and runs the intent service it starts. */
	private void deliver(Intent broadcast) {
		// Receivers run on the main looper, so nothing happens until runStartedService idles it.
		app.sendBroadcast(broadcast);
		runStartedService();
	}

	private void runStartedService() {
		// Lets the receiver handle the broadcast and start the service before the started-service
		// queue is read.
		ShadowLooper.idleMainLooper();
		// Pops the oldest started service; the class check fails the test if the receiver started
		// anything other than the push service.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(NuuoGCMIntentService.class.getName(), service.getComponent().getClassName());
		// Robolectric never runs a started service by itself; the controller creates it and calls
		// onHandleIntent synchronously with the started intent.
		Robolectric.buildIntentService(NuuoGCMIntentService.class, service).create().handleIntent();
		// Runs what the service posted to the main thread, such as the notification and the alert
		// activity start.
		ShadowLooper.idleMainLooper();
	}

	/** Runs the activity until it finishes (its login runs on a thread of its own). */
	private Activity runUntilFinished(Class<? extends Activity> cls, Intent intent) throws InterruptedException {
		// setup() takes the activity through create, start and resume.
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Sleeping gives the login thread time, and each idle runs what it posts back (finish,
		// start of the next screen); the loop ends once the activity is finishing or WAIT ms have
		// passed.
		for (long end = System.currentTimeMillis() + WAIT; !activity.isFinishing() && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// Fails here, with the state after WAIT, when the login never finished the screen.
		assertTrue(activity.isFinishing());
		return activity;
	}

	private static Intent startedIntent(Activity activity, Class<?> expected) {
		// Each call consumes one queued start, so repeated calls return the started intents in
		// order.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void pushIsStoredNotifiedAlertedAndViewed() throws Exception {
		addRecorder(SERVER_ID);
		deliver(push("1", "10:20:30"));

		// Stored once; the text is rewritten as "user,\nCamera name (channel) detected ... at
		// time", not the raw '>>' message.
		assertEquals(1, app.pushNotifyEventList.size());
		assertTrue(app.pushNotifyEventList.get(0).getEventMsg().startsWith(USER + ",\nCamera Door (1) detected general motion at 10:20:30"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		// The service starts the alert from the application context, so it is read from the app's
		// shadow.
		Intent alert = shadowOf(app).getNextStartedActivity();
		assertEquals(PushNotificationAlertActivity.class.getName(), alert.getComponent().getClassName());

		// the same event again is dropped
		deliver(push("1", "10:20:30"));
		// The second delivery of the same camera and time adds nothing.
		assertEquals(1, app.pushNotifyEventList.size());
		// Drops any starts still queued so the next one read is the play intent from the alert's
		// button.
		shadowOf(app).clearNextStartedActivities();

		Activity alertActivity = Robolectric.buildActivity(PushNotificationAlertActivity.class, alert).setup().get();
		// The positive button of the alert's dialog opens the event.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent play = startedIntent(alertActivity, PushNotificationPlayActivity.class);
		// The alert passes ServerIndex -1; the play screen resolves the recorder by server id
		// itself, which the ServerIndex 0 below shows.
		assertEquals(-1, play.getIntExtra("ServerIndex", 0));
		// Set when the alert hands over, and cleared by the play screen once it has passed the
		// event to playback.
		assertTrue(Toolkit.loginFromPushNotification);

		// found by its server identification, logged in, and handed to playback
		Activity playActivity = runUntilFinished(PushNotificationPlayActivity.class, play);
		Intent playback = startedIntent(playActivity, PlaybackStartActivity.class);
		// Entry 0 is the recorder found by SERVER_ID; CameraIndex 1 is the push's camera id "1".
		assertEquals(0, playback.getIntExtra("ServerIndex", -1));
		assertEquals(1, playback.getIntExtra("CameraIndex", -1));
		assertFalse(Toolkit.loginFromPushNotification);

		// the recorder keeps no recording of that day: the player says so and closes
		Activity player = Robolectric.buildActivity(PlaybackStartActivity.class, playback).setup().get();
		// Playback answers asynchronously, so the loop idles in 100 ms steps until the toast
		// matches or WAIT runs out; the asserts then report the final state.
		String noData = app.getString(R.string.msg_playback_no_data);
		for (long end = System.currentTimeMillis() + WAIT; !noData.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end; )
			idle(100);
		assertEquals(noData, ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
	}

	@Test
	public void eventListRowOpensTheEventsCamera() throws Exception {
		RemoteServer server = addRecorder(SERVER_ID);
		// yesterday 08:15, when the stand-in's camera Lobby recorded
		Calendar day = Calendar.getInstance();
		// One day back so the date falls on a day the recorder has recordings for, per the comment
		// above.
		day.add(Calendar.DAY_OF_MONTH, -1);
		// Calendar months start at 0, so 1 is added for the text: month index 2 gives "03"; zero
		// padding matches the yyyy/MM/dd form of pushes.
		String date = String.format("%d/%02d/%02d", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
		// Arguments: message, user, server id, camera id "0", time, date and event type.
		app.insertPushNotifyEventList("motion", USER, SERVER_ID, "0", "08:15:00", date, "CameraEvent2");

		Intent list = new Intent(app, PushNotificationEventsActivity.class).putExtra("ServerIndex", 0);
		PushNotificationEventsActivity events = Robolectric.buildActivity(PushNotificationEventsActivity.class, list).setup().get();
		ListView lv = (ListView) events.findViewById(R.id.list_view);
		// Clicks row 0 through the list's listener; a null view is enough for the activity's
		// handler.
		lv.performItemClick(null, 0, 0);
		Intent play = startedIntent(events, PushNotificationPlayActivity.class);
		// Opening the event marks it read.
		assertTrue(app.pushNotifyEventList.get(0).getIsRead());

		Activity playActivity = runUntilFinished(PushNotificationPlayActivity.class, play);
		Intent playback = startedIntent(playActivity, PlaybackStartActivity.class);
		assertEquals(0, playback.getIntExtra("CameraIndex", -1));
		assertEquals(day.get(Calendar.YEAR), playback.getIntExtra("Year", 0));
		// Compared with Calendar's zero-based month: the Month extra carries no +1, unlike the
		// date text.
		assertEquals(day.get(Calendar.MONTH), playback.getIntExtra("Month", 0));
		assertEquals(day.get(Calendar.DAY_OF_MONTH), playback.getIntExtra("Day", 0));
		// Hour 8 and Minute 15 come from the event time 08:15:00; Duration 30 is what the play
		// screen passes.
		assertEquals(8, playback.getIntExtra("Hour", 0));
		assertEquals(15, playback.getIntExtra("Minute", 0));
		assertEquals(30, playback.getIntExtra("Duration", 0));

		// played, the whole 640x480 picture is decoded (the one-camera buffer)
		PlaybackStartActivity player = Robolectric.buildActivity(PlaybackStartActivity.class, playback).setup().get();
		// Starts playback of the handed-over time.
		player.findViewById(R.id.play_playback_btn).performClick();
		NpDateTime at = new NpDateTime();
		// Reads the player's clock every 100 ms until its seconds reach 2, so frames have been
		// decoded before they are checked.
		for (long end = System.currentTimeMillis() + WAIT; at.m_second < 2 && System.currentTimeMillis() < end; idle(100))
			server.getPlaybackPlayer().getTime(at);
		PacketEvent frame = server.getPlaybackCameraStreamingHandle().getCameraPacketEvent();
		// 640 * 480 = 307200 pixels, whichever way the two sides are reported.
		assertEquals(640 * 480, frame.width * frame.height);
		// The decode buffer must hold at least one byte per pixel of the full picture.
		assertTrue(frame.decodeBuf.length >= frame.width * frame.height);
		// Sets the private flag, clears isPlaybackLogin and disconnects the playback server so the
		// next test starts without this session.
		ReflectionHelpers.setField(player, "playbackCheckThreadEnable", false);
		Toolkit.isPlaybackLogin = false;
		app.playbackServerManager.DisconnectServer();
	}

	@Test
	public void eventListRowOpensTheLoggedInAccountsEvent() throws Exception {
		addRecorder(SERVER_ID);
		// Two events of the same recorder: USER's on camera 0 and another account's on camera 2.
		app.insertPushNotifyEventList("motion", USER, SERVER_ID, "0", "08:15:00", "2024/03/05", "CameraEvent2");
		app.insertPushNotifyEventList("motion", "guard", SERVER_ID, "2", "09:40:00", "2024/03/05", "CameraEvent2");

		Intent list = new Intent(app, PushNotificationEventsActivity.class).putExtra("ServerIndex", 0);
		PushNotificationEventsActivity events = Robolectric.buildActivity(PushNotificationEventsActivity.class, list).setup().get();
		ListView lv = (ListView) events.findViewById(R.id.list_view);
		// Only the logged-in account's event gets a row.
		assertEquals(1, lv.getCount());
		lv.performItemClick(null, 0, 0);
		Intent play = startedIntent(events, PushNotificationPlayActivity.class);
		// CameraId 0 comes from the event's camera id "0", and UserName is the event's user.
		assertEquals(0, play.getIntExtra("CameraId", -1));
		assertEquals(USER, play.getStringExtra("UserName"));
		// guard's event stays unread, admin's row shows read (black)
		assertFalse(app.pushNotifyEventList.get(0).getIsRead());
		// Builds row 0 straight from the adapter to read its colour; 0xff000000 is opaque black in
		// ARGB.
		TextView row = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.item);
		assertEquals(0xff000000, row.getCurrentTextColor());
	}

	@Test
	public void tappedPushWithoutRecordingShowsOnlyTheEventsCamera() throws Exception {
		RemoteServer server = addRecorder(SERVER_ID);
		// The extras of a tapped push that has no recording to show: the app logs in by ServerId
		// and opens CameraId of that recorder.
		Intent push = new Intent(app, ServerListActivity.class).putExtra("LoginFromPush", true).putExtra("NoEventViewMode", true)
				.putExtra("ServerId", SERVER_ID).putExtra("UserName", USER).putExtra("CameraId", 1);
		// The server list logs in and starts the grid; waitStarted returns that intent, or null
		// after WAIT.
		Intent grid = waitStarted(Robolectric.buildActivity(ServerListActivity.class, push).setup().get(), WAIT);
		CameraListActivity cameraList = Robolectric.buildActivity(CameraListActivity.class, grid).setup().get();
		// The grid starts the one-camera view itself; building that view completes the chain.
		Robolectric.buildActivity(CameraDPTZActivity.class, startedIntent(cameraList, CameraDPTZActivity.class)).setup();

		// the grid lets its other cameras go; then 10 frames of camera 1 and none of the others
		for (long end = System.currentTimeMillis() + WAIT; (server.getCameraStreamingHandle(0).getConnectStatus()
				|| server.getCameraStreamingHandle(2).getConnectStatus()) && System.currentTimeMillis() < end; )
			idle(100);
		idle(500); // a frame on its way at the detach
		// An array so the anonymous listeners, one per camera index, can count into it.
		final int[] frames = new int[3];
		for (int i = 0; i < 3; i++) {
			final int camera = i;
			server.getCameraStreamingHandle(i).addPacketListener(new CameraPacketListener() {
				public void PacketReceive(CameraStreamingHandle stream, PacketEvent event) {
					frames[camera]++;
				}
			});
		}
		// Waits for ten frames of camera 1, or WAIT.
		for (long end = System.currentTimeMillis() + WAIT; frames[1] < 10 && System.currentTimeMillis() < end; )
			idle(100);
		// The message lists all three counts so a failure shows which camera still streamed.
		assertEquals("frames of cameras 0, 1, 2: " + Arrays.toString(frames), 0, frames[0] + frames[2]);
		assertTrue(frames[1] >= 10);
		// Ends the session so its streams do not run into the next test.
		server.logout(app);
	}

	/**
	 * Depth-first search by title through the menu and its submenus; returns the first match, or
	 * null when no item has that title.
	 */
	private static MenuItem findItem(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// contentEquals compares with the item's CharSequence title without converting it.
			if (title.contentEquals(item.getTitle())) {
				return item;
			}
			if (item.hasSubMenu()) {
				MenuItem found = findItem(item.getSubMenu(), title);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void pushTurnedOffUnregisters() throws Exception {
		// the push service's package on the device: push is supported
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		// Installs a package of that name in the shadow package manager; the PackageInfo carries
		// only the name.
		shadowOf(app.getPackageManager()).installPackage(gsf);
		RemoteServer server = addRecorder(SERVER_ID);

		// log in from the server list
		Activity serverList = Robolectric.buildActivity(ServerListActivity.class).setup().get();
		ListView lv = (ListView) serverList.findViewById(R.id.server_list_view);
		// Tapping row 0 logs in to the recorder added above.
		lv.performItemClick(null, 0, 0);
		Intent grid = waitStarted(serverList, WAIT);
		assertEquals(CameraListActivity.class.getName(), grid.getComponent().getClassName());

		// the grid registers for push: the registration id comes back through the receiver
		CameraListActivity cameraList = Robolectric.buildActivity(CameraListActivity.class, grid).setup().get();
		// The grid's push registration starts the push service; running it stores a registration
		// id through GCMRegistrar.
		runStartedService();
		String regId = GCMRegistrar.getRegistrationId(app);
		assertFalse(regId.isEmpty());

		((MenuItemImpl) findItem(optionsMenu(cameraList), "Push Notification ON")).invoke();
		ShadowLooper.idleMainLooper();
		// Menu callbacks can post work, so the looper is idled before the flag is read.
		assertFalse(server.getPushNotificationEnable());

		// and so it is saved
		app.serverList.clear();
		app.loadConfig();
		assertFalse(app.serverList.get(0).getPushNotificationEnable());
		server.logout(app);
	}

	@Test
	public void eventOfAnUnlistedRecorderIsNotPlayed() throws Exception {
		// The only entry has another id, so SERVER_ID in the play intent matches no recorder.
		addRecorder("another-recorder");
		Intent play = new Intent(app, PushNotificationPlayActivity.class);
		play.putExtra("CameraId", 0);
		play.putExtra("Date", "2024/03/05");
		play.putExtra("Time", "08:15:00");
		play.putExtra("ServerId", SERVER_ID);
		play.putExtra("UserName", USER);
		play.putExtra("LoginFromPush", true);
		// Set as the alert's hand-over would, to check that the failing play screen clears it.
		Toolkit.loginFromPushNotification = true;

		Activity playActivity = runUntilFinished(PushNotificationPlayActivity.class, play);
		assertEquals(app.getString(R.string.push_play_server_not_found), ShadowToast.getTextOfLatestToast());
		// A not-found recorder starts no further screen.
		assertEquals(null, shadowOf(playActivity).getNextStartedActivity());
		assertFalse(Toolkit.loginFromPushNotification);
	}

	@Test
	public void listedEventAfterAnUnlistedOneIsNotifiedAsAnEvent() throws Exception {
		addRecorder(SERVER_ID);
		// a daily report (no camera, not listed), then a motion event, through one service
		app.sendBroadcast(push("-1", "09:00:00").putExtra("event_action_type", "SystemEvent2"));
		ShadowLooper.idleMainLooper();
		// The controller is kept so the second push is handled by the same service instance; this
		// checks that what the first intent leaves behind does not change how the second is
		// handled.
		IntentServiceController<NuuoGCMIntentService> service = Robolectric.buildIntentService(NuuoGCMIntentService.class,
				shadowOf(app).getNextStartedService()).create().handleIntent();
		ShadowLooper.idleMainLooper();
		// The report opens a screen with NoEventViewMode set.
		assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("NoEventViewMode", false));
		app.sendBroadcast(push("1", "10:20:30"));
		ShadowLooper.idleMainLooper();
		// onHandleIntent is protected, so reflection calls it on the kept instance with the newly
		// started service intent.
		ReflectionHelpers.callInstanceMethod(service.get(), "onHandleIntent",
				ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(app).getNextStartedService()));
		ShadowLooper.idleMainLooper();

		// Only the motion event is stored; the report is not.
		assertEquals(1, app.pushNotifyEventList.size());
		Intent alert = shadowOf(app).getNextStartedActivity();
		assertEquals(PushNotificationAlertActivity.class.getName(), alert.getComponent().getClassName());
		// The event's alert is a normal event view, not NoEventViewMode like the report before it.
		assertFalse(alert.getBooleanExtra("NoEventViewMode", true));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// One notification: the report posted none.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void eventListReloadedByAPushKeepsShowingTheAccountsEvents() throws Exception {
		addRecorder(SERVER_ID);
		// An event of another account, which the list for USER must hide.
		app.insertPushNotifyEventList("guard's motion", "guard", SERVER_ID, "2", "09:40:00", "2024/03/05", "CameraEvent2");
		Intent list = new Intent(app, PushNotificationEventsActivity.class).putExtra("ServerIndex", 0);
		PushNotificationEventsActivity events = Robolectric.buildActivity(PushNotificationEventsActivity.class, list).setup().get();
		ListView lv = (ListView) events.findViewById(R.id.list_view);
		// The list starts empty because its only event belongs to another account.
		assertEquals(0, lv.getCount());

		// the app is in the background: the push is notified and the open list reloaded
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		// Marks the app's process as in the background, so the service notifies and reloads the
		// open list as the comment above says.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
		deliver(push("1", "10:20:30"));

		// Both events are stored, but the reloaded list still shows only USER's.
		assertEquals(2, app.pushNotifyEventList.size());
		assertEquals(1, lv.getCount());
		// Adapter items are the rows' text, which starts with the user and the camera.
		assertTrue(((String) lv.getAdapter().getItem(0)).startsWith(USER + ",\nCamera Door (1)"));
		lv.performItemClick(null, 0, 0);
		Intent play = startedIntent(events, PushNotificationPlayActivity.class);
		// The row opens camera 1 of the push, not the other account's camera 2.
		assertEquals(1, play.getIntExtra("CameraId", -1));
		assertEquals(USER, play.getStringExtra("UserName"));
	}

	@Test
	public void eventWithoutAServerIdOpensWithNoServer() throws Exception {
		addRecorder(SERVER_ID);
		// A null server id: the event cannot be tied to a recorder entry.
		app.insertPushNotifyEventList("motion", USER, null, "0", "08:15:00", "2024/03/05", "CameraEvent2");
		// No ServerIndex extra, as when the list is opened from a push.
		Intent list = new Intent(app, PushNotificationEventsActivity.class).putExtra("LoginFromPush", true);
		PushNotificationEventsActivity events = Robolectric.buildActivity(PushNotificationEventsActivity.class, list).setup().get();
		ListView lv = (ListView) events.findViewById(R.id.list_view);
		assertEquals(1, lv.getCount());
		lv.performItemClick(null, 0, 0);
		Intent play = startedIntent(events, PushNotificationPlayActivity.class);
		// With no server id the play intent carries ServerIndex -1.
		assertEquals(-1, play.getIntExtra("ServerIndex", 0));
		assertTrue(app.pushNotifyEventList.get(0).getIsRead());
		// a later push of the recorder is stored beside it
		assertTrue(app.insertPushNotifyEventList("motion", USER, SERVER_ID, "0", "08:16:00", "2024/03/05", "CameraEvent2"));
		assertEquals(2, app.pushNotifyEventList.size());
	}

	/**
	 * A recorder with push off on a device that supports push and holds a registration id
	 * (registered on the app's server as well when 'onServer'), logged in from the server list.
	 */
	private CameraListActivity gridWithPushOff(boolean onServer) throws Exception {
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(app.getPackageManager()).installPackage(gsf);
		// Added with push on, then switched off, so the grid starts in the push-off state.
		addRecorder(SERVER_ID).setPushNotificationEnable(false);
		// Starts registration with the push library; runStartedService runs the service that
		// receives the id.
		GCMRegistrar.register(app, "sender");
		runStartedService();
		assertFalse(GCMRegistrar.getRegistrationId(app).isEmpty());
		// where the push library keeps its mark that the app's server knows the registration
		app.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit().putBoolean("onServer", onServer).commit();

		Activity serverList = Robolectric.buildActivity(ServerListActivity.class).setup().get();
		ListView lv = (ListView) serverList.findViewById(R.id.server_list_view);
		lv.performItemClick(null, 0, 0);
		Intent grid = waitStarted(serverList, WAIT);
		assertEquals(CameraListActivity.class.getName(), grid.getComponent().getClassName());
		return Robolectric.buildActivity(CameraListActivity.class, grid).setup().get();
	}

	private static Menu optionsMenu(Activity activity) {
		// The framework menu classes are used because the tests call these activities' panel
		// callbacks, which fill a menu from the options-panel path.
		Menu menu = new MenuBuilder(activity);
		// Create and then prepare, as the window does, so the titles reflect the current push
		// state.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	@Test
	public void pushTurnedOnShowsItsStateOnceTheRecorderHasRegisteredTheDevice() throws Exception {
		// With onServer false the app must first register the device with the recorder before
		// showing push as on.
		CameraListActivity cameraList = gridWithPushOff(false);
		RemoteServer server = app.serverList.get(0);
		// the registration with the recorder waits until the test lets it run
		final List<Runnable> held = new ArrayList<Runnable>();
		// AsyncTasks are captured instead of run, so the test decides when the registration
		// happens; the executor stays replaced until the reset below.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable command) {
				held.add(command);
			}
		});
		// Drops dialogs from earlier steps so the null check below sees only what the menu action
		// showed.
		ShadowAlertDialog.reset();

		((MenuItemImpl) findItem(optionsMenu(cameraList), "Push Notification OFF")).invoke();
		ShadowLooper.idleMainLooper();
		// Exactly one task was queued and no dialog shown yet: the state is not reported before
		// the registration runs.
		assertEquals(1, held.size());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Runs the held task on its own thread and waits up to WAIT for it; idling afterwards runs
		// what it posted to the main thread.
		Thread registration = new Thread(held.get(0));
		registration.start();
		registration.join(WAIT);
		ShadowLooper.idleMainLooper();
		assertTrue(server.getPushNotificationEnable());
		assertEquals("Push Notification Service is ON Now", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A freshly built menu now shows the ON entry.
		assertNotNull(findItem(optionsMenu(cameraList), "Push Notification ON"));
		// Restores the normal AsyncTask executor for the following tests.
		ShadowPausedAsyncTask.reset();
		server.logout(app);
	}

	@Test
	public void pushTurnedOnWhenTheServerKnowsTheRegistrationIsOn() throws Exception {
		// With onServer true no registration task is needed, so push turns on as soon as the entry
		// is picked.
		CameraListActivity cameraList = gridWithPushOff(true);
		RemoteServer server = app.serverList.get(0);
		ShadowAlertDialog.reset();

		((MenuItemImpl) findItem(optionsMenu(cameraList), "Push Notification OFF")).invoke();
		ShadowLooper.idleMainLooper();
		assertTrue(server.getPushNotificationEnable());
		assertEquals("Push Notification Service is ON Now", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNotNull(findItem(optionsMenu(cameraList), "Push Notification ON"));

		// and so it is saved
		app.serverList.clear();
		// Reloaded from storage to check that the on state was saved.
		app.loadConfig();
		assertTrue(app.serverList.get(0).getPushNotificationEnable());
		server.logout(app);
	}

	@Test
	public void pushTurnedOnInTheOneCameraViewWhenTheServerKnowsTheRegistrationIsOn() throws Exception {
		// Opens the one-camera view on camera 0 from the grid that has push off.
		CameraDPTZActivity camera = openCamera(gridWithPushOff(true), 0);
		RemoteServer server = app.serverList.get(0);
		ShadowAlertDialog.reset();

		// Picks the entry by its resource string, the title shown while push is off.
		overflow(camera, camera.getString(R.string.msg_push_notification_off));
		ShadowLooper.idleMainLooper();
		assertTrue(server.getPushNotificationEnable());
		// The dialog text is compared with the app's own string resource.
		assertEquals(camera.getString(R.string.msg_push_notification_to_on), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		server.logout(app);
	}
}
