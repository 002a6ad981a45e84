/*
 * Static helpers the screen tests share: they add recorder entries, pump the main looper while the
 * app's own threads work, wait for started activities, synthesize taps and swipes, and pick
 * ActionBarSherlock menu entries. Every wait sleeps briefly and idles the main looper in a loop,
 * returns as soon as what it waits for is there, and gives up after the time it is given, usually
 * WAIT. The recorder entries are appended to app.serverList, so the order of recorder() calls sets
 * the row each one gets in the server list.
 */
package com.ralleto.platform.android.app;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuItemImpl;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ds.NpIDExtSerializable;
import com.ralleto.platform.android.AndroidPlatform;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.util.Toolkit;
import com.selnobex.surveillance.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Steps through the app's screens that several tests share. */
final class Screens {
	// the recorder stand-in's host (stubs/resources/com/ralleto/standin/recorders.txt)
	static final String HOST = "127.0.0.1";
	// the bound of every wait for what a test needs: waits end as soon as it is there, and a
	// loaded machine may take many times longer than an idle one
	static final long WAIT = 60000;

	/**
	 * Static helpers only; no instances.
	 */
	private Screens() {
	}

	/** Adds a direct recorder entry of the stand-in (playback port = port + 1) to the server list. */
	static RemoteServer recorder(NuApplication app, String name, int port, String user, String password, String id, int type) {
		RemoteServer server = new RemoteServer(AndroidPlatform.getInstance());
		// The 0 and nulls are passed as they are; false and the id and type are the last arguments
		// of setServerInfo.
		server.setServerInfo(name, HOST, port, port + 1, user, password, 0, null, null, null, null, false, id, type);
		server.setNuApplication(app);
		// Appended at the end, so the first call gives row 0, the second row 1.
		app.serverList.add(server);
		return server;
	}

	/** Runs the main looper for about 'millis' ms. */
	static void idle(long millis) throws InterruptedException {
		// Sleeps 20 ms between idles: idle(100) runs the looper about five times.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20))
			ShadowLooper.idleMainLooper();
	}

	/** Waits (bounded by 'millis') for the next activity the given one starts; null if none. */
	static Intent waitStarted(Activity activity, long millis) throws InterruptedException {
		// Checks every 50 ms; returns the first started intent, or null once 'millis' have passed
		// with none.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null)
				return next;
		}
		return null;
	}

	/** Taps a row of a new server list and waits (10 s at most) for the screen its login starts. */
	static Intent tapServer(int row) throws InterruptedException {
		ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.server_list_view);
		// Calls the row's click listener directly with position and id both equal to the row; no
		// view is passed.
		rows.getOnItemClickListener().onItemClick(rows, null, row, row);
		Intent next = waitStarted(list, WAIT);
		assertNotNull(next);
		return next;
	}

	/** A finger down at time t and up 50 ms later, 10 px inside the view's top left corner. */
	static void tapOn(Activity activity, View view, long t) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The down and up share down time t, so they form one gesture; the up follows 50 ms later
		// at the same point.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
	}

	/** A horizontal swipe on the view from x0 to x1, lifted 100 ms after time t. */
	static void swipe(View view, float x0, float x1, long t) {
		// Both points lie at y = 300; only x moves, from x0 to x1.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, 300, 0));
		// Runs what the gesture posted, such as a camera switch.
		ShadowLooper.idleMainLooper();
	}

	/** Taps the grid's second tile and opens the one-camera view, swiped on to camera 'index'. */
	static CameraDPTZActivity openCamera(CameraListActivity grid, int index) throws InterruptedException {
		// Gives the grid 300 ms of looper time before the tap.
		idle(300);
		long t = SystemClock.uptimeMillis();
		// Tile 02 is the grid's second tile.
		tapOn(grid, grid.findViewById(R.id.camera_grid_view02), t);
		Intent next = shadowOf(grid).getNextStartedActivity();
		assertNotNull(next);
		CameraDPTZActivity camera = Robolectric.buildActivity(CameraDPTZActivity.class, next).setup().get();
		View preview = camera.findViewById(R.id.camera_dptz_view01);
		// A rightward swipe (100 to 400) lowers Toolkit.cameraIndex and a leftward one raises it;
		// t moves 1000 ms per swipe so each is a new gesture. From camera 2 to 0, two rightward
		// swipes are made.
		while (Toolkit.cameraIndex > index)
			swipe(preview, 100, 400, t += 1000);
		while (Toolkit.cameraIndex < index)
			swipe(preview, 400, 100, t += 1000);
		return camera;
	}

	/** Picks an overflow menu entry by its title, as a tap on it does. */
	static void overflow(SherlockActivity activity, String title) {
		Menu menu = new MenuBuilder(activity);
		activity.onPrepareOptionsMenu(menu);
		// The last item of the prepared menu is the overflow whose submenu holds the entries.
		MenuItem more = menu.getItem(menu.size() - 1);
		for (int i = 0; i < more.getSubMenu().size(); i++) {
			MenuItem item = more.getSubMenu().getItem(i);
			if (item.getTitle().toString().equals(title)) {
				((MenuItemImpl) item).invoke();
				return;
			}
		}
		// No entry with that title was found in the overflow.
		throw new AssertionError("no menu entry " + title);
	}

	/** A My View id: central and local. */
	static NpIDExtSerializable id(long central, long local) {
		// Fills both parts of the id from the two arguments.
		NpIDExtSerializable id = new NpIDExtSerializable();
		id.centralID = central;
		id.localID = local;
		return id;
	}
}
