/*
 * Checks what the app does when a recorder raises an event while its cameras are shown.
 * NpSdk.raiseEvent makes the recorder listening at HOST:port send the event to the connected app,
 * and each test asserts it returned 1 before checking the outcome. For a plain login,
 * reasonShownAfter waits for the screen to start the server list, builds it and returns the
 * dialog's message, which is compared with the reason string for an error code. For a My View,
 * mainAndTitanView fills the app's parallel My View lists, and the test checks the named dialog
 * and that the session survives. Teardown logs out every recorder with a live player and
 * disconnects the server manager so no connection reaches the next test.
 */
package com.ralleto.platform.android.app;

import static com.ralleto.platform.android.app.Screens.HOST;
import static com.ralleto.platform.android.app.Screens.WAIT;
import static com.ralleto.platform.android.app.Screens.id;
import static com.ralleto.platform.android.app.Screens.recorder;
import static com.ralleto.platform.android.app.Screens.tapServer;
import static com.ralleto.platform.android.app.Screens.waitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ds.MyViewCameraInfo;
import com.ralleto.liveviewer.ds.MyViewServerInfo;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.standin.NpSdk;
import com.ralleto.util.Toolkit;
import com.selnobex.surveillance.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Recorder events (J16) raised by the recorder stand-in while its cameras are shown: the session
 * ends and the server list tells why, or, in a My View, the lost recorder is named and the view
 * stays open.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderEventTest {
	private NuApplication app;

	@Before
	public void setUp() {
		app = (NuApplication) RuntimeEnvironment.getApplication();
		// Static login flags; a stale loginInProgress or alert-shown mark from an earlier test
		// would change how this one's login and dialogs behave.
		Toolkit.loginInProgress = false;
		Toolkit.myViewUnLoginServerAlertShowed = false;
	}

	@After
	public void logout() throws Exception {
		// The static list of recorders lost from a My View survives between tests unless cleared.
		Toolkit.myViewUnLoginServerList.clear();
		for (RemoteServer server : app.serverList)
			if (server.getLiveViewPlayer() != null)
				server.logout(app);
		// a recorder left before a player was made (the Crystal's recording server list)
		app.serverManager.DisconnectServer();
	}

	/** Taps server list row and opens the screen the login leads to. */
	private Activity tap(int row) throws Exception {
		// tapServer fails the test when the tap starts no screen within WAIT.
		Intent next = tapServer(row);
		// The screen class is taken from the started intent, so tap works whether the login leads
		// to the grid or to another screen such as the Crystal's server list.
		Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Waits for the return to the server list and opens it: the reason it shows. */
	private String reasonShownAfter(Activity screen) throws Exception {
		Intent root = waitStarted(screen, WAIT); // the event loop polls every 500 ms
		assertNotNull(root);
		assertEquals(ServerListActivity.class.getName(), root.getComponent().getClassName());
		// Drops earlier dialogs so the one read is the dialog the server list shows on creation.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(ServerListActivity.class, root).setup();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(shown);
		return shadowOf(shown).getMessage().toString();
	}

	private String reason(int errorcode) {
		// Error codes start at 1: code n is element n - 1 of the array, so code 1 reads element 0.
		return app.getResources().getStringArray(R.array.server_list_errorcode_reasons)[errorcode - 1];
	}

	@Test
	public void connectionLostEndsTheSessionAndTheListTellsWhy() throws Exception {
		// No server identification is needed for a direct login.
		recorder(app, "Main", 15101, "admin", "mc-1234", null, 0);
		Activity grid = tap(0);
		// The event goes to the recorder on port 15101, the one just logged in.
		assertEquals(1, NpSdk.raiseEvent(HOST, 15101, RemoteServer.Np_EVENT_SERVER_CONNECTION_LOST));
		assertEquals(reason(NuApplication.Errorcode_Server_Connection_Lost), reasonShownAfter(grid));
		assertFalse(Toolkit.islogin);
	}

	@Test
	public void recorderGoingOfflineEndsTheSessionToo() throws Exception {
		recorder(app, "Main", 15101, "admin", "mc-1234", null, 0);
		Activity grid = tap(0);
		assertEquals(1, NpSdk.raiseEvent(HOST, 15101, RemoteServer.Np_EVENT_SERVER_OFFLINE));
		// Going offline is reported with the same reason as a Crystal update.
		assertEquals(reason(NuApplication.Errorcode_CrystalServerUpdated), reasonShownAfter(grid));
		assertFalse(Toolkit.islogin);
	}

	@Test
	public void crystalConfigurationUpdateEndsTheSession() throws Exception {
		// This login leads to a server list screen rather than a grid; the event is raised while
		// that is shown.
		recorder(app, "Crystal", 15501, "crystal", "cr-3456", null, 0);
		Activity servers = tap(0);
		assertEquals(1, NpSdk.raiseEvent(HOST, 15501, RemoteServer.Np_EVENT_CONFIG_UPDATE_addUnitDevices));
		assertEquals(reason(NuApplication.Errorcode_CrystalServerUpdated), reasonShownAfter(servers));
		assertFalse(Toolkit.islogin);
	}

	/** The Main and Titan recorders and a saved My View 0 "Two" of a camera of each; the Titan is returned. */
	private RemoteServer mainAndTitanView() {
		// Each recorder gets the server identification that the My View cameras below refer to.
		recorder(app, "Main", 15101, "admin", "mc-1234", "MC-15101", 1);
		RemoteServer titan = recorder(app, "Titan", 15201, "titan", "ti-5678", "TI-15201", 2);
		List<MyViewCameraInfo> cameras = new ArrayList<MyViewCameraInfo>();
		// One camera from each recorder, matched by server identification.
		cameras.add(new MyViewCameraInfo("MC-15101", id(0, 0), id(1, 1), 0));
		cameras.add(new MyViewCameraInfo("TI-15201", id(0, 0), id(1, 1), 1));
		app.myViewServerInfoList.add(new MyViewServerInfo("Two", new ArrayList<String>(Arrays.asList("MC-15101", "TI-15201")), cameras));
		// Entry i of these lists belongs to myViewServerInfoList entry i; the names and users
		// follow the cameras' order: Main first, Titan second.
		app.myViewCameraNameList.add(new ArrayList<String>(Arrays.asList("Lobby", "Entrance")));
		app.myViewUserNameOfServerList.add(new ArrayList<String>(Arrays.asList("admin", "titan")));
		app.myViewUserNameOfManageServerList.add(new ArrayList<String>(Arrays.asList("admin", "titan")));
		return titan;
	}

	@Test
	public void lostRecorderOfAMyViewIsNamedAndTheViewStays() throws Exception {
		mainAndTitanView();
		// Row 2 is the My View, listed after the two recorders.
		Activity grid = tap(2);
		assertTrue(Toolkit.loginFromMyView);
		// A login sequence index of 0 or more shows the Titan took part in the My View login.
		assertTrue(app.serverList.get(1).getLoginSequenceIndex() >= 0);
		ShadowAlertDialog.reset();

		// Only the Titan's connection is lost; the Main stays connected.
		assertEquals(1, NpSdk.raiseEvent(HOST, 15201, RemoteServer.Np_EVENT_SERVER_CONNECTION_LOST));
		AlertDialog named = null;
		// Polls every 50 ms, idling the looper, until a dialog appears or WAIT passes.
		for (long end = System.currentTimeMillis() + WAIT; named == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper();
			named = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertNotNull(named);
		assertEquals(app.getString(R.string.my_view_server_disconnect, "Titan"), shadowOf(named).getMessage().toString());
		// The Titan is recorded as lost while the session stays logged in and the grid starts no
		// other screen.
		assertTrue(Toolkit.myViewUnLoginServerList.contains(app.serverList.get(1)));
		assertTrue(Toolkit.islogin);
		assertNull(shadowOf(grid).getNextStartedActivity());
	}

	@Test
	public void leavingAMyViewWhoseLostRecorderStaysAwayLogsOut() throws Exception {
		RemoteServer titan = mainAndTitanView();
		Activity grid = tap(2);
		// The Titan must be part of the view before it is lost.
		assertTrue(titan.getLoginSequenceIndex() >= 0);

		// the Titan is lost and no longer answers where it was: logging in to it again fails
		titan.setServerInfo("Titan", HOST, 15299, 15300, "titan", "ti-5678", 0, null, null, null, null, false, "TI-15201", 2);
		assertEquals(1, NpSdk.raiseEvent(HOST, 15201, RemoteServer.Np_EVENT_SERVER_CONNECTION_LOST));
		// Waits until the app has dropped the Titan's player after the lost connection.
		for (long end = System.currentTimeMillis() + WAIT; titan.getLiveViewPlayer() != null && System.currentTimeMillis() < end; Thread.sleep(50))
			ShadowLooper.idleMainLooper();
		assertNull(titan.getLiveViewPlayer());
		// The Titan is still counted in the view's login even without a player.
		assertTrue(titan.getLoginSequenceIndex() >= 0);

		// Back leaves the view: every recorder of it is logged out
		grid.onBackPressed();
		// Leaving ends the whole session, including the recorder that never came back.
		assertFalse(Toolkit.islogin);
		assertFalse(RemoteServer.isLogout);
		assertEquals(0, titan.cameraSize());
	}
}
