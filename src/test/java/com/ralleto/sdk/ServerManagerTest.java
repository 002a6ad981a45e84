package com.ralleto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.app.Application;

import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.liveviewer.event.CameraPacketListener;
import com.ralleto.liveviewer.event.PacketEvent;
import com.ralleto.liveviewer.net.nusp.NuspError;
import com.ralleto.standin.NpSdk;

/**
 * Logins, live view and playback through ServerManager, against the recorders of the SDK
 * stand-in (stubs/resources/com/ralleto/standin/recorders.txt).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerManagerTest {
	// the stand-in's MainConsole recorder: live view on 15101, playback on 15102
	private static final String HOST = "127.0.0.1";
	/**
	 * PORT serves live view and PLAYBACK_PORT the same recorder's playback.
	 */
	private static final int PORT = 15101;
	private static final int PLAYBACK_PORT = 15102;
	private static final String USER = "admin";
	private static final String PASSWORD = "mc-1234";

	/**
	 * Every manager that logged in; each is disconnected after the test.
	 */
	private final List<ServerManager> connected = new ArrayList<ServerManager>();

	@After
	public void disconnect() {
		for (ServerManager manager : connected)
			manager.DisconnectServer();
	}

	private ServerManager login(ServerManager.NpServerType type, int port) {
		ServerManager manager = new ServerManager();
		// ConnectServerLite returns 0 on success, as do the other calls asserted here.
		assertEquals(0, manager.ConnectServerLite(type, HOST, port, USER, PASSWORD));
		connected.add(manager);
		return manager;
	}

	/** Keeps the first frame a stream hands to its listeners. */
	private static final class FirstFrame implements CameraPacketListener {
		/**
		 * A count of 1 means the first frame releases await and later frames are ignored.
		 */
		final CountDownLatch arrived = new CountDownLatch(1);
		int width, height, pixel;

		/**
		 * Runs on the streaming thread; the count guard keeps later frames from overwriting the
		 * recorded values.
		 */
		public void PacketReceive(CameraStreamingHandle handle, PacketEvent event) {
			if (arrived.getCount() > 0) {
				width = event.width;
				height = event.height;
				// Only the first int of decodeBuf is kept, the first pixel packed with alpha in
				// the top byte, as the assert's 0xFF prefix expects.
				pixel = event.decodeBuf[0];
				arrived.countDown();
			}
		}
	}

	@Test
	public void loginListsTheCameras() {
		ServerManager manager = login(ServerManager.NpServerType.MAINCONSOLE_LIVEVIEWER, PORT);

		NpDeviceGroup group = new NpDeviceGroup();
		// Lobby is the first camera, with one sensor and one PTZ entry, and the IO box is listed
		// apart from the cameras.
		assertEquals(0, manager.GetCameraDeviceList(group));

		assertEquals(3, group.camera.size());
		assertEquals("Lobby", group.camera.get(0).name);
		assertEquals(1, group.camera.get(0).sensorList.size());
		assertEquals(1, group.camera.get(0).ptzList.size());
		assertEquals("Gate IO", group.IOBox.get(0).name);
		assertEquals(2, group.IOBox.get(0).digitalOutputs.size());
	}

	@Test
	public void wrongPasswordIsRefusedWithItsMessage() {
		ServerManager manager = new ServerManager();

		// ConnectServer, not the Lite variant, reports the refusal as a return code rather than an
		// exception.
		int code = manager.ConnectServer(ServerManager.NpServerType.MAINCONSOLE_LIVEVIEWER, HOST, PORT, USER, "wrong");

		assertEquals(NuspError.PASSWORD_INCORRECT, code);
		assertEquals("Password is incorrect. Please enter password again.", NuspError.getMessage(code));
	}

	@Test
	public void liveSessionDeliversFramesOfTheCamera() throws Exception {
		ServerManager manager = login(ServerManager.NpServerType.MAINCONSOLE_LIVEVIEWER, PORT);
		NpDeviceGroup group = new NpDeviceGroup();
		manager.GetCameraDeviceList(group);
		LiveViewPlayer player = manager.CreateLiveViewPlayer();
		assertNotNull(player);
		CameraStreamingHandle handle = new CameraStreamingHandle(0, "Lobby");
		FirstFrame frame = new FirstFrame();
		handle.addPacketListener(frame);
		NpScale grid = new NpScale();
		grid.width = CameraStreamingHandle.MultiViewScaleWidth;
		grid.height = CameraStreamingHandle.MultiViewScaleHeight;

		NpID lobby = group.camera.get(0).id;
		// Attaching starts frames towards the handle's listeners; detach and destroy run in
		// finally, so a missed frame still closes the session.
		assertEquals(0, player.AttachCameraSession(lobby, NpDefine.NpStreamProfile.MINIMUM, NpDefine.NpPixelFormat.BGR24, grid, handle));
		try {
			assertTrue(frame.arrived.await(10, TimeUnit.SECONDS));
		} finally {
			player.DetachCameraSession(lobby);
			manager.DestroyLiveViewPlayer(player);
		}

		// The size comes from the kept frame event, so it can be checked after the session is
		// closed.
		assertEquals(240, frame.width);
		assertEquals(180, frame.height);
		// the Lobby camera's picture is plain R 40, G 96, B 200
		assertEquals(0xFF2860C8, frame.pixel);
	}

	@Test
	public void playbackOfARangePlaysToItsEndAndStops() throws Exception {
		// Playback logs in on PLAYBACK_PORT with the playback server type.
		ServerManager manager = login(ServerManager.NpServerType.MAINCONSOLE_PLAYBACK, PLAYBACK_PORT);
		NpDeviceGroup group = new NpDeviceGroup();
		manager.GetCameraDeviceList(group);
		NpID lobby = group.camera.get(0).id;

		// yesterday's first recording of the Lobby camera
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		List<NpRecordLog> records = new ArrayList<NpRecordLog>();
		// Calendar.MONTH is zero-based and is passed unchanged, the same as in dateTime, so the
		// log query and the playback range agree.
		assertEquals(0, manager.getRecordLogs(new NpDateTime(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH),
			yesterday.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0), records));
		NpRecordLog record = null;
		// Takes the first log whose device localID matches Lobby; the test fails if yesterday has
		// none.
		for (NpRecordLog r : records) {
			if (r.getDeviceID().localID == lobby.localID) {
				record = r;
				break;
			}
		}
		assertNotNull(record);
		// The range starts one minute into the record and lasts two seconds, e.g. a record
		// starting 10:00:00 plays from 10:01:00 to 10:01:02.
		Calendar from = Calendar.getInstance();
		from.setTime(record.getStartTime());
		from.add(Calendar.MINUTE, 1);
		Calendar to = (Calendar)from.clone();
		to.add(Calendar.SECOND, 2);

		PlaybackPlayer player = manager.CreatePlaybackPlayer();
		CameraStreamingHandle handle = new CameraStreamingHandle(0, "Lobby");
		FirstFrame frame = new FirstFrame();
		handle.addPacketListener(frame);
		assertEquals(0, player.attachCameraSession(lobby, NpDefine.NpPixelFormat.BGR24, new NpScale(), handle));
		assertEquals(0, player.openRecord(dateTime(from), dateTime(to)));
		// Set before play; it is read back at the end as 2.
		player.setSpeed(2f);
		assertEquals(0, player.play());

		NpPlayerState state = new NpPlayerState();
		player.getState(state);
		assertEquals(NpPlayerState.NpPlayerStateType.RUNNING, state.getType());
		// Polls every 100 ms for up to 60 s until STOP; getState refills the same state object on
		// each pass.
		for (long end = System.currentTimeMillis() + 60000; state.getType() != NpPlayerState.NpPlayerStateType.STOP
				&& System.currentTimeMillis() < end; player.getState(state))
			Thread.sleep(100);
		NpDateTime reached = new NpDateTime();
		player.getTime(reached);
		AtomicReference<Float> speed = new AtomicReference<Float>();
		player.getSpeed(speed);
		manager.DestroyPlaybackPlayer(player);

		assertEquals(NpPlayerState.NpPlayerStateType.STOP, state.getType());
		// Stopping at the range's end means the reached minute and second equal those of to.
		assertEquals(to.get(Calendar.MINUTE), reached.m_minute);
		assertEquals(to.get(Calendar.SECOND), reached.m_second);
		assertEquals(2f, speed.get(), 0f);
		// Frames came during play, so the latch is already down; with the default NpScale passed
		// at attach, the frame is 640 wide.
		assertTrue(frame.arrived.await(1, TimeUnit.SECONDS));
		assertEquals(640, frame.width);
		assertFalse(frame.pixel == 0xFF000000);
	}

	/**
	 * Drops the milliseconds and keeps Calendar's zero-based month.
	 */
	private static NpDateTime dateTime(Calendar c) {
		return new NpDateTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
			c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), 0);
	}

	// the stand-in's Crystal recorder, which speaks in 64-bit ids
	private static final int CRYSTAL_PORT = 15501;
	/**
	 * Upper bound in milliseconds for the polling in zoomGoesOn.
	 */
	private static final long WAIT = 60000;

	private ServerManager loginCrystal() {
		ServerManager manager = new ServerManager();
		assertEquals(0, manager.ConnectServerLite(ServerManager.NpServerType.CRYSTAL, HOST, CRYSTAL_PORT, "crystal", "cr-3456"));
		connected.add(manager);
		return manager;
	}

	/** The zoom of the camera's PTZ head on the stand-in recorder at that port. */
	private static double zoom(int port, long central, long local) throws Exception {
		// Finds the recorder by host and port and the device by central and local id, then reads
		// element 2 of position() as the zoom.
		Object recorder = ReflectionHelpers.callStaticMethod(Class.forName("com.ralleto.standin.Recorders"), "at",
				ClassParameter.from(String.class, HOST), ClassParameter.from(long.class, (long) port));
		Object device = ReflectionHelpers.callInstanceMethod(recorder, "camera",
				ClassParameter.from(long.class, central), ClassParameter.from(long.class, local));
		return ReflectionHelpers.<double[]>callInstanceMethod(device, "position")[2];
	}

	/** Whether the head's zoom goes on growing past where it is now, within WAIT. */
	private static boolean zoomGoesOn(int port, long central, long local) throws Exception {
		// Needs a rise of more than 0.05 over the starting zoom, e.g. from 0.30 it must pass 0.35.
		double from = zoom(port, central, local);
		for (long end = System.currentTimeMillis() + WAIT; System.currentTimeMillis() < end; Thread.sleep(50)) {
			if (zoom(port, central, local) > from + 0.05)
				return true;
		}
		return false;
	}

	@Test
	public void focusStopsLeaveARunningZoomAlone() throws Exception {
		ServerManager manager = login(ServerManager.NpServerType.MAINCONSOLE_LIVEVIEWER, PORT);
		NpDeviceGroup group = new NpDeviceGroup();
		assertEquals(0, manager.GetCameraDeviceList(group));
		NpID lobby = group.camera.get(0).id;

		// Home gives a known start, and the zoom started with true is stopped with false in
		// finally, so a failing assert leaves no zoom running.
		assertEquals(0, manager.PTZHome(lobby));
		assertEquals(0, manager.PTZZoomTele(lobby, true));
		try {
			// a stop of focus stops the focus the start moved, not the zoom
			assertEquals(0, manager.PTZFocusNear(lobby, false));
			assertTrue(zoomGoesOn(PORT, lobby.centralID, lobby.localID));
			assertEquals(0, manager.PTZFocusFar(lobby, false));
			assertTrue(zoomGoesOn(PORT, lobby.centralID, lobby.localID));
		} finally {
			manager.PTZZoomTele(lobby, false);
		}
	}

	@Test
	public void focusStopsOfA64BitIdLeaveARunningZoomAlone() throws Exception {
		// Same checks on the CRYSTAL login, whose NpDeviceGroupExt and NpIDExt carry long ids into
		// the PTZ calls and the reflective lookup.
		ServerManager manager = loginCrystal();
		NpDeviceGroupExt group = new NpDeviceGroupExt();
		assertEquals(0, manager.GetCameraDeviceList(group));
		NpIDExt hall = group.camera.get(0).id;
		assertEquals("Hall", group.camera.get(0).name);

		assertEquals(0, manager.PTZHome(hall));
		assertEquals(0, manager.PTZZoomTele(hall, true));
		try {
			assertEquals(0, manager.PTZFocusNear(hall, false));
			assertTrue(zoomGoesOn(CRYSTAL_PORT, hall.centralID, hall.localID));
			assertEquals(0, manager.PTZFocusFar(hall, false));
			assertTrue(zoomGoesOn(CRYSTAL_PORT, hall.centralID, hall.localID));
		} finally {
			manager.PTZZoomTele(hall, false);
		}
	}

	@Test
	public void capabilitiesAreReadFromTheLowWord() {
		// the high word carries other data; the flags are in the low word
		NpDeviceCapability device = new NpDeviceCapability();
		// 0x4 | 0x8 is 0xC; with the first argument ignored, PTZ and DIO read as supported and
		// Audio and Talk do not.
		device.SetValue(0x3, 0x4 | 0x8);
		assertTrue(device.IsSupported(NpDeviceCapability.PTZ_Capability_PTZ));
		assertTrue(device.IsSupported(NpDeviceCapability.PTZ_Capability_DIO));
		assertFalse(device.IsSupported(NpDeviceCapability.PTZ_Capability_Audio));
		assertFalse(device.IsSupported(NpDeviceCapability.PTZ_Capability_Talk));

		NpPTZCapability ptz = new NpPTZCapability();
		// PTZ flags are read the same way, here with 0 as the first argument.
		ptz.SetValue(0, 0x14);
		assertTrue(ptz.IsSupported(NpPTZCapability.PTZ_Capability_Pane));
		assertTrue(ptz.IsSupported(NpPTZCapability.PTZ_Capability_Zoom));
		assertFalse(ptz.IsSupported(NpPTZCapability.PTZ_Capability_Tilt));
		assertTrue(ptz.IsSupported(NpPTZCapability.PTZ_Capability_Home));
	}

	/** Counts the events that reach it. */
	private static final class Events implements EventHandle, EventHandleExt {
		/**
		 * Both callbacks add to one counter, so a test uses separate instances to tell plain
		 * deliveries from ext ones.
		 */
		int arrived;

		public void onEventArrival(int idx, int idy, int idcx, int idcy, int rule, int camstart, int camend,
				int eventType, int flags1, int flags2, String key, String value) {
			arrived++;
		}

		public void onEventArrival(int idx, int idy, int idcx, int idcy, int rule, int camstart, int camend,
				int eventType, long flags1, long flags2, String key, String value) {
			arrived++;
		}
	}

	@Test
	public void extEventSubscriptionAfterAPlainOneGetsTheEvents() {
		ServerManager manager = loginCrystal();
		Events plain = new Events();
		Events ext = new Events();

		// Subscribing ext after plain must not replace the plain subscription: a single raised
		// event reaches each handler once.
		assertEquals(0, manager.SubscribeEvent(plain));
		assertEquals(0, manager.SubscribeEventExt(ext));
		NpSdk.raiseEvent(HOST, CRYSTAL_PORT, 3112);

		assertEquals(1, plain.arrived);
		assertEquals(1, ext.arrived);
		assertEquals(0, manager.UnsubscribeEventExt());
		// Both unsubscribes succeed, ext first and then plain.
		assertEquals(0, manager.UnsubscribeEvent());
	}

	@Test
	public void eventSubscriptionThatFailedCanBeMadeAgain() {
		// the login is gone when the first subscriptions are asked for, and back for the second
		ServerManager manager = login(ServerManager.NpServerType.MAINCONSOLE_LIVEVIEWER, PORT);
		// A subscription refused while disconnected must not block the retry after reconnecting,
		// which succeeds and receives exactly one event.
		assertEquals(0, manager.DisconnectServer());
		Events events = new Events();
		assertFalse(manager.SubscribeEvent(events) == 0);
		assertEquals(0, manager.ConnectServerLite(ServerManager.NpServerType.MAINCONSOLE_LIVEVIEWER, HOST, PORT, USER, PASSWORD));
		assertEquals(0, manager.SubscribeEvent(events));
		NpSdk.raiseEvent(HOST, PORT, 3112);
		assertEquals(1, events.arrived);

		// The same refuse-then-retry sequence for the ext subscription on the CRYSTAL login.
		ServerManager crystal = loginCrystal();
		assertEquals(0, crystal.DisconnectServer());
		Events ext = new Events();
		assertFalse(crystal.SubscribeEventExt(ext) == 0);
		assertEquals(0, crystal.ConnectServerLite(ServerManager.NpServerType.CRYSTAL, HOST, CRYSTAL_PORT, "crystal", "cr-3456"));
		assertEquals(0, crystal.SubscribeEventExt(ext));
		NpSdk.raiseEvent(HOST, CRYSTAL_PORT, 3112);
		assertEquals(1, ext.arrived);
	}
}
