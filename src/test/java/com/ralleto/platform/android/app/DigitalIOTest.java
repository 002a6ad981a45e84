/*
 * Logs into the recorder on port 15101 and checks the digital input and output dialogs opened from
 * the grid and from one camera. rows reads a dialog's name and icon pairs into an ordered map, on
 * reads a state from the icon's resource, and states renders a map as the "name=on/off" text the
 * tests compare. recorderSays and recorderSwitches use a second ServerManager, observer, to read
 * and set outputs on the recorder directly, so each check looks past the UI. logout closes
 * whichever of the two connections a test opened.
 */
package com.ralleto.platform.android.app;

import static com.ralleto.platform.android.app.Screens.WAIT;
import static com.ralleto.platform.android.app.Screens.openCamera;
import static com.ralleto.platform.android.app.Screens.overflow;
import static com.ralleto.platform.android.app.Screens.recorder;
import static com.ralleto.platform.android.app.Screens.tapServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ralleto.liveviewer.RemoteServer;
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
import org.robolectric.android.controller.ActivityController;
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
	/**
	 * Second login, created lazily by recorderSays and kept for the rest of the test.
	 */
	private ServerManager observer;

	@After
	public void logout() throws Exception {
		// Cleared because the flag is static and would otherwise carry into the next test.
		Toolkit.isSingleView = false;
		// Either connection is still null if a test failed before opening it.
		if (server != null)
			server.logout(app);
		if (observer != null)
			observer.DisconnectServer();
	}

	private CameraListActivity openGrid(String user, String password) throws Exception {
		app = (NuApplication) RuntimeEnvironment.getApplication();
		server = recorder(app, "Stand-in", 15101, user, password, null, 0);
		return Robolectric.buildActivity(CameraListActivity.class, tapServer(0)).setup().get();
	}

	/** The dialog's rows: name -> on (deviceon icon) or off. */
	private static Map<String, ImageButton> rows(Dialog dialog, int rowsId) {
		// LinkedHashMap keeps the dialog's row order, which states joins into the asserted text.
		Map<String, ImageButton> rows = new LinkedHashMap<String, ImageButton>();
		ViewGroup root = (ViewGroup) dialog.findViewById(rowsId);
		for (int i = 0; i < root.getChildCount(); i++) {
			View row = root.getChildAt(i);
			// Children that are not groups, such as the dialog's buttons, are skipped.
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
				// Rows missing either part are dropped; a repeated name replaces the earlier
				// button but keeps the first position.
				if (name != null && state != null)
					rows.put(name.getText().toString(), state);
			}
		}
		return rows;
	}

	private static boolean on(ImageButton state) {
		// Compares the resource the drawable was created from, so any icon other than deviceon
		// reads as off.
		return shadowOf(state.getDrawable()).getCreatedFromResId() == R.drawable.deviceon;
	}

	private static String states(Map<String, ImageButton> rows) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, ImageButton> row : rows.entrySet())
			text.append(row.getKey()).append(on(row.getValue()) ? "=on " : "=off ");
		// Trims the trailing space, for example "Siren=on " to "Siren=on".
		return text.toString().trim();
	}

	private static Button button(Dialog dialog, int rowsId, String text) {
		ViewGroup root = (ViewGroup) dialog.findViewById(rowsId);
		// Only the container's direct children are searched.
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i) instanceof Button && ((Button) root.getChildAt(i)).getText().toString().equals(text))
				return (Button) root.getChildAt(i);
		throw new AssertionError("no button " + text);
	}

	/** The output's state as the recorder reports it to a second login. */
	private boolean recorderSays(String output) {
		// Connects once as admin whatever the UI's user is, so the guard test can still read the
		// recorder's state.
		if (observer == null) {
			observer = new ServerManager();
			assertEquals(0, observer.ConnectServerLite(ServerManager.NpServerType.MAINCONSOLE_LIVEVIEWER, "127.0.0.1", 15101, "admin", "mc-1234"));
		}
		// GetDIOStatus takes an id, so the name is matched against the UI login's output list; the
		// first match wins.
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

		// The msg_to_do button leads from the inputs dialog to the outputs dialog.
		button(inputs, R.id.diLinearLayout01, grid.getString(R.string.msg_to_do)).performClick();
		Dialog outputs = ShadowDialog.getLatestDialog();
		Map<String, ImageButton> rows = rows(outputs, R.id.doLinearLayout01);
		assertEquals("Gate lock=off Siren=off Lobby light=off", states(rows));

		// Clicking twice toggles the output on and back off, and each time the recorder's state is
		// checked before the icon.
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
		// Opens dialog 2 directly, without going through the overflow menu.
		grid.showDialog(2);
		Map<String, ImageButton> rows = rows(ShadowDialog.getLatestDialog(), R.id.doLinearLayout01);
		rows.get("Gate lock").performClick();
		// Neither the icon nor the recorder changes for this user.
		assertEquals(false, on(rows.get("Gate lock")));
		assertEquals(false, recorderSays("Gate lock"));
	}

	@Test
	public void oneCameraDialogsShowThatCamerasInputAndOutput() throws Exception {
		CameraListActivity grid = openGrid("admin", "mc-1234");
		// the second tile, then swipes back to Lobby, camera 0
		CameraDPTZActivity camera = openCamera(grid, 0);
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

	/** Another login switches the output on the recorder. */
	private void recorderSwitches(String output, int on) {
		// Called only to create observer; its result is ignored.
		recorderSays(output);
		for (NpSubDevice device : server.getIOOutputDeviceList())
			if (device.name.equals(output))
				assertEquals(0, observer.ControlDigitalOutput(device.id, on));
	}

	@Test
	public void gridDialogsOpenedAgainAfterTheScreenWasStoppedFollowTheRecorder() throws Exception {
		app = (NuApplication) RuntimeEnvironment.getApplication();
		server = recorder(app, "Stand-in", 15101, "admin", "mc-1234", null, 0);
		// The controller is kept so the test can drive the screen's lifecycle.
		ActivityController<CameraListActivity> controller = Robolectric.buildActivity(CameraListActivity.class, tapServer(0)).setup();
		CameraListActivity grid = controller.get();
		overflow(grid, "I/O Device");
		Dialog inputs = ShadowDialog.getLatestDialog();
		button(inputs, R.id.diLinearLayout01, grid.getString(R.string.msg_to_do)).performClick();
		Dialog outputs = ShadowDialog.getLatestDialog();
		// Dismissed so the same dialog can be shown again after the restart.
		outputs.dismiss();

		// the screen goes to the background and comes back; the dialogs are opened again
		controller.pause().stop();
		controller.restart().start().resume();
		overflow(grid, "I/O Device");
		// The same Dialog instances come back after the restart, so the rows read below are the
		// live views.
		assertSame(inputs, ShadowDialog.getLatestDialog());
		button(inputs, R.id.diLinearLayout01, grid.getString(R.string.msg_to_do)).performClick();
		assertSame(outputs, ShadowDialog.getLatestDialog());
		Map<String, ImageButton> rows = rows(outputs, R.id.doLinearLayout01);
		assertEquals("Gate lock=off Siren=off Lobby light=off", states(rows));

		// The finally block switches Siren back off even if an assertion fails, so the next test's
		// all-off assertions do not find it on.
		try {
			recorderSwitches("Siren", 1);
			// Polls every 50 ms for up to WAIT ms, stopping once the icon shows on; the assertion
			// then checks all three rows.
			for (long end = System.currentTimeMillis() + WAIT; !on(rows.get("Siren")) && System.currentTimeMillis() < end; Thread.sleep(50))
				ShadowLooper.idleMainLooper();
			assertEquals("Gate lock=off Siren=on Lobby light=off", states(rows));
		} finally {
			recorderSwitches("Siren", 0);
			controller.pause().stop();
		}
	}
}
