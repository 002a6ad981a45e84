/*
 * Static state shared by all screens, plus helpers for alerts, My View, gestures, push and P2P.
 * showConfirmAlert has to run before alert messages are sent: until then alertDialogHandler is
 * null, and it picks the activity that showAlert builds dialogs on, each dialog's OK removing its
 * type from retryLoginMsgTypeList. For My View, getMyViewServerAndCamera maps a grid tile to a
 * server through findMyViewCameraServer, lost servers wait in myViewUnLoginServerList until the
 * retryUnLoginServer thread logs them in again through loginMyViewServerAgain and sends message 2,
 * and logoutMyViewFromEvent ends the session.
 */
package com.ralleto.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lib.nuuolink.sat.SatManager;
import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.liveviewer.ds.NpIDExtSerializable;
import com.ralleto.liveviewer.ds.ServerInfo;
import com.ralleto.platform.ToolkitBase;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.sdk.LiveViewPlayer;
import com.ralleto.sdk.NpID;
import com.ralleto.sdk.ServerManager;
import com.selnobex.surveillance.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * State shared by the whole app, and the helpers its screens share. Everything is static.
 */
public class Toolkit extends ToolkitBase {

	/**
	 * The retry thread stops once this or islogin turns false.
	 */
	public static boolean loginFromMyView = false;
	public static boolean isSingleView = false;
	public static boolean isPlaybackLogin = false;
	/**
	 * Set by the login code. RemoteServer's event and quota loops run while it is true, and logout
	 * clears it.
	 */
	public static boolean islogin = false;
	/**
	 * Set true by p2pConnection after all three tunnels open.
	 */
	public static boolean isP2pConnection = false;
	public static boolean isPortrait = false;
	public static boolean isHDView = false;
	public static boolean audioCheck = false;
	public static boolean loginInProgress = false;
	public static boolean isInPlaybackSetting = false;
	/**
	 * True while a My View server that had been lost is logged in again and the user has not yet
	 * confirmed the notice (alert message 2).
	 */
	public static boolean autoLoginMyView = false;
	public static boolean myViewLoginWithAllCamera = false;
	public static boolean playbackgetTheFirstImage = false;
	public static boolean loginFromPushNotification = false;
	public static boolean rcvPushNotificationAlert = false;
	public static boolean p2pRelayAlertShowed = false;
	public static boolean myViewUnLoginServerAlertShowed = false;
	public static boolean myViewLoginAlertShowed = false;
	public static boolean goLiveCamera = false;
	public static boolean changeProfile = false;

	public static int gridLayout = 0;
	/**
	 * logoutMyViewFromEvent resets this and cameraIndex to 0.
	 */
	public static int pageIndex = 0;
	public static int cameraIndex = 0;
	public static int deviceWidthResolution = 0;
	public static int deviceHeightResolution = 0;
	public static int deviceType = 0;
	public static int myViewLoginCameraCount = 0;
	public static int loginServerIndex = 0;
	/** Local port of the P2P tunnel to the recorder's quota control service. */
	public static int p2pControlport = 0;
	public static int p2pMtuSize = 0;
	/** Grid tile being dragged in a My View; -1 when none. */
	public static int movingCameraIndex = -1;
	public static int currentPlaybackLoggingCameraIndex = -1;

	/**
	 * Both reset to 0 by a successful p2pConnection.
	 */
	public static long p2pLoginTime = 0;
	public static long p2pTotalLoginTime = 0;

	/** How the P2P session reaches the recorder ("relay", ...); never null. */
	public static String nattype = "";
	/** Text of alert message 3. */
	public static String alertDialogMsg = "";
	/** Text of alert message 1. */
	public static String alertDialogDisconnectMsg = "";
	public static String currentLoggingServerId = null;
	/** Where NuApplication copied the P2P library's licence asset; null when it has none. */
	public static String p2pLicensePath = null;
	public static String deviceWifiMac = "";

