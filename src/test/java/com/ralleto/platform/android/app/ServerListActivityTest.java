/*
 * Logs in to a recorder on localhost through the server list, either by a tap or by a push intent
 * given at launch, and follows the started CameraListActivity. Each test adds a recorder with
 * Screens.recorder and builds the list. It then polls waitForLogin, which idles the main looper
 * until the list starts another activity or Toolkit.loginInProgress drops, bounded by
 * Screens.WAIT. The Toolkit flags are static, so setUp clears loginInProgress and the @After
 * method logs out whatever loggedIn holds; a test must set loggedIn once a login may have
 * succeeded.
 */
package com.ralleto.platform.android.app;

import static com.ralleto.platform.android.app.Screens.HOST;
import static com.ralleto.platform.android.app.Screens.WAIT;
import static com.ralleto.platform.android.app.Screens.id;
import static com.ralleto.platform.android.app.Screens.recorder;
import static com.ralleto.platform.android.app.Screens.tapServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ds.MyViewCameraInfo;
import com.ralleto.liveviewer.ds.MyViewServerInfo;
import com.ralleto.liveviewer.net.nusp.NuspError;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.sdk.NpDeviceGroup;
import com.ralleto.sdk.NpID;
import com.ralleto.sdk.ServerManager;
import com.ralleto.util.Toolkit;
import com.selnobex.surveillance.R;

