/*
 * Stand-in for the recorder SDK's native library and the recorders behind it, which can't be had
 * here. libNpSDKJni (stubs/native/NpSDKJni.c) hands each native method of JniInterface that the
 * app reaches to the static method of the same name here, with the calling JniInterface first.
 * As native code does, these write that object's private fields and call its private callbacks
 * (by reflection), and answer with the SDK's result codes (NpDefine.RESULT_*; a refused login
 * answers the recorder's code that NuspError words). The recorders are those of recorders.txt.
 * Tests may raise a recorder event with raiseEvent and read push registrations with pushTokens.
 */
package com.ralleto.standin;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

import com.ralleto.sdk.EventHandle;
import com.ralleto.sdk.EventHandleExt;
import com.ralleto.sdk.JniInterface;
import com.ralleto.sdk.NpDateTime;
import com.ralleto.sdk.NpIDExt;
import com.ralleto.sdk.NpServer;
import com.ralleto.sdk.NpServerInfo;
import com.ralleto.sdk.NpServerList;
import com.ralleto.sdk.NpSession;
import com.ralleto.sdk.NpSessionExt;

/**
 * Keeps every handle the app holds in HANDLES, numbered upward from 0x10001: logins, live and
 * playback players, streams and event subscriptions. Each entry point looks its handle up by type
 * and answers RESULT_INVALID_ARGUMENT when the handle is unknown or of another kind. A login must
 * come first, because players, subscriptions and device queries all hang off it. Destroying a
 * login closes its players, drops its subscriptions, then removes any stream no remaining player
 * holds. NpDateTime values convert through a default-zone Calendar.
 */
public final class NpSdk {
	static final int RESULT_OK = 0;
	static final int RESULT_USER_ERROR = 3;
	static final int RESULT_FAILED = 4;
	static final int RESULT_NO_METHOD = 5;
	static final int RESULT_NO_DATA = 6;
	static final int RESULT_INVALID_ARGUMENT = 8;
	// login refusals, as NuspError words them
	static final int USER_NOT_EXIST = 601;
	static final int PASSWORD_INCORRECT = 602;
	static final int SERVER_NOT_CONNECT = 606;
	// StreamingHandle.onErrorArrival: playback has no data
	static final int ERROR_SESSION_NODATA = 1004;
	// login kinds (ServerManager.NpServerType codes)
	static final int MAINCONSOLE_LIVEVIEWER = 1;
	static final int MAINCONSOLE_PLAYBACK = 2;
	static final int TITAN = 3;
	static final int CRYSTAL = 5;
	static final int BGR24 = 2;

