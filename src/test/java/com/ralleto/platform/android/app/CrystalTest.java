/*
 * Drives the app's screens under Robolectric against the Crystal recorder on PORT. login taps the
 * first server entry and builds the recording server list from the intent that tap starts. open
 * clicks one of that list's rows and builds the camera grid from the intent it starts, and
 * waitConnected polls until every camera handle has a packet event. Each test gets a fresh app and
 * crystal from setUp, and logout tears both down afterwards, so no test inherits a login.
 */
package com.ralleto.platform.android.app;

import static com.ralleto.platform.android.app.Screens.HOST;
import static com.ralleto.platform.android.app.Screens.WAIT;
import static com.ralleto.platform.android.app.Screens.recorder;
import static com.ralleto.platform.android.app.Screens.tapServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.sdk.NpServerList;
import com.ralleto.standin.NpSdk;
import com.ralleto.util.Toolkit;
import com.selnobex.surveillance.R;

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
 * A Crystal recorder (type 5, J14) of the recorder stand-in: the login lists its recording
 * servers, one opens its cameras in the grid, and back logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class CrystalTest {
	// The Crystal recorder of stubs/resources/com/ralleto/standin/recorders.txt
	private static final int PORT = 15501;

	private NuApplication app;
	private RemoteServer crystal;

	@Before
	public void setUp() {
		app = (NuApplication) RuntimeEnvironment.getApplication();
		// Cleared because the flag is static and would otherwise carry over from the previous
		// test.
		Toolkit.loginInProgress = false;
		crystal = recorder(app, "Crystal", PORT, "crystal", "cr-3456", null, 0);
	}

	@After
	public void logout() throws Exception {
		// Logs out of the recorder first, then disconnects the application's shared server
		// manager.
		crystal.logout(app);
		app.serverManager.DisconnectServer();
	}

	/** Taps the recorder in the server list: the recording server list it leads to. */
	private MyViewRecordServerListActivity login() throws Exception {
		Intent next = tapServer(0);
		// A Crystal login has to land on the recording server list, not straight on the grid.
		assertEquals(MyViewRecordServerListActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MyViewRecordServerListActivity.class, next).setup().get();
	}

	/** Taps recording server row: the grid it opens. */
	private CameraListActivity open(MyViewRecordServerListActivity servers, int row) {
		ListView list = (ListView) servers.findViewById(R.id.list_view);
		// Builds the adapter's child views; without it getChildAt(row) has no view to click.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(row), row, row);
		Intent grid = shadowOf(servers).getNextStartedActivity();
		assertNotNull(grid);
		// The grid's intent must carry the clicked row; -1 means the extra was missing.
		assertEquals(row, grid.getIntExtra("RecordingServerIndex", -1));
		return Robolectric.buildActivity(CameraListActivity.class, grid).setup().get();
	}

	private void waitConnected() throws InterruptedException {
		// Polls every 100 ms for up to WAIT ms and returns quietly on timeout, leaving the failure
		// to the caller's later assertions.
		for (long end = System.currentTimeMillis() + WAIT; System.currentTimeMillis() < end; Thread.sleep(100)) {
			// Runs work posted to the main looper between checks.
			ShadowLooper.idleMainLooper();
			boolean all = true;
			for (int i = 0; i < crystal.cameraSize(); i++)
				all &= crystal.getCameraStreamingHandle(i).getCameraPacketEvent() != null;
			if (all)
				return;
		}
	}

	@Test
	public void loginListsRecordingServersOneOpensItsCamerasAndBackLogsOut() throws Exception {
		MyViewRecordServerListActivity servers = login();
		assertEquals(5, crystal.getServerType());
		assertEquals("CR-15501", crystal.getServerId()); // what a My View names it by
		ListView list = (ListView) servers.findViewById(R.id.list_view);
		// Both rows, in the recorder's order.
		assertEquals(2, list.getCount());
		assertEquals("Recording Server A", list.getAdapter().getItem(0));
		assertEquals("Recording Server B", list.getAdapter().getItem(1));

		// Row 1 is Recording Server B, the name the grid's header must show.
		CameraListActivity grid = open(servers, 1);
		assertEquals("Recording Server B", ((TextView) grid.findViewById(R.id.camera_text_server_name)).getText().toString());
		assertEquals(2, crystal.cameraSize());
		assertEquals("Roof-Main", crystal.getCameraStreamingHandle(0).getName());
		assertEquals("Car Park-Main", crystal.getCameraStreamingHandle(1).getName());
		waitConnected();
		for (int i = 0; i < crystal.cameraSize(); i++)
			assertEquals(CameraStreamingHandle.MultiViewScaleWidth, crystal.getCameraStreamingHandle(i).getCameraPacketEvent().width);

		// back from the grid leaves the recording server only
		grid.onBackPressed();
		assertTrue(grid.isFinishing());
		assertTrue(Toolkit.islogin);
		// back from the list logs out of the recorder and returns to the server list
		servers.onBackPressed();
		// The list's back clears the login that the grid's back kept.
		assertFalse(Toolkit.islogin);
		Intent root = shadowOf(servers).getNextStartedActivity();
		assertEquals(ServerListActivity.class.getName(), root.getComponent().getClassName());
	}

	@Test
	public void lostRecordingServerIsNamedAndTheLoginKept() throws Exception {
		MyViewRecordServerListActivity servers = login();
		// back from server A's grid unsubscribes; opening B subscribes again
		open(servers, 0).onBackPressed();
		CameraListActivity grid = open(servers, 1);
		waitConnected();
		NpServerList recordingServers = new NpServerList();
		// The list is read so the event can carry B's central id; m_list index 1 matches grid row
		// 1.
		app.serverManager.GetRecordingServerList(recordingServers);
		// Cleared so getLatestAlertDialog can only return an alert raised by this event.
		ShadowAlertDialog.reset();

		// A result of at least 1 is required for the event to count as raised.
		assertTrue(NpSdk.raiseEvent(HOST, PORT, RemoteServer.Np_EVENT_SERVER_CONNECTION_LOST, recordingServers.m_list.get(1).m_id.centralID) >= 1);
		ShadowLooper.idleMainLooper();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		assertTrue(shadowOf(alert).getMessage().toString().contains("Recording Server B"));
		Thread.sleep(700); // one pass of the event loop
		ShadowLooper.idleMainLooper();
		assertTrue(Toolkit.islogin);
		// No activity is started, so the grid stays open after the alert.
		assertNull(shadowOf(grid).getNextStartedActivity());
	}
}