import java.util.ArrayList;
import java.util.Arrays;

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
 * The server list: a tap that logs in to a recorder of the native stand-in (adding, editing and
 * deleting are in ServerEditActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerListActivityTest {
	// The MainConsole recorder of the stand-in (stubs/resources/com/ralleto/standin/recorders.txt).
	private static final int PORT = 15101;
	/**
	 * Credentials the recorder at PORT accepts; listWithRecorder takes the password separately so
	 * a wrong one can be tried.
	 */
	private static final String USER = "admin";
	private static final String PASSWORD = "mc-1234";

	private NuApplication app;
	/**
	 * The server to log out after the test; stays null when no login happened.
	 */
	private RemoteServer loggedIn;

	@Before
	public void setUp() {
		app = (NuApplication) RuntimeEnvironment.getApplication();
		// Reset because the flag is static and waitForLogin reads it to decide that a login has
		// ended.
		Toolkit.loginInProgress = false;
	}

	@After
	public void logout() throws Exception {
		// Only a server that may hold a session is logged out, so the failed-login test skips
		// this.
		if (loggedIn != null)
			loggedIn.logout(app);
	}

	private ServerListActivity listWithRecorder(String password) {
		return listWithRecorder(password, null);
	}

	private ServerListActivity listWithRecorder(String password, Intent intent) {
		// Adds the recorder at PORT as entry 0 with server id "MC-15101", then starts the list,
		// using the given intent as its launch intent when there is one.
		recorder(app, "Stand-in", PORT, USER, password, "MC-15101", 0);
		return Robolectric.buildActivity(ServerListActivity.class, intent).setup().get();
	}

	/** Waits for the login thread's outcome: the next activity, or null when it failed. */
	private Intent waitForLogin(ServerListActivity activity) throws InterruptedException {
		// The started activity is checked before the flag, so a login that has already cleared
		// loginInProgress still returns its intent, while a failure returns null as soon as the
		// flag drops.
		for (long end = System.currentTimeMillis() + WAIT; System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null || !Toolkit.loginInProgress)
				return next;
			// The pause lets the login thread progress between looper idles.
			Thread.sleep(50);
		}
		// A timeout is reported the same way as a failed login.
		return null;
	}

	/** Taps row 0 and waits for the login thread's outcome: the next activity or an alert. */
	private Intent tapAndWait(ServerListActivity activity) throws InterruptedException {
		ListView list = (ListView) activity.findViewById(R.id.server_list_view);
		// Clicks row 0 directly through the listener, with 0 as both position and id.
		list.getOnItemClickListener().onItemClick(list, null, 0, 0);
		return waitForLogin(activity);
	}

	@Test
	public void tappedPushWithoutRecordingGoesLiveOnTheEventsCamera() throws Exception {
		// The extras name the recorder by ServerId and UserName and the camera by CameraId, and
		// the list acts on them at start without any tap.
		Intent push = new Intent().putExtra("LoginFromPush", true).putExtra("NoEventViewMode", true)
				.putExtra("ServerId", "MC-15101").putExtra("UserName", USER).putExtra("CameraId", 1);
		// The intent is the launch intent, so the login begins during setup and waitForLogin only
		// waits for it.
		Intent grid = waitForLogin(listWithRecorder(PASSWORD, push));
		loggedIn = app.serverList.get(0);

		assertNotNull(grid);
		assertEquals(CameraListActivity.class.getName(), grid.getComponent().getClassName());
		assertEquals(0, grid.getIntExtra("Index", -1));
		// CameraId 1 in the push turns into GoLiveCamIndex 2 in the grid intent, and
		// Toolkit.goLiveCamera is left set for the grid.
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
		// A tapped login passes the row as ManageServerIndex and -1 as RecordingServerIndex.
		assertEquals(0, grid.getIntExtra("ManageServerIndex", -1));
		assertEquals(-1, grid.getIntExtra("RecordingServerIndex", 0));
		assertTrue(Toolkit.islogin);
		assertEquals(3, loggedIn.cameraSize());
		// the probed type is kept in the saved config
		assertEquals(1, loggedIn.getServerType());
		assertEquals(loggedIn.getServerType(), reloadSaved().getServerType());

		// A grid built from that intent titles itself with the recorder's name.
		CameraListActivity cameras = Robolectric.buildActivity(CameraListActivity.class, grid).setup().get();
		assertEquals("Stand-in", ((TextView) cameras.findViewById(R.id.camera_text_server_name)).getText().toString());
	}

	private RemoteServer reloadSaved() {
		// Reads the saved config, takes its first entry, then puts the in-memory list back, so
		// loggedIn and the list keep the objects they already hold.
		java.util.List<RemoteServer> current = new java.util.ArrayList<RemoteServer>(app.serverList);
		app.serverList.clear();
		app.loadConfig();
		RemoteServer saved = app.serverList.get(0);
		app.serverList.clear();
		app.serverList.addAll(current);
		return saved;
	}

	/** Fills the recorder form the list has started with a stand-in recorder, saves it and hands its result back. */
	private static void saveForm(ServerListActivity list, int port, String user, String password) {
		// Reads the plain started intent and passes it back with the result; the name field keeps
		// whatever the form filled in.
		Intent started = shadowOf(list).getNextStartedActivity();
		ServerEditActivity form = Robolectric.buildActivity(ServerEditActivity.class, started).setup().get();
		int[] fields = { R.id.site_edit_server_address, R.id.site_edit_server_port, R.id.site_edit_playback_server_port,
				R.id.site_edit_username, R.id.site_edit_password };
		String[] values = { HOST, "" + port, "" + (port + 1), user, password };
		for (int i = 0; i < fields.length; i++)
			((EditText) form.findViewById(fields[i])).setText(values[i]);
		form.findViewById(R.id.site_button_save).performClick();
		// Passes on the form's actual result code, so a rejected form would send RESULT_CANCELED.
		shadowOf(list).receiveResult(started, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
	}

	@Test
	public void recorderEditedToAnotherTitanTakesItsIdAtLogin() throws Exception {
		ServerListActivity activity = listWithRecorder(PASSWORD);
		ListView list = (ListView) activity.findViewById(R.id.server_list_view);
		// The long press opens row 0's form, which saveForm points at the recorder on 15201 with
		// other credentials and playback port 15202.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		saveForm(activity, 15201, "titan", "ti-5678");
		assertNotNull(tapAndWait(activity));
		loggedIn = app.serverList.get(0);

		// The type is probed again at login (2 now, 1 before the edit), and the new recorder's id
		// replaces "MC-15101" in the saved config.
		assertEquals(2, loggedIn.getServerType());
		assertEquals("TI-15201", reloadSaved().getServerId());
	}

	@Test
	public void recorderNeverLoggedInKeepsAnEmptyIdAndAMyViewOfAnotherOpensItsGrid() throws Exception {
		ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.menu_add_server_btn);
		saveForm(list, 15201, "titan", "ti-5678");
		app.serverList.clear();
		app.loadConfig(); // as at a restart
		assertEquals("", app.serverList.get(0).getServerId());

		// a My View of the MainConsole's Lobby, listed after the new entry
		loggedIn = recorder(app, "Stand-in", PORT, USER, PASSWORD, "MC-15101", 1);
		// A separate ServerManager session is used only to learn the Lobby camera's NpID, and it
		// disconnects before the app logs in.
		ServerManager manager = new ServerManager();
		assertEquals(0, manager.ConnectServerLite(ServerManager.NpServerType.MAINCONSOLE_LIVEVIEWER, HOST, PORT, USER, PASSWORD));
		NpDeviceGroup cameras = new NpDeviceGroup();
		manager.GetCameraDeviceList(cameras);
		manager.DisconnectServer();
		NpID lobby = cameras.camera.get(0).id;
		// Each of the four My View lists gets one entry, at the same index, for this one view.
		app.myViewServerInfoList.add(new MyViewServerInfo("Front", new ArrayList<String>(Arrays.asList("MC-15101")),
				new ArrayList<MyViewCameraInfo>(Arrays.asList(new MyViewCameraInfo("MC-15101", id(0, 0), id(lobby.centralID, lobby.localID), 0)))));
		app.myViewCameraNameList.add(new ArrayList<String>(Arrays.asList("Lobby")));
		app.myViewUserNameOfServerList.add(new ArrayList<String>(Arrays.asList(USER)));
		app.myViewUserNameOfManageServerList.add(new ArrayList<String>(Arrays.asList(USER)));

		// Index 2 is past the two recorder rows at 0 and 1.
		Intent view = tapServer(2);
		CameraListActivity grid = Robolectric.buildActivity(CameraListActivity.class, view).setup().get();
		assertEquals("Front", ((TextView) grid.findViewById(R.id.camera_text_server_name)).getText().toString());
	}

	@Test
	public void wrongPasswordShowsTheLoginFailure() throws Exception {
		ServerListActivity activity = listWithRecorder("wrong");
		Intent next = tapAndWait(activity);
		// Idles again so the alert posted by the failed login exists before it is read.
		ShadowLooper.idleMainLooper();

		assertNull(next);
		assertTrue(!Toolkit.islogin);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		// Through the list, a wrong password shows the SERVER_NOT_CONNECT message, not
		// PASSWORD_INCORRECT.
		assertEquals(NuspError.getMessage(NuspError.SERVER_NOT_CONNECT), shadowOf(alert).getMessage().toString());
	}
}
