package com.ralleto.platform.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuItemImpl;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.platform.android.AndroidPlatform;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.sdk.NpDIOStatus;
import com.ralleto.sdk.NpSubDevice;
import com.ralleto.sdk.ServerManager;
import com.ralleto.util.Toolkit;
import com.selnobex.surveillance.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Digital inputs and outputs (J10) from the overflow menus of the grid and of one camera, against
 * the stand-in's MainConsole (IO box Gate IO; camera Lobby with Lobby door and Lobby light).
 */
@RunWith(RobolectricTestRunner.class)
public class DigitalIOTest {
	private NuApplication app;
	private RemoteServer server;
	private ServerManager observer;

	@After
	public void logout() throws Exception {
		Toolkit.isSingleView = false;
		if (server != null)
			server.logout(app);
		if (observer != null)
			observer.DisconnectServer();
	}

	private CameraListActivity openGrid(String user, String password) throws Exception {
		app = (NuApplication) RuntimeEnvironment.getApplication();
		server = new RemoteServer(AndroidPlatform.getInstance());
		server.setServerInfo("Stand-in", "127.0.0.1", 15101, 15102, user, password, 0, null, null, null, null, false, null, 0);
		server.setNuApplication(app);
		app.serverList.add(server);
		ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.server_list_view);
		rows.getOnItemClickListener().onItemClick(rows, null, 0, 0);
		Intent next = null;
		for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper();
			next = shadowOf(list).getNextStartedActivity();
		}
		assertNotNull(next);
		return Robolectric.buildActivity(CameraListActivity.class, next).setup().get();
	}

	/** Picks an overflow menu entry by its title, as a tap on it does. */
	private static void overflow(Activity activity, String title) {
		Menu menu = new MenuBuilder(activity);
		if (activity instanceof CameraListActivity)
			((CameraListActivity) activity).onPrepareOptionsMenu(menu);
		else
			((CameraDPTZActivity) activity).onPrepareOptionsMenu(menu);
		MenuItem more = menu.getItem(menu.size() - 1);
		for (int i = 0; i < more.getSubMenu().size(); i++) {
			MenuItem item = more.getSubMenu().getItem(i);
			if (item.getTitle().toString().equals(title)) {
				((MenuItemImpl) item).invoke();
				return;
			}
		}
		throw new AssertionError("no menu entry " + title);
	}

	/** The dialog's rows: name -> on (deviceon icon) or off. */
	private static Map<String, ImageButton> rows(Dialog dialog, int rowsId) {
		Map<String, ImageButton> rows = new LinkedHashMap<String, ImageButton>();
		ViewGroup root = (ViewGroup) dialog.findViewById(rowsId);
		for (int i = 0; i < root.getChildCount(); i++) {
			View row = root.getChildAt(i);
			if (row instanceof ViewGroup) {
				List<View> parts = new ArrayList<View>();
				for (int j = 0; j < ((ViewGroup) row).getChildCount(); j++)
					parts.add(((ViewGroup) row).getChildAt(j));
				TextView name = null;
				ImageButton state = null;
				for (View part : parts) {
					if (part instanceof ImageButton)
						state = (ImageButton) part;
					else if (part instanceof TextView && !(part instanceof Button))
						name = (TextView) part;
				}
				if (name != null && state != null)
					rows.put(name.getText().toString(), state);
			}
		}
		return rows;
	}

	private static boolean on(ImageButton state) {
		return shadowOf(state.getDrawable()).getCreatedFromResId() == R.drawable.deviceon;
	}

	private static String states(Map<String, ImageButton> rows) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, ImageButton> row : rows.entrySet())
			text.append(row.getKey()).append(on(row.getValue()) ? "=on " : "=off ");
		return text.toString().trim();
	}

	private static Button button(Dialog dialog, int rowsId, String text) {
		ViewGroup root = (ViewGroup) dialog.findViewById(rowsId);
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i) instanceof Button && ((Button) root.getChildAt(i)).getText().toString().equals(text))
				return (Button) root.getChildAt(i);
		throw new AssertionError("no button " + text);
	}

	/** The output's state as the recorder reports it to a second login. */
	private boolean recorderSays(String output) {
		if (observer == null) {
			observer = new ServerManager();
			assertEquals(0, observer.ConnectServerLite(ServerManager.NpServerType.MAINCONSOLE_LIVEVIEWER, "127.0.0.1", 15101, "admin", "mc-1234"));
		}
		for (NpSubDevice device : server.getIOOutputDeviceList()) {
			if (device.name.equals(output)) {
				NpDIOStatus status = new NpDIOStatus();
				assertEquals(0, observer.GetDIOStatus(device.id, status));
				return status.m_is_on;
			}
		}
		throw new AssertionError("no output " + output);
	}

	@Test
	public void gridDialogsListInputsAndOutputsAndSwitchAnOutput() throws Exception {
		CameraListActivity grid = openGrid("admin", "mc-1234");
		overflow(grid, "I/O Device");
		Dialog inputs = ShadowDialog.getLatestDialog();
		assertEquals("Gate open=off Gate closed=off Lobby door=off", states(rows(inputs, R.id.diLinearLayout01)));

		button(inputs, R.id.diLinearLayout01, grid.getString(R.string.msg_to_do)).performClick();
		Dialog outputs = ShadowDialog.getLatestDialog();
		Map<String, ImageButton> rows = rows(outputs, R.id.doLinearLayout01);
		assertEquals("Gate lock=off Siren=off Lobby light=off", states(rows));

		rows.get("Siren").performClick();
		assertEquals(true, recorderSays("Siren"));
		assertEquals("Gate lock=off Siren=on Lobby light=off", states(rows));
		rows.get("Siren").performClick();
		assertEquals(false, recorderSays("Siren"));
		assertEquals(false, on(rows.get("Siren")));
	}

	@Test
	public void userWithoutOutputPrivilegeSwitchesNothing() throws Exception {
		CameraListActivity grid = openGrid("guard", "guard-77");
		grid.showDialog(2);
		Map<String, ImageButton> rows = rows(ShadowDialog.getLatestDialog(), R.id.doLinearLayout01);
		rows.get("Gate lock").performClick();
		assertEquals(false, on(rows.get("Gate lock")));
		assertEquals(false, recorderSays("Gate lock"));
	}

	@Test
	public void oneCameraDialogsShowThatCamerasInputAndOutput() throws Exception {
		CameraListActivity grid = openGrid("admin", "mc-1234");
		View tile = grid.findViewById(R.id.camera_grid_view02);
		int[] at = new int[2];
		tile.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
		Intent next = shadowOf(grid).getNextStartedActivity();
		assertNotNull(next);
		CameraDPTZActivity camera = Robolectric.buildActivity(CameraDPTZActivity.class, next).setup().get();
		// swipes to the right go back to Lobby, camera 0
		View preview = camera.findViewById(R.id.camera_dptz_view01);
		while (Toolkit.cameraIndex > 0) {
			t += 1000;
			preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
			preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400, 300, 0));
		}
		assertEquals("Lobby", ((TextView) camera.findViewById(R.id.dptz_camera_name)).getText().toString());

		overflow(camera, camera.getString(R.string.msg_io_device));
		Dialog inputs = ShadowDialog.getLatestDialog();
		assertEquals("Lobby door=off", states(rows(inputs, R.id.diLinearLayout01)));
		button(inputs, R.id.diLinearLayout01, camera.getString(R.string.msg_to_do)).performClick();
		Map<String, ImageButton> rows = rows(ShadowDialog.getLatestDialog(), R.id.doLinearLayout01);
		assertEquals("Lobby light=off", states(rows));
		rows.get("Lobby light").performClick();
		assertEquals(true, recorderSays("Lobby light"));
		assertEquals("Lobby light=on", states(rows));
	}
}
