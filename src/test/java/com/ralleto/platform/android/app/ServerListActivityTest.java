package com.ralleto.platform.android.app;

import static com.ralleto.platform.android.app.Screens.WAIT;
import static com.ralleto.platform.android.app.Screens.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.net.nusp.NuspError;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.util.Toolkit;
import com.selnobex.surveillance.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The server list: a tap that logs in to a recorder of the native stand-in (adding, editing and
 * deleting are in ServerEditActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerListActivityTest {
	// The MainConsole recorder of the stand-in (stubs/resources/com/ralleto/standin/recorders.txt).
	private static final int PORT = 15101;
	private static final String USER = "admin";
	private static final String PASSWORD = "mc-1234";

	private NuApplication app;
	private RemoteServer loggedIn;

	@After
	public void logout() throws Exception {
		if (loggedIn != null)
			loggedIn.logout(app);
	}

	private ServerListActivity listWithRecorder(String password) {
		return listWithRecorder(password, null);
	}

	private ServerListActivity listWithRecorder(String password, Intent intent) {
		app = (NuApplication) RuntimeEnvironment.getApplication();
		recorder(app, "Stand-in", PORT, USER, password, "MC-15101", 0);
		return Robolectric.buildActivity(ServerListActivity.class, intent).setup().get();
	}

	/** Waits for the login thread's outcome: the next activity, or null when it failed. */
	private Intent waitForLogin(ServerListActivity activity) throws InterruptedException {
		for (long end = System.currentTimeMillis() + WAIT; System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null || !Toolkit.loginInProgress)
				return next;
			Thread.sleep(50);
		}
		return null;
	}

	/** Taps row 0 and waits for the login thread's outcome: the next activity or an alert. */
	private Intent tapAndWait(ServerListActivity activity) throws InterruptedException {
		ListView list = (ListView) activity.findViewById(R.id.server_list_view);
		list.getOnItemClickListener().onItemClick(list, null, 0, 0);
		return waitForLogin(activity);
	}

	@Test
	public void tappedPushWithoutRecordingGoesLiveOnTheEventsCamera() throws Exception {
		Intent push = new Intent().putExtra("LoginFromPush", true).putExtra("NoEventViewMode", true)
				.putExtra("ServerId", "MC-15101").putExtra("UserName", USER).putExtra("CameraId", 1);
		Intent grid = waitForLogin(listWithRecorder(PASSWORD, push));
		loggedIn = app.serverList.get(0);

		assertNotNull(grid);
		assertEquals(CameraListActivity.class.getName(), grid.getComponent().getClassName());
		assertEquals(0, grid.getIntExtra("Index", -1));
		assertEquals(2, grid.getIntExtra("GoLiveCamIndex", 0));
		assertTrue(Toolkit.goLiveCamera);
	}

	@Test
	public void tapOnRecorderLogsInAndOpensItsCameraGrid() throws Exception {
		ServerListActivity activity = listWithRecorder(PASSWORD);
		Intent grid = tapAndWait(activity);
		loggedIn = app.serverList.get(0);

		assertNotNull(grid);
		assertEquals(CameraListActivity.class.getName(), grid.getComponent().getClassName());
		assertEquals(0, grid.getIntExtra("ManageServerIndex", -1));
		assertEquals(-1, grid.getIntExtra("RecordingServerIndex", 0));
		assertTrue(Toolkit.islogin);
		assertEquals(3, loggedIn.cameraSize());
		// the probed type is kept in the saved config
		assertEquals(1, loggedIn.getServerType());
		assertEquals(loggedIn.getServerType(), reloadSavedType());

		CameraListActivity cameras = Robolectric.buildActivity(CameraListActivity.class, grid).setup().get();
		assertEquals("Stand-in", ((TextView) cameras.findViewById(R.id.camera_text_server_name)).getText().toString());
	}

	private int reloadSavedType() {
		java.util.List<RemoteServer> current = new java.util.ArrayList<RemoteServer>(app.serverList);
		app.serverList.clear();
		app.loadConfig();
		int type = app.serverList.get(0).getServerType();
		app.serverList.clear();
		app.serverList.addAll(current);
		return type;
	}

	@Test
	public void wrongPasswordShowsTheLoginFailure() throws Exception {
		ServerListActivity activity = listWithRecorder("wrong");
		Intent next = tapAndWait(activity);
		ShadowLooper.idleMainLooper();

		assertNull(next);
		assertTrue(!Toolkit.islogin);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		assertEquals(NuspError.getMessage(NuspError.SERVER_NOT_CONNECT), shadowOf(alert).getMessage().toString());
	}
}
