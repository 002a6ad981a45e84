/*
 * Drives playback through the real screens under Robolectric: a recorder from Screens.recorder,
 * its camera grid, one camera's playback button, PlaybackMenuActivity's date, time and duration
 * pickers, and the PlaybackStartActivity player. Each test opens that chain through openMenu and
 * often openPlayer, then reads results from started intents, the on-screen time text and the
 * server's playback player. Searches and player updates arrive from other threads, so nextTime,
 * waitStarted and the explicit loops poll with bounded waits while running the main looper. The
 * fields keep what a test reached so that logout can stop the player's check thread, log out of
 * the recorder and drop the playback connection, in that order.
 */
package com.ralleto.platform.android.app;

import static com.ralleto.platform.android.app.Screens.WAIT;
import static com.ralleto.platform.android.app.Screens.idle;
import static com.ralleto.platform.android.app.Screens.openCamera;
import static com.ralleto.platform.android.app.Screens.overflow;
import static com.ralleto.platform.android.app.Screens.recorder;
import static com.ralleto.platform.android.app.Screens.tapServer;
import static com.ralleto.platform.android.app.Screens.waitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.Collections;
import java.util.List;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.event.PacketEvent;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.sdk.NpDateTime;
import com.ralleto.sdk.NpDeviceGroup;
import com.ralleto.sdk.NpID;
import com.ralleto.sdk.NpSession;
import com.ralleto.util.Toolkit;
import com.selnobex.surveillance.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Playback (J11) of the stand-in's MainConsole camera Lobby, which recorded yesterday 00:30-04:00,
 * 08:15-12:40 and 19:00-23:30: the menu's search and the player screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	private NuApplication app;
	private RemoteServer server;
	/**
	 * Set by whichever test opens a player, so that logout knows a check thread may still be
	 * running.
	 */
	private PlaybackStartActivity player;

	@After
	public void logout() throws Exception {
		// The static flags come first, then the check thread, the server logout and the playback
		// manager's disconnect. Each null guard covers a test that failed before reaching that
		// object.
		Toolkit.isSingleView = false;
		Toolkit.isPlaybackLogin = false;
		// leaving the player screen ends its check thread
		if (player != null)
			ReflectionHelpers.setField(player, "playbackCheckThreadEnable", false);
		if (server != null)
			server.logout(app);
		if (app != null)
			app.playbackServerManager.DisconnectServer();
	}

	/** Server list -> grid -> one camera (Lobby) -> its playback button -> the playback menu. */
	private PlaybackMenuActivity openMenu() throws Exception {
		app = (NuApplication) RuntimeEnvironment.getApplication();
		server = recorder(app, "Stand-in", 15101, "admin", "mc-1234", null, 0);
		// The grid is built from the intent for tapping server 0 in the list.
		CameraListActivity grid = Robolectric.buildActivity(CameraListActivity.class, tapServer(0)).setup().get();
		CameraDPTZActivity camera = openCamera(grid, 0);
		// The playback button must hand camera index 0 to the menu, which is then built from that
		// intent.
		camera.findViewById(R.id.playback_button_folder).performClick();
		Intent next = shadowOf(camera).getNextStartedActivity();
		assertEquals(PlaybackMenuActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("CameraIndex", -1));
		return Robolectric.buildActivity(PlaybackMenuActivity.class, next).setup().get();
	}

	/** Picks yesterday at hh:mm and the duration row in the menu's own pickers. */
	private static void choose(PlaybackMenuActivity menu, int hour, int minute, int durationRow) {
		// The month from Calendar goes straight into updateDate because both count months from 0.
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		menu.findViewById(R.id.datepickerbutton).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		menu.findViewById(R.id.timepickerbutton).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Row index into the duration spinner: the tests' own comments use row 0 as 30 seconds,
		// row 3 as 5 minutes and row 4 as 10 minutes.
		Spinner duration = (Spinner) menu.findViewById(R.id.spinnner01);
		duration.setSelection(durationRow);
		// Spinner selection is reported through a posted callback, so the looper is run for the
		// menu to take the row.
		ShadowLooper.idleMainLooper();
	}

	private static String shown(PlaybackStartActivity player) {
		return ((TextView) player.findViewById(R.id.dptz_textview)).getText().toString();
	}

	/** Waits (bounded) until the time shown differs from 'before'. */
	private static String nextTime(PlaybackStartActivity player, String before) throws InterruptedException {
		// Skips text that is not a full yyyy/MM/dd HH:mm:ss time, as well as the old value. On
		// timeout it returns whatever is shown, so the caller's assertion message reports it.
		for (long end = System.currentTimeMillis() + WAIT; System.currentTimeMillis() < end; ) {
			idle(100);
			if (shown(player).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d") && !shown(player).equals(before))
				return shown(player);
		}
		return shown(player);
	}

	@Test
	public void searchFindsTheRecordingAndThePlayerPlaysIt() throws Exception {
		PlaybackMenuActivity menu = openMenu();
		// 08:10 for 10 minutes: the recording starts at 08:15 inside that range
		choose(menu, 8, 10, 4);
		menu.findViewById(R.id.playback_menu_play).performClick();
		Intent next = waitStarted(menu, WAIT);
		assertNotNull(next);
		assertEquals(PlaybackStartActivity.class.getName(), next.getComponent().getClassName());
		// Worked example: the 08:10-08:20 window is moved to start at the first recorded moment,
		// 08:15:00, and still ends at 08:20, so it lasts 300 s instead of the 600 s chosen.
		assertEquals(8, next.getIntExtra("Hour", -1));
		assertEquals(15, next.getIntExtra("Minute", -1));
		assertEquals(0, next.getIntExtra("Second", -1));
		assertEquals(8, next.getIntExtra("EndHour", -1));
		assertEquals(20, next.getIntExtra("EndMinute", -1));
		assertEquals(300, next.getIntExtra("Duration", -1));

		player = Robolectric.buildActivity(PlaybackStartActivity.class, next).setup().get();
		// paused on the first recorded frame, the time shown
		String first = nextTime(player, "");
		assertTrue(first, first.endsWith(" 08:15:00"));
		PacketEvent frame = null;
		// Polls the playback stream until a frame with a width arrives, which proves that picture
		// data came and not only the time.
		for (long end = System.currentTimeMillis() + WAIT; (frame == null || frame.width == 0) && System.currentTimeMillis() < end; idle(100))
			frame = server.getPlaybackCameraStreamingHandle().getCameraPacketEvent();
		assertNotNull(frame);
		assertTrue(frame.width > 0);

		// play: the time moves on; pause: it stops
		player.findViewById(R.id.play_playback_btn).performClick();
		String playing = nextTime(player, first);
		// Shown times share one fixed format, so comparing them as strings orders them by time.
		assertTrue(playing.compareTo(first) > 0);
		player.findViewById(R.id.play_playback_btn).performClick();
		// Two reads 1.2 s apart must match once the player is paused.
		idle(1200);
		String paused = shown(player);
		idle(1200);
		assertEquals(paused, shown(player));

		// a step forward moves one frame (200 ms) on
		NpDateTime before = new NpDateTime();
		// The player's own time is read around the frame step because the shown text holds only
		// whole seconds.
		server.getPlaybackPlayer().getTime(before);
		player.findViewById(R.id.next_frame_btn).performClick();
		NpDateTime after = new NpDateTime();
		server.getPlaybackPlayer().getTime(after);
		// Next frame moves 200 ms forward; previous frame then returns to the same time, so the
		// second difference is 0.
		assertEquals(200, millis(after) - millis(before));
		player.findViewById(R.id.previous_frame_btn).performClick();
		server.getPlaybackPlayer().getTime(after);
		assertEquals(0, millis(after) - millis(before));

		// the seek bar at half way goes to 08:17:30
		SeekBar bar = (SeekBar) player.findViewById(R.id.playbackSeekbar);
		// 50 % of the 300 s range is 150 s after 08:15:00, which is 08:17:30. onStopTrackingTouch
		// is called by hand because setProgress alone is not a touch.
		bar.setProgress(50);
		ReflectionHelpers.<SeekBar.OnSeekBarChangeListener>getField(bar, "mOnSeekBarChangeListener").onStopTrackingTouch(bar);
		String seeked = nextTime(player, paused);
		assertTrue(seeked, seeked.endsWith(" 08:17:30"));

		// speed 2x from the speed dialog reaches the player
		player.findViewById(R.id.speed_btn).performClick();
		AlertDialog speeds = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 3 of the speed dialog is 2x.
		shadowOf(speeds).clickOnItem(3);
		java.util.concurrent.atomic.AtomicReference<Float> speed = new java.util.concurrent.atomic.AtomicReference<Float>();
		server.getPlaybackPlayer().getSpeed(speed);
		assertEquals(2f, speed.get(), 0.001f);

		// the snapshot menu saves the frame of that moment
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		overflow(player, "Snapshot");
		AlertDialog snapshot = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(snapshot).clickOnItem(0);
		assertEquals(player.getString(R.string.snapshot_text_save_success), ShadowToast.getTextOfLatestToast());
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Pictures").listFiles();
		assertEquals(1, saved.length);
		// The name is the camera name, eight date digits, then 0817 and the seconds, which the
		// pattern leaves open.
		assertTrue(saved[0].getName(), saved[0].getName().matches("Lobby\\d{8}0817\\d\\d\\.jpg"));
	}

	private static long millis(NpDateTime t) {
		// Builds local epoch milliseconds from an NpDateTime. Only differences are asserted, so
		// the month's base and the time zone cancel out.
		Calendar c = Calendar.getInstance();
		c.set(t.m_year, t.m_month, t.m_day, t.m_hour, t.m_minute, t.m_second);
		c.set(Calendar.MILLISECOND, t.m_milliSecond);
		return c.getTimeInMillis();
	}

	@Test
	public void seekBarRunsOnPastTheHour() throws Exception {
		PlaybackMenuActivity menu = openMenu();
		// 10:58 for 5 minutes, seek to 70 % (11:01:30), play at 4x: the bar moves on past 70 %
		choose(menu, 10, 58, 3);
		menu.findViewById(R.id.playback_menu_play).performClick();
		player = Robolectric.buildActivity(PlaybackStartActivity.class, waitStarted(menu, WAIT)).setup().get();
		nextTime(player, "");
		SeekBar bar = (SeekBar) player.findViewById(R.id.playbackSeekbar);
		bar.setProgress(70);
		ReflectionHelpers.<SeekBar.OnSeekBarChangeListener>getField(bar, "mOnSeekBarChangeListener").onStopTrackingTouch(bar);
		player.findViewById(R.id.speed_btn).performClick();
		// Item 4 is 4x.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(4);
		player.findViewById(R.id.play_playback_btn).performClick();
		// The loop ends when the bar passes 72 %, the time reaches 11:02, or WAIT runs out. The
		// assertion then requires the bar itself to have moved, and puts the time and the
		// percentage in the message.
		for (long end = System.currentTimeMillis() + WAIT; bar.getProgress() <= 72 && !shown(player).contains(" 11:02") && System.currentTimeMillis() < end; )
			idle(100);
		assertTrue(shown(player) + " at " + bar.getProgress() + " %", bar.getProgress() > 72);
	}

	@Test
	public void searchWithoutRecordingSaysSo() throws Exception {
		PlaybackMenuActivity menu = openMenu();
		// 05:00 for 30 seconds: nothing was recorded between 04:00 and 08:15
		choose(menu, 5, 0, 0);
		menu.findViewById(R.id.playback_menu_play).performClick();
		// the search runs off the UI thread, which the menu's end and message come back to
		for (long end = System.currentTimeMillis() + WAIT; !menu.isFinishing() && System.currentTimeMillis() < end; )
			idle(100);
		// Runs the posted toast.
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(menu).getNextStartedActivity();
		// No player may start; another screen, or none at all, is allowed.
		assertTrue(next == null || !PlaybackStartActivity.class.getName().equals(next.getComponent().getClassName()));
		assertEquals(menu.getString(R.string.msg_playback_no_data), ShadowToast.getTextOfLatestToast());
		assertTrue(menu.isFinishing());
	}

	/** The menu's search for yesterday 08:10 (10 minutes), played: the player screen, its first time shown. */
	private PlaybackStartActivity openPlayer(PlaybackMenuActivity menu) throws Exception {
		// The same search as the first test, so the player opens at 08:15:00.
		choose(menu, 8, 10, 4);
		menu.findViewById(R.id.playback_menu_play).performClick();
		Intent next = waitStarted(menu, WAIT);
		assertNotNull(next);
		player = Robolectric.buildActivity(PlaybackStartActivity.class, next).setup().get();
		nextTime(player, "");
		return player;
	}
	@Test
	public void secondPlayLeavesTheScreenFree() throws Exception {
		PlaybackStartActivity first = openPlayer(openMenu());
		// the player's menu button, then play again: the earlier session's teardown (3 s) and the
		// new connection don't hold the UI thread
		first.findViewById(R.id.tab_button_folder).performClick();
		// The folder button goes back to the menu for a new search.
		Intent again = shadowOf(first).getNextStartedActivity();
		assertEquals(PlaybackMenuActivity.class.getName(), again.getComponent().getClassName());
		PlaybackMenuActivity menu = Robolectric.buildActivity(PlaybackMenuActivity.class, again).setup().get();
		// Ends the first player's check thread as leaving that screen would, because the activity
		// is not destroyed here.
		ReflectionHelpers.setField(first, "playbackCheckThreadEnable", false);
		choose(menu, 8, 10, 4);
		menu.findViewById(R.id.playback_menu_play).performClick();
		// Checked right after the click: the menu is not finishing yet, so the click returned
		// before the search and the earlier teardown completed.
		assertFalse(menu.isFinishing());
		Intent next = waitStarted(menu, WAIT);
		assertNotNull(next);
		assertEquals(PlaybackStartActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(15, next.getIntExtra("Minute", -1));
		// The menu finishes only once the player's intent has been started.
		assertTrue(menu.isFinishing());
		player = Robolectric.buildActivity(PlaybackStartActivity.class, next).setup().get();
		String first2 = nextTime(player, "");
		assertTrue(first2, first2.endsWith(" 08:15:00"));
	}
	@Test
	public void secondSnapshotIsSavedToo() throws Exception {
		openPlayer(openMenu());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
		overflow(player, "Snapshot");
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals(player.getString(R.string.snapshot_text_save_success), ShadowToast.getTextOfLatestToast());
		// Names present after the first snapshot, so the second snapshot shows up as the only new
		// name.
		Set<String> saved = new HashSet<String>(Arrays.asList(pictures.list()));
		// at 08:17:30 another snapshot, saved: a file of its own
		SeekBar bar = (SeekBar) player.findViewById(R.id.playbackSeekbar);
		bar.setProgress(50);
		ReflectionHelpers.<SeekBar.OnSeekBarChangeListener>getField(bar, "mOnSeekBarChangeListener").onStopTrackingTouch(bar);
		NpDateTime seeked = new NpDateTime();
		server.getPlaybackPlayer().getTime(seeked);
		// Read straight after the seek, with no wait, and expected at 08:17:30.
		assertEquals(17, seeked.m_minute);
		assertEquals(30, seeked.m_second);
		overflow(player, "Snapshot");
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals(player.getString(R.string.snapshot_text_save_success), ShadowToast.getTextOfLatestToast());
		Set<String> now = new HashSet<String>(Arrays.asList(pictures.list()));
		now.removeAll(saved);
		assertEquals(1, now.size());
		// The new file is named for 08:17:30, so it is a distinct file and does not reuse the
		// first file's name.
		assertTrue(now.toString(), now.iterator().next().matches("Lobby\\d{8}081730\\.jpg"));
	}
	@Test
	public void cancelledPickersKeepTheChosenDayAndTime() throws Exception {
		PlaybackMenuActivity menu = openMenu();
		choose(menu, 8, 10, 4);
		// both pickers opened again and left by Cancel: yesterday 08:10 stays the search's start
		menu.findViewById(R.id.datepickerbutton).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		menu.findViewById(R.id.timepickerbutton).performClick();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs anything the cancelled pickers posted before the search starts.
		ShadowLooper.idleMainLooper();
		menu.findViewById(R.id.playback_menu_play).performClick();
		Intent next = waitStarted(menu, WAIT);
		assertNotNull(next);
		assertEquals(PlaybackStartActivity.class.getName(), next.getComponent().getClassName());
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// Day, hour and minute come from the first confirmed choice. The minute is 15 because the
		// recording begins at 08:15 inside the 08:10 window.
		assertEquals(yesterday.get(Calendar.DAY_OF_MONTH), next.getIntExtra("Day", -1));
		assertEquals(8, next.getIntExtra("Hour", -1));
		assertEquals(15, next.getIntExtra("Minute", -1));
	}
	@Test
	public void cancelledSpeedDialogKeepsTheShownSpeed() throws Exception {
		openPlayer(openMenu());
		AtomicReference<Float> speed = new AtomicReference<Float>();
		// 4x tapped, then Cancel: back to 1x, which the button still shows
		player.findViewById(R.id.speed_btn).performClick();
		AlertDialog speeds = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(speeds).clickOnItem(4);
		// After item 4 (4x) and this button, the player's speed must still read 1x.
		speeds.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		server.getPlaybackPlayer().getSpeed(speed);
		assertEquals(1f, speed.get(), 0.001f);
		// 2x tapped, then Back
		player.findViewById(R.id.speed_btn).performClick();
		speeds = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(speeds).clickOnItem(3);
		// cancel() is what Back does to a dialog, so the tapped 2x must not reach the player
		// either.
		speeds.cancel();
		ShadowLooper.idleMainLooper();
		server.getPlaybackPlayer().getSpeed(speed);
		assertEquals(1f, speed.get(), 0.001f);
	}
	@Test
	public void playerGoneWithoutBackEndsItsCheckThread() throws Exception {
		PlaybackMenuActivity menu = openMenu();
		choose(menu, 8, 10, 4);
		menu.findViewById(R.id.playback_menu_play).performClick();
		Intent next = waitStarted(menu, WAIT);
		assertNotNull(next);
		// Threads alive before the player opens. The check thread is then the new thread whose
		// class is nested in PlaybackStartActivity.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		ActivityController<PlaybackStartActivity> screen = Robolectric.buildActivity(PlaybackStartActivity.class, next).setup();
		player = screen.get();
		nextTime(player, "");
		Thread check = null;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getClass().getName().startsWith(PlaybackStartActivity.class.getName() + "$"))
				check = t;
		assertNotNull(check);
		// the system takes the screen back without a Back press
		screen.pause().stop().destroy();
		check.join(WAIT);
		assertFalse(check.isAlive());
	}

	@Test
	public void menuPreparedAgainHoldsOneOverflow() throws Exception {
		openPlayer(openMenu());
		// A fresh MenuBuilder prepared twice must keep a single overflow item with two entries, so
		// the second prepare adds nothing.
		MenuBuilder menu = new MenuBuilder(player);
		player.onPrepareOptionsMenu(menu);
		player.onPrepareOptionsMenu(menu);
		assertEquals(1, menu.size());
		assertEquals(2, menu.getItem(0).getSubMenu().size());
	}
	@Test
	public void turningThePhoneKeepsOnePlaybackOfAnNvrminiCameraListedElsewhereForPlayback() throws Exception {
		app = (NuApplication) RuntimeEnvironment.getApplication();
		server = recorder(app, "Mini", 15301, "nvr", "nm-9012", null, 0);
		CameraListActivity grid = Robolectric.buildActivity(CameraListActivity.class, tapServer(0)).setup().get();
		assertEquals(3, server.getServerType());
		// Backyard, the second camera, which recorded yesterday 12:00-14:45
		CameraDPTZActivity camera = openCamera(grid, 1);
		camera.findViewById(R.id.playback_button_folder).performClick();
		PlaybackMenuActivity menu = Robolectric.buildActivity(PlaybackMenuActivity.class, shadowOf(camera).getNextStartedActivity()).setup().get();
		// 12:00 for 10 minutes lies inside Backyard's 12:00-14:45 recording.
		choose(menu, 12, 0, 4);
		menu.findViewById(R.id.playback_menu_play).performClick();
		Intent next = waitStarted(menu, WAIT);
		// The player is given live index 1.
		assertEquals(1, next.getIntExtra("CameraIndex", -1));
		// the recorder lists its cameras for playback in another order than live: Backyard first
		NpDeviceGroup playback = server.getPlaybackNpDevicGroup();
		// After the swap, playback index 1 no longer holds Backyard, so the test captures
		// Backyard's ID here to check which camera stays open.
		Collections.swap(playback.camera, 0, 1);
		NpID backyard = playback.camera.get(0).id;

		ActivityController<PlaybackStartActivity> started = Robolectric.buildActivity(PlaybackStartActivity.class, next).setup();
		player = started.get();
		nextTime(player, "");
		// The playback player's open sessions, which must number one after opening.
		List<NpSession> sessions = ReflectionHelpers.getField(server.getPlaybackPlayer(), "m_Sessions");
		assertEquals(1, sessions.size());

		// turned to landscape: Backyard is detached and attached again, once
		Configuration landscape = new Configuration(player.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The rotation goes through the activity controller; afterwards there must still be a
		// single session, and its central and local IDs must be Backyard's.
		started.configurationChange(landscape);
		assertEquals(1, sessions.size());
		assertEquals(backyard.centralID, sessions.get(0).m_ID.centralID);
		assertEquals(backyard.localID, sessions.get(0).m_ID.localID);
	}
}
