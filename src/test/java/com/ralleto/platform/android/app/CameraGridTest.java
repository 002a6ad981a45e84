/*
 * Exercises the camera grid screen against the recorder registered through Screens.recorder. Each
 * test logs in, opens CameraListActivity with the intent from tapServer(0), and checks the tiles
 * in two ways: by polling each PreviewView's private lastEvent, and by reading the listener lists
 * of the server's CameraStreamingHandles. Static fields of Toolkit (pageIndex, gridLayout,
 * cameraIndex) are read back after UI actions. The After hook logs the server out, so each test
 * begins with a fresh session.
 */
package com.ralleto.platform.android.app;

import static com.ralleto.platform.android.app.Screens.WAIT;
import static com.ralleto.platform.android.app.Screens.recorder;
import static com.ralleto.platform.android.app.Screens.tapOn;
import static com.ralleto.platform.android.app.Screens.tapServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;


import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.liveviewer.event.PacketEvent;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.platform.android.view.PreviewView;
import com.ralleto.platform.android.widget.CameraLayout;
import com.ralleto.util.Toolkit;
import com.selnobex.surveillance.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The camera grid of a recorder of the stand-in (J6): frames reach the tiles, swipes page through
 * the cameras, the layout bar changes the grid, and a tap opens the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraGridTest {
	/**
	 * Both fields are set by openGrid and read by logout.
	 */
	private NuApplication app;
	private RemoteServer server;

	@After
	public void logout() throws Exception {
		// server is still null if openGrid failed before recorder() returned, and then logout is
		// skipped.
		if (server != null)
			server.logout(app);
	}

	/** Logs in to the stand-in's MainConsole through the server list and opens its grid. */
	private CameraListActivity openGrid() throws Exception {
		app = (NuApplication) RuntimeEnvironment.getApplication();
		server = recorder(app, "Stand-in", 15101, "admin", "mc-1234", null, 0);
		return Robolectric.buildActivity(CameraListActivity.class, tapServer(0)).setup().get();
	}

	/** Waits (bounded) until the tile shows a decoded frame of the camera; returns its width. */
	private static int frameWidth(PreviewView tile) throws InterruptedException {
		// The sleep sits in the update clause, so the first check runs at once. On timeout the
		// method returns 0, so an assertEquals(240, ...) fails with a value instead of hanging.
		for (long end = System.currentTimeMillis() + WAIT; System.currentTimeMillis() < end; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper();
			// Only an event with decoded pixels and a positive width counts as a frame. An event
			// that carries only text, such as the disconnect message checked at the end of this
			// file, is not taken for a frame.
			PacketEvent shown = ReflectionHelpers.getField(tile, "lastEvent");
			if (shown != null && shown.decodeBuf != null && shown.width > 0)
				return shown.width;
		}
		return 0;
	}

	/**
	 * Sends only a DOWN at x0 and an UP at x1, 100 ms apart, at y 200, with no MOVE between them.
	 * For example, 400 to 100 is a 300 px move to the left, which the grid takes as a turn to the
	 * next page.
	 */
	private static void touch(Activity activity, float x0, float x1) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, 200, 0));
		// Runs whatever the gesture posted to the main thread before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The page indicator reads "current / total", and both numbers are one-based.
	 */
	private static String pages(Activity grid) {
		return ((TextView) grid.findViewById(R.id.pagecount_textview)).getText().toString();
	}

	@Test
	public void gridShowsFramesPagesAndChangesLayout() throws Exception {
		CameraListActivity grid = openGrid();
		CameraLayout layout = (CameraLayout) grid.findViewById(R.id.camera_grid_layout);
		// the default 2x3 grid: in portrait two columns (pool views 1, 2 / 4, 5), all 3 cameras on one page
		assertEquals("1 / 1", pages(grid));
		// These three tiles hold the three cameras in the default layout, and each is expected to
		// show a 240-wide frame.
		assertEquals(240, frameWidth((PreviewView) grid.findViewById(R.id.camera_grid_view01)));
		assertEquals(240, frameWidth((PreviewView) grid.findViewById(R.id.camera_grid_view02)));
		assertEquals(240, frameWidth((PreviewView) grid.findViewById(R.id.camera_grid_view04)));

		// the layout bar's 1x2 button: two cameras a page
		int[] buttons = { R.id.camear_grid_layout01, R.id.camear_grid_layout02, R.id.camear_grid_layout03,
				R.id.camear_grid_layout04, R.id.camear_grid_layout05 };
		// With two cameras a page, three cameras need two pages (3 / 2 rounded up), hence "1 / 2".
		grid.findViewById(buttons[0]).performClick();
		assertEquals(CameraLayout.GRID_1X2, layout.getCurrentLayout());
		assertEquals("1 / 2", pages(grid));

		// a swipe to the left turns to page 2, where the third camera streams into the first tile
		touch(grid, 400, 100);
		assertEquals("2 / 2", pages(grid));
		// Toolkit.pageIndex is zero-based, so the second page shown as "2 / 2" is index 1.
		assertEquals(1, Toolkit.pageIndex);
		PreviewView first = (PreviewView) grid.findViewById(R.id.camera_grid_view01);
		assertTrue(first.hasVideo);
		// Camera 2's first packet listener must be this very tile, which proves the page turn
		// re-attached the tile rather than adding a second viewer.
		assertEquals(server.getCameraStreamingHandle(2).packetListener.get(0), first);
		assertEquals(240, frameWidth(first));
		// past the last page nothing moves; a swipe to the right comes back
		touch(grid, 400, 100);
		assertEquals("2 / 2", pages(grid));
		touch(grid, 100, 400);
		assertEquals("1 / 2", pages(grid));

		// each of the other layouts: 1x3, 2x2, 2x3, 3x5 hold all three cameras
		for (int i = 1; i < buttons.length; i++) {
			grid.findViewById(buttons[i]).performClick();
			assertEquals(i + 1, layout.getCurrentLayout());
			assertEquals(i + 1, Toolkit.gridLayout);
			assertEquals("1 / 1", pages(grid));
		}
	}

	@Test
	public void tapOnTileOpensThatCamera() throws Exception {
		CameraListActivity grid = openGrid();
		CameraLayout layout = (CameraLayout) grid.findViewById(R.id.camera_grid_layout);
		PreviewView second = null;
		// The tile for camera 1 is found by its value in previewIndexMap instead of by a view id.
		// If no tile maps to 1, second stays null and frameWidth throws.
		Map<PreviewView, Integer> tiles = ReflectionHelpers.getField(layout, "previewIndexMap");
		for (PreviewView tile : tiles.keySet())
			if (tiles.get(tile) == 1)
				second = tile;
		assertEquals(240, frameWidth(second));
		tapOn(grid, second, SystemClock.uptimeMillis());
		ShadowLooper.idleMainLooper();

		// Robolectric records the start request instead of launching it, so the extras can be
		// checked directly on the intent.
		Intent camera = shadowOf(grid).getNextStartedActivity();
		assertNotNull(camera);
		assertEquals(CameraDPTZActivity.class.getName(), camera.getComponent().getClassName());
		assertEquals(1, camera.getIntExtra("CameraIndex", -1));
		assertEquals(camera.getIntExtra("CameraIndex", -1), Toolkit.cameraIndex);
		// ServerIndex 0 matches the tapServer(0) the grid was opened with.
		assertEquals(0, camera.getIntExtra("ServerIndex", -1));
	}

	/** True when the view is a packet or camera listener of any camera of the server. */
	private boolean listens(PreviewView tile) {
		// A tile counts as attached if any camera of the server holds it in either its packet list
		// or its camera list.
		for (int i = 0; i < server.cameraSize(); i++) {
			CameraStreamingHandle camera = server.getCameraStreamingHandle(i);
			if (camera.packetListener.contains(tile) || camera.cameraListener.contains(tile))
				return true;
		}
		return false;
	}

	@Test
	public void openingACameraTakesEveryTileOffItsCamera() throws Exception {
		CameraListActivity grid = openGrid();
		// the third camera is on pool view 4: the second row's first tile of the portrait 2x3 grid
		PreviewView third = (PreviewView) grid.findViewById(R.id.camera_grid_view04);
		assertEquals(240, frameWidth(third));
		// Checks that camera 2 really streams to this tile before the tap, so the later check that
		// it listens to nothing is meaningful.
		assertTrue(server.getCameraStreamingHandle(2).packetListener.contains(third));
		tapOn(grid, third, SystemClock.uptimeMillis());
		ShadowLooper.idleMainLooper();
		assertEquals(2, shadowOf(grid).getNextStartedActivity().getIntExtra("CameraIndex", -1));
		// Opening one camera must leave none of the three tiles from the default grid registered
		// with any camera.
		for (int id : new int[] { R.id.camera_grid_view01, R.id.camera_grid_view02, R.id.camera_grid_view04 })
			assertFalse(listens((PreviewView) grid.findViewById(id)));
	}

	@Test
	public void tilesClearedByRemoveAllCameraComeBackOnAResizeAndALayoutChange() throws Exception {
		CameraListActivity grid = openGrid();
		CameraLayout layout = (CameraLayout) grid.findViewById(R.id.camera_grid_layout);
		PreviewView first = (PreviewView) grid.findViewById(R.id.camera_grid_view01);
		assertEquals(240, frameWidth(first));
		// removeAllCamera must report true and must detach the first tile from every camera.
		assertTrue(layout.removeAllCamera());
		assertFalse(listens(first));

		// the grid is resized: the cleared tiles get their cameras again
		layout.layout(layout.getLeft(), layout.getTop(), layout.getRight() - 10, layout.getBottom() - 10);
		ShadowLooper.idleMainLooper();
		assertTrue(server.getCameraStreamingHandle(0).packetListener.contains(first));

		// cleared again, the layout bar's 2x2 button lays the cameras out anew
		assertTrue(layout.removeAllCamera());
		// The third layout button (camear_grid_layout03) selects GRID_2X2. Changing the layout
		// must re-attach the cameras even though they were just removed.
		grid.findViewById(R.id.camear_grid_layout03).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(CameraLayout.GRID_2X2, layout.getCurrentLayout());
		assertTrue(server.getCameraStreamingHandle(0).packetListener.contains(first));
	}

	@Test
	public void lostCameraSessionShowsTheDisconnectMessage() throws Exception {
		CameraListActivity grid = openGrid();
		PreviewView first = (PreviewView) grid.findViewById(R.id.camera_grid_view01);
		assertEquals(240, frameWidth(first));
		// the tile takes no more frames (two more frames of the camera mean that none is still on
		// its way to it), then the recorder's SDK reports the camera's session lost
		CameraStreamingHandle lobby = server.getCameraStreamingHandle(0);
		final AtomicInteger frames = new AtomicInteger();
		// The counting listener is added before the tile is removed. Once it has seen two frames
		// after the removal, no frame dispatched earlier can still reach the tile and overwrite
		// the message checked below.
		lobby.addPacketListener((camera, event) -> frames.incrementAndGet());
		lobby.removePacketListener(first);
		for (long end = System.currentTimeMillis() + WAIT; frames.get() < 2 && System.currentTimeMillis() < end; Thread.sleep(50))
			ShadowLooper.idleMainLooper();
		// Fails if the camera stopped sending frames within WAIT, so the check below always runs
		// against a tile that is detached.
		assertTrue(frames.get() >= 2);
		// The error is delivered directly on the test thread, and lastEvent is read with no looper
		// idle, so the tile must take in the disconnect text synchronously.
		lobby.onErrorArrival(CameraStreamingHandle.Np_ERROR_SESSION_LOST);
		PacketEvent shown = ReflectionHelpers.getField(first, "lastEvent");
		assertEquals(grid.getString(R.string.msg_disconnect), shown.text);
	}
}
