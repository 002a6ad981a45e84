/*
 * Lists the recording servers behind one managed server and opens a camera list for the one
 * tapped. onCreate takes the managed server from the application's server list by the
 * "ServerIndex" extra, fetches the recording servers into recordServerList and initializes the
 * server's event handling. The click handler then requests device info, device status and the
 * camera list for the tapped row, in that order. Once all three succeed, it sets up streaming, a
 * live view player and a helper before starting CameraListActivity. Back logs out of the server
 * and returns to the root activity.
 */
package com.ralleto.platform.android.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import com.actionbarsherlock.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ServerHelper;
import com.ralleto.liveviewer.ds.ServerEventHandleExt;
import com.ralleto.liveviewer.net.nusp.NuspError;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.sdk.NpDeviceGroupExt;
import com.ralleto.sdk.NpIDExt;
import com.ralleto.sdk.NpServer;
import com.ralleto.sdk.NpServerInfo;
import com.ralleto.sdk.NpServerList;
import com.ralleto.util.Toolkit;
import com.selnobex.surveillance.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyViewRecordServerListActivity extends SherlockActivity {

	ListView lv;

	/**
	 * Position of the managed server in app.serverList; it stays -1 when the intent carries no
	 * extras.
	 */
	private int serverIndex = -1;

	private NuApplication app;
	/**
	 * Filled in onCreate; the click handler takes the tapped server's m_id from it by row
	 * position.
	 */
	NpServerList recordServerList = null;

	/**
	 * Managed server from app.serverList; the click handler loads the chosen recording server's
	 * cameras into it, and onBackPressed logs it out.
	 */
	RemoteServer server = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locks portrait only while the system auto-rotate setting is 0 (the default used when it
		// can't be read); onConfigurationChanged repeats this check.
		if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.record_server_listview);

		lv = (ListView) findViewById(R.id.list_view);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			serverIndex = bundle.getInt("ServerIndex");
		}

		app = ((NuApplication) getApplication());
		NpServerInfo recordServerInfo = new NpServerInfo();

		recordServerList = new NpServerList();
		server = app.serverList.get(serverIndex);

		Toolkit.currentActivity = this;
		Toolkit.showConfirmAlert(this);
		// get recording server list
		app.serverManager.GetRecordingServerList(recordServerList);

		server.initializeServerEventHandleExt(app);

		if (NuApplication.packageType == 9)
			getActionBar().setDisplayShowHomeEnabled(false);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Back from a grid unsubscribes (logoutRecordingServer), so each open subscribes
				// again. While the session from onCreate is still held this does nothing, and the
				// event thread that onCreate started serves both.
				app.serverManager.SubscribeEventExt(new ServerEventHandleExt(server, app));
				// cameraGroup is filled by GetCameraDeviceList. It is handed to the server only
				// after all three calls have returned 0.
				NpDeviceGroupExt cameraGroup = new NpDeviceGroupExt();

				NpIDExt[] deviceInfoList = new NpIDExt[0];
				NpIDExt[] devStatusInfoList = new NpIDExt[0];
				NpIDExt testID = new NpIDExt();
				testID.localID = 0;
				testID.centralID = 3175847911668709347L;
				// each step must return 0 (no error) before the next one runs
				int result = app.serverManager.UpdateDeviceInfo(recordServerList.m_list.get(position).m_id, deviceInfoList);
				if (result == 0) {
					result = app.serverManager.UpdateDeviceStatus(recordServerList.m_list.get(position).m_id, devStatusInfoList);
					if (result == 0) {
						result = app.serverManager.GetCameraDeviceList(cameraGroup, recordServerList.m_list.get(position).m_id);
						if (result == 0) {
							// The server gets the new camera group only here, so a failure in any
							// earlier step leaves its previous group in place.
							server.setNpDeviceGroupExt(cameraGroup);

							// When streaming setup fails, result is still 0, so only the 615 alert
							// is shown and the SERVER_NOT_CONNECT alert below is skipped.
							if (!server.initializeCameraStreamingHandleExt(-1, -1)) {
								ServerLoginFail(615);
							} else {
								// Player, helper and recording-server index are set on server
								// before the camera list starts; that activity also gets the row
								// position and serverIndex as extras and is started with request
								// code 1.
								server.setLiveViewPlayer(app.serverManager.CreateLiveViewPlayer());
								server.setServerHelper(new ServerHelper());
								server.getServerHelper().setRemoteServer(server);
								server.getServerHelper().start();
								server.setRecordingServerIndex(position);
								Bundle extras = new Bundle();
								Intent intent = new Intent(MyViewRecordServerListActivity.this, CameraListActivity.class);
								extras.putInt("RecordingServerIndex", position);
								extras.putInt("ManageServerIndex", serverIndex);
								intent.putExtras(extras);
								MyViewRecordServerListActivity.this.startActivityForResult(intent, 1);
							}
						}
					}
				}
				// A failed step is shown, not dropped.
				if (result != 0)
					ServerLoginFail(NuspError.SERVER_NOT_CONNECT);
			}
		});

		// A second, local list is fetched just for the row labels; it shadows the field, which the
		// click handler keeps reading.
		NpServerList recordServerList = new NpServerList();
		app.serverManager.GetRecordingServerList(recordServerList);
		ArrayList<String> items = new ArrayList<String>();
		// Each row's text is the server's m_name, in m_list order.
		for (NpServer server : recordServerList.m_list) {
			items.add(server.m_name);
		}
		ListAdapter adapter = new ListAdapter(this, items);
		lv.setAdapter(adapter);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Sets the dark action bar background each time the menu is created and returns true
		// without adding any items.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#333333")));
		return true;
	}

	/**
	 * Adapter over a list of name strings; getItemId returns the position itself.
	 */
	public class ListAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<String> items;

		public ListAdapter(Context context, List<String> items) {
			this.inflater = LayoutInflater.from(context);
			this.context = context;
			this.items = items;
		}

		public void setItems(List<String> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String item = (String) getItem(position);
			View v;
			// A recycled row is reused when given; padding, size and text are set on every call so
			// a reused row shows the new name with the same look, and setTextSize(28) is in scaled
			// pixels.
			if (convertView != null) {
				v = convertView;
			} else {
				v = inflater.inflate(R.layout.activity_pushnotification_events_item, parent, false);
			}
			TextView itemTV = (TextView) v.findViewById(R.id.item);
			itemTV.setPadding(0, 10, 0, 10);
			itemTV.setText(item);
			itemTV.setTextSize(28);
			return v;
		}
	}

	/**
	 * Clears Toolkit.loginInProgress, then builds the alert inside runOnUiThread so it can be
	 * called from any thread. With packageType 3 and code 615 the text is fixed; every other case
	 * uses NuspError.getMessage.
	 */
	public void ServerLoginFail(final int errorCode) {
		Toolkit.loginInProgress = false;
		runOnUiThread(new Runnable() {
			public void run() {
				Context context = getApplicationContext();
				String errorMessage = new String();
				if (NuApplication.packageType == 3 && errorCode == 615)
					errorMessage = "no camera connected";
				else
					errorMessage = NuspError.getMessage(errorCode);
				AlertDialog.Builder alert = new AlertDialog.Builder(MyViewRecordServerListActivity.this);

				alert.setTitle("Warning Message");
				alert.setMessage(errorMessage);
				// The OK button only closes the dialog.
				alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
				alert.show();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers this as the application's current activity each time it comes back to the
		// foreground.
		NuApplication.setCurrentActivity(this);
	}

	@Override
	public void onBackPressed() {
		// A failed logout or disconnect is only logged, so the activity still finishes and pops to
		// the root.
		try {

			// With a server the logout goes through it; otherwise the shared serverManager, if
			// present, is disconnected directly.
			if (server != null) {
				server.logout(app);
			} else {
				if (app.serverManager != null)
					app.serverManager.DisconnectServer();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		finish();

		NuApplication.popToRootActivity(-1);
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Drops any portrait lock and clears the application's event list activity while paused;
		// onDestroy clears that reference again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		NuApplication.setEventlistActivity(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NuApplication.setEventlistActivity(null);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Same check as in onCreate, so the portrait lock is set again after a configuration
		// change while auto-rotate is off.
		int autoRotate = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		if (autoRotate == 0)
			super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