	/**
	 * Checked first by application(); the stored application is the fallback when this is null or
	 * belongs to another Application class.
	 */
	public static Activity currentActivity = null;
	/**
	 * Shows the shared alerts on the activity last given to showConfirmAlert: what 1 shows
	 * alertDialogDisconnectMsg (a server was lost), 2 tells that lost My View servers are logged in
	 * again, 3 shows alertDialogMsg (the P2P relay notice). It runs on the main thread, so any
	 * thread may send to it.
	 */
	public static Handler alertDialogHandler = null;
	/**
	 * Types of the alert messages sent and not yet confirmed; confirming an alert takes its type
	 * off.
	 */
	public static List<Integer> retryLoginMsgTypeList = Collections.synchronizedList(new ArrayList<Integer>());
	/** My View servers whose connection was lost; retryUnLoginServer logs them in again. */
	public static List<RemoteServer> myViewUnLoginServerList = Collections.synchronizedList(new ArrayList<RemoteServer>());

	/** Filled by getMyViewServerAndCamera. */
	public static RemoteServer server = null;
	/**
	 * Cleared with server at the start of every getMyViewServerAndCamera call.
	 */
	public static CameraStreamingHandle streamingHandle = null;

	/**
	 * Kept by reference; neither accessor copies the array.
	 */
	private static byte[] mjpegHDImage = null;

	/**
	 * Replaced on every showConfirmAlert; read when a message is handled, not when it is sent.
	 */
	private static Activity alertActivity = null;
	/**
	 * Indexed directly by message type, so length 4 covers types 1 to 3; each slot keeps the last
	 * dialog shown for its type.
	 */
	private static final AlertDialog[] alertDialogs = new AlertDialog[4];
	/**
	 * Text and activity of that dialog, compared in showAlert to skip a duplicate.
	 */
	private static final String[] alertDialogTexts = new String[4];
	private static final Activity[] alertDialogActivities = new Activity[4];
	/**
	 * Text of alert message 2, written by the retry thread from the names of the servers it logged
	 * in again.
	 */
	private static String autoLoginMsg = "";

	/**
	 * Fallback for application(), set by showConfirmAlert and getMyViewServerAndCamera.
	 */
	private static NuApplication application = null;
	/**
	 * retryUnLoginServer starts a new thread only when this is null or no longer alive.
	 */
	private static Thread retryThread = null;
	/** Pause between two attempts to log in again the lost My View servers. */
	private static final long RETRY_INTERVAL = 10000;

	/** Services of the recorder reached through P2P tunnels. */
	private static final int P2P_SERVICE_LIVEVIEW = 1;
	private static final int P2P_SERVICE_PLAYBACK = 2;
	private static final int P2P_SERVICE_CONTROL = 3;