	/** The clock threads that send pictures and sound and play records. */
	static final ScheduledExecutorService CLOCK = Executors.newScheduledThreadPool(4, new ThreadFactory() {
		private final AtomicLong count = new AtomicLong();

		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "recorder stand-in " + count.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		}
	});

	/** A login: a handle of CreateHandle or CreateLiteHandle. */
	static final class Login {
		final Recorder recorder;
		final int kind;
		final String user;

		Login(Recorder recorder, int kind, String user) {
			this.recorder = recorder;
			this.kind = kind;
			this.user = user;
		}
	}

	/** An event subscription: the recorder's events go to the subscribing JniInterface's handler. */
	static final class Subscription {
		final Login login;
		final JniInterface sdk;
		final boolean ext;

		Subscription(Login login, JniInterface sdk, boolean ext) {
			this.login = login;
			this.sdk = sdk;
			this.ext = ext;
		}
	}

	private static final AtomicLong NEXT_HANDLE = new AtomicLong(0x10000);
	private static final Map<Long, Object> HANDLES = new ConcurrentHashMap<Long, Object>();

	private NpSdk() {
	}

	private static long register(Object what) {
		long handle = NEXT_HANDLE.incrementAndGet();
		HANDLES.put(handle, what);
		return handle;
	}

	private static <T> T handle(long handle, Class<T> type) {
		Object what = HANDLES.get(handle);
		return type.isInstance(what) ? type.cast(what) : null;
	}

	// --- what tests may use ---

	/**
	 * The recorder at host:port raises an event (RemoteServer's codes: 3082 offline, 3112
	 * connection lost, 10033-10040 configuration updates ...) to every subscriber, as
	 * onEventArrival(..., eventType, flags1, flags2, key, value); on the Ext handler flags1 is the
	 * device concerned (a Crystal recording server's central id, 0 for the recorder itself).
	 * Returns how many handlers got it.
	 */
	public static int raiseEvent(String host, int port, int eventType, long deviceId) {
		Recorder recorder = Recorders.at(host, port);
		int reached = 0;
		for (Object what : HANDLES.values()) {
			if (!(what instanceof Subscription) || ((Subscription)what).login.recorder != recorder)
				continue;
			Subscription subscription = (Subscription)what;
			if (subscription.ext) {
				EventHandleExt handler = (EventHandleExt)get(subscription.sdk, "m_EventHandlerExt");
				if (handler != null) {
					handler.onEventArrival(0, 0, 0, 0, 0, 0, 0, eventType, deviceId, 0L, "", "");
					reached++;
				}
			} else {
				EventHandle handler = (EventHandle)get(subscription.sdk, "m_EventHandler");
				if (handler != null) {
					handler.onEventArrival(0, 0, 0, 0, 0, 0, 0, eventType, 0, 0, "", "");
					reached++;
				}
			}
		}
		return reached;
	}

	public static int raiseEvent(String host, int port, int eventType) {
		return raiseEvent(host, port, eventType, 0L);
	}

	/** The push registrations the recorder at host:port holds: phone identifier -> token. */
	public static Map<String, String> pushTokens(String host, int port) {
		Recorder recorder = Recorders.at(host, port);
		if (recorder == null)
			return Collections.emptyMap();
		synchronized (recorder.pushTokens) {
			return new LinkedHashMap<String, String>(recorder.pushTokens);
		}
	}

	// --- reflection, as native code reaches the object ---

	private static final ClassValue<Map<String, Object>> MEMBERS = new ClassValue<Map<String, Object>>() {
		@Override
		protected Map<String, Object> computeValue(Class<?> type) {
			Map<String, Object> members = new ConcurrentHashMap<String, Object>();
			for (Field field : type.getDeclaredFields()) {
				field.setAccessible(true);
				members.put(field.getName(), field);
			}
			for (Method method : type.getDeclaredMethods()) {
				method.setAccessible(true);
				members.put(method.getName() + "()", method);
			}
			return members;
		}
	};

	static void set(JniInterface sdk, String field, Object value) {
		try {
			((Field)MEMBERS.get(JniInterface.class).get(field)).set(sdk, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	static Object get(JniInterface sdk, String field) {
		try {
			return ((Field)MEMBERS.get(JniInterface.class).get(field)).get(sdk);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	static void callback(JniInterface sdk, String method, Object... args) {
		try {
			((Method)MEMBERS.get(JniInterface.class).get(method + "()")).invoke(sdk, args);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException)
				throw (RuntimeException)cause;
			if (cause instanceof Error)
				throw (Error)cause;
			throw new IllegalStateException(cause);
		}
	}

	// --- time ---

	static long millis(NpDateTime t) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(t.m_year, t.m_month, t.m_day, t.m_hour, t.m_minute, t.m_second);
		calendar.set(Calendar.MILLISECOND, t.m_milliSecond);
		return calendar.getTimeInMillis();
	}

	static NpDateTime dateTime(long millis) {
		NpDateTime t = new NpDateTime();
		fill(t, millis);
		return t;
	}

	static void fill(NpDateTime t, long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		t.m_year = calendar.get(Calendar.YEAR);
		t.m_month = calendar.get(Calendar.MONTH);
		t.m_day = calendar.get(Calendar.DAY_OF_MONTH);
		t.m_hour = calendar.get(Calendar.HOUR_OF_DAY);
		t.m_minute = calendar.get(Calendar.MINUTE);
		t.m_second = calendar.get(Calendar.SECOND);
		t.m_milliSecond = calendar.get(Calendar.MILLISECOND);
	}

	private static LocalDate day(NpDateTime t) {
		return Instant.ofEpochMilli(millis(t)).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	// --- SDK ---

	public static int InitialSDKJNI(JniInterface sdk) {
		return RESULT_OK;
	}

	public static int UninitialSDKJNI(JniInterface sdk) {
		return RESULT_OK;
	}

	public static int CreateHandleJNI(JniInterface sdk, int type, String user, String password, String server, long port) {
		return login(sdk, type, user, password, server, port);
	}

	public static int CreateLiteHandleJNI(JniInterface sdk, int type, String user, String password, String server, long port) {
		return login(sdk, type, user, password, server, port);
	}

	/**
	 * A recorder answers only at its address and in its own protocol: MainConsole and NVRmini the
	 * live-view login at their port and the playback login at their playback port, Titan the
	 * Titan login, Crystal the Crystal login. Then the account is checked.
	 */
	private static int login(JniInterface sdk, int kind, String user, String password, String host, long port) {
		Recorder recorder = Recorders.at(host, port);
		if (recorder == null)
			return SERVER_NOT_CONNECT;
		boolean playbackPort = port == recorder.playbackPort;
		boolean speaks;
		switch (recorder.type) {
		case Recorder.MAINCONSOLE:
		case Recorder.NVRMINI:
			speaks = kind == (playbackPort ? MAINCONSOLE_PLAYBACK : MAINCONSOLE_LIVEVIEWER);
			break;
		case Recorder.TITAN:
			speaks = kind == TITAN;
			break;
		default:
			speaks = kind == CRYSTAL;
			break;
		}
		if (!speaks)
			return SERVER_NOT_CONNECT;
		String expected = recorder.passwords.get(user);
		if (expected == null)
			return USER_NOT_EXIST;
		if (!expected.equals(password))
			return PASSWORD_INCORRECT;
		set(sdk, "_handle", register(new Login(recorder, kind, user)));
		return RESULT_OK;
	}

	public static int DestroyHandleJNI(JniInterface sdk, long handle) {
		Login login = handle(handle, Login.class);
		if (login == null)
			return RESULT_INVALID_ARGUMENT;
		// what the login opened goes with it
		for (Map.Entry<Long, Object> entry : HANDLES.entrySet()) {
			Object what = entry.getValue();
			if (what instanceof LiveView && ((LiveView)what).login == login) {
				((LiveView)what).close();
				HANDLES.remove(entry.getKey());
			} else if (what instanceof Replay && ((Replay)what).login == login) {
				((Replay)what).close();
				HANDLES.remove(entry.getKey());
			} else if (what instanceof Subscription && ((Subscription)what).login == login) {
				HANDLES.remove(entry.getKey());
			}
		}
		HANDLES.values().removeIf(what -> what instanceof Stream && !attached((Stream)what));
		HANDLES.remove(handle);
		return RESULT_OK;
	}

	private static boolean attached(Stream stream) {
		for (Object what : HANDLES.values()) {
			if ((what instanceof LiveView && ((LiveView)what).streams.contains(stream))
					|| (what instanceof Replay && ((Replay)what).streams.contains(stream)))
				return true;
		}
		return false;
	}

	// --- devices ---

	/** Reports a device as the list callbacks take it: its sub-devices first, then itself. */
	private static void report(JniInterface sdk, Device device, boolean ext) {
		String suffix = ext ? "ExtJNICallback" : "JNICallback";
		for (Device.Sub sensor : device.sensors)
			report(sdk, "InsertSensor" + suffix, sensor.central, sensor.local, sensor.name, ext);
		for (Device.Sub ptz : device.ptz)
			report(sdk, "InsertPTZ" + suffix, ptz.central, ptz.local, ptz.name, ext);
		for (Device.Sub input : device.inputs)
			report(sdk, "InsertDI" + suffix, input.central, input.local, input.name, ext);
		for (Device.Sub output : device.outputs)
			report(sdk, "InsertDO" + suffix, output.central, output.local, output.name, ext);
		// only the 32-bit list has an audio callback
		if (!ext) {
			for (Device.Sub audio : device.audio)
				report(sdk, "InsertAudioJNICallback", audio.central, audio.local, audio.name, false);
		}
		report(sdk, (device.camera ? "InsertCamera" : "InsertIOBox") + suffix, device.central, device.local, device.name, ext);
	}

	private static void report(JniInterface sdk, String callback, long central, long local, String name, boolean ext) {
		if (ext)
			callback(sdk, callback, central, local, name, "");
		else
			callback(sdk, callback, (int)central, (int)local, name, "");
	}

	public static int GetDeviceListJNI(JniInterface sdk, long handle) {
		Login login = handle(handle, Login.class);
		if (login == null)
			return RESULT_INVALID_ARGUMENT;
		if (login.recorder.ext())
			return RESULT_NO_METHOD;
		callback(sdk, "InsertGroupJNICallback", login.recorder.model, login.recorder.id);
		for (Device device : login.recorder.devices)
			report(sdk, device, false);
		return RESULT_OK;
	}

	public static int GetDeviceListExtJNI(JniInterface sdk, long handle) {
		Login login = handle(handle, Login.class);
		if (login == null)
			return RESULT_INVALID_ARGUMENT;
		if (!login.recorder.ext())
			return RESULT_NO_METHOD;
		callback(sdk, "InsertGroupExtJNICallback", login.recorder.model, login.recorder.id);
		for (Device device : login.recorder.devices)
			report(sdk, device, true);
		return RESULT_OK;
	}

	public static int GetDeviceListFromServerJNI(JniInterface sdk, long handle, NpIDExt server) {
		Login login = handle(handle, Login.class);
		if (login == null || server == null)
			return RESULT_INVALID_ARGUMENT;
		if (!login.recorder.ext())
			return RESULT_NO_METHOD;
		Recorder.Server recordingServer = login.recorder.server(server.centralID, server.localID);
		if (recordingServer == null)
			return RESULT_INVALID_ARGUMENT;
		callback(sdk, "InsertGroupExtJNICallback", recordingServer.name, login.recorder.id);
		for (Device device : recordingServer.devices)
			report(sdk, device, true);
		return RESULT_OK;
	}

	/** A camera's place among the recorder's cameras, counted from 0. */
	public static int GetDeviceOrderJNI(JniInterface sdk, long handle, NpIDExt camera) {
		Login login = handle(handle, Login.class);
		if (login == null || camera == null)
			return RESULT_INVALID_ARGUMENT;
		Object found = login.recorder.find(camera.centralID, camera.localID);
		int order = login.recorder.cameras().indexOf(found);
		if (order < 0)
			return RESULT_INVALID_ARGUMENT;
		set(sdk, "_order", order);
		return RESULT_OK;
	}

	public static int GetServerInfoJNI(JniInterface sdk, long handle, NpServerInfo server) {
		Login login = handle(handle, Login.class);
		if (login == null || server == null)
			return RESULT_INVALID_ARGUMENT;
		server.serverType = login.recorder.model;
		return RESULT_OK;
	}

	public static int GetServerIdentificationJNI(JniInterface sdk, long handle) {
		Login login = handle(handle, Login.class);
		if (login == null)
			return RESULT_INVALID_ARGUMENT;
		set(sdk, "_serverID", login.recorder.id);
		return RESULT_OK;
	}

	public static int GetRecordingServerListJNI(JniInterface sdk, long handle, NpServerList list) {
		Login login = handle(handle, Login.class);
		if (login == null || list == null)
			return RESULT_INVALID_ARGUMENT;
		if (!login.recorder.ext())
			return RESULT_NO_METHOD;
		list.m_list.clear();
		for (Recorder.Server server : login.recorder.servers) {
			NpServer entry = new NpServer();
			entry.m_id = new NpIDExt(server.central, 0);
			entry.m_name = server.name;
			list.m_list.add(entry);
		}
		return RESULT_OK;
	}

	// A lite login fetches device details on request; the stand-in holds them all, so these
	// only check what they are asked about.

	private static int checkServerAndDevices(long handle, NpIDExt server, NpIDExt[] devices) {
		Login login = handle(handle, Login.class);
		if (login == null || server == null)
			return RESULT_INVALID_ARGUMENT;
		if (!login.recorder.ext())
			return RESULT_NO_METHOD;
		if (login.recorder.server(server.centralID, server.localID) == null)
			return RESULT_INVALID_ARGUMENT;
		if (devices != null) {
			for (NpIDExt device : devices) {
				if (device == null || login.recorder.find(device.centralID, device.localID) == null)
					return RESULT_INVALID_ARGUMENT;
			}
		}
		return RESULT_OK;
	}

	private static int checkDevice(long handle, long central, long local) {
		Login login = handle(handle, Login.class);
		if (login == null || login.recorder.find(central, local) == null)
			return RESULT_INVALID_ARGUMENT;
		return RESULT_OK;
	}

	public static int LiteHandleUpdateDeviceInfoJNI(JniInterface sdk, long handle, NpIDExt server, NpIDExt[] devices) {
		return checkServerAndDevices(handle, server, devices);
	}

	public static int LiteHandleUpdateDeviceStatusJNI(JniInterface sdk, long handle, NpIDExt server, NpIDExt[] devices) {
		return checkServerAndDevices(handle, server, devices);
	}

	public static int LiteHandleUpdateAudioInfoJNI(JniInterface sdk, long handle, int centralID, int localID) {
		return checkDevice(handle, centralID, localID);
	}

	public static int LiteHandleUpdateIODeviceInfoJNI(JniInterface sdk, long handle) {
		return handle(handle, Login.class) == null ? RESULT_INVALID_ARGUMENT : RESULT_OK;
	}

	public static int LiteHandleUpdateProfileInfoJNI(JniInterface sdk, long handle) {
		return handle(handle, Login.class) == null ? RESULT_INVALID_ARGUMENT : RESULT_OK;
	}

	public static int LiteHandleUpdateDevicePTZInfoJNI(JniInterface sdk, long handle, int centralID, int localID) {
		return checkDevice(handle, centralID, localID);
	}

	// --- events ---

	private static int subscribe(JniInterface sdk, long handle, boolean ext) {
		Login login = handle(handle, Login.class);
		if (login == null)
			return RESULT_INVALID_ARGUMENT;
		set(sdk, "_eventSession", register(new Subscription(login, sdk, ext)));
		return RESULT_OK;
	}

	public static int EventSubscribeJNI(JniInterface sdk, long handle) {
		return subscribe(sdk, handle, false);
	}

	public static int EventSubscribeExtJNI(JniInterface sdk, long handle) {
		return subscribe(sdk, handle, true);
	}

	public static int EventUnsubscribeJNI(JniInterface sdk, long session) {
		return HANDLES.remove(session) instanceof Subscription ? RESULT_OK : RESULT_INVALID_ARGUMENT;
	}

	public static int EventUnsubscribeExtJNI(JniInterface sdk, long session) {
		return HANDLES.remove(session) instanceof Subscription ? RESULT_OK : RESULT_INVALID_ARGUMENT;
	}

	// --- live view ---

	public static int LiveViewCreatePlayerJNI(JniInterface sdk, long handle) {
		Login login = handle(handle, Login.class);
		if (login == null)
			return RESULT_INVALID_ARGUMENT;
		set(sdk, "_lvplayer", register(new LiveView(login)));
		return RESULT_OK;
	}

	public static int LiveViewDestroyPlayerJNI(JniInterface sdk, long player) {
		LiveView liveView = handle(player, LiveView.class);
		if (liveView == null)
			return RESULT_INVALID_ARGUMENT;
		for (Stream stream : liveView.streams)
			HANDLES.values().remove(stream);
		liveView.close();
		HANDLES.remove(player);
		return RESULT_OK;
	}

	/** The stream of a camera (or camera sensor) id at the size asked, 0x0 being the profile's own. */
	private static Stream stream(Recorder recorder, long central, long local, int profile, int width, int height,
			com.ralleto.sdk.StreamingHandle handler) {
		Device camera = recorder.camera(central, local);
		if (camera == null || handler == null)
			return null;
		Device.Sub sensor = recorder.sub(central, local, Device.SENSOR);
		if (width <= 0 || height <= 0) {
			int[] size = Device.size(camera.profile(profile));
			width = size[0];
			height = size[1];
		}
		return new Stream(camera, sensor == null ? 0 : sensor.index, width, height, handler);
	}

	private static int liveAttach(JniInterface sdk, long player, long central, long local, int profile, int format,
			int width, int height, boolean ext) {
		LiveView liveView = handle(player, LiveView.class);
		if (liveView == null)
			return RESULT_INVALID_ARGUMENT;
		if (format != BGR24)
			return RESULT_NO_METHOD;
		com.ralleto.sdk.StreamingHandle handler = ext
			? ((NpSessionExt)get(sdk, "_np_session_ext")).m_StreamingHandle
			: ((NpSession)get(sdk, "_np_session")).m_StreamingHandle;
		Stream stream = stream(liveView.login.recorder, central, local, profile, width, height, handler);
		if (stream == null)
			return RESULT_INVALID_ARGUMENT;
		set(sdk, ext ? "_stSessionExtExt" : "_stSession", register(stream));
		liveView.attach(stream);
		return RESULT_OK;
	}

	public static int LiveViewAttachSessionExtJNI(JniInterface sdk, long player, int centralID, int localID, int profile,
			int format, int scaleWidth, int scaleHeight, int channelID) {
		return liveAttach(sdk, player, centralID, localID, profile, format, scaleWidth, scaleHeight, false);
	}

	public static int LiveViewAttachSessionExtExtJNI(JniInterface sdk, long player, long centralID, long localID, int profile,
			int format, int scaleWidth, int scaleHeight, int channelID) {
		return liveAttach(sdk, player, centralID, localID, profile, format, scaleWidth, scaleHeight, true);
	}

	private static int liveDetach(long player, long session) {
		LiveView liveView = handle(player, LiveView.class);
		Stream stream = handle(session, Stream.class);
		if (liveView == null || stream == null || !liveView.streams.contains(stream))
			return RESULT_INVALID_ARGUMENT;
		liveView.detach(stream);
		HANDLES.remove(session);
		return RESULT_OK;
	}

	public static int LiveViewDetachSessionJNI(JniInterface sdk, long player, long session) {
		return liveDetach(player, session);
	}

	public static int LiveViewDetachSessionExtExtJNI(JniInterface sdk, long player, long session) {
		return liveDetach(player, session);
	}

	private static int audioOn(List<Stream> streams, long session) {
		Stream stream = handle(session, Stream.class);
		if (stream == null || !streams.contains(stream))
			return RESULT_INVALID_ARGUMENT;
		if (stream.camera.audio.isEmpty())
			return RESULT_NO_DATA;
		stream.audio = true;
		return RESULT_OK;
	}

	public static int LiveViewSetAudioOnJNI(JniInterface sdk, long player, long session) {
		LiveView liveView = handle(player, LiveView.class);
		return liveView == null ? RESULT_INVALID_ARGUMENT : audioOn(liveView.streams, session);
	}

	public static int LiveViewSetAudioOffJNI(JniInterface sdk, long player) {
		LiveView liveView = handle(player, LiveView.class);
		if (liveView == null)
			return RESULT_INVALID_ARGUMENT;
		for (Stream stream : liveView.streams)
			stream.audio = false;
		return RESULT_OK;
	}

	public static int LiveViewGetScaleSnapShotImageJNI(JniInterface sdk, byte[] buffer, long player, long session,
			int format, int width, int height) {
		LiveView liveView = handle(player, LiveView.class);
		Stream stream = handle(session, Stream.class);
		if (liveView == null || stream == null || !liveView.streams.contains(stream))
			return RESULT_INVALID_ARGUMENT;
		if (format != BGR24)
			return RESULT_NO_METHOD;
		if (width <= 0 || height <= 0) {
			width = stream.width;
			height = stream.height;
		}
		return Picture.copy(Picture.live(stream.camera, stream.sensor, width, height), buffer) ? RESULT_OK : RESULT_INVALID_ARGUMENT;
	}

	/**
	 * The player's latest session, at its full size (the profile's own); with no session attached,
	 * the last picture the player decoded.
	 */
	public static int LiveViewSaveOriginalSnapShotImageJNI(JniInterface sdk, long player, String path) {
		LiveView liveView = handle(player, LiveView.class);
		if (liveView == null || path == null)
			return RESULT_INVALID_ARGUMENT;
		if (liveView.streams.isEmpty()) {
			synchronized (liveView) {
				return liveView.last == null ? RESULT_NO_DATA : jpeg(liveView.last, liveView.lastSize[0], liveView.lastSize[1], path);
			}
		}
		Stream stream = liveView.streams.get(liveView.streams.size() - 1);
		int[] size = Device.size(stream.camera.profile(1));
		return jpeg(Picture.live(stream.camera, stream.sensor, size[0], size[1]), size[0], size[1], path);
	}

	private static int jpeg(byte[] bgr, int width, int height, String path) {
		try {
			Picture.writeJpeg(bgr, width, height, path);
			return RESULT_OK;
		} catch (IOException e) {
			return RESULT_FAILED;
		}
	}

	// --- PTZ ---

	/** The PTZ head with this id (or of the camera with this id), or null. */
	private static Device ptz(long handle, long central, long local) {
		Login login = handle(handle, Login.class);
		if (login == null)
			return null;
		Device.Sub ptz = login.recorder.sub(central, local, Device.PTZ);
		if (ptz != null)
			return ptz.device;
		Device camera = login.recorder.camera(central, local);
		return camera != null && !camera.ptz.isEmpty() ? camera : null;
	}

	private static boolean codes(int... codes) {
		for (int code : codes) {
			if (code < 0 || code > 2)
				return false;
		}
		return true;
	}

	private static int control(long handle, long central, long local, int pan, int tilt, int zoom, int focus, boolean start) {
		Device camera = ptz(handle, central, local);
		if (camera == null || !codes(pan, tilt, zoom, focus))
			return RESULT_INVALID_ARGUMENT;
		if (start)
			camera.move(pan, tilt, zoom);
		else
			camera.stop(pan, tilt, zoom);
		return RESULT_OK;
	}

	public static int ControlPTZJNI(JniInterface sdk, long handle, int centralID, int localID, int pan, int tilt, int zoom, int focus) {
		return control(handle, centralID, localID, pan, tilt, zoom, focus, true);
	}

	public static int ControlPTZExtJNI(JniInterface sdk, long handle, long centralID, long localID, int pan, int tilt, int zoom, int focus) {
		return control(handle, centralID, localID, pan, tilt, zoom, focus, true);
	}

	public static int ControlPTZStopJNI(JniInterface sdk, long handle, int centralID, int localID, int pan, int tilt, int zoom, int focus) {
		return control(handle, centralID, localID, pan, tilt, zoom, focus, false);
	}

	public static int ControlPTZExtStopJNI(JniInterface sdk, long handle, long centralID, long localID, int pan, int tilt, int zoom, int focus) {
		return control(handle, centralID, localID, pan, tilt, zoom, focus, false);
	}

	private static int home(long handle, long central, long local) {
		Device camera = ptz(handle, central, local);
		if (camera == null)
			return RESULT_INVALID_ARGUMENT;
		camera.home();
		return RESULT_OK;
	}

	public static int ControlPTZHomeJNI(JniInterface sdk, long handle, int centralID, int localID) {
		return home(handle, centralID, localID);
	}

	public static int ControlPTZExtHomeJNI(JniInterface sdk, long handle, NpIDExt id) {
		return id == null ? RESULT_INVALID_ARGUMENT : home(handle, id.centralID, id.localID);
	}

	private static int presets(JniInterface sdk, long handle, long central, long local) {
		Device camera = ptz(handle, central, local);
		if (camera == null)
			return RESULT_INVALID_ARGUMENT;
		for (Device.Preset preset : camera.presets)
			callback(sdk, "InsertPTZPresetCallback", preset.name, preset.number);
		return RESULT_OK;
	}

	public static int GetPTZPresetJNI(JniInterface sdk, long handle, int centralID, int localID) {
		return presets(sdk, handle, centralID, localID);
	}

	public static int GetPTZPresetExtJNI(JniInterface sdk, long handle, long centralID, long localID) {
		return presets(sdk, handle, centralID, localID);
	}

	private static int presetGo(long handle, long central, long local, String name, int number) {
		Device camera = ptz(handle, central, local);
		if (camera == null)
			return RESULT_INVALID_ARGUMENT;
		for (Device.Preset preset : camera.presets) {
			if (preset.number == number) {
				camera.go(preset);
				return RESULT_OK;
			}
		}
		return RESULT_INVALID_ARGUMENT;
	}

	public static int PresetGoJNI(JniInterface sdk, long handle, int centralID, int localID, String name, int number) {
		return presetGo(handle, centralID, localID, name, number);
	}

	public static int PresetGoExtJNI(JniInterface sdk, long handle, NpIDExt id, String name, int number) {
		return id == null ? RESULT_INVALID_ARGUMENT : presetGo(handle, id.centralID, id.localID, name, number);
	}

	// --- digital inputs and outputs ---

	private static int output(long handle, long central, long local, int enable) {
		Login login = handle(handle, Login.class);
		Device.Sub output = login == null ? null : login.recorder.sub(central, local, Device.OUTPUT);
		if (output == null)
			return RESULT_INVALID_ARGUMENT;
		if (login.recorder.outputsDenied.contains(login.user))
			return RESULT_USER_ERROR;
		output.on = enable != 0;
		return RESULT_OK;
	}

	public static int ControlDigitalOutputJNI(JniInterface sdk, long handle, int centralID, int localID, int enable) {
		return output(handle, centralID, localID, enable);
	}

	public static int ControlDigitalOutputExtJNI(JniInterface sdk, long handle, long central, long local, int enable) {
		return output(handle, central, local, enable);
	}

	private static int status(JniInterface sdk, long handle, long central, long local) {
		Login login = handle(handle, Login.class);
		if (login == null)
			return RESULT_INVALID_ARGUMENT;
		Device.Sub io = login.recorder.sub(central, local, Device.INPUT);
		if (io == null)
			io = login.recorder.sub(central, local, Device.OUTPUT);
		if (io == null)
			return RESULT_INVALID_ARGUMENT;
		set(sdk, "_dio_status", io.on ? 1 : 0);
		return RESULT_OK;
	}

	public static int GetDIOStatusJNI(JniInterface sdk, long handle, int centralID, int localID) {
		return status(sdk, handle, centralID, localID);
	}

	public static int GetDIOStatusExtJNI(JniInterface sdk, long handle, long centralID, long localID) {
		return status(sdk, handle, centralID, localID);
	}

	/** Of a device: bit m for its output m that the user may switch; of an output: 1 if he may. */
	private static int privilege(JniInterface sdk, long handle, long central, long local) {
		Login login = handle(handle, Login.class);
		Object found = login == null ? null : login.recorder.find(central, local);
		long privilege;
		if (found instanceof Device)
			privilege = (1L << ((Device)found).outputs.size()) - 1;
		else if (found instanceof Device.Sub && ((Device.Sub)found).kind == Device.OUTPUT)
			privilege = 1;
		else
			return RESULT_INVALID_ARGUMENT;
		if (login.recorder.outputsDenied.contains(login.user))
			privilege = 0;
		set(sdk, "_do_privilege", privilege);
		return RESULT_OK;
	}

	public static int GetDOPrivilegeJNI(JniInterface sdk, long handle, int centralID, int localID) {
		return privilege(sdk, handle, centralID, localID);
	}

	public static int GetDOPrivilegeExtJNI(JniInterface sdk, long handle, long centralID, long localID) {
		return privilege(sdk, handle, centralID, localID);
	}

	// --- push notification registrations ---

	public static int RegisterPushNotificationJNI(JniInterface sdk, long handle, String identifier, String platform, String token) {
		Login login = handle(handle, Login.class);
		if (login == null || identifier == null || token == null || token.isEmpty())
			return RESULT_INVALID_ARGUMENT;
		synchronized (login.recorder.pushTokens) {
			login.recorder.pushTokens.put(identifier, token);
		}
		return RESULT_OK;
	}

	public static int UnRegPushNotificationJNI(JniInterface sdk, long handle, String identifier, String platform, String token) {
		Login login = handle(handle, Login.class);
		if (login == null || identifier == null)
			return RESULT_INVALID_ARGUMENT;
		synchronized (login.recorder.pushTokens) {
			login.recorder.pushTokens.remove(identifier);
		}
		return RESULT_OK;
	}

	// --- profiles ---

	private static int profiles(JniInterface sdk, long handle, long central, long local) {
		Login login = handle(handle, Login.class);
		Device camera = login == null ? null : login.recorder.camera(central, local);
		if (camera == null)
			return RESULT_INVALID_ARGUMENT;
		for (String[] profile : camera.profiles)
			callback(sdk, "InsertProfileJNICallback", profile[0]);
		return RESULT_OK;
	}

	public static int GetProfilesJNI(JniInterface sdk, long handle, int centralID, int localID) {
		return profiles(sdk, handle, centralID, localID);
	}

	public static int GetProfilesExtJNI(JniInterface sdk, long handle, long centralID, long localID) {
		return profiles(sdk, handle, centralID, localID);
	}

	public static int GetSensorProfileJNI(JniInterface sdk, long handle, int centralID, int localID) {
		Login login = handle(handle, Login.class);
		Device camera = login == null ? null : login.recorder.camera(centralID, localID);
		if (camera == null)
			return RESULT_INVALID_ARGUMENT;
		for (String[] p : camera.profiles)
			callback(sdk, "InsertSensorProfileJNICallback", Integer.parseInt(p[1]), p[2], p[3], p[4], p[5], p[6]);
		return RESULT_OK;
	}

	// --- playback ---

	public static int PlaybackCreatePlayerJNI(JniInterface sdk, long handle) {
		Login login = handle(handle, Login.class);
		if (login == null)
			return RESULT_INVALID_ARGUMENT;
		set(sdk, "_pbPlayer", register(new Replay(login)));
		return RESULT_OK;
	}

	public static int PlaybackDestroyPlayerJNI(JniInterface sdk, long player) {
		Replay replay = handle(player, Replay.class);
		if (replay == null)
			return RESULT_INVALID_ARGUMENT;
		for (Stream stream : replay.streams)
			HANDLES.values().remove(stream);
		replay.close();
		HANDLES.remove(player);
		return RESULT_OK;
	}

	/** The stand-in makes no exports, so there are no export callbacks to release. */
	public static int PlaybackUninitializeExportJNI(JniInterface sdk, long event, long osd) {
		return event == 0 && osd == 0 ? RESULT_OK : RESULT_INVALID_ARGUMENT;
	}

	private static int playbackAttach(JniInterface sdk, long player, long central, long local, int format, int width,
			int height, boolean ext) {
		Replay replay = handle(player, Replay.class);
		if (replay == null)
			return RESULT_INVALID_ARGUMENT;
		if (format != BGR24)
			return RESULT_NO_METHOD;
		com.ralleto.sdk.StreamingHandle handler = ext
			? ((NpSessionExt)get(sdk, "_np_session_ext")).m_StreamingHandle
			: ((NpSession)get(sdk, "_np_session")).m_StreamingHandle;
		// recordings play at the Original profile's size unless a size is asked
		Stream stream = stream(replay.login.recorder, central, local, 1, width, height, handler);
		if (stream == null)
			return RESULT_INVALID_ARGUMENT;
		set(sdk, ext ? "_stSessionExtExt" : "_stSession", register(stream));
		replay.streams.add(stream);
		replay.showFrame(stream);
		return RESULT_OK;
	}

	public static int PlaybackAttachSessionExtJNI(JniInterface sdk, long player, int centralID, int localID, int format,
			int scaleWidth, int scaleHeight, int channelID) {
		return playbackAttach(sdk, player, centralID, localID, format, scaleWidth, scaleHeight, false);
	}

	public static int PlaybackAttachSessionExtExtJNI(JniInterface sdk, long player, long centralID, long localID, int format,
			int scaleWidth, int scaleHeight, int channelID) {
		return playbackAttach(sdk, player, centralID, localID, format, scaleWidth, scaleHeight, true);
	}

	private static int playbackDetach(long player, long session) {
		Replay replay = handle(player, Replay.class);
		Stream stream = handle(session, Stream.class);
		if (replay == null || stream == null || !replay.streams.remove(stream))
			return RESULT_INVALID_ARGUMENT;
		HANDLES.remove(session);
		return RESULT_OK;
	}

	public static int PlaybackDetachSessionJNI(JniInterface sdk, long player, long session) {
		return playbackDetach(player, session);
	}

	public static int PlaybackDetachSessionExtExtJNI(JniInterface sdk, long player, long session) {
		return playbackDetach(player, session);
	}

	public static int PlaybackSetAudioOnJNI(JniInterface sdk, long player, long session) {
		Replay replay = handle(player, Replay.class);
		return replay == null ? RESULT_INVALID_ARGUMENT : audioOn(replay.streams, session);
	}

	public static int PlaybackSetAudioOffJNI(JniInterface sdk, long player) {
		Replay replay = handle(player, Replay.class);
		if (replay == null)
			return RESULT_INVALID_ARGUMENT;
		for (Stream stream : replay.streams)
			stream.audio = false;
		return RESULT_OK;
	}

	public static int PlaybackOpenRecordJNI(JniInterface sdk, long player, NpDateTime start, NpDateTime end) {
		Replay replay = handle(player, Replay.class);
		if (replay == null || start == null || end == null)
			return RESULT_INVALID_ARGUMENT;
		return replay.open(millis(start), millis(end));
	}

	public static int PlaybackSeekJNI(JniInterface sdk, long player, NpDateTime time) {
		Replay replay = handle(player, Replay.class);
		if (replay == null || time == null)
			return RESULT_INVALID_ARGUMENT;
		return replay.seek(millis(time));
	}

	public static int PlaybackPlayJNI(JniInterface sdk, long player) {
		Replay replay = handle(player, Replay.class);
		return replay == null ? RESULT_INVALID_ARGUMENT : replay.play();
	}

	public static int PlaybackPauseJNI(JniInterface sdk, long player) {
		Replay replay = handle(player, Replay.class);
		return replay == null ? RESULT_INVALID_ARGUMENT : replay.pause();
	}

	public static int PlaybackStepForwardJNI(JniInterface sdk, long player) {
		Replay replay = handle(player, Replay.class);
		return replay == null ? RESULT_INVALID_ARGUMENT : replay.step(1);
	}

	public static int PlaybackStepBackwardJNI(JniInterface sdk, long player) {
		Replay replay = handle(player, Replay.class);
		return replay == null ? RESULT_INVALID_ARGUMENT : replay.step(-1);
	}

	public static int PlaybackSetSpeedJNI(JniInterface sdk, long player, float speed) {
		Replay replay = handle(player, Replay.class);
		return replay == null ? RESULT_INVALID_ARGUMENT : replay.setSpeed(speed);
	}

	public static int PlaybackGetSpeedJNI(JniInterface sdk, long player) {
		Replay replay = handle(player, Replay.class);
		if (replay == null)
			return RESULT_INVALID_ARGUMENT;
		set(sdk, "_speed", replay.speed());
		return RESULT_OK;
	}

	public static int PlaybackGetTimeJNI(JniInterface sdk, long player, NpDateTime time) {
		Replay replay = handle(player, Replay.class);
		if (replay == null || time == null)
			return RESULT_INVALID_ARGUMENT;
		long at = replay.time();
		if (at < 0)
			return RESULT_NO_DATA;
		fill(time, at);
		return RESULT_OK;
	}

	public static int PlaybackGetPlayerStateJNI(JniInterface sdk, long player) {
		Replay replay = handle(player, Replay.class);
		if (replay == null)
			return RESULT_INVALID_ARGUMENT;
		set(sdk, "_playerState", replay.state());
		return RESULT_OK;
	}

	public static int PlaybackGetScaleSnapShotImageJNI(JniInterface sdk, byte[] buffer, long player, long session,
			int format, int width, int height) {
		Replay replay = handle(player, Replay.class);
		Stream stream = handle(session, Stream.class);
		if (replay == null || stream == null || !replay.streams.contains(stream))
			return RESULT_INVALID_ARGUMENT;
		if (format != BGR24)
			return RESULT_NO_METHOD;
		long at = replay.time();
		if (at < 0)
			return RESULT_NO_DATA;
		if (width <= 0 || height <= 0) {
			width = stream.width;
			height = stream.height;
		}
		return Picture.copy(Picture.recorded(stream.camera, stream.sensor, at, width, height), buffer) ? RESULT_OK : RESULT_INVALID_ARGUMENT;
	}

	public static int PlaybackSaveOriginalSnapShotImageJNI(JniInterface sdk, long player, String path) {
		Replay replay = handle(player, Replay.class);
		if (replay == null || path == null)
			return RESULT_INVALID_ARGUMENT;
		long at = replay.time();
		if (replay.streams.isEmpty() || at < 0)
			return RESULT_NO_DATA;
		Stream stream = replay.streams.get(replay.streams.size() - 1);
		int[] size = Device.size(stream.camera.profile(1));
		return jpeg(Picture.recorded(stream.camera, stream.sensor, at, size[0], size[1]), size[0], size[1], path);
	}

	// --- recording logs ---

	public static int RefreshRecordLogsJNI(JniInterface sdk, long handle) {
		return handle(handle, Login.class) == null ? RESULT_INVALID_ARGUMENT : RESULT_OK;
	}

	/** {device central, device local, start, end} of the day's recordings, in start order. */
	private static List<long[]> records(Recorder recorder, LocalDate day, boolean schedule) {
		List<long[]> records = new ArrayList<long[]>();
		for (Device camera : recorder.cameras()) {
			List<long[]> ranges = schedule ? camera.schedule(day) : camera.recordings(day);
			for (Device.Sub sensor : camera.sensors) {
				// 32-bit recorders log the camera (its sensor shares its id), Crystal each sensor
				for (long[] range : ranges)
					records.add(new long[] {sensor.central, sensor.local, range[0], range[1], camera.scheduleType});
			}
		}
		Collections.sort(records, new Comparator<long[]>() {
			public int compare(long[] a, long[] b) {
				return Long.compare(a[2], b[2]);
			}
		});
		return records;
	}

	public static int GetRecordLogsJNI(JniInterface sdk, long handle, NpDateTime timeStamp) {
		Login login = handle(handle, Login.class);
		if (login == null || timeStamp == null)
			return RESULT_INVALID_ARGUMENT;
		if (login.recorder.ext())
			return RESULT_NO_METHOD;
		for (long[] r : records(login.recorder, day(timeStamp), false))
			callback(sdk, "InsertRecLogCallback", (int)r[0], (int)r[1], dateTime(r[2]), dateTime(r[3]));
		return RESULT_OK;
	}

	public static int GetRecordLogsExtJNI(JniInterface sdk, long handle, NpDateTime timeStamp) {
		Login login = handle(handle, Login.class);
		if (login == null || timeStamp == null)
			return RESULT_INVALID_ARGUMENT;
		if (!login.recorder.ext())
			return RESULT_NO_METHOD;
		for (long[] r : records(login.recorder, day(timeStamp), false))
			callback(sdk, "InsertRecLogExtCallback", r[0], r[1], dateTime(r[2]), dateTime(r[3]));
		return RESULT_OK;
	}

	public static int GetScheduleLogsJNI(JniInterface sdk, long handle, NpDateTime timeStamp) {
		Login login = handle(handle, Login.class);
		if (login == null || timeStamp == null)
			return RESULT_INVALID_ARGUMENT;
		if (login.recorder.ext())
			return RESULT_NO_METHOD;
		for (long[] r : records(login.recorder, day(timeStamp), true))
			callback(sdk, "InsertSchLogCallback", (int)r[0], (int)r[1], dateTime(r[2]), dateTime(r[3]), (int)r[4]);
		return RESULT_OK;
	}
}
