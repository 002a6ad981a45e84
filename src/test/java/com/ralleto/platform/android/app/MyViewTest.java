/*
 * Drives the My View screens end to end under Robolectric. A view is built or edited in
 * MyViewEditActivity and MyViewCameraListActivity from recorder camera lists, capped at 64
 * cameras, then opened from the server list into CameraListActivity, where tiles show frames and
 * can be reordered by a long-press drag. Saved views live on NuApplication in four parallel lists
 * that are kept in step by index and written to the four FILES; reloadViews reads them back. setUp
 * clears shared Toolkit statics before each test and logout tears connections down after. Private
 * helpers wait out login threads, tap rows and locate grid tiles by slot.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.liveviewer.ds.MyViewCameraInfo;
import com.ralleto.liveviewer.ds.MyViewServerInfo;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.platform.android.view.PreviewView;
import com.ralleto.platform.android.widget.CameraLayout;
import com.ralleto.sdk.NpDeviceGroup;
import com.ralleto.sdk.NpDeviceGroupExt;
import com.ralleto.sdk.NpID;
import com.ralleto.sdk.NpIDExt;
import com.ralleto.sdk.NpServerList;
import com.ralleto.sdk.NpSubDeviceExt;
import com.ralleto.sdk.ServerManager;
import com.ralleto.util.Toolkit;
import com.selnobex.surveillance.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * My Views (J12, J13) against the recorder stand-in: a view built in MyViewEditActivity and
 * MyViewCameraListActivity from a MainConsole recorder and a Crystal recording server, edited,
 * held to 64 cameras, then opened from the server list, its tiles reordered by a long-press drag.
 */
@RunWith(RobolectricTestRunner.class)
public class MyViewTest {
	/**
	 * The four saved-view files, in the order of the four parallel lists they back: view info,
	 * per-camera names, per-camera user names and per-recorder user names. A test that saves
	 * checks that each has a non-zero length.
	 */
	private static final String[] FILES = { "myViewCfgFile.txt", "myViewCameraNameFile.txt",
			"myViewUserNameOfServerFile.txt", "myViewUserNameOfManageServerFile.txt" };

	/**
	 * The application under test. Its server lists and My View lists are shared by every activity
	 * the tests build, and the tests seed and read them directly.
	 */
	private NuApplication app;

	@Before
	public void setUp() {
		// Robolectric supplies the application for each test, so the lists on it start out empty.
		app = (NuApplication) RuntimeEnvironment.getApplication();
		// Toolkit fields are static and are not rebuilt with the application, so each test resets
		// them: no login in progress and no unreached-server notice shown yet.
		Toolkit.loginInProgress = false;
		Toolkit.myViewUnLoginServerAlertShowed = false;
		// -1 means no tile is being dragged. The drag tests read this field to tell a finished
		// swap (-1) from a held tile (its index).
		Toolkit.movingCameraIndex = -1;
		Toolkit.pageIndex = 0;
	}

	@After
	public void logout() throws Exception {
		// Every ServerManager a test connected is disconnected first. Then only servers that got a
		// live-view player are logged out.
		for (ServerManager manager : app.serverManagerList)
			manager.DisconnectServer();
		for (RemoteServer server : app.serverList)
			if (server.getLiveViewPlayer() != null)
				server.logout(app);
	}

	/** The MainConsole and the Crystal recorder, as already probed by an earlier login. */
	private void probedRecorders() {
		// The last two arguments are the recorder id that saved views name as their manage server,
		// and the server type. stream() treats type 5 as the one whose cameras are looked up by
		// extended id.
		recorder(app, "Main", 15101, "admin", "mc-1234", "MC-15101", 1);
		recorder(app, "Crystal", 15501, "crystal", "cr-3456", "CR-15501", 5);
	}

	/**
	 * Lobby and Parking of the MainConsole, Hall-Wide and Hall-Tele of the Crystal's Recording
	 * Server A, as view entries of order 0 to 3. Camera ids are read from the recorders as
	 * MyViewCameraListActivity reads them.
	 */
	private static MyViewCameraInfo[] standInCameras() {
		// Reads real camera ids from both recorders, so the saved entries match what
		// MyViewCameraListActivity will see. A return code of 0 from ConnectServerLite is asserted
		// as a successful connection.
		ServerManager manager = new ServerManager();
		assertEquals(0, manager.ConnectServerLite(ServerManager.NpServerType.MAINCONSOLE_LIVEVIEWER, HOST, 15101, "admin", "mc-1234"));
		NpDeviceGroup main = new NpDeviceGroup();
		manager.GetCameraDeviceList(main);
		manager.DisconnectServer();
		manager = new ServerManager();
		assertEquals(0, manager.ConnectServerLite(ServerManager.NpServerType.CRYSTAL, HOST, 15501, "crystal", "cr-3456"));
		NpServerList recordingServers = new NpServerList();
		manager.GetRecordingServerList(recordingServers);
		// The first recording server of the Crystal recorder is the one called Recording Server A
		// in these tests.
		NpIDExt serverA = recordingServers.m_list.get(0).m_id;
		NpDeviceGroupExt crystal = new NpDeviceGroupExt();
		// The device info of Server A is updated, with an empty id array, before its camera list
		// is read. This is the order the test uses.
		manager.UpdateDeviceInfo(serverA, new NpIDExt[0]);
		manager.GetCameraDeviceList(crystal, serverA);
		manager.DisconnectServer();
		// Main cameras carry plain NpID ids. Crystal cameras carry NpIDExt ids per sensor: sensors
		// 0 and 1 of its first camera are Hall-Wide and Hall-Tele.
		NpID lobby = main.camera.get(0).id, parking = main.camera.get(1).id;
		NpIDExt hallWide = ((NpSubDeviceExt) crystal.camera.get(0).sensorList.get(0)).id;
		NpIDExt hallTele = ((NpSubDeviceExt) crystal.camera.get(0).sensorList.get(1)).id;
		// Main entries get recording server id(0, 0) because that recorder has no recording
		// servers. Crystal entries carry Server A's id. The last argument is the entry order, 0 to
		// 3.
		return new MyViewCameraInfo[] {
				new MyViewCameraInfo("MC-15101", id(0, 0), id(lobby.centralID, lobby.localID), 0),
				new MyViewCameraInfo("MC-15101", id(0, 0), id(parking.centralID, parking.localID), 1),
				new MyViewCameraInfo("CR-15501", id(serverA.centralID, serverA.localID), id(hallWide.centralID, hallWide.localID), 2),
				new MyViewCameraInfo("CR-15501", id(serverA.centralID, serverA.localID), id(hallTele.centralID, hallTele.localID), 3) };
	}