	/**
	 * Makes alertDialogHandler show its alerts on this activity, creating the handler on first use.
	 * Callers send to the handler right after.
	 */
	public static void showConfirmAlert(Activity activity) {
		alertActivity = activity;
		// Also stored for application() to use when currentActivity is not set.
		if (activity != null && activity.getApplication() instanceof NuApplication) {
			application = (NuApplication) activity.getApplication();
		}
		// The handler is built once; later calls only switch alertActivity.
		if (alertDialogHandler == null) {
			alertDialogHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					showAlert(msg.what);
				}
			};
		}
	}

	/**
	 * An alert already on this activity with the same text is not shown twice (the screens send
	 * message 2 on every resume until it is confirmed).
	 */
	private static void showAlert(final int type) {
		// The activity current when the message is handled, which may differ from the one current
		// when it was sent.
		final Activity activity = alertActivity;
		String text;
		switch (type) {
		case 1:
			text = alertDialogDisconnectMsg;
			break;
		case 2:
			text = autoLoginMsg;
			break;
		case 3:
			text = alertDialogMsg;
			break;
		// Any other what value shows nothing.
		default:
			return;
		}
		// Nothing is shown on a missing or finishing activity; the type stays in
		// retryLoginMsgTypeList, since only the OK button removes it.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// Example: the retry thread sends 2 with "Server A connected again" while that dialog is
		// up on the same activity, so nothing new appears; once the text names another server, or
		// the activity changes, a second dialog is built and the slot forgets the first. A null
		// text never equals the stored one, so it is shown again.
		AlertDialog shown = alertDialogs[type];
		if (shown != null && shown.isShowing() && alertDialogActivities[type] == activity
				&& text != null && text.equals(alertDialogTexts[type])) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.msg_warning);
		builder.setIcon(0);
		// Not cancelable, so OK is the only way to close the dialog and clear its type.
		builder.setCancelable(false);
		builder.setMessage(text);
		builder.setNeutralButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Integer.valueOf makes this remove(Object), taking out one occurrence, where
				// remove(int) would treat 2 as a position; a type queued twice needs two
				// confirmations to leave the list.
				retryLoginMsgTypeList.remove(Integer.valueOf(type));
				if (type == 2) {
					autoLoginMyView = false;
				}
			}
		});
		// show() returns the dialog, kept so the next message of this type can find it still
		// showing.
		alertDialogs[type] = builder.show();
		alertDialogTexts[type] = text;
		alertDialogActivities[type] = activity;
	}

	/**
	 * Finds the server and stream of grid tile cameraIndex of My View myViewSeverIndex, numbering
	 * the tiles as CameraListActivity.setCamera does (cameras with no matching server get no tile),
	 * and puts them in Toolkit.server and Toolkit.streamingHandle; both are null when there is no
	 * such tile.
	 */
	public static void getMyViewServerAndCamera(NuApplication app, int myViewSeverIndex, int cameraIndex) {
		application = app;
		server = null;
		streamingHandle = null;
		int totalCameraNum = 0;

		// totalCameraNum counts only entries that have a server, so it equals the tile number.
		// Example: entries 0, 1 and 2 where entry 1 has no server become tiles 0 and 1, so
		// cameraIndex 1 picks entry 2.
		for (int index = 0; index < app.myViewServerInfoList.get(myViewSeverIndex).getCameraList().size(); index++) {
			NpIDExtSerializable recordingServerID = app.myViewServerInfoList.get(myViewSeverIndex).getCameraList().get(index).getRecordingServerID();
			int getServerIndex = findMyViewCameraServer(app, myViewSeverIndex, index, recordingServerID);
			// serverList.size() is findMyViewCameraServer's answer when no server fits.
			if (getServerIndex == app.serverList.size()) {
				continue;
			}
			if (totalCameraNum == cameraIndex) {
				RemoteServer found = app.serverList.get(getServerIndex);
				// With both parts of the recording server id 0 the camera is looked up by a 32-bit
				// NpID, otherwise by its stored id as is; the int casts drop any higher bits of
				// each part.
				if (recordingServerID.centralID == 0 && recordingServerID.localID == 0) {
					NpID cameraID = new NpID();
					cameraID.centralID = (int) app.myViewServerInfoList.get(myViewSeverIndex).m_cameraList.get(index).getCameraID().centralID;
					cameraID.localID = (int) app.myViewServerInfoList.get(myViewSeverIndex).m_cameraList.get(index).getCameraID().localID;
					streamingHandle = found.getCameraStreamingHandleByID(cameraID);
				} else {
					streamingHandle = found.getCameraStreamingHandleByExtID(app.myViewServerInfoList.get(myViewSeverIndex).m_cameraList.get(index).getCameraID());
				}
				server = found;
				return;
			}
			totalCameraNum++;
		}
	}

	/**
	 * The index in app.serverList of the server that shows camera entry index of the My View, by
	 * the rules of CameraListActivity.setCamera; app.serverList.size() when none does.
	 */
	private static int findMyViewCameraServer(NuApplication app, int myViewSeverIndex, int index, NpIDExtSerializable recordingServerID) {
		String manageServerID = app.myViewServerInfoList.get(myViewSeverIndex).getCameraList().get(index).getManageServerID();
		int getServerIndex;

		// The same zero test chooses the matching rule: manage server id with user name, or
		// recording server membership.
		if (recordingServerID.centralID == 0 && recordingServerID.localID == 0) {
			for (getServerIndex = 0; getServerIndex < app.serverList.size(); getServerIndex++) {
				String userName = userNameOf(app.serverList.get(getServerIndex));
				boolean soloNotLogin = false;
				if (app.serverList.get(getServerIndex).getServerId().compareTo(manageServerID) == 0) {
					// A type 4 entry not logged in hands over to the next entry with the same id;
					// when that one is not logged in either, or there is none, the user name is not
					// checked.
					if (app.serverList.get(getServerIndex).getServerType() == ServerInfo.ServerTypeIsSolo) {
						// Example, manage id A: with [A solo not logged in, B, A logged in] the
						// scan stops at index 2 with soloNotLogin false, so index 2 is returned
						// only if the user name check passes; with [A solo not logged in, B] the
						// index falls back to 0 and is returned without any user name check.
						int firstSoloServerIndex = getServerIndex;
						if (app.serverList.get(getServerIndex).getLoginSequenceIndex() == -1) {
							for (getServerIndex = getServerIndex + 1; getServerIndex < app.serverList.size(); getServerIndex++) {
								if (app.serverList.get(getServerIndex).getServerId().compareTo(manageServerID) == 0) {
									if (app.serverList.get(getServerIndex).getLoginSequenceIndex() == -1) {
										soloNotLogin = true;
									}
									break;
								}
							}
							if (getServerIndex == app.serverList.size()) {
								getServerIndex = firstSoloServerIndex;
								soloNotLogin = true;
							}
						}
					}
					// On a match the loop index is the result; otherwise the scan goes on, and
					// running off the end leaves serverList.size().
					if (soloNotLogin || userName.compareTo(app.myViewCameraUserNameOfServer.get(index)) == 0) {
						break;
					}
				}
			}
		} else {
			for (getServerIndex = 0; getServerIndex < app.serverList.size(); getServerIndex++) {
				// A server not logged in is taken on its manage server id alone; any other server
				// not logged in is skipped.
				if (app.serverList.get(getServerIndex).getLoginSequenceIndex() == -1) {
					if (app.serverList.get(getServerIndex).getServerId().compareTo(manageServerID) == 0) {
						break;
					}
					continue;
				}
				// A logged-in server must list the recording server and use one of the user names
				// saved for this My View's manage servers.
				if (!app.serverList.get(getServerIndex).isInRecordingServerList(recordingServerID)) {
					continue;
				}
				String userName = userNameOf(app.serverList.get(getServerIndex));
				boolean serverFind = false;
				// The user name list is read with the id list's indexes, so it needs at least as
				// many entries.
				for (int i = 0; i < app.myViewServerInfoList.get(myViewSeverIndex).m_manageServerIdList.size(); i++) {
					if (userName.compareTo(app.myViewUserNameOfManageServerList.get(myViewSeverIndex).get(i)) == 0) {
						serverFind = true;
						break;
					}
				}
				if (serverFind) {
					break;
				}
			}
		}
		return getServerIndex;
	}

	private static String userNameOf(ServerInfo server) {
		// Connection type 1 uses the P2P credentials, as in sameServer and loginMyViewServerAgain.
		if (server.getConnectionType() == 1) {
			return server.getP2pUserName();
		}
		return server.getUserName();
	}

	/**
	 * Logs out every server of the My View session and returns to the server list.
	 */
	public static void logoutMyView() {
		logoutMyViewFromEvent();
		NuApplication.popToRootActivity(-1);
	}

	/**
	 * Logs out every server of the My View session (each one logged in for it holds a login
	 * sequence index). The caller, a server's event loop, then returns to the server list with the
	 * event's error code.
	 */
	public static void logoutMyViewFromEvent() {
		// Page and camera are reset even when no application is found.
		pageIndex = 0;
		cameraIndex = 0;
		NuApplication app = application();
		if (app == null) {
			return;
		}
		// A snapshot, so changes to serverList during logout don't disturb the loop.
		List<RemoteServer> servers = new ArrayList<RemoteServer>(app.serverList);
		for (RemoteServer s : servers) {
			// Either a login sequence index or the My View login flag set by
			// loginMyViewServerAgain is enough.
			if (s.getLoginSequenceIndex() != -1 || s.getServerLoginMyView()) {
				try {
					s.logout(app);
				} catch (IOException e) {
					// A failed logout is printed and the remaining servers are still logged out.
					e.printStackTrace();
				}
			}
		}
		// A running retry thread finds the list empty at its next check and ends.
		myViewUnLoginServerList.clear();
		autoLoginMyView = false;
	}

	/**
	 * Starts, unless it runs already, a thread that tries every RETRY_INTERVAL to log in again the
	 * servers in myViewUnLoginServerList, each through its own entry of app.serverManagerList. A
	 * server logged in again leaves the list, gets a new live view player, and its cameras are
	 * marked for the My View helper to connect; the user is told with alert message 2. The thread
	 * ends with the My View session or when the list is empty.
	 */
	public static void retryUnLoginServer() {
		final NuApplication app = application();
		// Keeps a single retry thread; while one is alive this returns at once.
		if (app == null || (retryThread != null && retryThread.isAlive())) {
			return;
		}
		retryThread = new Thread(new Runnable() {
			public void run() {
				// Checked before every sleep, so a logout or an emptied list ends the thread at
				// most one round later.
				while (islogin && loginFromMyView && !myViewUnLoginServerList.isEmpty()) {
					try {
						// Sleeping first puts the first attempt RETRY_INTERVAL, 10 s, after the
						// call.
						Thread.sleep(RETRY_INTERVAL);
					} catch (InterruptedException e) {
						// An interrupt ends the thread without another attempt.
						return;
					}
					List<RemoteServer> servers;
					// The snapshot lets the loop below remove servers from the shared list while
					// it walks through them.
					synchronized (myViewUnLoginServerList) {
						servers = new ArrayList<RemoteServer>(myViewUnLoginServerList);
					}
					StringBuilder names = new StringBuilder();
					for (RemoteServer s : servers) {
						// A logout stops the round before the next server; servers already logged
						// in again this round are not announced.
						if (!islogin || !loginFromMyView) {
							return;
						}
						if (loginMyViewServerAgain(app, s)) {
							// remove(Object) takes out one occurrence per call and returns false
							// when none is left, so this clears every copy of the server.
							while (myViewUnLoginServerList.remove(s)) {
							}
							// Example: A and B both succeed in one round, giving "Server A, B
							// connected again".
							if (names.length() > 0) {
								names.append(", ");
							}
							names.append(s.getConnectionType() == 1 ? s.getP2pServerName() : s.getName());
						}
					}
					if (names.length() > 0) {
						// Only servers that came back in this round are named; a later round
						// replaces the text.
						autoLoginMsg = "Server " + names + " connected again";
						autoLoginMyView = true;
						// Each round with a success adds another 2, and each OK removes one.
						retryLoginMsgTypeList.add(2);
						Message message = new Message();
						message.what = 2;
						// Before any showConfirmAlert the handler is null, and the notice lives
						// only in autoLoginMyView and the type list.
						if (alertDialogHandler != null) {
							alertDialogHandler.sendMessage(message);
						}
					}
				}
			}
		});
		retryThread.start();
	}

	private static boolean loginMyViewServerAgain(NuApplication app, RemoteServer s) {
		// Holds the server's monitor for the whole teardown and reconnect.
		synchronized (s) {
			int sequence = s.getLoginSequenceIndex();
			// A global logout, or a sequence with no serverManagerList slot such as -1, makes this
			// attempt fail without touching the connection.
			if (RemoteServer.isLogout || sequence < 0 || sequence >= app.serverManagerList.size()) {
				return false;
			}
			ServerManager serverManager = app.serverManagerList.get(sequence);

			// The lost session's streams and player go first (after a failed attempt there are
			// none left).
			LiveViewPlayer player = s.getLiveViewPlayer();
			if (player != null) {
				s.disconnectAllCamera();
				s.setLiveViewPlayer(null);
				serverManager.DestroyLiveViewPlayer(player);
			}
			// Runs even when no player was left, so each attempt starts from a closed connection.
			serverManager.DisconnectServer();

			ServerManager.NpServerType type;
			if (s.getServerType() == ServerInfo.ServerTypeIsCrystal) {
				type = ServerManager.NpServerType.CRYSTAL;
			} else if (s.getServerType() == ServerInfo.ServerTypeIsTitan) {
				type = ServerManager.NpServerType.TITAN;
			} else {
				type = ServerManager.NpServerType.MAINCONSOLE_LIVEVIEWER;
			}
			int result;
			if (s.getConnectionType() == 1) {
				result = serverManager.ConnectServer(type, "127.0.0.1", s.p2pLiveviewport, s.getP2pUserName(), s.getP2pUserPasswd());
			} else {
				result = serverManager.ConnectServer(type, s.getHost(), s.getPort(), s.getUserName(), s.getPassword());
			}
			// Any nonzero result fails the attempt; the server stays in the list for the next
			// round.
			if (result != 0) {
				return false;
			}
			player = serverManager.CreateLiveViewPlayer();
			if (player == null) {
				// Closing again here leaves no connection open without a player for the next
				// attempt.
				serverManager.DisconnectServer();
				return false;
			}
			s.setLiveViewPlayer(player);
			// The flag makes logoutMyViewFromEvent log this server out.
			s.setServerLoginMyView(true);
			// Only statuses are reset here; this method opens no stream.
			for (CameraStreamingHandle handle : s.getCameraStreamingHandleVector()) {
				if (handle != null) {
					handle.setConnectStatus(false);
					handle.setCameraStatus(CameraStreamingHandle.CameraConnecting);
				}
			}
			return true;
		}
	}

	private static NuApplication application() {
		// currentActivity wins, so the result follows the activity in front whenever one is set.
		if (currentActivity != null && currentActivity.getApplication() instanceof NuApplication) {
			return (NuApplication) currentActivity.getApplication();
		}
		return application;
	}

	/**
	 * Direction bits of a move of (x, y) pixels (screen axes, y down), each set when the move along
	 * its axis reaches the threshold: 1 right (grid: previous page), 4 left (next page), 2 down
	 * (pinch: zoom wide), 8 up (zoom tele). 0 is a tap.
	 */
	public static int getDirection(float x, float y, float threshold) {
		int direction = 0;
		// Example with threshold 20: (30, -5) gives 1; (-25, 40) gives 4 | 2 = 6; (10, 10) gives
		// 0. A move equal to the threshold counts.
		if (x >= threshold) {
			direction |= 1;
		} else if (x <= -threshold) {
			direction |= 4;
		}
		if (y >= threshold) {
			direction |= 2;
		} else if (y <= -threshold) {
			direction |= 8;
		}
		return direction;
	}

	/**
	 * The angle of (x, y) in [0, 2 pi), counter-clockwise from the x axis, or -1 when the move is
	 * shorter than the threshold.
	 */
	public static double getDirectionTheta(float x, float y, float threshold) {
		// Uses the whole length, not each axis: (3, 4) with threshold 5 has length 5 and passes,
		// though neither axis reaches 5.
		if (Math.sqrt((double) x * x + (double) y * y) < threshold) {
			return -1;
		}
		double theta = atan2(y, x);
		// A negative angle such as -pi/2 becomes 3pi/2, so -1 can never be a real angle.
		if (theta < 0) {
			theta += 2 * Math.PI;
		}
		return theta;
	}

	/**
	 * True when the string holds a whitespace character, which the recorders refuse in a user
	 * name or password.
	 */
	public static boolean findWhitespace(String s) {
		// A null string returns false.
		if (s == null) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			// Character.isWhitespace covers tabs and line breaks as well as spaces, but not the
			// no-break space U+00A0.
			if (Character.isWhitespace(s.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Push notifications come through Google's GCM, which needs Android 2.2 and the Google
	 * Services Framework on the device.
	 */
	public static boolean pushNotificationSupport(Context context) {
		// Below API level 8 the package manager is not asked.
		if (Build.VERSION.SDK_INT < 8) {
			return false;
		}
		try {
			// Only the package's presence is checked; its version and enabled state are not.
			context.getPackageManager().getPackageInfo("com.google.android.gsf", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * After the server accepted this device's push registration (token regId), takes the server
	 * off the push black list (NuApplication.pushNotifyUnRegServerList: the same entry is the same
	 * host, port and user, or for P2P the same server id and user) and saves the list.
	 */
	public static void removePushBlackList(Context context, RemoteServer server, String regId) {
		// The cast throws ClassCastException unless the application context is a NuApplication.
		NuApplication app = (NuApplication) context.getApplicationContext();
		boolean removed = false;
		// Iteration runs under the list's own lock, and every matching entry is removed, not only
		// the first.
		synchronized (app.pushNotifyUnRegServerList) {
			Iterator<ServerInfo> it = app.pushNotifyUnRegServerList.iterator();
			while (it.hasNext()) {
				ServerInfo si = it.next();
				if (sameServer(si, server)) {
					it.remove();
					removed = true;
				}
			}
		}
		// Saved only when something was removed, after the lock is released.
		if (removed) {
			app.savePushNotifyUnRegCfg();
		}
	}

	private static boolean sameServer(ServerInfo a, ServerInfo b) {
		// Entries of different connection types never match. P2P entries compare server id and P2P
		// user, the others host, port and user name; passwords are never compared.
		if (a.getConnectionType() != b.getConnectionType()) {
			return false;
		}
		if (a.getConnectionType() == 1) {
			return equal(a.getP2pServerId(), b.getP2pServerId()) && equal(a.getP2pUserName(), b.getP2pUserName());
		}
		return equal(a.getHost(), b.getHost()) && a.getPort() == b.getPort() && equal(a.getUserName(), b.getUserName());
	}

	private static boolean equal(String a, String b) {
		// Two nulls are equal; null and a string are not.
		return a == null ? b == null : a.equals(b);
	}

	/** The last frame the one-camera view grabbed for a snapshot. */
	public static byte[] getMJPEGHDImage() {
		return mjpegHDImage;
	}

	public static void setMJPEGHDImage(byte[] image) {
		// Stores the array itself, so later writes to it show through getMJPEGHDImage.
		mjpegHDImage = image;
	}

	/**
	 * Opens the P2P tunnels to the recorder through its SatManager (licence p2pLicensePath, the
	 * server's P2P user, password and id) and returns the local port of the live view tunnel. Sets
	 * the server's live view and playback ports, p2pControlport, nattype and isP2pConnection.
	 * Throws IOException, after dropping the SatManager, when the P2P service refuses.
	 */
	public static int p2pConnection(RemoteServer server) throws IOException {
		// The SatManager is created through the server, which also drops it on both failure paths
		// below.
		SatManager satManager = server.createSatManager(p2pLicensePath, server.getP2pUserName(), server.getP2pUserPasswd(), server.getP2pServerId());
		// Any nonzero result is a refusal; its value goes into the exception text.
		int result = satManager.startCaller();
		if (result != 0) {
			server.destorySatManager();
			throw new IOException("P2P connection to " + server.getP2pServerId() + " refused (" + result + ")");
		}
		// One tunnel per service; a port of 0 or less from any of them fails the whole setup
		// before any port is stored.
		int liveviewPort = satManager.createTunnel(P2P_SERVICE_LIVEVIEW);
		int playbackPort = satManager.createTunnel(P2P_SERVICE_PLAYBACK);
		int controlPort = satManager.createTunnel(P2P_SERVICE_CONTROL);
		if (liveviewPort <= 0 || playbackPort <= 0 || controlPort <= 0) {
			server.destorySatManager();
			throw new IOException("P2P tunnel to " + server.getP2pServerId() + " refused");
		}
		server.p2pLiveviewport = liveviewPort;
		server.p2pPlaybackport = playbackPort;
		p2pControlport = controlPort;
		nattype = satManager.getNatType();
		// Login timers restart at 0 for the new session.
		p2pLoginTime = 0;
		p2pTotalLoginTime = 0;
		// Set last, so after a call here isP2pConnection true means the ports and nattype are
		// already stored.
		isP2pConnection = true;
		return liveviewPort;
	}
}
