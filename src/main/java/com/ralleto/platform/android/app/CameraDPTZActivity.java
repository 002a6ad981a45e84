/*
 * Shows one camera's live stream full screen and lets the user zoom, pan, switch cameras, toggle
 * audio and stream profile, take snapshots and work the camera's digital inputs and outputs. The
 * server and streaming handle come from the intent extras or from static Toolkit state. The
 * DPTZPreviewView is attached as packet and camera listener in onResume, and detached in onPause
 * or before a swipe to another camera. The preview passes touches back through passTouchEvent, and
 * background threads retry audio changes, poll I/O status and loop microphone to speaker. They
 * stop on the shared flags leaveSetAudioState, querryIOFlag, isRecording and Toolkit.isSingleView.
 */
package com.ralleto.platform.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.google.android.gcm.GCMRegistrar;
import com.ralleto.liveviewer.Command;
import com.ralleto.liveviewer.Commander;
import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ds.CameraInfo;
import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.liveviewer.ds.NpIDExtSerializable;
import com.ralleto.liveviewer.ds.PTZSetting;
import com.ralleto.liveviewer.ds.ServerInfo;
import com.ralleto.liveviewer.event.CameraPTZListener;
import com.ralleto.liveviewer.event.CameraPacketListener;
import com.ralleto.liveviewer.event.PacketEvent;
import com.ralleto.liveviewer.event.ServerListener;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.platform.android.PushNotificationCommonUtilities;
import com.ralleto.platform.android.event.TouchListener;
import com.ralleto.platform.android.view.DPTZPreviewView;
import com.ralleto.platform.android.widget.SingleCameraLayout;
import com.ralleto.sdk.NpDIOStatus;
import com.ralleto.sdk.NpDefine.NpStreamProfile;
import com.ralleto.sdk.NpID;
import com.ralleto.sdk.NpSubDevice;
import com.ralleto.sdk.NpSubDeviceExt;
import com.ralleto.util.Toolkit;
import com.selnobex.surveillance.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class CameraDPTZActivity extends SherlockActivity implements
		ServerListener, CameraPacketListener, CameraPTZListener, TouchListener {

	private static final int MENU_ZOOM = 1;
	private static final int MENU_ORIGINAL = 2;

	/**
	 * Request codes for the snapshot and PTZ screens; onActivityResult checks only the result
	 * code, so both are handled alike.
	 */
	private static final int REQUEST_SNAPSHOT = 1;
	private static final int REQUEST_PTZ = 2;

	private NuApplication app;
	private RemoteServer server;
	private CameraStreamingHandle streamingHandle;

	private DPTZPreviewView preview;

	private Commander commander;

	/**
	 * Only MODE_LIVEVIEW lets passTouchEvent act on touches; in the other two modes onKeyUp takes
	 * the D-pad keys for zooming or panning instead. onCreate replaces the initial value with the
	 * intent's "Mode" extra.
	 */
	private static final int MODE_LIVEVIEW = 1;
	private static final int MODE_ZOOM = 2;
	private static final int MODE_PANTILT = 3;
	private int mode = MODE_LIVEVIEW;

	/**
	 * Swipes keep this in step with Toolkit.cameraIndex, which other screens and the profile logic
	 * read.
	 */
	private int cameraIndex;
	private int serverIndex;
	/**
	 * onResume treats any value other than -1 as a My View login, while most other methods test
	 * Toolkit.loginFromMyView instead.
	 */
	private int myViewSeverIndex;

	/**
	 * One fiftieth of the display width: on a 1080 px wide screen a one-finger move must travel
	 * more than 21 px (x plus y distance) from the last point before it pans.
	 */
	private int TOUCH_SENSITIVE_UNIT;
	private int PAGE_SENSITIVE; // minimum swipe distance for switching cameras

	/**
	 * Each flag is set by the first move event of its gesture, so that event only sets the
	 * starting points and never pans or zooms; a pointer-up clears both.
	 */
	private boolean multiTouch;
	private boolean singleTouch;
	private Point firstPoint = new Point();
	/**
	 * firstPoint and secondPoint track the previous move's finger positions, while
	 * firstPointWithoutReset keeps the touch-down point so a swipe is measured over the whole
	 * gesture.
	 */
	private Point secondPoint = new Point();
	private Point firstPointWithoutReset = new Point();

	/**
	 * Event time of a tap that may become the first half of a double tap; 0 means no tap is
	 * waiting.
	 */
	private long lastTouchUpTime;

	private PacketEvent lastEvent;
	/**
	 * Set when a pinch actually rescaled the view, so the following ACTION_UP is not counted as a
	 * tap.
	 */
	private boolean upEventFromMoveAction;

	// for push notification
	private String regId;
	/**
	 * Holds the running push registration task and is cleared in its onPostExecute.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;

	/* for audio */
	static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * The recorder and the track share one format (44100 Hz, mono, 16-bit PCM), so bytes read from
	 * the microphone can be written to the speaker unchanged.
	 */
	static final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	static final int frequency = 44100;

	private static final int AUDIO_OFF = 0;
	private static final int AUDIO_ON = 1;
	private static final int AUDIO_DISABLE = 2;

	/**
	 * AUDIO_OFF and AUDIO_ON change only when setAudioThread gets a 0 result from the player;
	 * AUDIO_DISABLE is set when the camera or the current profile offers no audio, and the audio
	 * button then does nothing.
	 */
	private int audioStatus = AUDIO_OFF;
	private boolean cameraAudioSupport = true;
	/**
	 * True while a setAudioThread loop runs, so a second audio click is ignored until it finishes.
	 */
	private boolean setAudioInProgress = false;
	/**
	 * When true, any running setAudioThread loop breaks out; cameraAudioSetting and onBackPressed
	 * set it, and onCreate, onResume and the audio button clear it.
	 */
	private boolean leaveSetAudioState = false;
	private boolean changePageInProgress = false;
	private Context context = null;

	/* for io ui */
	private Map InputMapPinidBtn = new HashMap();
	/**
	 * Keyed by the I/O dialog row index: the button maps hold each row's status button and the
	 * status maps hold the last known on/off state that the polling thread compares against.
	 */
	private Map OutputMapPinidBtn = new HashMap();
	private Map InputMapPinidStatus = new HashMap();
	private Map OutputMapPinidStatus = new HashMap();
	/**
	 * Static, so it is shared by every instance; while true the UpdateIO thread keeps polling, and
	 * onPrepareDialog starts a new poller only when it is false.
	 */
	private static boolean querryIOFlag = false;
	private NpDIOStatus ioStatus = new NpDIOStatus();
	private Thread querryIOthread;
	private static final int DIALOG_DI = 1;
	private static final int DIALOG_DO = 2;
	/**
	 * Pixels kept free beside each I/O name for its status button: on a 720 px display a name gets
	 * 665 px.
	 */
	private final int ioWidth = 55;

	/* For live viewer */
	int recBufSize;
	/**
	 * recBufSize is the recorder's minimum buffer and the Talk loop's read size; playBufSize is
	 * multiplied by 8 when the track is created.
	 */
	int playBufSize;
	AudioRecord recorder = null;
	AudioTrack audioTrack = null;
	private Thread recordingThread = null;
	private boolean isRecording = false;

	private Handler handler = new Handler();
	/**
	 * Hides the title, camera name, toolbar, arrows and camera count, then reposts itself every
	 * 2000 ms, so it keeps firing until removeCallbacks in resetHideTimer or onDestroy.
	 */
	private Runnable hideUiTimer = new Runnable() {

		@Override
		public void run() {
			TextView textView = null;
			LinearLayout toolbar = null;
			ImageView toolbarleft = null;
			ImageView toolbarright = null;
			TextView cameraCountView = null;
			TextView textViewCameraName = null;

			textView = (TextView) findViewById(R.id.dptz_textview);
			textView.setVisibility(View.GONE);
			textViewCameraName = (TextView) findViewById(R.id.dptz_camera_name);
			textViewCameraName.setVisibility(View.GONE);
			toolbar = (LinearLayout) findViewById(R.id.camera_dptz_toolbar_layout);
			toolbar.setVisibility(View.GONE);
			toolbarleft = (ImageView) findViewById(R.id.camera_dptz_toolbar_left);
			toolbarleft.setVisibility(View.GONE);
			toolbarright = (ImageView) findViewById(R.id.camera_dptz_toolbar_right);
			toolbarright.setVisibility(View.GONE);
			cameraCountView = (TextView) findViewById(R.id.cameracount_textview);
			cameraCountView.setVisibility(View.GONE);
			handler.postDelayed(this, 2000);
		}
	};

	/**
	 * Shows the overlays at text size 24 and restarts the 2 s hide countdown; removeCallbacks runs
	 * first so only one hide post is ever pending. Called on create, on each touch down and on a
	 * configuration change.
	 */
	private void resetHideTimer() {
		TextView textView = null;
		LinearLayout toolbar = null;
		ImageView toolbarleft = null;
		ImageView toolbarright = null;
		TextView cameraCountView = null;
		TextView textViewCameraName = null;
		textView = (TextView) findViewById(R.id.dptz_textview);
		textView.setVisibility(View.VISIBLE);
		textView.setTextSize(24);
		textViewCameraName = (TextView) findViewById(R.id.dptz_camera_name);
		textViewCameraName.setVisibility(View.VISIBLE);
		textViewCameraName.setTextSize(24);
		toolbar = (LinearLayout) findViewById(R.id.camera_dptz_toolbar_layout);
		toolbar.setVisibility(View.VISIBLE);
		toolbarleft = (ImageView) findViewById(R.id.camera_dptz_toolbar_left);
		toolbarleft.setVisibility(View.VISIBLE);
		toolbarright = (ImageView) findViewById(R.id.camera_dptz_toolbar_right);
		toolbarright.setVisibility(View.VISIBLE);
		cameraCountView = (TextView) findViewById(R.id.cameracount_textview);
		cameraCountView.setVisibility(View.VISIBLE);
		handler.removeCallbacks(hideUiTimer);
		handler.postDelayed(hideUiTimer, 2000);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ImageButton ptzButton = null;
		ImageButton snapshotButton = null;
		ImageButton ibtnButton = null;
		ImageButton playbackButton = null;
		TextView textView = null;
		SingleCameraLayout cameraLayout = null;
		super.onCreate(savedInstanceState);
		leaveSetAudioState = false;

		// With auto-rotate off (system setting 0) the screen is locked to portrait; onPause lifts
		// the lock.
		if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		int height = this.getWindowManager().getDefaultDisplay().getHeight();
		// Portrait means taller than wide, so a 720x1280 display gives true.
		Toolkit.isPortrait = (height > width) ? true : false;

		setContentView(R.layout.camera_dptz);

		ptzButton = (ImageButton) findViewById(R.id.tab_button_ptz);
		snapshotButton = (ImageButton) findViewById(R.id.tab_button_snapshot);
		ibtnButton = (ImageButton) findViewById(R.id.btn_profile);
		playbackButton = (ImageButton) findViewById(R.id.playback_button_folder);

		Toolkit.currentActivity = CameraDPTZActivity.this;

		textView = (TextView) findViewById(R.id.dptz_textview);
		textView.setText(R.string.msg_dptz_title);

		cameraLayout = (SingleCameraLayout) findViewById(R.id.single_camera_layout);
		cameraLayout.initComponents(R.id.camera_dptz_view01);

		{
			// The recorder and track are built once here, reused by every Talk session and
			// released in onDestroy.
			recBufSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding);
			playBufSize = AudioTrack.getMinBufferSize(frequency, channelConfiguration, audioEncoding);
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, channelConfiguration, audioEncoding, recBufSize);
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequency, channelConfiguration, audioEncoding, 8 * playBufSize,
					AudioTrack.MODE_STREAM);
		}

		// -1 means no camera is being logged for playback.
		if (Toolkit.currentPlaybackLoggingCameraIndex != -1) {
			Toolkit.currentPlaybackLoggingCameraIndex = -1;
		}
		context = this;

		// The server index comes from the extras, but the camera index is read from
		// Toolkit.cameraIndex.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			app = ((NuApplication) this.getApplication());
			serverIndex = extras.getInt("ServerIndex");
			cameraIndex = Toolkit.cameraIndex;

			myViewSeverIndex = extras.getInt("MyViewSeverIndex");

			// For a My View login Toolkit.getMyViewServerAndCamera resolves both objects into its
			// static fields, which are read back here.
			if (Toolkit.loginFromMyView) {
				Toolkit.getMyViewServerAndCamera(app, myViewSeverIndex, cameraIndex);
				server = Toolkit.server;
				streamingHandle = Toolkit.streamingHandle;
			} else {
				server = ((NuApplication) this.getApplication()).serverList.get(serverIndex);
				streamingHandle = server.getCameraInfo(cameraIndex);
			}

			preview = (DPTZPreviewView) findViewById(R.id.camera_dptz_view01);
			preview.setTouchEventListener(this);
			TextView cameraCountView = (TextView) findViewById(R.id.cameracount_textview);
			if (Toolkit.loginFromMyView) {
				// The count is one-based: camera index 0 of 5 shows "1 / 5".
				cameraCountView.setText(String.valueOf((cameraIndex + 1)) + " / " + Toolkit.myViewLoginCameraCount);
			} else {
				cameraCountView.setText(String.valueOf((cameraIndex + 1)) + " / " + server.cameraSize());
			}
		}

		// Same formulas as in onConfigurationChanged: a 1080 px width gives a 21 px pan threshold
		// and a 108 px swipe distance.
		TOUCH_SENSITIVE_UNIT = this.getWindowManager().getDefaultDisplay().getWidth() / 50;
		PAGE_SENSITIVE = this.getWindowManager().getDefaultDisplay().getWidth() / 10;

		// onDestroy writes the current mode back into this intent under the same "Mode" key.
		setMode(getIntent().getIntExtra("Mode", MODE_LIVEVIEW));

		// For MainConsole, Mini and Solo servers the camera's audio and PTZ details are refreshed
		// before updateUI and cameraAudioSetting read them. A My View login uses the manager at
		// the server's login sequence index, and only when the server reports a My View login.
		if (server.getServerType() == ServerInfo.ServerTypeIsMainConsole || server.getServerType() == ServerInfo.ServerTypeIsMini || server.getServerType() == ServerInfo.ServerTypeIsSolo) {

			if (Toolkit.loginFromMyView) {
				if (server.getServerLoginMyView()) {
					app.serverManagerList.get(server.getLoginSequenceIndex()).UpdateAudioInfo(streamingHandle.getCameraNpID());
					app.serverManagerList.get(server.getLoginSequenceIndex()).UpdateDevicePTZInfo(streamingHandle.getCameraNpID());
					server.updatePTZAudioInfo(app);
				}
			} else {
				app.serverManager.UpdateAudioInfo(streamingHandle.getCameraNpID());
				app.serverManager.UpdateDevicePTZInfo(streamingHandle.getCameraNpID());
				server.updatePTZAudioInfo(app);
			}
		}

		// Listeners are set once here and survive camera switches, because each one reads the
		// current streamingHandle and cameraIndex when clicked.
		initButtonCallbackFunc();
		if (streamingHandle != null) {
			TextView textViewCameraName = (TextView) findViewById(R.id.dptz_camera_name);
			textViewCameraName.setText(streamingHandle.getName());
			// The preview shows the connecting message until frames arrive.
			preview.PacketReceive(streamingHandle, new PacketEvent(null, PacketEvent.TEXT, getResources().getString(R.string.msg_connecting)));
		}
		// Toolkit.isHDView is static, so the profile icon reflects the last choice made on any
		// screen.
		ibtnButton.setBackgroundResource(Toolkit.isHDView ? R.drawable.profile_original : R.drawable.profile_low);
		resetHideTimer();

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		app.resetCurrentActivity(CameraDPTZActivity.this);
		// Mode, scale and translation are written into this activity's intent before it goes away.
		getIntent().putExtra("Mode", mode);
		getIntent().putExtra("Scale", preview.getScale());
		getIntent().putExtra("TranslateX", preview.getTranslateX());
		getIntent().putExtra("TranslateY", preview.getTranslateY());
		preview.setTouchEventListener(null);
		handler.removeCallbacks(hideUiTimer);
		// After release, the Talk loop can no longer use the recorder or track.
		recorder.release();
		audioTrack.release();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		// Runs only when a camera handle exists. It waits 1000 ms on the main thread, then sets
		// the stream profile, marks the camera connecting unless it is already connected, resets
		// audio and buttons and attaches the preview's listeners. If camera audio was on before,
		// it restarts the audio thread.
		super.onResume();
		if (streamingHandle != null) {
			Toolkit.isInPlaybackSetting = false;
			NuApplication.setCurrentActivity(CameraDPTZActivity.this);

			leaveSetAudioState = false;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			Toolkit.isSingleView = true;
			setConnectingProfileType(streamingHandle);

			// A camera already streaming keeps its connected status; any other becomes
			// CameraConnecting.
			if (streamingHandle.getCameraStatus() != CameraStreamingHandle.CameraConnected) {
				streamingHandle.setCameraStatus(CameraStreamingHandle.CameraConnecting);
			}

			cameraAudioSetting();
			updateUI();

			// Crystal servers identify cameras by extended ID and the others by NpID; the same
			// split recurs in every server call in this class.
			if (myViewSeverIndex != -1) {
				// login by my view
				if (server.getServerType() == ServerInfo.ServerTypeIsCrystal) {
					server.addMyViewPacketListener(cameraIndex, preview, streamingHandle.getCameraNpIDExt());
					server.addMyViewCameraListener(cameraIndex, preview, streamingHandle.getCameraNpIDExt());
				} else {
					server.addMyViewPacketListener(cameraIndex, preview, streamingHandle.getCameraNpID());
					server.addMyViewCameraListener(cameraIndex, preview, streamingHandle.getCameraNpID());
				}

			} else {
				server.addPacketListener(cameraIndex, preview);
				server.addCameraListener(cameraIndex, preview);
			}
			// Camera audio was on before, so audioStatus is set to AUDIO_OFF and setAudioThread
			// takes its SetAudioOn branch. Both branches do the same, except that the first also
			// clears Toolkit.audioCheck.
			if (streamingHandle.getCameraAudioEnable()) {
				leaveSetAudioState = false;
				((ImageButton) findViewById(R.id.tab_button_audio)).setBackgroundResource(R.drawable.audio_on_button);
				if (Toolkit.audioCheck) {
					audioStatus = AUDIO_OFF;
					Toolkit.audioCheck = false;
					setAudioThread(500);
				} else {
					audioStatus = AUDIO_OFF;
					setAudioThread(500);
				}
			}
			// Added here and removed in onPause, so the activity listens to the server only while
			// it is in the foreground.
			server.addServerListener(CameraDPTZActivity.this);

			Toolkit.showConfirmAlert(this);
			// Message code 2 is sent to Toolkit.alertDialogHandler only when
			// Toolkit.autoLoginMyView is set.
			if (Toolkit.autoLoginMyView) {
				Message message = new Message();
				message.what = 2;
				Toolkit.alertDialogHandler.sendMessage(message);
			}
			invalidateOptionsMenu();
		}
	}

	protected void StartFrameRateThread() {
		// Every second, while Toolkit.isSingleView stays true, writes the preview's frame rate to
		// the fps label on the UI thread; onBackPressed clears the flag and ends the loop.
		Thread frameRateThread = new Thread() {
			@Override
			public void run() {
				while (Toolkit.isSingleView) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							TextView textViewFrameRate = (TextView) findViewById(R.id.dptz_framerate);
							textViewFrameRate.setText("fps:" + preview.frameRate);
						}
					});
				}
			}
		};
		frameRateThread.start();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Lifts the portrait lock set in onCreate or onConfigurationChanged.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		app.resetCurrentActivity(CameraDPTZActivity.this);
		// A view left (Back, or another screen on top) takes no more frames, as on a swipe;
		// onResume adds its preview and this server listener again.
		if (streamingHandle != null) {
			removePreviewListeners();
			server.removeServerListener(CameraDPTZActivity.this);
		}
	}

	/** The preview leaves the current camera's packet and camera listeners. */
	private void removePreviewListeners() {
		if (Toolkit.loginFromMyView) {
			// login by my view
			if (server.getServerType() == ServerInfo.ServerTypeIsCrystal) {
				server.removeMyViewPacketListener(cameraIndex, preview, streamingHandle.getCameraNpIDExt());
				server.removeMyViewCameraListener(cameraIndex, preview, streamingHandle.getCameraNpIDExt());
			} else {
				server.removeMyViewPacketListener(cameraIndex, preview, streamingHandle.getCameraNpID());
				server.removeMyViewCameraListener(cameraIndex, preview, streamingHandle.getCameraNpID());
			}
		} else {
			server.removePacketListener(cameraIndex, preview);
			server.removeCameraListener(cameraIndex, preview);
		}
	}

	@Override
	public void onBackPressed() {
		// Clears every flag a background loop watches (frame rate, audio retry, I/O polling, Talk)
		// and turns camera audio off before the activity finishes.
		Toolkit.isSingleView = false;
		// set leaveSetAudioState as true
		leaveSetAudioState = true;
		streamingHandle.setCameraAudioEnable(false);

		querryIOFlag = false;

		isRecording = false;
		Toolkit.audioCheck = false;
		super.onBackPressed();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Same auto-rotate rule as onCreate; the sizes and thresholds are recomputed only when
		// rotation is allowed, and the overlays are shown again in both cases.
		if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
			super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			int width = this.getWindowManager().getDefaultDisplay().getWidth();
			int height = this.getWindowManager().getDefaultDisplay().getHeight();
			Toolkit.isPortrait = (height > width) ? true : false;

			TOUCH_SENSITIVE_UNIT = this.getWindowManager().getDefaultDisplay().getWidth() / 50;
			PAGE_SENSITIVE = this.getWindowManager().getDefaultDisplay().getWidth() / 10; // minimum swipe distance for switching cameras

			preview.onCanvasChanged();
			updateUI();
		}
		resetHideTimer();
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onPrepareOptionsMenu(com.actionbarsherlock.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt on every call, so the push item's icon and text always
		// match the server's current push flag. Package type 9 gets a white bar with a light
		// overflow icon; all others get a dark bar.
		boolean support_push_notification = false;
		menu.clear();
		int picID = 0;
		String pushNotification = "";
		if (NuApplication.packageType == 9) {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
		} else {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#333333")));
		}

		SubMenu subMenu1 = menu.addSubMenu("");
		Vector ioInput = new Vector();
		Vector ioOutput = new Vector();
		if (server.getServerType() == ServerInfo.ServerTypeIsCrystal) {

			ioInput = server.getCameraIOInputDevice(streamingHandle.getCameraNpIDExt());
			ioOutput = server.getCameraIOOutputDevice(streamingHandle.getCameraNpIDExt());
		} else {

			ioInput = server.getCameraIOInputDevice(streamingHandle.getCameraNpID());
			ioOutput = server.getCameraIOOutputDevice(streamingHandle.getCameraNpID());
		}
		// Opens the digital input dialog; the DI and DO dialogs each have a button that switches
		// to the other.
		subMenu1.add(R.string.msg_io_device).setIcon(R.drawable.dido_button).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem _item) {
				showDialog(DIALOG_DI);
				return false;
			}
		});
		// Push items appear only for servers that are neither Crystal nor Titan, outside a My View
		// login, and when Toolkit reports push support.
		if (!(server.getServerType() == ServerInfo.ServerTypeIsCrystal) && !Toolkit.loginFromMyView) {
			support_push_notification = Toolkit.pushNotificationSupport(this);
			if (!(server.getServerType() == ServerInfo.ServerTypeIsTitan)) {
				if (support_push_notification) {
					if (server.getPushNotificationEnable()) {
						picID = R.drawable.push_enable_button;
						pushNotification = getResources().getString(R.string.msg_push_notification_on);
					} else {
						picID = R.drawable.push_disable_button;
						pushNotification = getResources().getString(R.string.msg_push_notification_off);
					}
					subMenu1.add(pushNotification).setIcon(picID).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem _item) {
							final AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(CameraDPTZActivity.this);
							myAlertDialog.setTitle(R.string.msg_warning);
							myAlertDialog.setIcon(0);
							String devicename = Build.MODEL;
							// The device model, Wi-Fi MAC address and a body of the form
							// "platform=Android&token=" plus the GCM registration id are sent with
							// both register and unregister requests.
							WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
							WifiInfo wifiInf = wifiMan.getConnectionInfo();
							String macAddr = wifiInf.getMacAddress();
							regId = GCMRegistrar.getRegistrationId(context);
							String content = "platform=Android&token=" + regId;
							// This local shadows the field: it is the server's current position in
							// the application list, used to store the changed server back before
							// saveConfig.
							int serverIndex = app.serverList.indexOf(server);
							boolean pushNotificationEnable = server.getPushNotificationEnable();
							// Refreshes the menu and shows the push status once the change is
							// known: at once, or when the registration started below has ended.
							final Runnable showPushStatus = new Runnable() {

								@Override
								public void run() {
									invalidateOptionsMenu();
									if (server.getPushNotificationEnable()) {
										myAlertDialog.setMessage(R.string.msg_push_notification_to_on);
									} else {
										myAlertDialog.setMessage(R.string.msg_push_notification_to_off);
									}
									myAlertDialog.setNeutralButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
										}
									});
									myAlertDialog.show();
								}
							};
							// Push is switched off and saved only when UnRegPushNotification
							// returns 0; any other result leaves the flag on, and the dialog then
							// still reports on.
							if (pushNotificationEnable) {
								if (app.serverManager.UnRegPushNotification(macAddr, devicename, content) == 0) {
									server.setPushNotificationEnable(false);
									app.serverList.set(serverIndex, server);
									app.saveConfig();
								}
							} else {
								// With no registration id yet, this only starts registration and
								// does not enable push here. A registration already known to the
								// server turns push on at once.
								if (regId.equals("")) {
									GCMRegistrar.register(context, PushNotificationCommonUtilities.SENDER_ID);
								} else {
									// Registered with GCM but not yet with this server: the server
									// request runs in a background task. The early return leaves
									// the status dialog to onPostExecute, which skips it if the
									// activity is finishing.
									if (!GCMRegistrar.isRegisteredOnServer(context)) {
										mRegisterTask = new AsyncTask<Void, Void, Void>() {
											@Override
											protected Void doInBackground(Void... params) {
												// Only a 0 result turns push on, saves the config
												// and removes the server from the push black list
												// for this id.
												if (app.serverManager.RegisterPushNotification(macAddr, devicename, content) == 0) {
													server.setPushNotificationEnable(true);
													app.serverList.set(serverIndex, server);
													app.saveConfig();
													Toolkit.removePushBlackList(context, server, regId);
												}
												return null;
											}

											@Override
											protected void onPostExecute(Void result) {
												mRegisterTask = null;
												if (!isFinishing()) {
													showPushStatus.run();
												}
											}

										};
										mRegisterTask.execute(null, null, null);
										return false;
									} else {
										// Already registered on the server, so push is just
										// flagged on and saved.
										server.setPushNotificationEnable(true);
										app.serverList.set(serverIndex, server);
										app.saveConfig();
									}
								}
							}

							// Every path except the background registration shows the status here.
							showPushStatus.run();
							return false;
						}
					});
					// Opens the push event list at page 0 for this screen's server index, using
					// the field rather than the local in the push listener.
					subMenu1.add(R.string.msg_event_list).setIcon(R.drawable.event_view_button)
							.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
								@Override
								public boolean onMenuItemClick(MenuItem _item) {
									Toolkit.pageIndex = 0; // set initial
															// page number
									Bundle bundle = new Bundle();
									Intent notificationEventsIntent = new Intent(CameraDPTZActivity.this, PushNotificationEventsActivity.class);
									bundle.putInt("ServerIndex", serverIndex);
									notificationEventsIntent.putExtras(bundle);
									startActivityForResult(notificationEventsIntent, 1);
									return false;
								}
							});
				}
			}
		}
		subMenu1.add("Talk").setIcon(R.drawable.dido_button).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem _item) {
				// Talk starts the microphone-to-speaker loop; Talk again ends it.
				isRecording = !isRecording;
				if (isRecording) {
					recordingThread = new recordPlayThread();
					recordingThread.start();
				}
				return false;
			}
		});
		MenuItem subMenu1Item = subMenu1.getItem();
		if (NuApplication.packageType == 9) {
			subMenu1Item.setIcon(com.actionbarsherlock.R.drawable.abs__ic_menu_moreoverflow_holo_light);
		} else {
			subMenu1Item.setIcon(com.actionbarsherlock.R.drawable.abs__ic_menu_moreoverflow_holo_dark);
		}
		// The overflow menu is always shown in the action bar.
		subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each item handles its click through the listener set in onPrepareOptionsMenu.
		return false;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Outside live view every key-up is consumed: the D-pad zooms or pans, the center key
		// steps zoom to pan-tilt to live view, and Back returns to live view. In live view keys go
		// to the default handling.
		boolean isConsume = false;

		if (mode != MODE_LIVEVIEW) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_UP
					|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				// The -2 starting values become the pan steps in pan-tilt mode: Left gives (+20,
				// 0), Up (0, +20), Right (-20, 0) and Down (0, -20) after the multiply by 10.
				float newTransX = -2;
				float newTransY = -2;
				float curScale = 1;
				int cw = preview.getPreviewWidth();
				int ch = preview.getPreviewHeight();
				float oldScale = preview.getScale();

				if (mode == MODE_ZOOM) {
					// In zoom mode Up multiplies the scale by 1.2, Down by 0.8, and Left or Right
					// keep it. The total is held in 1 to 16: at scale 15, Up would give 18, so
					// curScale becomes 16/15.
					if (Math.abs(newTransX) > 1 || Math.abs(newTransY) > 1) {
						int[] padding = preview.getPreviewPadding();
						if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
							curScale = 1.2F;
						else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
							curScale = 0.8F;
						if ((oldScale * curScale) < 1)
							curScale = 1 / oldScale;
						if ((oldScale * curScale) >= 16)
							curScale = 16 / oldScale;

						// Shifts by half the growth of the padded preview so the zoom stays
						// centred: with cw 800, no padding and curScale 1.2, newTransX is 0.1 x
						// -800 = -80.
						newTransX = (curScale - 1) / 2 * (-cw - padding[1] - padding[3]);
						newTransY = (curScale - 1) / 2 * (-ch - padding[0] - padding[2]);

						preview.scale(curScale);
					}
				} else if (mode == MODE_PANTILT) {
					if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
						newTransY = 0;
						newTransX = -newTransX;
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						newTransY = -newTransY;
						newTransX = 0;
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
						newTransY = 0;
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
						newTransX = 0;
					}

					newTransX = newTransX * 10;
					newTransY = newTransY * 10;
				}

				float oldTransX = preview.getTranslateX();
				float oldTransY = preview.getTranslateY();

				// Keeps the scaled image covering the preview: the translation never goes above 0
				// and the right edge never moves left of cw. With cw 800, total scale 2, oldTransX
				// -700 and a step of -200, the edge would be at 700, so the step becomes -100 and
				// the final translation -800.
				if (oldTransX + newTransX > 0)
					newTransX = 0 - oldTransX;
				if (cw * oldScale * curScale + oldTransX + newTransX < cw)
					newTransX = cw - cw * oldScale * curScale - oldTransX;

				if (oldTransY + newTransY > 0)
					newTransY = 0 - oldTransY;
				if (ch * oldScale * curScale + oldTransY + newTransY < ch)
					newTransY = ch - ch * oldScale * curScale - oldTransY;

				preview.translate(newTransX, newTransY);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				if (mode == MODE_ZOOM)
					setMode(MODE_PANTILT);
				else if (mode == MODE_PANTILT)
					setMode(MODE_LIVEVIEW);
			} else if (keyCode == KeyEvent.KEYCODE_BACK) {
				setMode(MODE_LIVEVIEW);
			}
			isConsume = true;
		} else {
			isConsume = super.onKeyUp(keyCode, event);
		}
		return isConsume;
	}

	/* (non-Javadoc)
	 * @see com.ralleto.liveviewer.event.CameraPTZListener#PTZInfoReceive(com.ralleto.liveviewer.ds.CameraInfo)
	 */
	@Override
	public void PTZInfoReceive(CameraInfo camInfo) {
		// May be called off the UI thread, so button changes are posted with runOnUiThread, and
		// only when the enabled state differs from the PTZ setting.
		final ImageButton ptzButton = (ImageButton) findViewById(R.id.tab_button_ptz);

		PTZSetting ptzSetting = camInfo.getPTZSetting();

		if (ptzSetting.enablePTZ() && !ptzButton.isEnabled()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ptzButton.setBackgroundResource(R.drawable.ptz_button);
					ptzButton.setEnabled(true);
				}
			});
		} else if (!ptzSetting.enablePTZ() && ptzButton.isEnabled()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ptzButton.setBackgroundResource(R.drawable.ptz_disable);
					ptzButton.setEnabled(false);
				}
			});
		}
	}

	@Override
	public void passTouchEvent(MotionEvent event) {
		// Touches do nothing outside live view.
		if (mode == MODE_LIVEVIEW) {
			// The mask drops the pointer index bits, so a second finger's down and up match
			// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
			int act = event.getAction() & MotionEvent.ACTION_MASK;
			if (act == MotionEvent.ACTION_DOWN) {
				firstPoint.set((int) event.getX(), (int) event.getY());
				firstPointWithoutReset.set((int) event.getX(), (int) event.getY());
				resetHideTimer();
			} else if (act == MotionEvent.ACTION_POINTER_DOWN) {
				// Looks up the pointer with id 1; a negative index means it is not in this event,
				// and the touch is ignored.
				int ptr2 = event.findPointerIndex(1);
				if (ptr2 > event.getPointerCount() || ptr2 < 0)
					return;

				secondPoint.set((int) event.getX(ptr2), (int) event.getY(ptr2));
			} else if (act == MotionEvent.ACTION_UP) {
				// restore scale to 1, and move to original position
				if (!upEventFromMoveAction) {
					// A first tap, or one more than 300 ms after the last, starts a new pair.
					if (lastTouchUpTime == 0 || event.getEventTime() - lastTouchUpTime >= 300)
						lastTouchUpTime = event.getEventTime();
					else {
						// A second tap within 300 ms restores scale and translation and resets the
						// timer, so a third tap starts a new pair.
						preview.restoreScaleTranslate();
						lastTouchUpTime = 0;
					}
				} else {
					upEventFromMoveAction = false;
				}

				// Swipes switch cameras only at scale 1 or 0 and never during a pinch, so panning
				// a zoomed view does not change the camera.
				float scale = preview.getScale();
				if ((scale == 1 || scale == 0) && !multiTouch) {
					float x = event.getX() - firstPointWithoutReset.x;
					float y = event.getY() - firstPointWithoutReset.y;
					
					// Measured from the touch-down point against PAGE_SENSITIVE: bit 1 of the
					// result goes to the previous camera and bit 4 to the next, and neither
					// happens while RemoteServer.isLogout is set.
					int direction = Toolkit.getDirection(x, y, PAGE_SENSITIVE);
					if ((direction & 1) != 0) {
						if (!RemoteServer.isLogout) {
							previous_camera();
						}
					} else if ((direction & 4) != 0) {
						if (!RemoteServer.isLogout) {
							next_camera();
						}
					}
				}
			} else if (act == MotionEvent.ACTION_POINTER_UP) {
				// Lifting one of two fingers ends the pinch; firstPoint takes the stored
				// second-finger point so a one-finger pan continues from there.
				singleTouch = false;
				multiTouch = false;
				firstPoint.set(secondPoint.x, secondPoint.y);
			} else if (act == MotionEvent.ACTION_MOVE) {

				// Each move computes a step of translation and a step of scale, then applies the
				// clamp below once; the step scale stays 1 unless a pinch changes it.
				int cw = preview.getPreviewWidth();
				int ch = preview.getPreviewHeight();
				float oldScale = preview.getScale();
				float scale = 1;
				float newTransX = 0;
				float newTransY = 0;
				if (event.getPointerCount() == 1) {
					// The first one-finger move only arms singleTouch; later moves pan by the
					// distance from the previous move's point.
					if (!singleTouch) {
						singleTouch = true;
					} else
					// distance > unit
					if ((Math.abs(event.getX() - firstPoint.x) + Math.abs(event.getY() - firstPoint.y) > TOUCH_SENSITIVE_UNIT)) {
						newTransX = event.getX() - firstPoint.x;
						newTransY = event.getY() - firstPoint.y;
					}
					// A tap waiting longer than 1000 ms is dropped during a move.
					if ((event.getEventTime() - lastTouchUpTime) > 1000)
						lastTouchUpTime = 0;
					firstPoint.set((int) event.getX(), (int) event.getY());
				} else if (event.getPointerCount() > 1 && preview.isStreaming) {
					int ptr1 = event.findPointerIndex(0);
					int ptr2 = event.findPointerIndex(1);

					if (ptr1 > event.getPointerCount() || ptr2 > event.getPointerCount() || ptr1 < 0 || ptr2 < 0)
						return;
					float x1 = event.getX(ptr1);
					float x2 = event.getX(ptr2);
					float y1 = event.getY(ptr1);
					float y2 = event.getY(ptr2);

					// The first two-finger move sets the baseline; later moves scale by the ratio
					// of the finger distances, so fingers moving from 200 px to 220 px apart give
					// a step of 1.1.
					if (!multiTouch) {
						multiTouch = true;
					} else {
						double origDis = Math.sqrt(Math.pow(firstPoint.x - secondPoint.x, 2) + Math.pow(firstPoint.y - secondPoint.y, 2));
						double curDis = Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));

						// Changes of 1 px or less are ignored, but the baseline below is still
						// updated.
						if (Math.abs(curDis - origDis) > 1) {
							int[] padding = preview.getPreviewPadding();
							// This is this event's step only: the edge clamp below multiplies by
							// it, and every other move event uses a step of 1.
							scale = (float) (curDis / origDis);
							if ((oldScale * scale) < 1)
								scale = 1 / oldScale;
							if ((oldScale * scale) >= 16)
								scale = 16 / oldScale;

							newTransX = (scale - 1) / 2 * (-cw - padding[1] - padding[3]);
							newTransY = (scale - 1) / 2 * (-ch - padding[0] - padding[2]);

							preview.scale(scale);

							// The lift that ends this pinch is not a tap, and any waiting tap is
							// dropped.
							upEventFromMoveAction = true;
							lastTouchUpTime = 0;
						}
					}

					firstPoint.set((int) x1, (int) y1);
					secondPoint.set((int) x2, (int) y2);
				}

				// Same edge clamp as in onKeyUp, with this event's step scale.
				float oldTransX = preview.getTranslateX();
				float oldTransY = preview.getTranslateY();

				if (oldTransX + newTransX > 0)
					newTransX = 0 - oldTransX;
				if (cw * oldScale * scale + oldTransX + newTransX < cw)
					newTransX = cw - cw * oldScale * scale - oldTransX;

				if (oldTransY + newTransY > 0)
					newTransY = 0 - oldTransY;
				if (ch * oldScale * scale + oldTransY + newTransY < ch)
					newTransY = ch - ch * oldScale * scale - oldTransY;

				preview.translate(newTransX, newTransY);
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_BE_KICK is handled: the child's extras are passed on as this activity's
		// result for CameraListActivity, and the activity is not finished here.
		if (resultCode == CameraListActivity.RESULT_BE_KICK) {
			Intent intent = new Intent(this, CameraListActivity.class);
			Bundle bundle = data.getExtras();
			intent.putExtras(bundle);
			setResult(CameraListActivity.RESULT_BE_KICK, intent);
		}
	}

	/**
	 * Live view shows the toolbar and a blank title. The other modes show the title and hide the
	 * toolbar with INVISIBLE, which keeps its layout space.
	 */
	private final void setMode(int mode) {
		TextView titleView = (TextView) findViewById(R.id.camera_dptz_title);
		LinearLayout layout = (LinearLayout) findViewById(R.id.camera_dptz_toolbar_layout);
		View left = findViewById(R.id.camera_dptz_toolbar_left);
		View right = findViewById(R.id.camera_dptz_toolbar_right);

		this.mode = mode;

		if (mode == MODE_LIVEVIEW) {
			titleView.setText("");
			layout.setVisibility(View.VISIBLE);
			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.VISIBLE);
		} else {
			titleView.setText(getResources().getString(R.string.msg_dptz_title));
			layout.setVisibility(View.INVISIBLE);
			left.setVisibility(View.INVISIBLE);
			right.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sets the PTZ button from server.isSupportPTZ, by extended ID for Crystal and by NpID
	 * otherwise. A My View server without a My View login also disables snapshot, profile and
	 * playback; the playback icon ends as folder_disable.
	 */
	private final void updateUI() {
		ImageButton ptzButton = null;
		ImageButton snapshotButton = null;
		ImageButton ibtnButton = null;
		ImageButton playbackButton = null;
		ImageButton audioButton = null;

		ptzButton = (ImageButton) findViewById(R.id.tab_button_ptz);
		snapshotButton = (ImageButton) findViewById(R.id.tab_button_snapshot);
		ibtnButton = (ImageButton) findViewById(R.id.btn_profile);
		playbackButton = (ImageButton) findViewById(R.id.playback_button_folder);
		audioButton = (ImageButton) findViewById(R.id.tab_button_audio);

		if (!Toolkit.loginFromMyView && !(server.getServerType() == ServerInfo.ServerTypeIsCrystal)) {
			if (!server.isSupportPTZ(streamingHandle.getCameraNpID())) {
				ptzButton.setBackgroundResource(R.drawable.ptz_disable);
				ptzButton.setEnabled(false);
			} else {
				ptzButton.setBackgroundResource(R.drawable.ptz_button);
				ptzButton.setEnabled(true);
			}
		} else {
			if (server.getServerType() == ServerInfo.ServerTypeIsCrystal) {
				if (!server.isSupportPTZ(streamingHandle.getCameraNpIDExt())) {
					ptzButton.setBackgroundResource(R.drawable.ptz_disable);
					ptzButton.setEnabled(false);
				} else {
					ptzButton.setBackgroundResource(R.drawable.ptz_button);
					ptzButton.setEnabled(true);
				}
			} else {
				if (!server.isSupportPTZ(streamingHandle.getCameraNpID())) {
					ptzButton.setBackgroundResource(R.drawable.ptz_disable);
					ptzButton.setEnabled(false);
				} else {
					ptzButton.setBackgroundResource(R.drawable.ptz_button);
					ptzButton.setEnabled(true);
				}
			}
		}
		if (Toolkit.loginFromMyView) {
			if (!server.getServerLoginMyView()) {
				ptzButton.setBackgroundResource(R.drawable.ptz_disable);
				snapshotButton.setBackgroundResource(R.drawable.snapshot_disable);
				ibtnButton.setBackgroundResource(R.drawable.profile_low_disable);
				playbackButton.setBackgroundResource(R.drawable.profile_low_disable);
				playbackButton.setBackgroundResource(R.drawable.folder_disable);
				ptzButton.setEnabled(false);
				snapshotButton.setEnabled(false);
				ibtnButton.setEnabled(false);
				playbackButton.setEnabled(false);
			}
		}
	}

	private void initButtonCallbackFunc() {
		ImageButton ptzButton = null;
		ImageButton snapshotButton = null;
		ImageButton ibtnButton = null;
		ImageButton playbackButton = null;
		ImageButton audioButton = null;
		ptzButton = (ImageButton) findViewById(R.id.tab_button_ptz);
		snapshotButton = (ImageButton) findViewById(R.id.tab_button_snapshot);
		ibtnButton = (ImageButton) findViewById(R.id.btn_profile);
		playbackButton = (ImageButton) findViewById(R.id.playback_button_folder);
		audioButton = (ImageButton) findViewById(R.id.tab_button_audio);

		// A My View server without a My View login only gets its buttons disabled; no click
		// listeners are set.
		if (!server.getServerLoginMyView() && Toolkit.loginFromMyView) {
			ptzButton.setEnabled(false);
			snapshotButton.setEnabled(false);
			ibtnButton.setEnabled(false);
			playbackButton.setEnabled(false);
		} else {

			// FLAG_ACTIVITY_NO_HISTORY drops the playback menu from the back stack once it is
			// left; Toolkit.isInPlaybackSetting stays true until onResume clears it.
			playbackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toolkit.isInPlaybackSetting = true;
					Bundle bundle = new Bundle();
					Intent intent = new Intent(CameraDPTZActivity.this,
							PlaybackMenuActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					bundle.putInt("ServerIndex", serverIndex);
					bundle.putInt("CameraIndex", cameraIndex);
					bundle.putInt("MyViewSeverIndex", myViewSeverIndex);
					intent.putExtras(bundle);

					startActivityForResult(intent, 1);
				}
			});

			// Passes the current zoom and pan so the PTZ screen opens on the same view.
			ptzButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					Intent intent = new Intent(CameraDPTZActivity.this, CameraPTZActivity.class);
					bundle.putFloat("Scale", preview.getScale());
					bundle.putFloat("TranslateX", preview.getTranslateX());
					bundle.putFloat("TranslateY", preview.getTranslateY());
					bundle.putInt("ServerIndex", serverIndex);
					bundle.putInt("CameraIndex", cameraIndex);
					bundle.putInt("MyViewSeverIndex", myViewSeverIndex);
					intent.putExtras(bundle);

					startActivityForResult(intent, REQUEST_PTZ);
				}
			});

			// Ignored while a retry thread runs or when the camera has no audio. The icon and the
			// handle's audio flag change at once, but audioStatus changes only when setAudioThread
			// succeeds.
			audioButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageButton audioButton = (ImageButton) findViewById(R.id.tab_button_audio);
					leaveSetAudioState = false;

					if (cameraAudioSupport && !setAudioInProgress) {
						if (audioStatus == AUDIO_OFF) {
							audioButton.setBackgroundResource(R.drawable.audio_on_button);
							streamingHandle.setCameraAudioEnable(true);
							setAudioThread(500);
						} else if (audioStatus == AUDIO_ON) { // press sound off
																// button
							audioButton.setBackgroundResource(R.drawable.audio_off_button);
							streamingHandle.setCameraAudioEnable(false);
							setAudioThread(500);
						}
					}
				}
			}); // tab_button_audio

			// Grabs a fixed 640x480 image at 4 bytes per pixel (1,228,800 bytes) and hands it to
			// SnapshotActivity through Toolkit.setMJPEGHDImage. The camera is marked disconnecting
			// before the new screen starts.
			snapshotButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					Intent intent = new Intent(CameraDPTZActivity.this, SnapshotActivity.class);

					int w = 640;
					int h = 480;
					byte[] tmpImage = new byte[w * h * 4];
					// Crystal servers are addressed by extended ID, other My View servers by NpID,
					// and all others by camera index.
					if (Toolkit.loginFromMyView || server.getServerType() == ServerInfo.ServerTypeIsCrystal) {
						if (server.getServerType() == ServerInfo.ServerTypeIsCrystal) {
							server.snapshotScaleImagebyExtID(streamingHandle.getCameraNpIDExt(), tmpImage, w, h);
						} else {
							server.snapshotScaleImagebyID(streamingHandle.getCameraNpID(), tmpImage, w, h);
						}
					} else {

						server.snapshotScaleImage(cameraIndex, tmpImage, w, h);
					}

					bundle.putInt("width", w);
					bundle.putInt("height", h);

					Toolkit.setMJPEGHDImage(tmpImage);

					bundle.putFloat("Scale", preview.getScale());
					bundle.putFloat("TranslateX", preview.getTranslateX());
					bundle.putFloat("TranslateY", preview.getTranslateY());
					bundle.putInt("ServerIndex", serverIndex);
					bundle.putInt("CameraIndex", cameraIndex);
					bundle.putInt("MyViewSeverIndex", myViewSeverIndex);
					intent.putExtras(bundle);
					streamingHandle.setCameraStatus(CameraStreamingHandle.CameraDisconnecting);
					startActivityForResult(intent, REQUEST_SNAPSHOT);
				}
			});

			ibtnButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageButton ibtn = (ImageButton) findViewById(R.id.btn_profile);
					ImageButton audioButton = (ImageButton) findViewById(R.id.tab_button_audio);
					// Toggles HD. HD on a MainConsole chooses ORIGINAL if the server reports an
					// original profile, else NORMAL; other server types use ORIGINAL. LOW also
					// turns camera audio off on non-MainConsole servers.
					Toolkit.isHDView = !Toolkit.isHDView;
					int idimg_current = Toolkit.isHDView ? R.drawable.profile_original : R.drawable.profile_low;
					if (Toolkit.loginFromMyView) {

						if (Toolkit.isHDView) {
							if (server.getServerType() == ServerInfo.ServerTypeIsMainConsole) {
								if (server.getOriginalProfileById(streamingHandle.getCameraNpID())) {
									streamingHandle.setCameraStreamProfile(NpStreamProfile.ORIGINAL);
								} else {
									streamingHandle.setCameraStreamProfile(NpStreamProfile.NORMAL);
								}
							} else {
								streamingHandle.setCameraStreamProfile(NpStreamProfile.ORIGINAL);
							}
						} else {
							streamingHandle.setCameraStreamProfile(NpStreamProfile.LOW);
							if (!(server.getServerType() == ServerInfo.ServerTypeIsMainConsole)) {
								streamingHandle.setCameraAudioEnable(false);
							}
						}

					} else {
						if (Toolkit.isHDView) {
							if (server.getServerType() == ServerInfo.ServerTypeIsMainConsole) {
								// Outside My View, Toolkit.cameraIndex is used, which swipes keep
								// equal to cameraIndex.
								if (server.getOriginalProfile(Toolkit.cameraIndex)) {
									streamingHandle.setCameraStreamProfile(NpStreamProfile.ORIGINAL);
								} else {
									streamingHandle.setCameraStreamProfile(NpStreamProfile.NORMAL);
								}
							} else {
								streamingHandle.setCameraStreamProfile(NpStreamProfile.ORIGINAL);
							}
						} else {
							streamingHandle.setCameraStreamProfile(NpStreamProfile.LOW);
							if (!(server.getServerType() == ServerInfo.ServerTypeIsMainConsole)) {
								streamingHandle.setCameraAudioEnable(false);
							}
						}
					}

					try {
						// Waits 1000 ms on the main thread before the icon and preview are
						// updated.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					ibtn.setBackgroundResource(idimg_current);
					Toolkit.changeProfile = true;
					preview.onProfileChanged();

					updateUI();
					// If audio is still enabled, the reset to AUDIO_OFF makes setAudioThread call
					// SetAudioOn for the new profile.
					if (streamingHandle.getCameraAudioEnable()) {
						audioStatus = AUDIO_OFF;
						setAudioThread(500);
					}

					// On non-MainConsole servers audio is offered only in HD; switching to LOW
					// disables the audio button.
					if (!(server.getServerType() == ServerInfo.ServerTypeIsMainConsole)) {
						if (Toolkit.isHDView) {
							audioButton.setBackgroundResource(R.drawable.audio_off_button);
							audioStatus = AUDIO_OFF;
							audioButton.setEnabled(true);
						} else {
							audioStatus = AUDIO_DISABLE;
							audioButton.setEnabled(false);
							audioButton.setBackgroundResource(R.drawable.audio_disable_disable);
						}
					}
				}
			}); // btn_profile
		}
	}

	/**
	 * Does nothing at index 0. The order matters: audio, Talk and I/O polling stop, and the
	 * preview is detached from the old camera before cameraIndex or server change, because
	 * detaching uses them. Then the new handle is resolved, refreshed, marked connecting and
	 * attached.
	 */
	private void previous_camera() {
		if (cameraIndex != 0) {
			if (streamingHandle != null) {
				streamingHandle.setCameraAudioEnable(false);
				isRecording = false;
				querryIOFlag = false;
				removePreviewListeners();
				streamingHandle.setCameraStatus(CameraStreamingHandle.CameraDisconnecting);
				// Each switch starts the next camera at the low profile unless
				// setConnectingProfileType forces ORIGINAL.
				Toolkit.isHDView = false;

				cameraIndex = cameraIndex - 1;
				Toolkit.cameraIndex = cameraIndex;

				if (Toolkit.loginFromMyView) {
					Toolkit.getMyViewServerAndCamera(app, myViewSeverIndex, cameraIndex);
					server = Toolkit.server;
					streamingHandle = Toolkit.streamingHandle;
				} else {
					streamingHandle = server.getCameraInfo(cameraIndex);
				}
				// If no handle exists for the new index, the index still moves but no listeners
				// are attached.
				if (streamingHandle != null) {

					if (server.getServerType() == ServerInfo.ServerTypeIsMainConsole || server.getServerType() == ServerInfo.ServerTypeIsMini || server.getServerType() == ServerInfo.ServerTypeIsSolo) {

						if (Toolkit.loginFromMyView && server.getServerLoginMyView()) {
							app.serverManagerList.get(server.getLoginSequenceIndex()).UpdateAudioInfo(streamingHandle.getCameraNpID());
							app.serverManagerList.get(server.getLoginSequenceIndex()).UpdateDevicePTZInfo(streamingHandle.getCameraNpID());
							server.updatePTZAudioInfo(app);
						} else {

							if (!Toolkit.loginFromMyView) {
								app.serverManager.UpdateAudioInfo(streamingHandle.getCameraNpID());
								app.serverManager.UpdateDevicePTZInfo(streamingHandle.getCameraNpID());
								server.updatePTZAudioInfo(app);
							}
						}
					}
					preview.PacketReceive(streamingHandle, new PacketEvent(null, PacketEvent.TEXT, getResources().getString(R.string.msg_connecting)));
					setConnectingProfileType(streamingHandle);
					streamingHandle.setCameraStatus(CameraStreamingHandle.CameraConnecting);
					cameraAudioSetting();

					TextView textViewCameraName = (TextView) findViewById(R.id.dptz_camera_name);
					textViewCameraName.setText(streamingHandle.getName());
					TextView cameraCountView = (TextView) findViewById(R.id.cameracount_textview);
					if (Toolkit.loginFromMyView) {
						if (server.getServerType() == ServerInfo.ServerTypeIsCrystal) {
							server.addMyViewPacketListener(cameraIndex, preview, streamingHandle.getCameraNpIDExt());
							server.addMyViewCameraListener(cameraIndex, preview, streamingHandle.getCameraNpIDExt());
						} else {
							server.addMyViewPacketListener(cameraIndex, preview, streamingHandle.getCameraNpID());
							server.addMyViewCameraListener(cameraIndex, preview, streamingHandle.getCameraNpID());
						}
						cameraCountView.setText(String.valueOf((cameraIndex + 1)) + " / " + Toolkit.myViewLoginCameraCount);
					} else {
						server.addPacketListener(cameraIndex, preview);
						server.addCameraListener(cameraIndex, preview);
						cameraCountView.setText(String.valueOf((cameraIndex + 1)) + " / " + server.cameraSize());
					}
				}

				supportInvalidateOptionsMenu();
				invalidateOptionsMenu();
				Toolkit.audioCheck = false;
				updateUI();
				preview.onProfileChanged();
			}
		}
	}

	private void next_camera() {
		// Audio, Talk and I/O polling stop before the bounds check, so a swipe past the last
		// camera still turns them off.
		if (streamingHandle != null) {
			streamingHandle.setCameraAudioEnable(false);
			isRecording = false;
			querryIOFlag = false;
			if (Toolkit.loginFromMyView) {
				// The last index comes from the My View server's camera list in a My View login,
				// and from server.cameraSize() otherwise.
				if (cameraIndex == app.myViewServerInfoList.get(myViewSeverIndex).getCameraList().size() - 1) {
					return;
				}
			} else {
				if (cameraIndex == server.cameraSize() - 1) {
					return;
				}
			}

			removePreviewListeners();
			streamingHandle.setCameraStatus(CameraStreamingHandle.CameraDisconnecting);
			invalidateOptionsMenu();
			Toolkit.isHDView = false;
			cameraIndex = cameraIndex + 1;
			Toolkit.cameraIndex = cameraIndex;
			if (Toolkit.loginFromMyView) {
				Toolkit.getMyViewServerAndCamera(app, myViewSeverIndex, cameraIndex);
				server = Toolkit.server;
				streamingHandle = Toolkit.streamingHandle;
			} else {
				streamingHandle = server.getCameraInfo(cameraIndex);
			}
			if (streamingHandle != null) {
				if (server.getServerType() == ServerInfo.ServerTypeIsMainConsole || server.getServerType() == ServerInfo.ServerTypeIsMini || server.getServerType() == ServerInfo.ServerTypeIsSolo) {
					if (Toolkit.loginFromMyView && server.getServerLoginMyView()) {
						app.serverManagerList.get(server.getLoginSequenceIndex()).UpdateAudioInfo(streamingHandle.getCameraNpID());
						app.serverManagerList.get(server.getLoginSequenceIndex()).UpdateDevicePTZInfo(streamingHandle.getCameraNpID());
						server.updatePTZAudioInfo(app);
					} else {
						if (!Toolkit.loginFromMyView) {
							app.serverManager.UpdateAudioInfo(streamingHandle.getCameraNpID());
							app.serverManager.UpdateDevicePTZInfo(streamingHandle.getCameraNpID());
							server.updatePTZAudioInfo(app);
						}
					}
				}
				preview.PacketReceive(streamingHandle, new PacketEvent(null, PacketEvent.TEXT, getResources().getString(R.string.msg_connecting)));
				setConnectingProfileType(streamingHandle);
				streamingHandle.setCameraStatus(CameraStreamingHandle.CameraConnecting);
				cameraAudioSetting();

				TextView cameraCountView = (TextView) findViewById(R.id.cameracount_textview);
				TextView textViewCameraName = (TextView) findViewById(R.id.dptz_camera_name);
				textViewCameraName.setText(streamingHandle.getName());
				if (Toolkit.loginFromMyView) {
					if (server.getServerType() == ServerInfo.ServerTypeIsCrystal) {
						server.addMyViewPacketListener(cameraIndex, preview, streamingHandle.getCameraNpIDExt());
						server.addMyViewCameraListener(cameraIndex, preview, streamingHandle.getCameraNpIDExt());
					} else {
						server.addMyViewPacketListener(cameraIndex, preview, streamingHandle.getCameraNpID());
						server.addMyViewCameraListener(cameraIndex, preview, streamingHandle.getCameraNpID());
					}
					cameraCountView.setText(String.valueOf((cameraIndex + 1)) + " / " + Toolkit.myViewLoginCameraCount);
				} else {
					server.addPacketListener(cameraIndex, preview);
					server.addCameraListener(cameraIndex, preview);
					cameraCountView.setText(String.valueOf((cameraIndex + 1)) + " / " + server.cameraSize());
				}
			}
			supportInvalidateOptionsMenu();
			invalidateOptionsMenu();
			updateUI();

			Toolkit.audioCheck = false;
			preview.onProfileChanged();
		}
	}

	private void cameraAudioSetting() {
		ImageButton audioButton = (ImageButton) findViewById(R.id.tab_button_audio);
		boolean camera_audio = false;
		// Setting leaveSetAudioState makes any running setAudioThread loop stop before the new
		// camera's audio state is decided.
		leaveSetAudioState = true;

		if (Toolkit.loginFromMyView) {
			if (server.getServerType() == ServerInfo.ServerTypeIsMainConsole) {
				camera_audio = server.getCamSupporAudioById(streamingHandle.getCameraNpID());
			}
		} else {
			if (server.getServerType() == ServerInfo.ServerTypeIsMainConsole) {
				camera_audio = server.getCamSupporAudio(cameraIndex);
			}
		}

		// && binds before ||, so this reads (MainConsole with audio) or (not MainConsole).
		// MainConsole with audio gives OFF and enabled; MainConsole without audio gives disabled
		// with cameraAudioSupport false. Other types give OFF in HD and disabled in LOW, with
		// cameraAudioSupport true.
		if (camera_audio && server.getServerType() == ServerInfo.ServerTypeIsMainConsole || !(server.getServerType() == ServerInfo.ServerTypeIsMainConsole)) {
			cameraAudioSupport = true;
			if (!(server.getServerType() == ServerInfo.ServerTypeIsMainConsole) && !Toolkit.isHDView) {
				audioButton.setBackgroundResource(R.drawable.audio_disable_disable);
				audioStatus = AUDIO_DISABLE;
				audioButton.setEnabled(false);
			} else {
				audioButton.setBackgroundResource(R.drawable.audio_off_button);
				audioStatus = AUDIO_OFF;
				audioButton.setEnabled(true);
			}
		} else { // disable
			audioButton.setBackgroundResource(R.drawable.audio_disable_disable);
			audioStatus = AUDIO_DISABLE;
			cameraAudioSupport = false;
			audioButton.setEnabled(false);
		}
	}

	private void setConnectingProfileType(CameraStreamingHandle camera) {

		boolean supportMinProfile = false;

		// The camera's IDs are copied into a new ID object before the profile query.
		if (server.getServerType() == ServerInfo.ServerTypeIsCrystal) {
			NpIDExtSerializable id = new NpIDExtSerializable();
			id.localID = (camera.getCameraNpIDExt()).localID;
			id.centralID = (camera.getCameraNpIDExt()).centralID;
			supportMinProfile = server.getCamSupportProfileByIdExt(id);
		} else {
			NpID id = new NpID();
			id.localID = camera.getCameraNpID().localID;
			id.centralID = camera.getCameraNpID().centralID;
			supportMinProfile = server.getCamSupportProfileById(id);
		}

		// A camera without a minimum profile is forced to HD and ORIGINAL, with the profile button
		// disabled. Otherwise the profile follows the same rule as the profile button.
		if (!supportMinProfile) {
			Toolkit.isHDView = true;
			ImageButton ibtn = (ImageButton) findViewById(R.id.btn_profile);
			ibtn.setBackgroundResource(R.drawable.profile_original_disable);
			ibtn.setEnabled(false);
			camera.setCameraStreamProfile(NpStreamProfile.ORIGINAL);
		} else {
			if (Toolkit.isHDView) {
				if (server.getServerType() == ServerInfo.ServerTypeIsMainConsole) {
					if (Toolkit.loginFromMyView) {
						if (server.getOriginalProfileById(camera.getCameraNpID())) {
							camera.setCameraStreamProfile(NpStreamProfile.ORIGINAL);
						} else {
							camera.setCameraStreamProfile(NpStreamProfile.NORMAL);
						}
					} else {

						if (server.getOriginalProfile(Toolkit.cameraIndex)) {
							camera.setCameraStreamProfile(NpStreamProfile.ORIGINAL);
						} else {
							camera.setCameraStreamProfile(NpStreamProfile.NORMAL);
						}
					}
				} else {
					camera.setCameraStreamProfile(NpStreamProfile.ORIGINAL);
				}
			} else {
				camera.setCameraStreamProfile(NpStreamProfile.LOW);
			}
			ImageButton ibtn = (ImageButton) findViewById(R.id.btn_profile);
			ibtn.setBackgroundResource((Toolkit.isHDView ? R.drawable.profile_original : R.drawable.profile_low));
			ibtn.setEnabled(true);
		}
	}

	/**
	 * Retries every sleepTime ms (200 ms when 0) until the player returns 0, trying only while the
	 * camera is connected. AUDIO_OFF calls SetAudioOn and AUDIO_ON calls SetAudioOff; with
	 * AUDIO_DISABLE neither runs and the loop waits until leaveSetAudioState is set.
	 */
	private void setAudioThread(final int sleepTime) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int setAudioResult = -1;
				setAudioInProgress = true;

				while (!(setAudioResult == 0)) {
					if (!leaveSetAudioState) {
						if (!(sleepTime == 0)) {
							try {
								Thread.sleep(sleepTime);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							if (!(setAudioResult == 0)) {
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}

						if (streamingHandle.getCameraStatus() == CameraStreamingHandle.CameraConnected) {
							// turn on the audio
							if (audioStatus == AUDIO_OFF) {
								if (server.getServerType() == ServerInfo.ServerTypeIsCrystal) {
									setAudioResult = server.getLiveViewPlayer().SetAudioOn(streamingHandle.getCameraNpIDExt());
								} else {
									setAudioResult = server.getLiveViewPlayer().SetAudioOn(streamingHandle.getCameraNpID());
								}
								if (setAudioResult == 0) {
									audioStatus = AUDIO_ON;
								}
							} else if (audioStatus == AUDIO_ON) { // press sound
																	// off
																	// button
								setAudioResult = server.getLiveViewPlayer().SetAudioOff();
								if (setAudioResult == 0) {
									audioStatus = AUDIO_OFF;
								}
							}
						}
					}
					else break;
				} // end while
				
				// The extra 100 ms keeps audio clicks blocked a little longer before
				// setAudioInProgress clears.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				setAudioInProgress = false;
			}
		}).start();
	}

	/* io ui */
	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {
		// Each showDialog resets the content view, so the rows and the index maps are rebuilt from
		// the server's current device lists.
		switch (id) {
		case DIALOG_DI:
			dialog.setContentView(R.layout.didialog);
			dialog.setTitle(R.string.msg_di_title);
			ViewGroup root = (ViewGroup) dialog.findViewById(R.id.diLinearLayout01);
			AddButton(dialog, root, getResources().getString(R.string.msg_to_do), DIALOG_DO);
			AddButton(dialog, root, getResources().getString(R.string.msg_cancel), 3);
			Vector ioInput = new Vector();
			if (server.getServerType() == ServerInfo.ServerTypeIsCrystal) {
				ioInput = server.getCameraIOInputDevice(streamingHandle.getCameraNpIDExt());
				for (int i = 0; i < ioInput.size(); i++) {
					AddDiView(dialog, null, (NpSubDeviceExt) ioInput.get(i), i);
				}
			} else {
				ioInput = server.getCameraIOInputDevice(streamingHandle.getCameraNpID());
				for (int i = 0; i < ioInput.size(); i++) {
					AddDiView(dialog, (NpSubDevice) ioInput.get(i), null, i);
				}
			}
			// The flag lets only one polling thread start, so moving between the DI and DO dialogs
			// does not add another.
			if (querryIOFlag == false) {
				querryIOFlag = true;
				UpdateIO();
			}
			break;
		case DIALOG_DO:
			dialog.setContentView(R.layout.dodialog);
			dialog.setTitle(R.string.msg_do_title);
			ViewGroup doRoot = (ViewGroup) dialog.findViewById(R.id.doLinearLayout01);
			AddButton(dialog, doRoot, getResources().getString(R.string.msg_to_di), DIALOG_DI);
			AddButton(dialog, doRoot, getResources().getString(R.string.msg_cancel), 3);
			Vector ioOutput = new Vector();
			if (server.getServerType() == ServerInfo.ServerTypeIsCrystal) {
				ioOutput = server.getCameraIOOutputDevice(streamingHandle.getCameraNpIDExt());
				for (int i = 0; i < ioOutput.size(); i++) {
					AddDoView(dialog, null, (NpSubDeviceExt) ioOutput.get(i), i);
				}
			} else {
				ioOutput = server.getCameraIOOutputDevice(streamingHandle.getCameraNpID());
				for (int i = 0; i < ioOutput.size(); i++) {
					AddDoView(dialog, (NpSubDevice) ioOutput.get(i), null, i);
				}
			}
			if (querryIOFlag == false) {
				querryIOFlag = true;
				UpdateIO();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_DI:
			dialog = new Dialog(this);
			break;
		case DIALOG_DO:
			dialog = new Dialog(this);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	/**
	 * Reads the device lists once, then every 3 s reads each row's status into the shared
	 * ioStatus. When a row differs from its stored state, it updates the map and posts the icon
	 * change. The flag is checked between devices and between passes, so clearing it ends the
	 * thread soon.
	 */
	public void UpdateIO() {
		querryIOthread = new Thread(new Runnable() {
			@Override
			public void run() {
				NpSubDevice tempDev = null;
				NpSubDeviceExt tempDevExt = null;
				Vector ioInput;
				Vector ioOutput;
				if (server.getServerType() == ServerInfo.ServerTypeIsCrystal) {
					ioInput = server.getCameraIOInputDevice(streamingHandle.getCameraNpIDExt());
					ioOutput = server.getCameraIOOutputDevice(streamingHandle.getCameraNpIDExt());
				} else {
					ioInput = server.getCameraIOInputDevice(streamingHandle.getCameraNpID());
					ioOutput = server.getCameraIOOutputDevice(streamingHandle.getCameraNpID());
				}
				while (querryIOFlag) {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					for (int i = 0; i < ioInput.size(); i++) {
						if (!querryIOFlag)
							break;
						if (server.getServerType() == ServerInfo.ServerTypeIsCrystal) {
							tempDevExt = (NpSubDeviceExt) ioInput.get(i);
						} else {
							tempDev = (NpSubDevice) ioInput.get(i);
						}

						final ImageButton DiButton = (ImageButton) InputMapPinidBtn.get(i);
						if (DiButton != null) {
							if (server.getServerType() == ServerInfo.ServerTypeIsCrystal) {
								if (Toolkit.loginFromMyView) {
									app.serverManagerList.get(server.getLoginSequenceIndex()).GetDIOStatus(tempDevExt.id, ioStatus);

								} else {
									app.serverManager.GetDIOStatus(tempDevExt.id, ioStatus);
								}
							} else {

								if (Toolkit.loginFromMyView) {
									app.serverManagerList.get(server.getLoginSequenceIndex()).GetDIOStatus(tempDev.id, ioStatus);
								} else {
									app.serverManager.GetDIOStatus(tempDev.id, ioStatus);
								}
							}
							boolean DiStatus = (Boolean) InputMapPinidStatus.get(i);
							if (DiStatus != ioStatus.m_is_on) { // status
																// change(on or
																// off)
								UpdateInputInfoToMap(i, ioStatus.m_is_on);
								setIoButtonResource(ioStatus.m_is_on, DiButton);
							}
						}
					}
					if (!querryIOFlag)
						return;
					for (int i = 0; i < ioOutput.size(); i++) {
						if (!querryIOFlag)
							break;
						if (server.getServerType() == ServerInfo.ServerTypeIsCrystal) {
							tempDevExt = (NpSubDeviceExt) ioOutput.get(i);
						} else {
							tempDev = (NpSubDevice) ioOutput.get(i);
						}

						final ImageButton DoButton = (ImageButton) OutputMapPinidBtn.get(i);
						if (DoButton != null) {
							int tmp = -1;
							boolean DoStatus = (Boolean) OutputMapPinidStatus.get(i);
							if (server.getServerType() == ServerInfo.ServerTypeIsCrystal) {
								if (Toolkit.loginFromMyView) {
									tmp = app.serverManagerList.get(server.getLoginSequenceIndex()).GetDIOStatus(tempDevExt.id, ioStatus);
								} else {
									tmp = app.serverManager.GetDIOStatus(tempDevExt.id, ioStatus);
								}
							} else {

								if (Toolkit.loginFromMyView) {
									tmp = app.serverManagerList.get(server.getLoginSequenceIndex()).GetDIOStatus(tempDev.id, ioStatus);
								} else {
									tmp = app.serverManager.GetDIOStatus(tempDev.id, ioStatus);
								}
							}
							// For outputs the stored state changes only on a 0 result; for inputs
							// the read result is not checked.
							if (tmp == 0) {
								if (DoStatus != ioStatus.m_is_on) { // status
																	// change(on
																	// or off)
									UpdateOutputInfoToMap(i, ioStatus.m_is_on);
									setIoButtonResource(ioStatus.m_is_on, DoButton);
								}
							}
						}
					}
					if (!querryIOFlag)
						return;
				}
			}
		});
		querryIOthread.start();
	}

	@Override
	public void UpdateUi() {
	}

	/**
	 * Inflates one row into the dialog, takes the last child as that row, sizes its name to the
	 * display width minus ioWidth and ellipsizes it. The current status is read to set the icon
	 * and stored under the row index.
	 */
	private void AddDiView(Dialog didialog, NpSubDevice tempDev, NpSubDeviceExt tempDevExt, int index) {
		ViewGroup root = (ViewGroup) didialog.findViewById(R.id.diLinearLayout01);
		root.setMinimumHeight(25);
		LayoutInflater.from(this).inflate(R.layout.dilayout, root);
		View view = root.getChildAt(root.getChildCount() - 1);
		TextView diname = (TextView) view.findViewById(R.id.diontextView1);
		ImageButton ImgBtnDiStatus = (ImageButton) view.findViewById(R.id.dionimageView1);
		ImgBtnDiStatus.setBackgroundDrawable(null);
		final int width = didialog.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		diname.setWidth(width - ioWidth);
		diname.setEllipsize(TextUtils.TruncateAt.END);
		diname.setSingleLine();
		if (server.getServerType() == ServerInfo.ServerTypeIsCrystal) {
			diname.setText(tempDevExt.name);
			if (Toolkit.loginFromMyView) {
				app.serverManagerList.get(server.getLoginSequenceIndex()).GetDIOStatus(tempDevExt.id, ioStatus);
			} else {
				app.serverManager.GetDIOStatus(tempDevExt.id, ioStatus);
			}
		} else {
			diname.setText(tempDev.name);
			if (Toolkit.loginFromMyView) {
				app.serverManagerList.get(server.getLoginSequenceIndex()).GetDIOStatus(tempDev.id, ioStatus);
			} else {
				app.serverManager.GetDIOStatus(tempDev.id, ioStatus);
			}
		}
		setImgBtnResources(ioStatus.m_is_on, ImgBtnDiStatus);
		addLine(root);
		addInputInfoToMap(index, ImgBtnDiStatus, ioStatus.m_is_on);
	}

	/**
	 * Builds an output row like AddDiView, and its button toggles the output when the server
	 * grants I/O privilege for that device.
	 */
	private void AddDoView(Dialog dodialog, final NpSubDevice dgOutput, final NpSubDeviceExt dgOutputExt, final int index) {
		ViewGroup root = (ViewGroup) dodialog.findViewById(R.id.doLinearLayout01);
		LayoutInflater.from(this).inflate(R.layout.dolayout, root);
		View view = root.getChildAt(root.getChildCount() - 1);
		TextView doname = (TextView) view.findViewById(R.id.dotextView);
		final ImageButton ImgBtnDoStatus = (ImageButton) view.findViewById(R.id.doImageButton);
		ImgBtnDoStatus.setBackgroundDrawable(null);
		final int width = dodialog.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		doname.setWidth(width - ioWidth);
		doname.setEllipsize(TextUtils.TruncateAt.END);
		doname.setSingleLine();
		if (server.getServerType() == ServerInfo.ServerTypeIsCrystal) {
			doname.setText(dgOutputExt.name);
			if (Toolkit.loginFromMyView) {
				app.serverManagerList.get(server.getLoginSequenceIndex()).GetDIOStatus(dgOutputExt.id, ioStatus);
			} else {
				app.serverManager.GetDIOStatus(dgOutputExt.id, ioStatus);
			}
		} else {
			doname.setText(dgOutput.name);
			if (Toolkit.loginFromMyView) {
				app.serverManagerList.get(server.getLoginSequenceIndex()).GetDIOStatus(dgOutput.id, ioStatus);
			} else {
				app.serverManager.GetDIOStatus(dgOutput.id, ioStatus);
			}
		}
		addLine(root);

		setImgBtnResources(ioStatus.m_is_on, ImgBtnDoStatus);

		addOutputInfoToMap(index, ImgBtnDoStatus, ioStatus.m_is_on);

		ImgBtnDoStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The status is read again on click, the icon flips at once, and 0 is sent to turn
				// an active output off or 1 to turn it on. The requested state is stored, so if
				// the device reports otherwise the poller later sets the icon back.
				boolean have_io_pri = false;
				if (server.getServerType() == ServerInfo.ServerTypeIsCrystal) {
					have_io_pri = server.getIOPrivilege(dgOutputExt.id);
				} else {
					have_io_pri = server.getIOPrivilege(dgOutput.id);
				}

				if (have_io_pri) {
					server.isDoClicked = true;
					if (server.getServerType() == ServerInfo.ServerTypeIsCrystal) {
						if (Toolkit.loginFromMyView) {
							app.serverManagerList.get(server.getLoginSequenceIndex()).GetDIOStatus(dgOutputExt.id, ioStatus);
						} else {
							app.serverManager.GetDIOStatus(dgOutputExt.id, ioStatus);
						}
					} else {
						if (Toolkit.loginFromMyView) {
							app.serverManagerList.get(server.getLoginSequenceIndex()).GetDIOStatus(dgOutput.id, ioStatus);
						} else {
							app.serverManager.GetDIOStatus(dgOutput.id, ioStatus);
						}
					}

					setImgBtnResources(!ioStatus.m_is_on, ImgBtnDoStatus);
					if (server.getServerType() == ServerInfo.ServerTypeIsCrystal) {
						if (ioStatus.m_is_on) {
							if (Toolkit.loginFromMyView) {
								app.serverManagerList.get(server.getLoginSequenceIndex()).ControlDigitalOutput(dgOutputExt.id, 0);
							} else {
								app.serverManager.ControlDigitalOutput(dgOutputExt.id, 0);
							}
							UpdateOutputInfoToMap(index, false);
						} else {
							if (Toolkit.loginFromMyView) {
								app.serverManagerList.get(server.getLoginSequenceIndex()).ControlDigitalOutput(dgOutputExt.id, 1);
							} else {
								app.serverManager.ControlDigitalOutput(dgOutputExt.id, 1);
							}
							UpdateOutputInfoToMap(index, true);
						}
					} else {
						if (ioStatus.m_is_on) {
							if (Toolkit.loginFromMyView) {
								app.serverManagerList.get(server.getLoginSequenceIndex()).ControlDigitalOutput(dgOutput.id, 0);
							} else {
								app.serverManager.ControlDigitalOutput(dgOutput.id, 0);
							}
							UpdateOutputInfoToMap(index, false);
						} else {
							if (Toolkit.loginFromMyView) {
								app.serverManagerList.get(server.getLoginSequenceIndex()).ControlDigitalOutput(dgOutput.id, 1);
							} else {
								app.serverManager.ControlDigitalOutput(dgOutput.id, 1);
							}
							UpdateOutputInfoToMap(index, true);
						}
					}
				}
			}
		});
	}

	/**
	 * Only the stored state changes; the row's button stays mapped.
	 */
	private void UpdateInputInfoToMap(int index, boolean Status) {
		InputMapPinidStatus.remove(index);
		InputMapPinidStatus.put(index, Status);
	}

	private void UpdateOutputInfoToMap(int index, boolean Status) {
		OutputMapPinidStatus.remove(index);
		OutputMapPinidStatus.put(index, Status);
	}

	/**
	 * int indexes are boxed to Integer keys, matching the int lookups in UpdateIO.
	 */
	private void addInputInfoToMap(int index, ImageButton ImgBtn, boolean Status) {
		InputMapPinidBtn.put(index, ImgBtn);
		InputMapPinidStatus.put(index, Status);
	}

	private void addOutputInfoToMap(int index, ImageButton ImgBtn, boolean Status) {
		OutputMapPinidBtn.put(index, ImgBtn);
		OutputMapPinidStatus.put(index, Status);
	}

	/**
	 * Shows the Destination dialog and then dismisses the current one.
	 */
	private void AddButton(final Dialog dialog, ViewGroup root, String SetButtonText, final int Destination) {
		Button goDoButton = new Button(this);
		goDoButton.setText(SetButtonText);
		goDoButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(Destination);
				dialog.dismiss();
			}
		});
		root.addView(goDoButton);
	}

	/**
	 * Adds a 1 px black divider below each I/O row.
	 */
	private void addLine(ViewGroup root) {
		View line = new View(this);
		line.setBackgroundColor(Color.BLACK);
		line.setMinimumHeight(1);
		root.addView(line);
	}

	/**
	 * Sets the icon directly, for callers already on the UI thread.
	 */
	private void setImgBtnResources(boolean IoStatus, ImageButton IoButton) {
		if (IoStatus) {
			IoButton.setImageResource(R.drawable.deviceon);
		} else {
			IoButton.setImageResource(R.drawable.deviceoff);
		}
	}

	/**
	 * Posts the icon change to the UI thread, because the polling thread calls this.
	 */
	private void setIoButtonResource(boolean status, final ImageButton ioButton) {
		if (status) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ioButton.setImageResource(R.drawable.deviceon);
				}
			});
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ioButton.setImageResource(R.drawable.deviceoff);
				}
			});
		}
	}

	/**
	 * Sends an UPDATEDIO command; if the first send returns false a commander is created first,
	 * and the command is then sent again either way.
	 */
	private void createDioCommander(Dialog dialog) {
		Command io = new Command(Command.UPDATEDIO);
		if (!server.IOCommand(io)) {
			server.createCommander();
		}
		server.IOCommand(io);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
	}

	/**
	 * Frames reach the preview, which is registered as the packet listener, so this activity does
	 * nothing with them.
	 */
	@Override
	public void PacketReceive(CameraStreamingHandle csHandle, PacketEvent event) {
	}

	/**
	 * Starts the microphone and speaker, then reads one recBufSize chunk at a time and plays it
	 * until isRecording is cleared, and finally stops both.
	 */
	class recordPlayThread extends Thread {
		@Override
		public void run() {
			try {
				byte[] buffer = new byte[recBufSize];

				recorder.startRecording();
				audioTrack.play();

				while (isRecording) {
					int bufferReadResult = recorder.read(buffer, 0, recBufSize);
					// Only the bytes actually read are played: a read of 1024 bytes into a larger
					// buffer writes 1024 bytes.
					byte[] tmpBuf = new byte[bufferReadResult];
					System.arraycopy(buffer, 0, tmpBuf, 0, bufferReadResult);
					audioTrack.write(tmpBuf, 0, tmpBuf.length);
				}
				audioTrack.stop();
				recorder.stop();
			} catch (Throwable t) {
			}
		}
	};
}