	/**
	 * Saved My View 0 "Mixed": Lobby and Parking of the MainConsole, Hall-Wide of the Crystal's
	 * Recording Server A, and a camera of an NVRmini entry ("Mini") that no recorder answers.
	 */
	private void savedMixedView() {
		// Camera entry 3 names recorder NM-15301 with camera id(1, 1) at order 3. It is matched
		// later by the recorder registered as Mini.
		MyViewCameraInfo[] all = standInCameras();
		List<MyViewCameraInfo> cameras = new ArrayList<MyViewCameraInfo>(Arrays.asList(all[0], all[1], all[2]));
		cameras.add(new MyViewCameraInfo("NM-15301", id(0, 0), id(1, 1), 3));
		app.myViewServerInfoList.add(new MyViewServerInfo("Mixed", new ArrayList<String>(Arrays.asList("MC-15101", "CR-15501", "NM-15301")), cameras));
		// Camera names and per-camera users line up with the four camera entries by index. The
		// per-recorder users line up with the three server ids.
		app.myViewCameraNameList.add(new ArrayList<String>(Arrays.asList("Lobby", "Parking", "Hall-Wide", "Front Door")));
		app.myViewUserNameOfServerList.add(new ArrayList<String>(Arrays.asList("admin", "admin", "crystal", "nvr")));
		app.myViewUserNameOfManageServerList.add(new ArrayList<String>(Arrays.asList("admin", "crystal", "nvr")));
	}

	/** Expands a recorder group and waits for its login to end: a camera list opened, or child rows. */
	private static Intent expand(MyViewEditActivity edit, int group) throws InterruptedException {
		// Expanding a group starts that recorder's login on another thread.
		ExpandableListView groups = (ExpandableListView) edit.findViewById(R.id.mExpandableListView);
		groups.expandGroup(group);
		// the login thread adds the rows one by one and closes the "Connecting..." dialog when done
		ProgressDialog connecting = ((NuApplication) edit.getApplication()).progressDialog;
		// Polls every 50 ms until the dialog closes or WAIT ms pass. Each pass idles the main
		// looper so that rows and dialog changes posted by the login thread actually run.
		for (long end = System.currentTimeMillis() + WAIT; connecting.isShowing() && System.currentTimeMillis() < end; Thread.sleep(50))
			ShadowLooper.idleMainLooper();
		// One more idle flushes whatever the last pass posted after the dialog closed.
		ShadowLooper.idleMainLooper();
		// A plain recorder opens its camera list directly, so an intent comes back. A Crystal
		// group shows recording-server child rows instead and starts nothing, so null comes back.
		return shadowOf(edit).getNextStartedActivity();
	}

	/** Taps child row child of group and returns the camera list it opens. */
	private static MyViewCameraListActivity openChild(MyViewEditActivity edit, int group, int child) throws InterruptedException {
		ExpandableListView groups = (ExpandableListView) edit.findViewById(R.id.mExpandableListView);
		// Child views exist only after populateItems, and getChildAt below needs them.
		shadowOf(groups).populateItems();
		// Converts (group, child) to a row of the flat list. For example, with group 0 collapsed
		// and group 1 expanded, child 1 of group 1 is flat row 3: group 0, group 1, child 0, child
		// 1.
		int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		groups.performItemClick(groups.getChildAt(flat), flat, flat);
		// waitStarted gives the intent the tap starts within WAIT ms. That intent builds the
		// camera list activity.
		return Robolectric.buildActivity(MyViewCameraListActivity.class, waitStarted(edit, WAIT)).setup().get();
	}

	private static ListView rows(MyViewCameraListActivity cameras) {
		ListView list = (ListView) cameras.findViewById(R.id.list_view);
		// Populated so that the row views behind tap() and checked() exist.
		shadowOf(list).populateItems();
		return list;
	}

	private static void tap(ListView list, int row) {
		// The row index serves as view index, position and id alike. Row 0 is the "All camera"
		// row.
		list.performItemClick(list.getChildAt(row), row, row);
	}

	private static boolean checked(ListView list, int row) {
		// The check mark of a row is its CheckedTextView. Row 0 is "All camera".
		return ((CheckedTextView) list.getChildAt(row).findViewById(R.id.checkedText)).isChecked();
	}

	private void reloadViews() {
		// Cleared before loading, so the lists hold only what the four files give back.
		app.myViewServerInfoList.clear();
		app.myViewCameraNameList.clear();
		app.myViewUserNameOfServerList.clear();
		app.myViewUserNameOfManageServerList.clear();
		app.loadMyViewConfig();
		app.loadMyViewCameraNameConfig();
		app.loadMyViewUserNameOfServerConfig();
		app.loadMyViewUserNameOfManageServerConfig();
	}

