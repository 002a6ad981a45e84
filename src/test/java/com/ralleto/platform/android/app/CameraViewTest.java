/*
 * Covers the one-camera view, its PTZ screen and its snapshot screen, all reached through the grid
 * of the recorder that Screens.recorder registers. Each test logs in and opens CameraDPTZActivity
 * at a given camera through Screens.openCamera. It then drives the preview with hand-built single-
 * and multi-pointer MotionEvents and checks the results in several ways: the view's scale and
 * translation, the frame widths the CameraStreamingHandle delivers, the PTZ head position read by
 * reflection from the recorder, and audio bytes counted through ShadowAudioTrack. Static Toolkit
 * flags changed by a test are put back in After hooks or finally blocks, and the server is logged
 * out after every test.
 */
package com.ralleto.platform.android.app;

import static com.ralleto.platform.android.app.Screens.WAIT;
import static com.ralleto.platform.android.app.Screens.idle;
import static com.ralleto.platform.android.app.Screens.recorder;
import static com.ralleto.platform.android.app.Screens.swipe;
import static com.ralleto.platform.android.app.Screens.tapServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.liveviewer.ds.MyViewCameraInfo;
import com.ralleto.liveviewer.ds.MyViewServerInfo;
import com.ralleto.liveviewer.event.PacketEvent;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.platform.android.view.DPTZPreviewView;
import com.ralleto.sdk.NpID;
import com.ralleto.util.Toolkit;
import com.selnobex.surveillance.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * One camera (J7), its PTZ screen (J8) and its snapshot (J9), reached from the server list through
 * the grid of the stand-in's MainConsole (cameras Lobby with PTZ and audio, Parking, Warehouse).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraViewTest {
	/**
	 * Set by openCamera, or directly by tests that skip it; logout uses both fields.
	 */
	private NuApplication app;
	private RemoteServer server;

	@After
	public void logout() throws Exception {
		// Toolkit.isSingleView is static and outlives the test instance, so it is reset before the
		// logout.
		Toolkit.isSingleView = false;
		if (server != null)
			server.logout(app);
	}

	/** Server list -> login -> grid -> tap on a tile -> the one-camera view, moved to camera 'index'. */
	private CameraDPTZActivity openCamera(int index) throws Exception {
		app = (NuApplication) RuntimeEnvironment.getApplication();
		server = recorder(app, "Stand-in", 15101, "admin", "mc-1234", null, 0);
		CameraListActivity grid = Robolectric.buildActivity(CameraListActivity.class, tapServer(0)).setup().get();
		// Screens.openCamera taps the grid tile and moves the one-camera view to the camera at
		// 'index'.
		return Screens.openCamera(grid, index);
	}

	/**
	 * Takes x,y pairs and gives pointer i the id i, so n = xy.length / 2 pointers; a trailing odd
	 * value is ignored. For example, event(t, MOVE, 200, 300, 300, 300) is two fingers 100 px
	 * apart. The down time equals the event time. Meta state, button state, device, edge flags,
	 * source and flags are all zero, and the precision is 1.
	 */
	private static MotionEvent event(long time, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(time, time, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * A press of 50 ms at (200, 300). Two of these 100 ms apart make the double taps used below.
	 */
	private static void tap(View view, long t) {
		view.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, 200, 300));
		view.dispatchTouchEvent(event(t + 50, MotionEvent.ACTION_UP, 200, 300));
	}

	/** Two fingers from 'from' px apart to 'to' px apart. */
	private static void pinch(View view, float from, float to, long t) {
		// Shifts pointer index 1 into the action, which marks the second finger going down. For
		// example, pinch(view, 100, 150, t) spreads the fingers from 100 px to 150 px, which the
		// first test reads as a scale of 1.5.
		int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		view.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, 200, 300));
		// The second finger is placed 'from' px to the right of the first, on the same row, so the
		// spacing is purely horizontal.
		view.dispatchTouchEvent(event(t + 10, second, 200, 300, 200 + from, 300));
		view.dispatchTouchEvent(event(t + 20, MotionEvent.ACTION_MOVE, 200, 300, 200 + from, 300));
		view.dispatchTouchEvent(event(t + 30, MotionEvent.ACTION_MOVE, 200, 300, 200 + to, 300));
		view.dispatchTouchEvent(event(t + 40, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 300, 200 + to, 300));
		view.dispatchTouchEvent(event(t + 50, MotionEvent.ACTION_UP, 200, 300));
	}

	/** Waits (bounded) for a frame of the camera at least 'minWidth' wide; returns its width. */
	private static int frameWidth(CameraStreamingHandle camera, int minWidth, int maxWidth) throws InterruptedException {
		// Checking both bounds lets a caller wait out a profile switch. For example, with both
		// bounds at 640, frames still arriving at 320 from the old stream are skipped until a
		// 640-wide frame shows up.
		for (long end = System.currentTimeMillis() + WAIT; System.currentTimeMillis() < end; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper();
			PacketEvent frame = camera.getCameraPacketEvent();
			if (frame != null && frame.width >= minWidth && frame.width <= maxWidth)
				return frame.width;
		}
		return 0;
	}

	/**
	 * What the surface does on a device once it exists: it takes its size and draws the frame.
	 * Robolectric's surface hands out no canvas, so the frame is drawn onto a bitmap here.
	 */
	private static void drawOnSurface(DPTZPreviewView preview, CameraStreamingHandle camera) {
		// Needs a frame already delivered, because getCameraPacketEvent() is read and
		// dereferenced. Callers therefore wait with frameWidth first. The surface is sized
		// 480x640, and the private drawBitmap(Canvas, int[], int, int) is called with the frame's
		// pixels.
		preview.surfaceCreated(preview.getHolder());
		preview.surfaceChanged(preview.getHolder(), 0, 480, 640);
		PacketEvent frame = camera.getCameraPacketEvent();
		ReflectionHelpers.callInstanceMethod(preview, "drawBitmap",
				ClassParameter.from(Canvas.class, new Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888))),
				ClassParameter.from(int[].class, frame.decodeBuf), ClassParameter.from(int.class, frame.width),
				ClassParameter.from(int.class, frame.height));
		// Set after the first draw, so the view handles touches as a view that is already
		// streaming.
		preview.isStreaming = true;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void oneCameraZoomsPansAndSwitchesCameras() throws Exception {
		// Camera index 1 is Parking, and the counter shows it one-based as "2 / 3".
		CameraDPTZActivity camera = openCamera(1);
		DPTZPreviewView preview = (DPTZPreviewView) camera.findViewById(R.id.camera_dptz_view01);
		assertEquals("Parking", text(camera, R.id.dptz_camera_name));
		assertEquals("2 / 3", text(camera, R.id.cameracount_textview));
		// the low profile (320x240) streams into the single view
		assertEquals(320, frameWidth(server.getCameraStreamingHandle(1), 320, 320));
		assertTrue(server.getCameraStreamingHandle(1).packetListener.contains(preview));
		drawOnSurface(preview, server.getCameraStreamingHandle(1));

		long t = SystemClock.uptimeMillis();
		pinch(preview, 100, 150, t);
		// Spreading the fingers from 100 px to 150 px gives 150 / 100 = 1.5.
		assertEquals(1.5f, preview.getScale(), 0.01f);
		// a double tap restores the fitted picture
		tap(preview, t + 500);
		tap(preview, t + 600);
		assertEquals(1f, preview.getScale(), 0.01f);

		// zoomed in, a drag pans the picture
		pinch(preview, 100, 200, t + 1000);
		float before = preview.getTranslateX();
		// The first MOVE repeats the down point, so the only movement is the 100 px to the left in
		// the next MOVE. The translation is therefore expected to drop by 100, within 1 px.
		preview.dispatchTouchEvent(event(t + 2000, MotionEvent.ACTION_DOWN, 300, 300));
		preview.dispatchTouchEvent(event(t + 2010, MotionEvent.ACTION_MOVE, 300, 300));
		preview.dispatchTouchEvent(event(t + 2020, MotionEvent.ACTION_MOVE, 200, 300));
		preview.dispatchTouchEvent(event(t + 2030, MotionEvent.ACTION_UP, 200, 300));
		assertEquals(before - 100, preview.getTranslateX(), 1f);
		// The assertion expects the fitted picture back after this single tap, which comes 70 ms
		// after the drag's lift.
		tap(preview, t + 2100);
		assertEquals(1f, preview.getScale(), 0.01f);

		// swipes go to the next and the previous camera
		swipe(preview, 400, 100, t + 3000);
		assertEquals("Warehouse", text(camera, R.id.dptz_camera_name));
		assertEquals("3 / 3", text(camera, R.id.cameracount_textview));
		assertTrue(server.getCameraStreamingHandle(2).packetListener.contains(preview));
		assertTrue(!server.getCameraStreamingHandle(1).packetListener.contains(preview));
		assertEquals(320, frameWidth(server.getCameraStreamingHandle(2), 320, 320));
		swipe(preview, 100, 400, t + 4000);
		assertEquals("Parking", text(camera, R.id.dptz_camera_name));
		assertEquals("2 / 3", text(camera, R.id.cameracount_textview));
	}

	@Test
	public void profileButtonSwitchesStreamAndAudioButtonPlaysSound() throws Exception {
		CameraDPTZActivity camera = openCamera(0);
		CameraStreamingHandle lobby = server.getCameraStreamingHandle(0);
		assertEquals("Lobby", text(camera, R.id.dptz_camera_name));
		assertEquals(320, frameWidth(lobby, 320, 320));

		// HD: the stream is attached again at the camera's original profile, then back to low
		camera.findViewById(R.id.btn_profile).performClick();
		assertTrue(Toolkit.isHDView);
		assertEquals(640, frameWidth(lobby, 640, 640));
		camera.findViewById(R.id.btn_profile).performClick();
		assertEquals(320, frameWidth(lobby, 320, 320));

		final AtomicLong played = new AtomicLong();
		// The listener is registered on ShadowAudioTrack, a class shared by all tests. The finally
		// block removes it so later tests do not count into this counter.
		ShadowAudioTrack.OnAudioDataWrittenListener sound = (track, data, format) -> played.addAndGet(data.length);
		ShadowAudioTrack.addAudioDataListener(sound);
		try {
			camera.findViewById(R.id.tab_button_audio).performClick();
			// idle is a Screens helper. The loop ends at the first bytes written or after WAIT,
			// and the assertion below tells the two apart.
			for (long end = System.currentTimeMillis() + WAIT; played.get() == 0 && System.currentTimeMillis() < end; )
				idle(100);
			assertTrue(played.get() > 0);

			// wait until the toggle thread is done before the second press
			for (long end = System.currentTimeMillis() + WAIT; ReflectionHelpers.<Boolean>getField(camera, "setAudioInProgress")
					&& System.currentTimeMillis() < end; )
				idle(100);
			camera.findViewById(R.id.tab_button_audio).performClick();
			for (long end = System.currentTimeMillis() + WAIT; ReflectionHelpers.<Integer>getField(camera, "audioStatus") != 0
					&& System.currentTimeMillis() < end; ) // AUDIO_OFF
				idle(100);
			// The first 500 ms let writes already in progress finish. The count is then taken, and
			// during the next second it must not grow.
			idle(500);
			long stopped = played.get();
			idle(1000);
			assertEquals(stopped, played.get());
		} finally {
			ShadowAudioTrack.removeAudioDataListener(sound);
		}
	}

	@Test
	public void zoomedPictureStopsAtItsEdgeAndDoubleTapAfterATapRestoresIt() throws Exception {
		CameraDPTZActivity camera = openCamera(1);
		DPTZPreviewView preview = (DPTZPreviewView) camera.findViewById(R.id.camera_dptz_view01);
		assertEquals(320, frameWidth(server.getCameraStreamingHandle(1), 320, 320));
		drawOnSurface(preview, server.getCameraStreamingHandle(1));

		// a single tap, and two seconds later a double tap: the second pair restores the picture
		long t = SystemClock.uptimeMillis();
		pinch(preview, 100, 200, t);
		tap(preview, t + 1000);
		tap(preview, t + 3000);
		tap(preview, t + 3100);
		assertEquals(1f, preview.getScale(), 0.01f);

		// zoomed to 2, a long drag left stops where the picture's right edge meets the view's
		pinch(preview, 100, 200, t + 4000);
		preview.dispatchTouchEvent(event(t + 5000, MotionEvent.ACTION_DOWN, 460, 300));
		preview.dispatchTouchEvent(event(t + 5010, MotionEvent.ACTION_MOVE, 460, 300));
		preview.dispatchTouchEvent(event(t + 5020, MotionEvent.ACTION_MOVE, 0, 300));
		preview.dispatchTouchEvent(event(t + 5030, MotionEvent.ACTION_MOVE, -500, 300));
		preview.dispatchTouchEvent(event(t + 5040, MotionEvent.ACTION_UP, -500, 300));
		assertEquals(2f, preview.getScale(), 0.01f);
		assertEquals(-preview.getPreviewWidth(), preview.getTranslateX(), 1f);
	}

	@Test
	public void talkPlaysTheMicrophoneUntilTalkAgainAndBackLetsTheCameraGo() throws Exception {
		CameraDPTZActivity camera = openCamera(1);
		DPTZPreviewView preview = (DPTZPreviewView) camera.findViewById(R.id.camera_dptz_view01);
		final AtomicLong played = new AtomicLong();
		ShadowAudioTrack.OnAudioDataWrittenListener sound = (track, data, format) -> played.addAndGet(data.length);
		ShadowAudioTrack.addAudioDataListener(sound);
		try {
			// Screens.overflow picks the "Talk" item from the activity's overflow menu. The first
			// pick starts the microphone, and the second stops it.
			Screens.overflow(camera, "Talk");
			for (long end = System.currentTimeMillis() + WAIT; played.get() == 0 && System.currentTimeMillis() < end; )
				idle(100);
			assertTrue(played.get() > 0);
			// The thread is read before the second toggle so it can still be joined. The join is
			// bounded by WAIT, so a thread that does not end cannot stall the test.
			Thread talk = ReflectionHelpers.getField(camera, "recordingThread");
			Screens.overflow(camera, "Talk");
			talk.join(WAIT);
			long stopped = played.get();
			idle(500);
			assertEquals(stopped, played.get());
		} finally {
			ShadowAudioTrack.removeAudioDataListener(sound);
		}

		// to the PTZ screen and back (the view is paused and resumed), then Back to the grid: the
		// closed view's preview takes no more frames
		Instrumentation lifecycle = ShadowInstrumentation.getInstrumentation();
		lifecycle.callActivityOnPause(camera);
		lifecycle.callActivityOnResume(camera);
		assertTrue(server.getCameraStreamingHandle(1).packetListener.contains(preview));
		// The activity is paused after onBackPressed. The preview must then be gone from both of
		// camera 1's listener lists.
		camera.onBackPressed();
		lifecycle.callActivityOnPause(camera);
		assertFalse(server.getCameraStreamingHandle(1).packetListener.contains(preview));
		assertFalse(server.getCameraStreamingHandle(1).cameraListener.contains(preview));
	}

	@Test
	public void ptzPinchZoomsOneStepAndDoubleTapLaterGoesHome() throws Exception {
		CameraDPTZActivity camera = openCamera(0);
		CameraStreamingHandle lobby = server.getCameraStreamingHandle(0);
		camera.findViewById(R.id.tab_button_ptz).performClick();
		// The PTZ activity is built from the start request the PTZ button queued, so it receives
		// the same extras.
		CameraPTZActivity ptz = Robolectric.buildActivity(CameraPTZActivity.class, shadowOf(camera).getNextStartedActivity()).setup().get();
		View preview = ptz.findViewById(R.id.camera_ptz_view01);

		// fingers apart: one zoom-in command and its stop, which the head takes as one step
		double zoom = head(lobby)[2];
		long t = SystemClock.uptimeMillis();
		pinch(preview, 100, 200, t);
		assertTrue(head(lobby)[2] >= zoom + 0.49); // and on while the stop is on its way

		// the fingers' lift counts as a single tap; a double tap two seconds later sends the head home
		tap(preview, t + 2000);
		tap(preview, t + 2100);
		assertEquals(1, head(lobby)[2], 0.01);
	}

	/** {pan, tilt, zoom} of the camera's PTZ head on the stand-in recorder. */
	private double[] head(CameraStreamingHandle camera) throws Exception {
		// The recorder class is looked up by name through reflection, with the same number 15101
		// used at login. The camera is then picked by the NpID's centralID and localID, widened to
		// long, and position() gives {pan, tilt, zoom}.
		Object recorder = ReflectionHelpers.callStaticMethod(Class.forName("com.ralleto.standin.Recorders"), "at",
				ClassParameter.from(String.class, "127.0.0.1"), ClassParameter.from(long.class, 15101L));
		NpID id = camera.getCameraNpID();
		Object device = ReflectionHelpers.callInstanceMethod(recorder, "camera",
				ClassParameter.from(long.class, (long) id.centralID), ClassParameter.from(long.class, (long) id.localID));
		return ReflectionHelpers.callInstanceMethod(device, "position");
	}

	@Test
	public void ptzGesturesMoveTheHeadAndPresetDialogGoesThere() throws Exception {
		CameraDPTZActivity camera = openCamera(0);
		CameraStreamingHandle lobby = server.getCameraStreamingHandle(0);
		assertTrue(camera.findViewById(R.id.tab_button_ptz).isEnabled());
		camera.findViewById(R.id.tab_button_ptz).performClick();
		Intent next = shadowOf(camera).getNextStartedActivity();
		assertEquals(CameraPTZActivity.class.getName(), next.getComponent().getClassName());
		CameraPTZActivity ptz = Robolectric.buildActivity(CameraPTZActivity.class, next).setup().get();
		View preview = ptz.findViewById(R.id.camera_ptz_view01);

		// a drag to the right turns the head left until the finger lifts
		double[] start = head(lobby);
		long t = SystemClock.uptimeMillis();
		// The finger moves 200 px to the right and is held for about 500 ms. The head's pan must
		// fall by more than 5 while the finger is down.
		preview.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, 100, 300));
		preview.dispatchTouchEvent(event(t + 10, MotionEvent.ACTION_MOVE, 300, 300));
		Thread.sleep(500);
		preview.dispatchTouchEvent(event(t + 600, MotionEvent.ACTION_UP, 300, 300));
		double[] panned = head(lobby);
		assertTrue(panned[0] < start[0] - 5);
		// After another 300 ms the pan must be unchanged within 0.5, which shows that lifting the
		// finger stopped the motion.
		Thread.sleep(300);
		assertEquals(panned[0], head(lobby)[0], 0.5);

		// a double tap sends the head home
		tap(preview, t + 3000);
		tap(preview, t + 3100);
		// Home is pan 0 and zoom 1.
		assertEquals(0, head(lobby)[0], 0.01);
		assertEquals(1, head(lobby)[2], 0.01);

		// the preset dialog lists the camera's presets and goes to the one chosen
		ptz.findViewById(R.id.tab_button_preset).performClick();
		// The dialog's whole view tree is searched, so the preset buttons are found without
		// knowing its layout ids.
		Dialog presets = ShadowDialog.getLatestDialog();
		java.util.List<Button> buttons = new java.util.ArrayList<Button>();
		collect(presets.getWindow().getDecorView(), buttons);
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (Button b : buttons)
			names.add(b.getText().toString());
		// On failure, the message lists the names that were found.
		assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("Entrance", "Cash desk", "Stairs")));
		// Every button labelled "Cash desk" is clicked.
		for (Button b : buttons)
			if (b.getText().toString().equals("Cash desk"))
				b.performClick();
		// preset 2 points the head at pan 120, tilt -10, zoom 3 (the stand-in's rule)
		assertEquals(120, head(lobby)[0], 0.01);
		assertEquals(3, head(lobby)[2], 0.01);
	}

	/**
	 * A pre-order walk that collects every Button at any depth, whatever its visibility.
	 */
	private static void collect(View view, java.util.List<Button> buttons) {
		if (view instanceof Button)
			buttons.add((Button) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), buttons);
	}

	/**
	 * The low-profile frame is awaited before the snapshot button is pressed, so a frame exists
	 * when the snapshot screen opens.
	 */
	private SnapshotActivity openSnapshot() throws Exception {
		CameraDPTZActivity camera = openCamera(0);
		assertEquals(320, frameWidth(server.getCameraStreamingHandle(0), 320, 320));
		camera.findViewById(R.id.tab_button_snapshot).performClick();
		Intent next = shadowOf(camera).getNextStartedActivity();
		assertEquals(SnapshotActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(SnapshotActivity.class, next).setup().get();
	}

	@Test
	public void snapshotShowsTheFrameSavesAndEmailsIt() throws Exception {
		SnapshotActivity snapshot = openSnapshot();
		DPTZPreviewView preview = (DPTZPreviewView) snapshot.findViewById(R.id.camera_snapshot_view01);
		PacketEvent shown = ReflectionHelpers.getField(preview, "lastEvent");
		// The snapshot is 640x480 even though the view streamed at 320, so it carries the camera's
		// original profile.
		assertEquals(640, shown.width);
		assertEquals(480, shown.height);
		// Lobby's colour 40,96,200 fills the picture
		assertEquals(0xFF2860C8, shown.decodeBuf[0]);

		// the user looks at it for about 3 s, while the camera's session is detached behind it
		CameraStreamingHandle lobby = server.getCameraStreamingHandle(0);
		idle(3000);
		// The save is tried only after the camera's status has reached 2, so it must work with the
		// session detached. The loop is bounded by WAIT, and the assertion below fails if the
		// status never got there.
		for (long end = System.currentTimeMillis() + WAIT; lobby.getCameraStatus() != 2 && System.currentTimeMillis() < end; )
			idle(100);
		assertEquals(2, lobby.getCameraStatus());
		// Storage is marked as mounted so the save takes its writing path instead of the
		// missing-card path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		snapshot.findViewById(R.id.tab_button_save).performClick();
		assertEquals(snapshot.getString(R.string.snapshot_text_save_success), ShadowToast.getTextOfLatestToast());
		File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
		File[] saved = pictures.listFiles();
		// Exactly one file is expected in Pictures, so this test relies on the directory being
		// empty when it starts.
		assertEquals(1, saved.length);
		// The name is the camera's name, then 14 digits, then .jpg.
		assertTrue(saved[0].getName().matches("Lobby\\d{14}\\.jpg"));
		Bitmap jpeg = android.graphics.BitmapFactory.decodeFile(saved[0].getPath());
		assertNotNull(jpeg);
		// Lobby's original profile, in Lobby's colour (give or take the JPEG's loss)
		assertEquals(640, jpeg.getWidth());
		int corner = jpeg.getPixel(0, 0);
		// Each channel may be off by up to 8 because of the JPEG compression.
		assertEquals(40, Color.red(corner), 8);
		assertEquals(96, Color.green(corner), 8);
		assertEquals(200, Color.blue(corner), 8);

		// as Android binds an app that targets 24 or later, a file:// attachment leaving it throws
		if (app.getApplicationInfo().targetSdkVersion >= android.os.Build.VERSION_CODES.N)
			ReflectionHelpers.callStaticMethod(android.os.StrictMode.class, "enableDeathOnFileUriExposure");
		snapshot.findViewById(R.id.tab_button_email).performClick();
		Intent chooser = shadowOf(snapshot).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual ACTION_SEND intent, and its stream Uri must point at the
		// file that was just saved.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", send.getType());
		assertEquals(saved[0].getPath(), ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	@Test
	public void snapshotWithoutStorageSaysSo() throws Exception {
		SnapshotActivity snapshot = openSnapshot();
		// With storage removed, the save must show the missing-card message and close the screen.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		snapshot.findViewById(R.id.tab_button_save).performClick();
		assertEquals(snapshot.getString(R.string.snapshot_text_miss_sdcard), ShadowToast.getTextOfLatestToast());
		assertTrue(snapshot.isFinishing());
	}

	@Test
	public void leavingTheOneCameraViewLeavesNoServerListenerNorHideTimer() throws Exception {
		CameraDPTZActivity camera = openCamera(1);
		// The server keeps its listeners in the Vector serverListener, and the open one-camera
		// activity must be one of them.
		java.util.Vector<?> listeners = ReflectionHelpers.getField(server, "serverListener");
		assertTrue(listeners.contains(camera));

		// to the PTZ screen and back, then Back to the grid: the closed view is no listener of the
		// server any more
		Instrumentation lifecycle = ShadowInstrumentation.getInstrumentation();
		lifecycle.callActivityOnPause(camera);
		lifecycle.callActivityOnResume(camera);
		camera.onBackPressed();
		lifecycle.callActivityOnPause(camera);
		assertFalse(listeners.contains(camera));

		// nor is its toolbar hiding timer left waiting on the main thread
		lifecycle.callActivityOnDestroy(camera);
		// The check runs after onDestroy. The handler must have no pending hideUiTimer, otherwise
		// the timer would run on a destroyed activity.
		Handler handler = ReflectionHelpers.getField(camera, "handler");
		assertFalse(handler.hasCallbacks(ReflectionHelpers.<Runnable>getField(camera, "hideUiTimer")));
	}

	@Test
	public void ptzDragAfterAPinchStartsWhereTheFingerLeftDownIsAndLeavingStopsTheHideTimer() throws Exception {
		CameraDPTZActivity camera = openCamera(0);
		CameraStreamingHandle lobby = server.getCameraStreamingHandle(0);
		camera.findViewById(R.id.tab_button_ptz).performClick();
		ActivityController<CameraPTZActivity> controller = Robolectric.buildActivity(CameraPTZActivity.class,
				shadowOf(camera).getNextStartedActivity()).setup();
		CameraPTZActivity ptz = controller.get();
		View preview = ptz.findViewById(R.id.camera_ptz_view01);

		// a pinch apart, the second finger lifts and the first moves on by 2 px: no pan
		double pan = head(lobby)[0];
		long t = SystemClock.uptimeMillis();
		// The fingers start at 200 and 300 and spread to 200 and 400. The second finger lifts, and
		// the first moves on by just 2 px. The pan must stay within 0.5, so the drag must measure
		// from where the remaining finger is, not from an older point.
		int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		preview.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, 200, 300));
		preview.dispatchTouchEvent(event(t + 10, second, 200, 300, 300, 300));
		preview.dispatchTouchEvent(event(t + 20, MotionEvent.ACTION_MOVE, 200, 300, 300, 300));
		preview.dispatchTouchEvent(event(t + 30, MotionEvent.ACTION_MOVE, 200, 300, 400, 300));
		preview.dispatchTouchEvent(event(t + 40, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 300, 400, 300));
		preview.dispatchTouchEvent(event(t + 50, MotionEvent.ACTION_MOVE, 202, 300));
		preview.dispatchTouchEvent(event(t + 60, MotionEvent.ACTION_UP, 202, 300));
		assertEquals(pan, head(lobby)[0], 0.5);

		// leaving the PTZ screen leaves no hiding timer behind
		controller.pause().stop().destroy();
		Handler handler = ReflectionHelpers.getField(ptz, "handler");
		assertFalse(handler.hasCallbacks(ReflectionHelpers.<Runnable>getField(ptz, "hideUiTimer")));
	}

	@Test
	public void snapshotOfAMyViewCameraWhoseServerIsNotThereClosesTheScreen() throws Exception {
		app = (NuApplication) RuntimeEnvironment.getApplication();
		// The recorder is registered with the name "MC-15101" and a final argument of 1. The first
		// MyView server name below refers to neither.
		recorder(app, "Stand-in", 15101, "admin", "mc-1234", "MC-15101", 1);
		List<MyViewCameraInfo> cameras = new ArrayList<MyViewCameraInfo>();
		// a camera of a recording server that no listed server holds, and one of a server not listed
		cameras.add(new MyViewCameraInfo("CR-15501", Screens.id(7, 7), Screens.id(1, 1), 0));
		cameras.add(new MyViewCameraInfo("NM-15301", Screens.id(0, 0), Screens.id(1, 1), 1));
		app.myViewServerInfoList.add(new MyViewServerInfo("Gone", new ArrayList<String>(Arrays.asList("CR-15501", "NM-15301")), cameras));
		// loginFromMyView is static, so the finally block resets it even when an assertion fails.
		Toolkit.loginFromMyView = true;
		try {
			// Each of the two cameras gets a fresh SnapshotActivity, which must be finishing as
			// soon as setup() returns.
			for (int i = 0; i < 2; i++) {
				Intent intent = new Intent(app, SnapshotActivity.class);
				intent.putExtra("ServerIndex", 0);
				intent.putExtra("CameraIndex", i);
				intent.putExtra("MyViewSeverIndex", 0);
				SnapshotActivity snapshot = Robolectric.buildActivity(SnapshotActivity.class, intent).setup().get();
				assertTrue(snapshot.isFinishing());
			}
		} finally {
			Toolkit.loginFromMyView = false;
		}
	}

	@Test
	public void pictureOfABitmapFrameSitsCentredBelowTheTitle() throws Exception {
		CameraDPTZActivity camera = openCamera(1);
		DPTZPreviewView preview = (DPTZPreviewView) camera.findViewById(R.id.camera_dptz_view01);
		// The surface is sized 480x640, and then the profile change is signalled before the
		// picture is drawn.
		preview.surfaceCreated(preview.getHolder());
		preview.surfaceChanged(preview.getHolder(), 0, 480, 640);
		preview.onProfileChanged();
		// a 320x240 picture on the 480x640 view: 1.5 times as large, 360 px high
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The PNG is written with AWT's ImageIO on the JVM. Its content is an all-default 320x240
		// image, since only the size matters here.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(320, 240, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		// the method ends on a restore() of a save it doesn't make (preview() catches what that
		// throws), so the canvas here has one saved state for it
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888));
		canvas.save();
		ReflectionHelpers.callInstanceMethod(preview, "drawBitmap", ClassParameter.from(Canvas.class, canvas),
				ClassParameter.from(byte[].class, png.toByteArray()));
		int title = ReflectionHelpers.getStaticField(com.ralleto.platform.android.view.PreviewView.class, "titleHeight");
		Rect shown = ReflectionHelpers.getField(preview, "clipRect");
		assertEquals(360, shown.height());
		// The picture is centred in the height left under the title: titleHeight + (640 −
		// titleHeight − 360) / 2.
		assertEquals(title + (640 - title - 360) / 2, shown.top);
	}
}
