package com.ralleto.platform.android.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.sdk.NpDeviceGroup;
import com.ralleto.sdk.PlaybackPlayer;
import com.ralleto.sdk.ServerManager;
import com.ralleto.util.Toolkit;
import com.selnobex.surveillance.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Plays back the camera of a push event. It finds the recorder (by ServerIndex, or else by the
 * server identification ServerId), logs in as UserName, opens the playback connection the way
 * PlaybackMenuActivity does and hands the event's Date/Time to PlaybackStartActivity. In
 * no-event-view mode there is no event to play back, and the push goes to the server list as a
 * tapped notification does while the app is in the background.
 */
public class PushNotificationPlayActivity extends Activity {

	/**
	 * The playback window starts at the event; 30 s is PlaybackMenuActivity's default duration.
	 */
	private static final int DURATION_OF_SECONDS = 30;

	private NuApplication app;
	private int cameraId;
	private int serverIndex = -1;
	private String date, time, serverId, userName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.push_notification_play);

		app = (NuApplication) getApplication();
		TextView messageView = (TextView) findViewById(R.id.push_play_message);
		messageView.setText(R.string.msg_connecting);
		if (NuApplication.packageType == 9) {
			((LinearLayout) findViewById(R.id.push_play_layout)).setBackgroundColor(Color.parseColor("#EEEEEE"));
			messageView.setTextColor(Color.parseColor("#000000"));
		}

		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			done();
			return;
		}
		cameraId = bundle.getInt("CameraId");
		date = bundle.getString("Date");
		time = bundle.getString("Time");
		serverId = bundle.getString("ServerId");
		userName = bundle.getString("UserName");
		// The notification sends no ServerIndex: the recorder is then looked up by ServerId.
		serverIndex = bundle.getInt("ServerIndex", -1);

		if (bundle.getBoolean("NoEventViewMode")) {
			Intent intent = new Intent(this, ServerListActivity.class);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			done();
			return;
		}

		final int index = findServerIndex();
		if (index < 0) {
			showMessage(R.string.push_play_server_not_found);
			done();
			return;
		}

		// The playback screen shows one camera: its frames are decoded at full size.
		Toolkit.isSingleView = true;
		new Thread() {
			public void run() {
				final int result = login(index);
				runOnUiThread(new Runnable() {
					public void run() {
						if (result == 0) {
							startPlayback(index);
						} else {
							showMessage(result);
						}
						done();
					}
				});
			}
		}.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		NuApplication.setCurrentActivity(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		app.resetCurrentActivity(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		app.resetCurrentActivity(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
			super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * The recorder at ServerIndex when its account is UserName; otherwise an entry with the same
	 * server identification, the one with account UserName first. -1 when none matches.
	 */
	private int findServerIndex() {
		int size = app.serverList.size();
		if (serverIndex >= 0 && serverIndex < size && isEventUser(app.serverList.get(serverIndex))) {
			return serverIndex;
		}
		int found = -1;
		for (int i = 0; i < size; i++) {
			RemoteServer rs = app.serverList.get(i);
			if (serverId != null && rs.getServerId() != null && rs.getServerId().compareTo(serverId) == 0) {
				if (isEventUser(rs)) {
					return i;
				}
				if (found == -1) {
					found = i;
				}
			}
		}
		if (found == -1 && serverIndex >= 0 && serverIndex < size) {
			found = serverIndex;
		}
		return found;
	}

	private boolean isEventUser(RemoteServer rs) {
		String name = rs.getConnectionType() == 0 ? rs.getUserName() : rs.getP2pUserName();
		return name != null && name.equals(userName);
	}

	/**
	 * Logs in to the recorder live (for its camera list) unless that login is already the
	 * current one, then opens the playback connection. Returns 0, or the id of the message to
	 * show.
	 */
	private int login(int index) {
		RemoteServer server = app.serverList.get(index);
		boolean p2p = server.getConnectionType() != 0;
		String user = p2p ? server.getP2pUserName() : server.getUserName();
		String password = p2p ? server.getP2pUserPasswd() : server.getPassword();

		boolean loggedIn = Toolkit.islogin && !Toolkit.loginFromMyView && Toolkit.loginServerIndex == index && server.cameraSize() > 0;
		if (!loggedIn) {
			// Another live login gives way: the app holds one live connection.
			try {
				if (Toolkit.islogin && Toolkit.loginFromMyView) {
					Toolkit.logoutMyView();
				} else if (Toolkit.islogin && Toolkit.loginServerIndex >= 0 && Toolkit.loginServerIndex < app.serverList.size()) {
					app.serverList.get(Toolkit.loginServerIndex).logout(app);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Toolkit.loginFromMyView = false;

			// As the server list logs in: a P2P entry through its tunnel, otherwise the lite login
			// that MainConsole and NVRmini recorders (the ones that send pushes) take.
			server.resetServer();
			int connect;
			if (p2p) {
				try {
					server.p2pLiveviewport = Toolkit.p2pConnection(server);
				} catch (Exception e) {
					return R.string.msg_cannot_connect_server;
				}
				connect = app.serverManager.ConnectServer(ServerManager.NpServerType.MAINCONSOLE_LIVEVIEWER, "127.0.0.1", server.p2pLiveviewport, user, password);
			} else {
				connect = app.serverManager.ConnectServerLite(ServerManager.NpServerType.MAINCONSOLE_LIVEVIEWER, server.getHost(), server.getPort(), user, password);
			}
			if (connect != 0) {
				return R.string.msg_cannot_connect_server;
			}
			app.serverManager.UpdateProfileInfo();
			app.serverManager.UpdateIODeviceInfo();
			NpDeviceGroup group = new NpDeviceGroup();
			app.serverManager.GetCameraDeviceList(group);
			server.setNpDevicGroup(group);
			server.initializeCameraStreamingHandle(-1, -1);
		}
		if (cameraId < 0 || cameraId >= server.cameraSize()) {
			return R.string.push_play_camera_not_found;
		}

		// As PlaybackMenuActivity: an earlier playback session is closed, then the playback
		// connection is opened and the live streams (of a login already there) are dropped.
		if (server.getPlaybackPlayer() != null) {
			PlaybackPlayer tmp_player = server.getPlaybackPlayer();
			server.setPlaybackPlayer(null);
			app.playbackServerManager.DestroyPlaybackPlayer(tmp_player);
			app.playbackServerManager.DisconnectServer();
		}
		int result;
		if (p2p) {
			result = app.playbackServerManager.ConnectServer(ServerManager.NpServerType.MAINCONSOLE_PLAYBACK, "127.0.0.1", server.p2pPlaybackport, user, password);
		} else {
			result = app.playbackServerManager.ConnectServer(ServerManager.NpServerType.MAINCONSOLE_PLAYBACK, server.getHost(), server.getPlaybackPort(), user, password);
		}
		if (result != 0) {
			return R.string.msg_playback_check_permission;
		}
		if (loggedIn) {
			server.disconnectAllCamera();
		}
		NpDeviceGroup playbackNpGroup = new NpDeviceGroup();
		app.playbackServerManager.GetCameraDeviceList(playbackNpGroup);
		server.setPlaybackNpDevicGroup(playbackNpGroup);
		server.setPlaybackPlayer(app.playbackServerManager.CreatePlaybackPlayer());
		server.initializePlaybackCameraStreamingHandle();
		return 0;
	}

	/**
	 * Hands the event's date and time to PlaybackStartActivity, as PlaybackMenuActivity does.
	 */
	private void startPlayback(int index) {
		List<Integer> d = numbers(date);
		List<Integer> t = numbers(time);
		Calendar cal = Calendar.getInstance();
		if (d.size() >= 3) {
			// year/month/day, or month/day/year when the year comes last
			if (d.get(0) > 31) {
				cal.set(d.get(0), d.get(1) - 1, d.get(2));
			} else {
				cal.set(d.get(2), d.get(0) - 1, d.get(1));
			}
		}
		cal.set(Calendar.HOUR_OF_DAY, t.size() > 0 ? t.get(0) : 0);
		cal.set(Calendar.MINUTE, t.size() > 1 ? t.get(1) : 0);
		cal.set(Calendar.SECOND, t.size() > 2 ? t.get(2) : 0);
		cal.set(Calendar.MILLISECOND, 0);

		Bundle bundle = new Bundle();
		bundle.putInt("Year", cal.get(Calendar.YEAR));
		bundle.putInt("Month", cal.get(Calendar.MONTH));
		bundle.putInt("Day", cal.get(Calendar.DAY_OF_MONTH));
		bundle.putInt("Hour", cal.get(Calendar.HOUR_OF_DAY));
		bundle.putInt("Minute", cal.get(Calendar.MINUTE));
		bundle.putInt("Second", cal.get(Calendar.SECOND));
		bundle.putInt("MilliSecond", cal.get(Calendar.MILLISECOND));
		cal.add(Calendar.SECOND, DURATION_OF_SECONDS);
		bundle.putInt("EndYear", cal.get(Calendar.YEAR));
		bundle.putInt("EndMonth", cal.get(Calendar.MONTH));
		bundle.putInt("EndDay", cal.get(Calendar.DAY_OF_MONTH));
		bundle.putInt("EndHour", cal.get(Calendar.HOUR_OF_DAY));
		bundle.putInt("EndMinute", cal.get(Calendar.MINUTE));
		bundle.putInt("EndSecond", cal.get(Calendar.SECOND));
		bundle.putInt("EndMilliSecond", cal.get(Calendar.MILLISECOND));
		bundle.putInt("Duration", DURATION_OF_SECONDS);
		bundle.putInt("ServerIndex", index);
		bundle.putInt("CameraIndex", cameraId);
		bundle.putInt("MyViewSeverIndex", -1);

		Intent intent = new Intent(this, PlaybackStartActivity.class);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * The runs of digits in s, in order: "2013/05/20" gives 2013, 5, 20.
	 */
	private static List<Integer> numbers(String s) {
		List<Integer> list = new ArrayList<Integer>();
		if (s != null) {
			for (String part : s.split("[^0-9]+")) {
				if (part.length() != 0) {
					list.add(Integer.parseInt(part));
				}
			}
		}
		return list;
	}

	private void showMessage(int resId) {
		Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(resId), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 90);
		toast.show();
	}

	/**
	 * The push login is over, whichever way it ended.
	 */
	private void done() {
		Toolkit.loginFromPushNotification = false;
		finish();
	}
}