	@Test
	public void newViewOfARecorderAndACrystalRecordingServerIsSavedInTheFourFiles() throws Exception {
		// Null id and type 0: these recorders have not been probed before this view is made.
		recorder(app, "Main", 15101, "admin", "mc-1234", null, 0);
		recorder(app, "Crystal", 15501, "crystal", "cr-3456", null, 0);
		ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
		// The add-view menu item asks for the view's name in a dialog with an EditText. Its
		// positive button starts the edit screen.
		shadowOf(list).clickMenuItem(R.id.menu_add_myview_btn);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("Entrances");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MyViewEditActivity edit = Robolectric.buildActivity(MyViewEditActivity.class, waitStarted(list, WAIT)).setup().get();

		// the MainConsole: its cameras, Lobby and Warehouse picked
		MyViewCameraListActivity cameras = Robolectric.buildActivity(MyViewCameraListActivity.class, expand(edit, 0)).setup().get();
		ListView rows = rows(cameras);
		// Row 0 is the "All camera" row, and the camera names follow it.
		assertEquals(Arrays.asList("All camera", "Lobby", "Parking", "Warehouse"), items(rows));
		// Rows 1 and 3 pick Lobby and Warehouse. Parking, row 2, stays out.
		tap(rows, 1);
		tap(rows, 3);
		shadowOf(cameras).clickMenuItem(R.id.menu_add_btn);
		// Adding from the camera list closes it and returns to the edit screen.
		assertTrue(cameras.isFinishing());

		// the Crystal: its recording servers, then Car Park of Recording Server B
		assertEquals(null, expand(edit, 1));
		// The Crystal group shows its two recording servers as children. Child 1 is Recording
		// Server B.
		assertEquals(2, ((ExpandableListView) edit.findViewById(R.id.mExpandableListView)).getExpandableListAdapter().getChildrenCount(1));
		cameras = openChild(edit, 1, 1);
		rows = rows(cameras);
		assertEquals(Arrays.asList("All camera", "Roof-Main", "Car Park-Main"), items(rows));
		tap(rows, 2);
		shadowOf(cameras).clickMenuItem(R.id.menu_add_btn);

		// Saving from the edit screen closes it and writes the four files.
		shadowOf(edit).clickMenuItem(R.id.menu_add_btn);
		assertTrue(edit.isFinishing());
		for (String file : FILES)
			assertTrue(file, new File(app.getFilesDir(), file).length() > 0);
		reloadViews();
		assertEquals(1, app.myViewServerInfoList.size());
		MyViewServerInfo view = app.myViewServerInfoList.get(0);
		assertEquals("Entrances", view.getName());
		// Recorders are listed once each, in the order their first camera was picked.
		assertEquals(Arrays.asList("MC-15101", "CR-15501"), view.getServerIdList());
		assertEquals(Arrays.asList("Lobby", "Warehouse", "Car Park-Main"), app.myViewCameraNameList.get(0));
		// Per-camera users follow the three cameras, while per-recorder users follow the two
		// server ids.
		assertEquals(Arrays.asList("admin", "admin", "crystal"), app.myViewUserNameOfServerList.get(0));
		assertEquals(Arrays.asList("admin", "crystal"), app.myViewUserNameOfManageServerList.get(0));
		// A Crystal camera keeps both its manage-server id and a non-zero recording-server id. A
		// Main camera's recording-server centralID stays 0.
		assertEquals("CR-15501", view.getCameraList().get(2).getManageServerID());
		assertTrue(view.getCameraList().get(2).getRecordingServerID().centralID != 0);
		assertEquals(0, view.getCameraList().get(0).getRecordingServerID().centralID);
	}

	private static List<String> items(ListView list) {
		// Reads every adapter item by position, including "All camera" at 0.
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			items.add((String) list.getAdapter().getItem(i));
		return items;
	}

	@Test
	public void editingAViewShowsItsCamerasKeepsThemAndAsksBeforeLeaving() throws Exception {
		probedRecorders();
		savedMixedView();
		ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
		ListView entries = (ListView) list.findViewById(R.id.server_list_view);
		// With two recorders listed first, position 2 is My View 0. A long press there opens it
		// for editing.
		entries.getOnItemLongClickListener().onItemLongClick(entries, null, 2, 2);
		MyViewEditActivity edit = Robolectric.buildActivity(MyViewEditActivity.class, waitStarted(list, WAIT)).setup().get();

		MyViewCameraListActivity cameras = Robolectric.buildActivity(MyViewCameraListActivity.class, expand(edit, 0)).setup().get();
		ListView rows = rows(cameras);
		// The saved Lobby and Parking come up checked and Warehouse does not.
		assertTrue(checked(rows, 1) && checked(rows, 2) && !checked(rows, 3));
		shadowOf(cameras).clickMenuItem(R.id.menu_add_btn);
		expand(edit, 1);
		cameras = openChild(edit, 1, 0);
		rows = rows(cameras);
		// Child 0 of the Crystal group is Server A. Its first camera row is Hall-Wide, checked,
		// and Hall-Tele is not.
		assertEquals("Hall-Wide", rows.getAdapter().getItem(1));
		assertTrue(checked(rows, 1) && !checked(rows, 2));
		shadowOf(cameras).clickMenuItem(R.id.menu_add_btn);

		// saved again unchanged: nothing added twice, no recorder listed twice
		assertEquals(4, app.newMyViewInfo.getCameraList().size());
		// Front Door of the unexpanded Mini stays in place. The names, server ids and per-recorder
		// users all keep their saved order with no duplicates.
		assertEquals(Arrays.asList("Lobby", "Parking", "Hall-Wide", "Front Door"), app.newMyViewCameraNameList);
		assertEquals(Arrays.asList("MC-15101", "CR-15501", "NM-15301"), app.newMyViewInfo.getServerIdList());
		assertEquals(Arrays.asList("admin", "crystal", "nvr"), app.newMyViewUserNameOfManageServerList);

		// Leaving unsaved shows a confirmation and does not finish the activity yet.
		edit.onBackPressed();
		AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(leave.isShowing());
		assertEquals("Do you want to leave without saving this view?", shadowOf(leave).getMessage().toString());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void aViewHoldsAtMost64Cameras() throws Exception {
		probedRecorders();
		ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.menu_add_myview_btn);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("Big");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MyViewEditActivity edit = Robolectric.buildActivity(MyViewEditActivity.class, waitStarted(list, WAIT)).setup().get();
		// 62 cameras of another recorder are in the view already
		for (int i = 0; i < 62; i++) {
			// 62 entries of an "OTHER" recorder. The three Main cameras would bring the total to
			// 65, one over the cap.
			app.newMyViewInfo.getCameraList().add(new MyViewCameraInfo("OTHER", id(0, 0), id(1, i), i));
			app.newMyViewCameraNameList.add("Other " + i);
			app.newMyViewUserNameOfServerList.add("other");
		}
		MyViewCameraListActivity cameras = Robolectric.buildActivity(MyViewCameraListActivity.class, expand(edit, 0)).setup().get();
		ListView rows = rows(cameras);

		// "All camera" would add all three for a total of 65, so it is refused with a dialog and
		// none of the rows gets checked.
		tap(rows, 0); // all three: 65
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(checked(rows, 1) || checked(rows, 2) || checked(rows, 3));
		// Clears the recorded dialogs, so the null check below only sees dialogs from the next
		// taps.
		ShadowAlertDialog.reset();
		// Two single picks bring the total to 64 with no dialog.
		tap(rows, 1);
		tap(rows, 2);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// A third pick would be the 65th camera. It is refused with the cap message and its row
		// stays unchecked.
		tap(rows, 3); // 65th
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The maximum camera number of my view is 64", shadowOf(refused).getMessage().toString());
		assertFalse(checked(rows, 3));

		shadowOf(cameras).clickMenuItem(R.id.menu_add_btn);
		// Only the 62 plus 2 entries are added.
		assertEquals(64, app.newMyViewInfo.getCameraList().size());
	}

	/** Taps My View 0 in the server list and opens the grid the login leads to. */
	private CameraListActivity openMixedView() throws Exception {
		probedRecorders();
		// Id NM-15301 matches the saved Mini camera, but port 15399 gets no answer, so the login
		// to this recorder fails.
		recorder(app, "Mini", 15399, "nvr", "nm-9012", "NM-15301", 3); // no recorder at this port
		savedMixedView();
		// Three recorders come first in the list, so entry 3 is My View 0. The intent returned
		// leads to the camera grid.
		Intent grid = tapServer(3);
		// The intent carries the view's index and the name of the recorder the login could not
		// reach.
		assertEquals(0, grid.getIntExtra("MyViewSeverIndex", -1));
		assertEquals("Mini", grid.getStringExtra("UnLoginServer"));
		return Robolectric.buildActivity(CameraListActivity.class, grid).setup().get();
	}

	@Test
	public void openingAViewLogsInItsRecordersShowsFramesAndNamesTheOneNotReached() throws Exception {
		CameraListActivity grid = openMixedView();
		assertTrue(Toolkit.loginFromMyView);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(notice).getMessage().toString().contains("Mini"));

		RemoteServer main = app.serverList.get(0), crystal = app.serverList.get(1);
		// Main streams are keyed by NpID, so the saved extended id is narrowed to int fields.
		// Crystal streams are looked up by the extended id as it is.
		NpID lobby = new NpID((int) app.myViewServerInfoList.get(0).getCameraList().get(0).getCameraID().centralID,
				(int) app.myViewServerInfoList.get(0).getCameraList().get(0).getCameraID().localID);
		CameraStreamingHandle lobbyStream = main.getCameraStreamingHandleByID(lobby);
		CameraStreamingHandle hallStream = crystal.getCameraStreamingHandleByExtID(app.myViewServerInfoList.get(0).getCameraList().get(2).getCameraID());
		// Waits up to WAIT ms, idling the looper, until both streams have delivered a packet
		// event.
		for (long end = System.currentTimeMillis() + WAIT; System.currentTimeMillis() < end
				&& (lobbyStream.getCameraPacketEvent() == null || hallStream.getCameraPacketEvent() == null); Thread.sleep(100))
			ShadowLooper.idleMainLooper();
		// Both frames arrive scaled to the multi-view width.
		assertEquals(CameraStreamingHandle.MultiViewScaleWidth, lobbyStream.getCameraPacketEvent().width);
		assertEquals(CameraStreamingHandle.MultiViewScaleWidth, hallStream.getCameraPacketEvent().width);
		// The unreached Mini keeps a login sequence index of -1.
		assertEquals(-1, app.serverList.get(2).getLoginSequenceIndex());
	}

	@Test
	public void dragReordersTheViewAndSaveKeepsEachCameraWithItsRecorder() throws Exception {
		CameraListActivity grid = openMixedView();
		CameraLayout layout = (CameraLayout) grid.findViewById(R.id.camera_grid_layout);
		// two tiles shown on screen at different places
		float[] from = new float[2], to = new float[2];
		// Centres of the tiles in slots 0 and 1, used as the drag's start and end points.
		tile(layout, 0, from);
		tile(layout, 1, to);
		// Copies are taken because the drag and the save change these lists in place.
		List<MyViewCameraInfo> before = new ArrayList<MyViewCameraInfo>(app.myViewServerInfoList.get(0).getCameraList());
		List<String> namesBefore = new ArrayList<String>(app.myViewCameraNameList.get(0));
		List<String> usersBefore = new ArrayList<String>(app.myViewCameraUserNameOfServer);

		long t = SystemClock.uptimeMillis();
		// All events share down time t. The later events are stamped 1200 and 1300 ms after it.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
		// Moves the looper clock 1100 ms past the down event, beyond the long-press timeout, so
		// the grid picks the tile up.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS); // long press
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
		// Read mid-drag: the dragged entry's index, and the slot under the drop point. The lift
		// resets movingCameraIndex to -1.
		int a = Toolkit.movingCameraIndex, b = layout.getNewLocation(to[0], to[1]);
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, to[0], to[1], 0));
		// Both indexes must be among the view's four entries and must differ, or no swap took
		// place.
		assertTrue(a >= 0 && b >= 0 && a != b && a < 4 && b < 4);

		grid.onBackPressed();
		AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(grid.getString(R.string.my_view_camera_location_change_prompt), shadowOf(save).getMessage().toString());
		// The negative button of the location-change prompt is the one that leads to the new order
		// being saved and the login being dropped, as the reload below shows.
		save.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(Toolkit.islogin);

		reloadViews();
		List<MyViewCameraInfo> after = app.myViewServerInfoList.get(0).getCameraList();
		// Checks both directions of the swap: the entry that was at a is now at b and the reverse.
		// Its recorder, ids, name and user moved together with it.
		for (int[] swap : new int[][] { { a, b }, { b, a } }) {
			assertEquals(before.get(swap[0]).getManageServerID(), after.get(swap[1]).getManageServerID());
			assertEquals(before.get(swap[0]).getCameraID().centralID, after.get(swap[1]).getCameraID().centralID);
			assertEquals(before.get(swap[0]).getCameraID().localID, after.get(swap[1]).getCameraID().localID);
			assertEquals(before.get(swap[0]).getRecordingServerID().centralID, after.get(swap[1]).getRecordingServerID().centralID);
			assertEquals(namesBefore.get(swap[0]), app.myViewCameraNameList.get(0).get(swap[1]));
			assertEquals(usersBefore.get(swap[0]), app.myViewUserNameOfServerList.get(0).get(swap[1]));
		}
	}

	@Test
	public void openingAViewWhoseCrystalSensorIsGoneKeepsTheSavedCameraNames() throws Exception {
		probedRecorders();
		recorder(app, "Mini", 15399, "nvr", "nm-9012", "NM-15301", 3); // no recorder at this port
		savedMixedView();
		// a fifth camera of Recording Server A that the Crystal no longer has
		MyViewCameraInfo hall = app.myViewServerInfoList.get(0).getCameraList().get(2);
		// Same recording server as Hall-Wide, with a local id 1000 higher, which the Crystal does
		// not list. It is added as entry 4, with a matching name and user.
		app.myViewServerInfoList.get(0).getCameraList().add(new MyViewCameraInfo("CR-15501", hall.getRecordingServerID(),
				id(hall.getCameraID().centralID, hall.getCameraID().localID + 1000), 4));
		app.myViewCameraNameList.get(0).add("Dock-Main");
		app.myViewUserNameOfServerList.get(0).add("crystal");
		List<String> saved = new ArrayList<String>(app.myViewCameraNameList.get(0));

		// the login leaves the saved names as they are; the grid then keeps those it shows
		Intent grid = tapServer(3);
		assertEquals(0, grid.getIntExtra("MyViewSeverIndex", -1));
		// The login alone leaves all five saved names untouched.
		assertEquals(saved, app.myViewCameraNameList.get(0));
		Robolectric.buildActivity(CameraListActivity.class, grid).setup();
		// Once the grid is built, only the first four names, the cameras it shows, remain.
		assertEquals(saved.subList(0, 4), app.myViewCameraNameList.get(0));
	}

	/** Opens My View 0 for editing from a long press in the server list. */
	private MyViewEditActivity editSavedView() throws InterruptedException {
		// Position 2 is My View 0 when two recorders are listed before it.
		ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
		ListView entries = (ListView) list.findViewById(R.id.server_list_view);
		entries.getOnItemLongClickListener().onItemLongClick(entries, null, 2, 2);
		return Robolectric.buildActivity(MyViewEditActivity.class, waitStarted(list, WAIT)).setup().get();
	}

	@Test
	public void aCameraOfAnotherAccountFirstInTheViewIsMatchedToItsOwnAccount() throws Exception {
		probedRecorders();
		savedMixedView();
		// Hall-Wide (the Crystal's account) first in the view
		app.myViewServerInfoList.get(0).getCameraList().add(0, app.myViewServerInfoList.get(0).getCameraList().remove(2));
		app.myViewCameraNameList.get(0).add(0, app.myViewCameraNameList.get(0).remove(2));
		app.myViewUserNameOfServerList.get(0).add(0, app.myViewUserNameOfServerList.get(0).remove(2));
		MyViewEditActivity edit = editSavedView();

		MyViewCameraListActivity cameras = Robolectric.buildActivity(MyViewCameraListActivity.class, expand(edit, 0)).setup().get();
		ListView rows = rows(cameras);
		// The Main group still finds Lobby and Parking checked although the view's first entry
		// belongs to the Crystal account.
		assertTrue(checked(rows, 1) && checked(rows, 2) && !checked(rows, 3));
		tap(rows, 2); // Parking out
		shadowOf(cameras).clickMenuItem(R.id.menu_add_btn);

		// Parking is gone. Hall-Wide stays first with its own user, and the Mini entry is kept.
		assertEquals(Arrays.asList("Hall-Wide", "Lobby", "Front Door"), app.newMyViewCameraNameList);
		assertEquals(Arrays.asList("crystal", "admin", "nvr"), app.newMyViewUserNameOfServerList);
		assertEquals(3, app.newMyViewInfo.getCameraList().size());
	}

	@Test
	public void aCameraOfAnotherRecorderWithTheSameIdsIsNeitherShownNorDroppedForThisOne() throws Exception {
		probedRecorders();
		savedMixedView();
		// Hall-Wide is held for a second Crystal recorder, whose ids are the same as this one's
		MyViewCameraInfo hall = app.myViewServerInfoList.get(0).getCameraList().get(2);
		// Same recording-server and camera ids, but managed by recorder CR-15601, which the view
		// also lists at server index 1.
		app.myViewServerInfoList.get(0).getCameraList().set(2, new MyViewCameraInfo("CR-15601", hall.getRecordingServerID(), hall.getCameraID(), 2));
		app.myViewServerInfoList.get(0).getServerIdList().set(1, "CR-15601");
		MyViewEditActivity edit = editSavedView();

		expand(edit, 1);
		MyViewCameraListActivity cameras = openChild(edit, 1, 0);
		ListView rows = rows(cameras);
		assertEquals("Hall-Wide", rows.getAdapter().getItem(1));
		// The row named Hall-Wide on this Crystal is not checked, because the saved entry belongs
		// to another manage id.
		assertFalse(checked(rows, 1) || checked(rows, 2) || checked(rows, 3));
		shadowOf(cameras).clickMenuItem(R.id.menu_add_btn);

		// The CR-15601 entry is kept as entry 2 and its recorder stays listed.
		assertEquals(4, app.newMyViewInfo.getCameraList().size());
		assertEquals("CR-15601", app.newMyViewInfo.getCameraList().get(2).getManageServerID());
		assertEquals(Arrays.asList("MC-15101", "CR-15601", "NM-15301"), app.newMyViewInfo.getServerIdList());
	}

	@Test
	public void noCameraPickedOnOneRecordingServerKeepsTheRecorderOfAnotherOnesCameras() throws Exception {
		probedRecorders();
		savedMixedView();
		MyViewEditActivity edit = editSavedView();

		expand(edit, 1);
		// Recording Server B has none of the view's cameras, so nothing comes up checked.
		MyViewCameraListActivity cameras = openChild(edit, 1, 1); // Recording Server B: none picked
		ListView rows = rows(cameras);
		assertFalse(checked(rows, 1) || checked(rows, 2));
		shadowOf(cameras).clickMenuItem(R.id.menu_add_btn);

		// Adding an empty pick from Server B removes nothing. Hall-Wide on Server A keeps the
		// Crystal recorder and its user listed.
		assertEquals(Arrays.asList("Lobby", "Parking", "Hall-Wide", "Front Door"), app.newMyViewCameraNameList);
		assertEquals(Arrays.asList("MC-15101", "CR-15501", "NM-15301"), app.newMyViewInfo.getServerIdList());
		assertEquals(Arrays.asList("admin", "crystal", "nvr"), app.newMyViewUserNameOfManageServerList);
	}

	@Test
	public void expandingALoggedInRecorderAgainOpensItsCamerasOnce() throws Exception {
		probedRecorders();
		savedMixedView();
		MyViewEditActivity edit = editSavedView();
		ExpandableListView groups = (ExpandableListView) edit.findViewById(R.id.mExpandableListView);
		// The first expand logs in and opens the camera list.
		assertNotNull(expand(edit, 0));
		// Collapsing also starts a camera list. Exactly one more intent is expected, no more.
		groups.collapseGroup(0); // opens the camera list too
		assertNotNull(shadowOf(edit).getNextStartedActivity());
		assertEquals(null, shadowOf(edit).getNextStartedActivity());
		// Kept to check below that the second expand reuses this connection.
		ServerManager manager = app.serverManagerList.get(0);

		// expanded again: the threads it starts run to their end
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		groups.expandGroup(0);
		// Joins each new thread in 50 ms steps for up to WAIT ms, idling the looper in between so
		// its posted work runs.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			for (long end = System.currentTimeMillis() + WAIT; !before.contains(thread) && thread.isAlive() && System.currentTimeMillis() < end; thread.join(50))
				ShadowLooper.idleMainLooper();
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(edit).getNextStartedActivity();
		// Exactly one camera list is opened, and the same ServerManager instance is still first in
		// the list.
		assertEquals(MyViewCameraListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(null, shadowOf(edit).getNextStartedActivity());
		assertTrue(manager == app.serverManagerList.get(0));
	}

	@Test
	public void noCameraLeftForOneAccountKeepsAnotherAccountOfTheSameRecorder() throws Exception {
		recorder(app, "Main", 15101, "admin", "mc-1234", "MC-15101", 1);
		// A second account on the same port and recorder id as Main, listed as group 1.
		recorder(app, "Main guard", 15101, "guard", "guard-77", "MC-15101", 1);
		savedMixedView();
		// Parking is guard's, and the MainConsole is listed for both accounts
		app.myViewUserNameOfServerList.get(0).set(1, "guard");
		app.myViewServerInfoList.get(0).getServerIdList().add("MC-15101");
		app.myViewUserNameOfManageServerList.get(0).add("guard");
		MyViewEditActivity edit = editSavedView();

		// Group 1 is the guard account. Only Parking, its camera, is checked there.
		MyViewCameraListActivity cameras = Robolectric.buildActivity(MyViewCameraListActivity.class, expand(edit, 1)).setup().get();
		ListView rows = rows(cameras);
		assertTrue(!checked(rows, 1) && checked(rows, 2) && !checked(rows, 3));
		tap(rows, 2); // Parking out: guard has no camera left
		shadowOf(cameras).clickMenuItem(R.id.menu_add_btn);

		assertEquals(Arrays.asList("Lobby", "Hall-Wide", "Front Door"), app.newMyViewCameraNameList);
		// With no camera left for guard, MC-15101 stays listed once, under admin.
		assertEquals(Arrays.asList("MC-15101", "CR-15501", "NM-15301"), app.newMyViewInfo.getServerIdList());
		assertEquals(Arrays.asList("admin", "crystal", "nvr"), app.newMyViewUserNameOfManageServerList);
	}

	/** The stream of camera entry 'index' of My View 0 on that recorder. */
	private CameraStreamingHandle stream(RemoteServer server, int index) {
		MyViewCameraInfo camera = app.myViewServerInfoList.get(0).getCameraList().get(index);
		// Type 5 streams are found by extended id. Other types are found by NpID with int-narrowed
		// fields.
		if (server.getServerType() == 5)
			return server.getCameraStreamingHandleByExtID(camera.getCameraID());
		return server.getCameraStreamingHandleByID(new NpID((int) camera.getCameraID().centralID, (int) camera.getCameraID().localID));
	}

	@Test
	public void turnedGridTakesEachTileOffTheCameraItShowedBefore() throws Exception {
		CameraListActivity grid = openMixedView();
		CameraLayout layout = (CameraLayout) grid.findViewById(R.id.camera_grid_layout);
		// The stream of the view's third camera, Hall-Wide, on the Crystal recorder.
		CameraStreamingHandle hallStream = stream(app.serverList.get(1), 2);
		// portrait 2x3: Hall-Wide, the third tile, is on pool view 4; landscape 2x3 puts it on pool view 3
		PreviewView fourth = (PreviewView) grid.findViewById(R.id.camera_grid_view04);
		// In portrait, pool view 4 is listening to Hall-Wide's packets.
		assertTrue(hallStream.packetListener.contains(fourth));
		boolean portrait = Toolkit.isPortrait;
		// The static orientation flag is flipped for this test and restored in the finally block,
		// so later tests see the old value.
		Toolkit.isPortrait = false;
		try {
			// Lays the grid out again with width and height swapped, as in a turn to landscape.
			layout.layout(layout.getLeft(), layout.getTop(), layout.getLeft() + layout.getHeight(), layout.getTop() + layout.getWidth());
			ShadowLooper.idleMainLooper();
			// After the turn, pool view 3 listens, and pool view 4 is off both listener lists.
			assertTrue(hallStream.packetListener.contains(grid.findViewById(R.id.camera_grid_view03)));
			assertFalse(hallStream.packetListener.contains(fourth));
			assertFalse(hallStream.cameraListener.contains(fourth));
		} finally {
			Toolkit.isPortrait = portrait;
		}
	}

	@Test
	public void tileGivenACameraOfAnotherRecorderLeavesTheOneItShowed() throws Exception {
		CameraListActivity grid = openMixedView();
		CameraLayout layout = (CameraLayout) grid.findViewById(R.id.camera_grid_layout);
		RemoteServer crystal = app.serverList.get(1);
		CameraStreamingHandle lobbyStream = stream(app.serverList.get(0), 0), hallStream = stream(crystal, 2);
		PreviewView first = (PreviewView) grid.findViewById(R.id.camera_grid_view01);
		// Tile 0 first shows Lobby from the Main recorder.
		assertTrue(lobbyStream.packetListener.contains(first));
		// Giving tile 0 the Crystal's Hall-Wide takes that view off both of Lobby's listener
		// lists.
		layout.setCamera(0, crystal, hallStream);
		assertFalse(lobbyStream.packetListener.contains(first));
		assertFalse(lobbyStream.cameraListener.contains(first));
		assertTrue(hallStream.packetListener.contains(first));
	}

	@Test
	public void ptzScreenOfAViewCameraLeavesItsCameraWhenLeft() throws Exception {
		openMixedView();
		CameraStreamingHandle hallStream = stream(app.serverList.get(1), 2);
		// the PTZ screen of Hall-Wide, the view's third camera, as its one-camera view opens it
		Intent intent = new Intent(app, CameraPTZActivity.class);
		// Opens the PTZ screen with server index 0, camera index 2 and the view's index, as the
		// view's one-camera screen does.
		intent.putExtra("ServerIndex", 0);
		intent.putExtra("CameraIndex", 2);
		intent.putExtra("MyViewSeverIndex", 0);
		ActivityController<CameraPTZActivity> ptz = Robolectric.buildActivity(CameraPTZActivity.class, intent).setup();
		PreviewView preview = (PreviewView) ptz.get().findViewById(R.id.camera_ptz_view01);
		assertTrue(hallStream.packetListener.contains(preview));
		// Pausing the PTZ screen takes its preview off both of Hall-Wide's listener lists.
		ptz.pause();
		assertFalse(hallStream.packetListener.contains(preview));
		assertFalse(hallStream.cameraListener.contains(preview));
	}

	/**
	 * Saved My View 0 "Picked" of the given cameras (index into Lobby, Parking, Hall-Wide,
	 * Hall-Tele of the stand-in, -1 for a camera of a recorder "XX-1" that is no longer in the
	 * server list).
	 */
	private void savedView(int... picked) {
		MyViewCameraInfo[] all = standInCameras();
		String[] names = { "Lobby", "Parking", "Hall-Wide", "Hall-Tele" };
		String[] users = { "admin", "admin", "crystal", "crystal" };

		List<MyViewCameraInfo> cameras = new ArrayList<MyViewCameraInfo>();
		List<String> cameraNames = new ArrayList<String>(), cameraUsers = new ArrayList<String>();
		// Builds the three aligned lists in the order given. -1 adds an "XX-1" entry with order i,
		// name "Gone" and user "x".
		for (int i = 0; i < picked.length; i++) {
			if (picked[i] < 0) {
				cameras.add(new MyViewCameraInfo("XX-1", id(0, 0), id(1, 1), i));
				cameraNames.add("Gone");
				cameraUsers.add("x");
			} else {
				// A picked entry keeps the order it had in standInCameras. For example,
				// savedView(2, 0) puts Hall-Wide, with order 2, at index 0.
				cameras.add(all[picked[i]]);
				cameraNames.add(names[picked[i]]);
				cameraUsers.add(users[picked[i]]);
			}
		}
		// The server id list is always the same three ids, with matching per-recorder users,
		// whatever was picked.
		app.myViewServerInfoList.add(new MyViewServerInfo("Picked", new ArrayList<String>(Arrays.asList("MC-15101", "CR-15501", "XX-1")), cameras));
		app.myViewCameraNameList.add(cameraNames);
		app.myViewUserNameOfServerList.add(cameraUsers);
		app.myViewUserNameOfManageServerList.add(new ArrayList<String>(Arrays.asList("admin", "crystal", "x")));
	}

	/** The grid view that shows tile 'index', with its centre. */
	private static PreviewView tile(CameraLayout layout, int index, float[] centre) {
		// Reads the layout's private "grid" field and tries each pool view.
		PreviewView[][] tiles = ReflectionHelpers.getField(layout, "grid");
		for (PreviewView[] row : tiles)
			for (PreviewView tile : row) {
				// Views that have not been laid out have zero width and show no tile.
				if (tile.getWidth() == 0)
					continue;
				int[] at = new int[2];
				tile.getLocationInWindow(at);
				// The centre, in window coordinates, is written into the caller's array.
				// getNewLocation maps it to the tile slot it falls in.
				centre[0] = at[0] + tile.getWidth() / 2f;
				centre[1] = at[1] + tile.getHeight() / 2f;
				if (layout.getNewLocation(centre[0], centre[1]) == index)
					return tile;
			}
		// No laid-out view covers the requested slot.
		throw new AssertionError("no tile " + index);
	}

	/** A long press on the grid at 'from', a move to 'to' and the lift there. */
	private static void drag(CameraListActivity grid, float[] from, float[] to) {
		// Down at t, then more than the long-press timeout on the looper clock, then move and lift
		// at the target. The same sequence is used inline in the save test.
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS); // long press
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, to[0], to[1], 0));
	}

	@Test
	public void tapOnTheFirstTileOfTheSecondRecorderOpensItWithThatRecordersIndex() throws Exception {
		probedRecorders();
		// Lobby from the Main recorder, with Hall-Wide and Hall-Tele from the Crystal.
		savedView(0, 2, 3); // Lobby on the MainConsole, Hall-Wide and Hall-Tele on the Crystal
		CameraListActivity grid = Robolectric.buildActivity(CameraListActivity.class, tapServer(2)).setup().get();
		// The Main recorder holds one stream handle, for its one camera in this view.
		assertEquals(1, app.serverList.get(0).getCameraStreamingHandleVector().size());
		CameraLayout layout = (CameraLayout) grid.findViewById(R.id.camera_grid_layout);
		PreviewView hallWide = tile(layout, 1, new float[2]);
		// Waits up to WAIT ms until the Hall-Wide tile has received a frame.
		for (long end = System.currentTimeMillis() + WAIT; ReflectionHelpers.getField(hallWide, "lastEvent") == null
				&& System.currentTimeMillis() < end; Thread.sleep(50))
			ShadowLooper.idleMainLooper();

		Screens.tapOn(grid, hallWide, SystemClock.uptimeMillis());
		ShadowLooper.idleMainLooper();
		Intent camera = shadowOf(grid).getNextStartedActivity();
		assertNotNull(camera);
		// The tap opens CameraDPTZActivity with CameraIndex 1 and ServerIndex 1, the Crystal
		// recorder's place in serverList.
		assertEquals(CameraDPTZActivity.class.getName(), camera.getComponent().getClassName());
		assertEquals(1, camera.getIntExtra("CameraIndex", -1));
		assertEquals(1, camera.getIntExtra("ServerIndex", -1));
	}

	@Test
	public void dragAfterACameraOfARemovedRecorderSwapsTheTwoCamerasShown() throws Exception {
		probedRecorders();
		// The "XX-1" entry has no recorder in the list and so no tile. Tiles 0 to 2 show entries 1
		// to 3.
		savedView(-1, 0, 1, 2); // Gone has no tile: tiles 0, 1, 2 show Lobby, Parking, Hall-Wide
		CameraListActivity grid = Robolectric.buildActivity(CameraListActivity.class, tapServer(2)).setup().get();
		CameraLayout layout = (CameraLayout) grid.findViewById(R.id.camera_grid_layout);
		float[] from = new float[2], to = new float[2];
		tile(layout, 0, from);
		tile(layout, 1, to);
		List<MyViewCameraInfo> before = new ArrayList<MyViewCameraInfo>(app.myViewServerInfoList.get(0).getCameraList());

		drag(grid, from, to);
		// -1 after the lift means the swap went through.
		assertEquals(-1, Toolkit.movingCameraIndex); // swapped

		List<MyViewCameraInfo> after = app.myViewServerInfoList.get(0).getCameraList();
		// Tile 0 (entry 1, Lobby) and tile 1 (entry 2, Parking) trade places, while entries 0 and
		// 3 keep theirs.
		assertEquals(Arrays.asList(before.get(0), before.get(2), before.get(1), before.get(3)), after);
		assertEquals(Arrays.asList("Gone", "Parking", "Lobby", "Hall-Wide"), app.myViewCameraNameList.get(0));
		// The first four per-camera users follow the same swap.
		assertEquals(Arrays.asList("x", "admin", "admin", "crystal"), app.myViewCameraUserNameOfServer.subList(0, 4));
	}

	@Test
	public void dragOfACameraOfACrystalNotReachedIsDropped() throws Exception {
		recorder(app, "Main", 15101, "admin", "mc-1234", "MC-15101", 1);
		// Port 15599 gets no answer, so the Crystal login fails and Hall-Wide gets no stream.
		recorder(app, "Crystal", 15599, "crystal", "cr-3456", "CR-15501", 5); // no recorder at this port
		savedView(2, 0); // Hall-Wide, Lobby
		CameraListActivity grid = Robolectric.buildActivity(CameraListActivity.class, tapServer(2)).setup().get();
		// The unreached Crystal keeps login sequence index -1.
		assertEquals(-1, app.serverList.get(1).getLoginSequenceIndex());
		CameraLayout layout = (CameraLayout) grid.findViewById(R.id.camera_grid_layout);
		float[] hallWide = new float[2];
		// Tile 0 shows Hall-Wide, the view's first entry.
		tile(layout, 0, hallWide);
		List<MyViewCameraInfo> before = new ArrayList<MyViewCameraInfo>(app.myViewServerInfoList.get(0).getCameraList());

		// Dropped where it was picked up.
		drag(grid, hallWide, hallWide);
		// movingCameraIndex stays 0, so no swap completed. The list is unchanged and the grid
		// stays open.
		assertEquals(0, Toolkit.movingCameraIndex);
		assertEquals(before, app.myViewServerInfoList.get(0).getCameraList());
		assertFalse(grid.isFinishing());
	}
}
