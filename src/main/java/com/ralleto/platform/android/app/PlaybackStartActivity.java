/*
 * Plays back one camera's recording between a start and end time taken from the launching intent.
 * onCreate picks the server and camera handle, connects the playback camera, opens the record and
 * starts a background check thread. UI handlers only record what the user wants in shared fields
 * (playbackState, playbackCurrentSpeed, buttonClick). Every 500 ms the thread pushes those wishes
 * to the player, wraps back to the start once past the end, and posts seek bar progress, the play
 * icon and the time text to the UI thread. Handlers built on the UI thread carry progress, control
 * enabling and error codes back from the thread. Preview touch events drive pan, pinch zoom and
 * double tap, and the menu offers snapshots and an audio toggle.
 */
package com.ralleto.platform.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ds.CameraInfo;
import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.liveviewer.ds.ServerInfo;
import com.ralleto.liveviewer.event.CameraPTZListener;
import com.ralleto.liveviewer.event.CameraPacketListener;
import com.ralleto.liveviewer.event.PacketEvent;
import com.ralleto.liveviewer.event.ServerListener;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.platform.android.event.TouchListener;
import com.ralleto.platform.android.view.DPTZPreviewView;
import com.ralleto.platform.android.widget.SingleCameraLayout;
import com.ralleto.sdk.NpDateTime;
import com.ralleto.sdk.NpPlayerState;
import com.ralleto.util.Toolkit;
import com.selnobex.surveillance.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Registered as the server's server listener in onResume and as the preview's touch listener in
 * onCreate; the three listener callbacks at the end of the class have empty bodies.
 */
public class PlaybackStartActivity extends SherlockActivity implements ServerListener, CameraPacketListener, CameraPTZListener, TouchListener {	
    /**
     * Dialog id used with showDialog and onCreateDialog; onCreate shows it while the playback
     * camera connects, and the check thread cancels it once the first image flag turns true.
     */
    private static final int DIALOG_LOGINING = 2;
	/**
	 * Built in initHandler on the UI thread, so error codes the check thread sends through
	 * loginEventError are turned into dialogs and toasts there.
	 */
	Handler loginFailHandler;
	/**
	 * Also built in initHandler; gets BUTTON_ENABLE or BUTTON_DISABLE from buttonEventHandler and
	 * enables or disables the frame step, play, speed and seek bar controls and shows or hides the
	 * time text.
	 */
	Handler buttonHandler;
	private RemoteServer server;
	private CameraStreamingHandle streamingHandle;
	private String state;	
    /**
     * Path of the last snapshot file; null means the current snapshot has not been written yet,
     * and the Save choice relies on this to write at most one file per snapshot.
     */
    private String filepath;	
	private String snapshotText;
	private NuApplication app;
	private Toast snapshotToast;
	protected AlertDialog snapshotdialog;
	protected AlertDialog speeddialog;
	protected AlertDialog menudialog;
	private int serverIndex;
	private int cameraIndex;
	private int mode;
	/**
	 * Filled by playbackSnapshotScaleImage at 640 by 480 when the Snapshot menu item is used; a
	 * new array is made on each use.
	 */
	private byte[] snapshotTempImage;
	/**
	 * What this screen wants the player to do. UI handlers set it, and the check thread compares
	 * it with the state the player reports and corrects the player on servers other than Crystal.
	 */
	private NpPlayerState.NpPlayerStateType playbackState;
	/**
	 * Speed the user picked, shared between the speed dialog on the UI thread and the check
	 * thread, which sets it on the player again whenever the player reports a different speed.
	 */
	private AtomicReference<Float> playbackCurrentSpeed = null;
	/**
	 * Committed index into the speed list, 0 to 4 for 1/4x, 1/2x, 1x, 2x and 4x; the start value 2
	 * matches the 1x speed and icon set up in onCreate. The dialog's OK button copies
	 * playbackSpeedTmp here.
	 */
	private int playbackSpeed = 2;
	/**
	 * Index last tapped in the open speed dialog and not yet committed; the Cancel path resets it
	 * by applying playbackSpeed again.
	 */
	private int playbackSpeedTmp = 2;
	/**
	 * Icon for the speed button; each tap in the dialog updates it, but it is put on the button
	 * only when the choice is committed.
	 */
	private int speedIdImg = R.drawable.speed1x_button;
	/**
	 * Clip length in seconds from the Duration extra. The seek bar maps 0 to 100 onto it and the
	 * check thread divides by it, so it must not be 0.
	 */
	private int durationOfSeconds = 30;
    /**
     * Start fields from the intent; month values go straight into Calendar.MONTH, so they count
     * from 0.
     */
    private int myYear, myMonth, myDay, myHour, myMinute, mySecond, myMilliSecond;
    private int myEndYear, myEndMonth, myEndDay, myEndHour, myEndMinute, myEndSecond, myEndMilliSecond;
	NpDateTime endTime = null;
	NpDateTime startTime = null;
	private Calendar endCal;
	/**
	 * Loop condition of the check thread. onCreate sets it once the record is open; onBackPressed,
	 * onDestroy and the thread's own fatal-status test clear it, and the thread then stops after
	 * its current tick.
	 */
	private boolean playbackCheckThreadEnable = false;
	/**
	 * Handle the server returns for the playback connection; status, audio flag, name and camera
	 * ids are read from it. It stays null when the server has no playback player.
	 */
	private CameraStreamingHandle playbackCameraStreamingHandle = null;
	private Boolean isExistRecord = false;
	private DPTZPreviewView preview;
	/**
	 * While true, the check thread skips all syncing and only handles the first-image flag and
	 * sleeps. onPause, the Snapshot item and the playback menu button set it; onCreate, onResume
	 * and the play button clear it.
	 */
	private Boolean buttonClick = false;
	/**
	 * Starts at -1 and is read from the MyViewSeverIndex extra; it is passed back under the same
	 * key when the playback menu opens.
	 */
	private int myViewServerIndex = -1;
	/**
	 * Last pan offset worked out from touch input, kept between events; the Snapshot item passes
	 * it to preview.translate again before capturing.
	 */
	float translateX = 0;
	float translateY = 0;
	/**
	 * Set by onBackPressed, so loginFailHandler no longer shows its error toasts once the user has
	 * left.
	 */
	private Boolean backPressed = false;
 
    
	/**
	 * Builds the screen and, when extras are present, picks server and camera, connects the
	 * playback camera and opens the record from startTime to endTime. The check thread starts
	 * last, after initBtnCallbackFunc and initHandler, because from its first tick it posts to
	 * buttonHandler and loginFailHandler.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With auto-rotate switched off in system settings the screen is locked to portrait;
		// onPause lifts the lock and onConfigurationChanged sets it again.
		if (android.provider.Settings.System.getInt(getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 0)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_playback_start);	
		// Starts paused at 1x, which agrees with playbackSpeed index 2 and the 1x speed icon.
		playbackState = NpPlayerState.NpPlayerStateType.PASUE;
		playbackCurrentSpeed = new AtomicReference<Float>((float) 1);

		// Minimum finger travel for a one-finger pan, one fiftieth of the display width in integer
		// division: a width of 1080 gives 21.
		TOUCH_SENSITIVE_UNIT = (getWindowManager().getDefaultDisplay().getWidth())/50;
		final SingleCameraLayout cameraLayout = (SingleCameraLayout) findViewById(R.id.single_camera_layout);
		TextView dptzTextView = (TextView) findViewById(R.id.dptz_textview);								
		dptzTextView.setText(R.string.msg_playback_title);
		cameraLayout.initComponents(R.id.camera_dptz_view01);		
		playbackSeekbar = (SeekBar)findViewById(R.id.playbackSeekbar);

		Toolkit.currentActivity = this;		
        Bundle bundle = getIntent().getExtras();
		buttonClick = false;
        // The fields, server lookup and connection below all come from the extras; any missing key
        // reads as 0 through Bundle.getInt.
        if (bundle != null) {
        	myYear = bundle.getInt("Year");
        	myMonth = bundle.getInt("Month");
        	myDay = bundle.getInt("Day");
        	myHour = bundle.getInt("Hour");
        	myMinute = bundle.getInt("Minute");
        	mySecond = bundle.getInt("Second");
        	myMilliSecond = bundle.getInt("MilliSecond");
        	myEndYear = bundle.getInt("EndYear");
        	myEndMonth = bundle.getInt("EndMonth");
        	myEndDay = bundle.getInt("EndDay");
        	myEndHour = bundle.getInt("EndHour");
        	myEndMinute = bundle.getInt("EndMinute");
        	myEndSecond = bundle.getInt("EndSecond");
        	myEndMilliSecond = bundle.getInt("EndMilliSecond");

        	serverIndex = bundle.getInt("ServerIndex");
        	cameraIndex  = bundle.getInt("CameraIndex");
        	durationOfSeconds = bundle.getInt("Duration");
        	
        	myViewServerIndex = bundle.getInt("MyViewSeverIndex");
        	
        	app = (NuApplication) getApplication();        	
        	// After a MyView login the server and live handle come from Toolkit once
        	// getMyViewServerAndCamera has run; otherwise serverIndex picks from the app's server
        	// list and cameraIndex picks the handle.
        	if(Toolkit.loginFromMyView) {       		
        		Toolkit.getMyViewServerAndCamera(app, myViewServerIndex, cameraIndex);
        		server = Toolkit.server;
        		streamingHandle  = Toolkit.streamingHandle;
        	} else {
            	server = ((NuApplication) getApplication()).serverList.get(serverIndex);
            	streamingHandle  = server.getCameraInfo(cameraIndex);        		
        	}

			preview = (DPTZPreviewView) findViewById(R.id.camera_dptz_view01);
			
			// endCal holds the end time. The seek bar counts back from it.
			endCal = Calendar.getInstance();
			endCal.set(Calendar.YEAR, myEndYear);
			endCal.set(Calendar.MONTH, myEndMonth);
			endCal.set(Calendar.DAY_OF_MONTH, myEndDay);
			endCal.set(Calendar.HOUR_OF_DAY, myEndHour);
			endCal.set(Calendar.MINUTE, myEndMinute);
			endCal.set(Calendar.SECOND, myEndSecond);
			endCal.set(Calendar.MILLISECOND, myEndMilliSecond);

    		// startTime is where openRecord begins and where the check thread seeks back to after
    		// the end; endTime is the upper bound given to openRecord.
    		startTime = new NpDateTime(myYear, myMonth, myDay, myHour, myMinute, mySecond, myMilliSecond);
    		endTime = new NpDateTime(myEndYear, myEndMonth, myEndDay, myEndHour, myEndMinute, myEndSecond, myEndMilliSecond);
    		
    		// Without a playback player nothing is connected, playbackCameraStreamingHandle stays
    		// null and the check thread is never started.
    		if(server.getPlaybackPlayer() != null)
    		{
				showDialog(DIALOG_LOGINING);
    			// The live handle is set to disconnecting before its playback counterpart is set
    			// up on the server.
    			streamingHandle.setCameraStatus(CameraStreamingHandle.CameraDisconnecting);
    			// After a MyView login the server receives the handle itself; otherwise it
    			// receives the camera index and name.
    			if(Toolkit.loginFromMyView) {
    				server.setPlaybackCameraStreamingHandle(streamingHandle);
    			} else {
    				server.setPlaybackCameraStreamingHandle(cameraIndex, streamingHandle.getName());	
    			}
       			playbackCameraStreamingHandle = server.getPlaybackCameraStreamingHandle();  
       			Toolkit.currentPlaybackLoggingCameraIndex = cameraIndex;
        		int connectResult = 0;
    			// Camera id by case: no MyView login and a non-Crystal server use cameraIndex, any
    			// Crystal server uses the extended NP id, and a MyView login on another server
    			// uses the NP id.
    			if(!Toolkit.loginFromMyView && server.getServerType() != ServerInfo.ServerTypeIsCrystal)
        			connectResult = server.connectPlaybackCamera(cameraIndex);
        		else {
        			if(server.getServerType() == ServerInfo.ServerTypeIsCrystal) {
        				connectResult = server.connectPlaybackCamera(streamingHandle.getCameraNpIDExt());
        			} else {
        				connectResult = server.connectPlaybackCamera(streamingHandle.getCameraNpID());
        			}        			
        		}

        		// 0 means connected; any other value marks the handle CameraConnectFail, a status
        		// the check thread does not treat as a reason to stop.
        		if(connectResult == 0)
        		{
        			playbackCameraStreamingHandle.setCameraStatus(CameraStreamingHandle.CameraConnected);
        		} else {
        			playbackCameraStreamingHandle.setCameraStatus(CameraStreamingHandle.CameraConnectFail);
        		}
        		
        		// openRecord returning 0 enables the seek bar; otherwise it stays disabled until
        		// BUTTON_ENABLE arrives from the check thread.
        		int result = server.getPlaybackPlayer().openRecord(startTime, endTime); 
        		if(result != 0) {
        			playbackSeekbar.setEnabled(false);
        		} else {
        			playbackSeekbar.setEnabled(true);
        		}

        		playbackCheckThreadEnable = true;
    		} else {
    			System.out.println("=================>getPlaybackPlayer = null");
    		}

    		preview.setTouchEventListener(this);   		
        }    
        
        // Shows the connecting text on the preview through its PacketReceive, with a null payload.
        if(playbackCameraStreamingHandle != null)
        	preview.PacketReceive(streamingHandle, new PacketEvent(null, 0, getResources().getString(R.string.msg_connecting)));
		
	   	initBtnCallbackFunc();
	   	initHandler();  	
	   	if(server.getPlaybackPlayer() != null)
	   		startPlaybackCheckThread();
	}
	
    /**
     * Clears the playback-setting and first-image flags and buttonClick so the check thread syncs
     * again, then registers the preview and this activity with the server; onPause removes the
     * same three listeners.
     */
    @Override
    public void onResume() {
        super.onResume();        
		Toolkit.isInPlaybackSetting = false;
        Toolkit.playbackgetTheFirstImage = false;
        buttonClick = false;
    	NuApplication.setCurrentActivity(this);
    	server.addPlaybackPacketListener(preview);   
    	server.addPlaybackCameraListener(preview);
    	server.addServerListener(this);
    	
    	Toolkit.isPlaybackLogin = true;
    	Toolkit.currentActivity = this;
   		Toolkit.showConfirmAlert(this);
   		if(Toolkit.autoLoginMyView) {
			Message message = new Message();
			message.what = 2;
			Toolkit.alertDialogHandler.sendMessage(message);
   		}

    }      
    
    /**
     * Pauses the player and sets buttonClick, so the check thread stops pushing state while the
     * screen is hidden; the play icon is reset to match, and the orientation lock from onCreate is
     * lifted.
     */
    @Override
    public void onPause() {
        super.onPause();
        ImageButton ibtn = (ImageButton) findViewById(R.id.play_playback_btn);
        buttonClick = true; 
		playbackState = NpPlayerState.NpPlayerStateType.PASUE;
		if(server.getPlaybackPlayer() != null)
			server.getPlaybackPlayer().pause();            //暫停
		ibtn.setBackgroundResource(R.drawable.playback_start_button);
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        app.resetCurrentActivity(this);
        server.removePlaybackPacketListener(preview);
        server.removePlaybackCameraListener(preview);
        server.removeServerListener(this);
    }
	    
	/**
	 * Shuts playback down before the activity finishes: disconnects the camera, resets the live
	 * handle's status and the preview, returns the player to 1x and paused, and stops the check
	 * thread.
	 */
	@Override
	public void onBackPressed() {
        // The branches come down to this: any Crystal server uses the extended NP id and every
        // other server the plain NP id, whichever way the user logged in.
        if((!Toolkit.loginFromMyView) && (server.getServerType() != ServerInfo.ServerTypeIsCrystal))
        	server.disconnectPlaybackCamera(streamingHandle.getCameraNpID());
        else {
        	if(server.getServerType() == ServerInfo.ServerTypeIsCrystal) {
        		server.disconnectPlaybackCamera(streamingHandle.getCameraNpIDExt());
        	} else {
            	server.disconnectPlaybackCamera(streamingHandle.getCameraNpID());
        	}
        }
        
		streamingHandle.setCameraStatus(CameraStreamingHandle.CameraConnecting);
		preview.onProfileChanged();
		// The player goes back to 1x, the speed this screen starts from.
		server.getPlaybackPlayer().setSpeed(1f);
		server.getPlaybackPlayer().pause();
		playbackCheckThreadEnable = false;
		Toolkit.isPlaybackLogin = false;
		
		backPressed = true;
        super.onBackPressed();  
	}
	
	/**
	 * Stores the preview's scale and offsets in this activity's intent under Scale, TranslateX and
	 * TranslateY, detaches the touch listener, stops the check thread and closes any open speed or
	 * menu dialog.
	 */
	@Override
    public void onDestroy() {
        super.onDestroy();        
        app.resetCurrentActivity(this);
        getIntent().putExtra("Scale", preview.getScale());
        getIntent().putExtra("TranslateX", preview.getTranslateX());
        getIntent().putExtra("TranslateY", preview.getTranslateY());
        preview.setTouchEventListener(null);
        // ends the check thread also when the screen goes without a back press
        playbackCheckThreadEnable = false;
        
        if (speeddialog != null && speeddialog.isShowing()) {
        	speeddialog.dismiss();
        }
        
        if (menudialog != null && menudialog.isShowing()) {
        	menudialog.dismiss();
        }
    }
    
    /**
     * Reconnects the playback camera on either side of preview.onProfileChanged. Unlike
     * onBackPressed, a login other than MyView uses cameraIndex instead of an NP id. The portrait
     * lock is set again afterwards if auto-rotate is off.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
		if(server.getPlaybackPlayer() != null) {
    		if(Toolkit.loginFromMyView) {
    			if(server.getServerType() == ServerInfo.ServerTypeIsCrystal)
    				server.disconnectPlaybackCamera(streamingHandle.getCameraNpIDExt());
    			else
    				server.disconnectPlaybackCamera(streamingHandle.getCameraNpID());
    		} else {
    			server.disconnectPlaybackCamera(cameraIndex);
    		}
    		preview.onProfileChanged();
    		if(Toolkit.loginFromMyView) {
    			if(server.getServerType() == ServerInfo.ServerTypeIsCrystal)
    				server.connectPlaybackCamera(streamingHandle.getCameraNpIDExt());
    			else
    				server.connectPlaybackCamera(streamingHandle.getCameraNpID());
    		} else {
    			server.connectPlaybackCamera(cameraIndex);
    		}
		}
            
    	if (android.provider.Settings.System.getInt(getContentResolver(),
    			Settings.System.ACCELEROMETER_ROTATION, 0) == 0)
    		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		
    	super.onConfigurationChanged(newConfig);
    }
	
	/**
	 * Builds the action bar menu: one overflow item that is always shown, holding Snapshot and an
	 * audio toggle whose label and icon follow the playback handle's audio flag. It needs a
	 * non-null playbackCameraStreamingHandle. packageType 9 gives a white bar with the light
	 * overflow icon; other values give a dark bar and the dark icon.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (NuApplication.packageType == 9)
		{		
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(
				Color.parseColor("#FFFFFF")));
		}
		else
		{
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(
				Color.parseColor("#333333")));			
		}	
		
		// The items are built again on every call, on a cleared menu. invalidateOptionsMenu after
		// an audio toggle makes the label and icon follow the new state.
		menu.clear();
		SubMenu subMenu1 = menu.addSubMenu("");
		subMenu1.add("Snapshot").setIcon(R.drawable.snapshot_button)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			// Pauses playback and sets buttonClick, so the check thread leaves the player alone
			// until play is pressed or the screen resumes. Then it captures a scaled image and
			// offers Save or Send email. Returns false so normal menu handling continues.
			public boolean onMenuItemClick(MenuItem item) {
				ImageButton ibtn = (ImageButton) findViewById(R.id.play_playback_btn);
				buttonClick = true; 
				playbackState = NpPlayerState.NpPlayerStateType.PASUE;
				server.getPlaybackPlayer().pause();            //暫停
				ibtn.setBackgroundResource(R.drawable.playback_start_button);
				
				snapshotTempImage = new byte[1228800];
				// a new snapshot: its Save writes a file of its own
				filepath = null;
				// Applies the last pan offset to the preview again before the capture.
				preview.translate(translateX, translateY);
				// Id choice: a MyView login uses the extended NP id on Crystal and the NP id
				// elsewhere; other logins use cameraIndex.
				if(Toolkit.loginFromMyView) {
					if(server.getServerType() == ServerInfo.ServerTypeIsCrystal) { 
						server.playbackSnapshotScaleImage(playbackCameraStreamingHandle.getCameraNpIDExt(), snapshotTempImage, 640, 480);
					} else {
						server.playbackSnapshotScaleImage(playbackCameraStreamingHandle.getCameraNpID(), snapshotTempImage, 640, 480);
					}
				} else {
					server.playbackSnapshotScaleImage(cameraIndex, snapshotTempImage, 640, 480);
				}
				
				Context context = getApplicationContext();
				final CharSequence[] items = { getResources().getString(R.string.msg_save),
						getResources().getString(R.string.msg_send_email) };

				AlertDialog.Builder alert = new AlertDialog.Builder(PlaybackStartActivity.this);
				alert.setTitle(R.string.msg_snapshot);
				alert.setNegativeButton(R.string.msg_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
				alert.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						int len = Toast.LENGTH_LONG;
						switch (item) {
						// Save needs mounted external storage. Only a FileNotFoundException from
						// snapshot() selects the failure text; any other outcome shows the success
						// text.
						case 0:
							state = Environment.getExternalStorageState();

							if (Environment.MEDIA_MOUNTED.equals(state))// 检测sd是否可用
							{
								try {
									// filepath is cleared when a snapshot is taken, so each
									// snapshot's Save writes its own file.
									if (filepath == null) {
										System.gc();										
										filepath = snapshot();
										System.gc();
									}
									snapshotText = getResources().getString(
											R.string.snapshot_text_save_success);
								} catch (FileNotFoundException e) {
									snapshotText = getResources().getString(
											R.string.snapshot_text_save_fail);
								}
							} else {
								snapshotText = getResources().getString(
										R.string.snapshot_text_miss_sdcard);
							}

							snapshotToast = Toast
									.makeText(context, snapshotText, len);
							snapshotToast.show();
							break;

						// Send email always writes a fresh file, clearing filepath first, then
						// hands its file Uri to an ACTION_SEND chooser with an empty recipient and
						// body and a fixed subject.
						case 1:
							filepath = null;
							state = Environment.getExternalStorageState();
							if (Environment.MEDIA_MOUNTED.equals(state))// 检测sd是否可用
							{
								try {
									filepath = snapshot();
									System.gc();
									Intent sendIntent = new Intent(
											Intent.ACTION_SEND);
									sendIntent.setType("image/jpeg");
									sendIntent
											.putExtra(
													Intent.EXTRA_EMAIL,
													new String[] { "" });
									sendIntent.putExtra(Intent.EXTRA_TEXT, "");
									sendIntent.putExtra(Intent.EXTRA_SUBJECT,
											"Camera snapshot");
									sendIntent.putExtra(Intent.EXTRA_STREAM, Uri
											.fromFile(new File(filepath)));
									startActivity(Intent.createChooser(
											sendIntent, "Choose"));
								} catch (FileNotFoundException e) {
									Context context = getApplicationContext();
									String text = getResources().getString(
											R.string.snapshot_text_save_fail);
									snapshotToast = Toast.makeText(context,
											text, len);
									snapshotToast.show();
								}

							} else {
								snapshotText = getResources().getString(
										R.string.snapshot_text_miss_sdcard);
								snapshotToast = Toast.makeText(context,
										snapshotText, len);
								snapshotToast.show();
							}
							break;

						}
					}
				});

				alert.create();
				alert.show();
				
				return false;
			}
		});
		
		int audioResID;
		String audioString;
		if(playbackCameraStreamingHandle.getCameraAudioEnable()) {
			audioResID = R.drawable.audio_on_button;
			audioString = getResources().getString(R.string.msg_audio_on);
		} else {
			audioResID = R.drawable.audio_off_button;
			audioString = getResources().getString(R.string.msg_audio_off);
		}
			
		subMenu1.add(audioString).setIcon(audioResID)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			// Switching audio on also calls SetAudioOn with the extended NP id on a Crystal
			// server; switching it off only clears the flag.
			public boolean onMenuItemClick(MenuItem item) {
				if(playbackCameraStreamingHandle.getCameraAudioEnable()) {
					playbackCameraStreamingHandle.setCameraAudioEnable(false);
				} else {
					if(server.getServerType() == ServerInfo.ServerTypeIsCrystal) { 
						server.getPlaybackPlayer().SetAudioOn(playbackCameraStreamingHandle.getCameraNpIDExt());
					}
					playbackCameraStreamingHandle.setCameraAudioEnable(true);
				}
				invalidateOptionsMenu();
				return false;
			}
		});
		
		MenuItem subMenu1Item = subMenu1.getItem();
		if(NuApplication.packageType == 9) {
			subMenu1Item.setIcon(com.actionbarsherlock.R.drawable.abs__ic_menu_moreoverflow_holo_light);
        } else {
        	subMenu1Item.setIcon(com.actionbarsherlock.R.drawable.abs__ic_menu_moreoverflow_holo_dark);
        }
		
		// SHOW_AS_ACTION_ALWAYS keeps the overflow icon in the action bar itself.
		subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		return true;
	}
	
	/**
	 * Handles only menu_info_btn, with a dialog offering a snapshot sent by email or an audio
	 * toggle whose label follows the current audio flag; any other id returns false so the default
	 * handling runs.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_info_btn:
			final CharSequence[] items = new CharSequence[2];
			if(playbackCameraStreamingHandle.getCameraAudioEnable()) {
				items[0] = getResources().getString(R.string.msg_snapshot);
				items[1] = getResources().getString(R.string.msg_audio_enable);
			} else {
				items[0] = getResources().getString(R.string.msg_snapshot);
				items[1] = getResources().getString(R.string.msg_audio_disable);
			}
				
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.msg_advance);
			alert.setNegativeButton(R.string.msg_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			alert.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					String state;
					int len = Toast.LENGTH_LONG;					
					switch (item) {
					case 0:
						state = Environment.getExternalStorageState();
						byte[] tmpImage = new byte[1228800];
						// This path always captures by cameraIndex, whichever way the user logged
						// in.
						server.playbackSnapshotScaleImage(cameraIndex, tmpImage, 640, 480);
						if (Environment.MEDIA_MOUNTED.equals(state))// 检测sd是否可用
						{
							try {
								String filepath = snapshot();
								System.gc();
								Intent sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.setType("image/jpeg");
								sendIntent.putExtra(Intent.EXTRA_EMAIL,
										new String[] { "" });
								sendIntent.putExtra(Intent.EXTRA_TEXT, "");
								sendIntent.putExtra(Intent.EXTRA_SUBJECT,
										"Camera snapshot");
								sendIntent.putExtra(Intent.EXTRA_STREAM, Uri
										.fromFile(new File(filepath)));
								startActivity(Intent.createChooser(sendIntent,
										"Choose"));
							} catch (FileNotFoundException e) {
								Context context = getApplicationContext();
								String text = getResources().getString(
										R.string.snapshot_text_save_fail);
								Toast toast = Toast.makeText(context, text, len);
								toast.show();
							}

						} else {
							Context context = getApplicationContext();
							String text = getResources().getString(
									R.string.snapshot_text_miss_sdcard);
							Toast toast = Toast.makeText(context, text, len);
							toast.show();
						}
						break;

					// Flips only the audio flag and makes no player call, unlike the action bar
					// toggle.
					case 1:
						if(playbackCameraStreamingHandle.getCameraAudioEnable()) {
							playbackCameraStreamingHandle.setCameraAudioEnable(false);
						} else {
							playbackCameraStreamingHandle.setCameraAudioEnable(true);
						}
						break;							
					}
				}
			});

			alert.create();
			alert.show();
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

    /**
     * Looked up again in onCreate, initBtnCallbackFunc and buttonHandler;
     * handlePlaybackSeekbarProgress writes progress values to it.
     */
    private SeekBar playbackSeekbar;
    
    /**
     * Pixels a single finger must travel before a move pans the view; set in onCreate.
     */
    private	int TOUCH_SENSITIVE_UNIT ;
    
	/**
	 * Wires the seek bar and the playback buttons. Each handler records the wanted state in
	 * playbackState before it calls the player, so the check thread's next comparison agrees with
	 * the user's action instead of reversing it.
	 */
	protected void initBtnCallbackFunc() {
        ImageButton playbackMenu = (ImageButton) findViewById(R.id.tab_button_folder);
        ImageButton previousFrame = (ImageButton) findViewById(R.id.previous_frame_btn);
        ImageButton nextFrame = (ImageButton) findViewById(R.id.next_frame_btn);
        ImageButton playbackStart = (ImageButton) findViewById(R.id.play_playback_btn);
        ImageButton playbackSpeed = (ImageButton) findViewById(R.id.speed_btn);
        playbackSeekbar = (SeekBar)findViewById(R.id.playbackSeekbar);
        
		playbackSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { 
			 	
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}     
                                                                               
        	// Grabbing the thumb pauses the player and shows the play icon; with playbackState at
        	// PASUE the check thread neither restarts play nor posts progress while the user
        	// drags.
        	public void onStartTrackingTouch(SeekBar seekBar) { 
        		ImageButton ibtn = (ImageButton) findViewById(R.id.play_playback_btn);
				playbackState = NpPlayerState.NpPlayerStateType.PASUE;
				server.getPlaybackPlayer().pause();
				ibtn.setBackgroundResource(R.drawable.playback_start_button);
			}     
        	public void onStopTrackingTouch(SeekBar seekBar) { 
        		// the seek target is counted back from the end time
        		double newStartTime = durationOfSeconds * seekBar.getProgress() / 100;
        		// Example with durationOfSeconds 30: progress 50 gives 1500/100 = 15, so
        		// removingTime is 15 and the target is 15 s before the end, while progress 100
        		// gives the end itself. The arithmetic is integer, so progress 33 gives 990/100 =
        		// 9.
        		int removingTime = durationOfSeconds - (int)newStartTime;
        		// endCal is moved back only to read the target, then moved forward by the same
        		// amount on line 616. It must be left holding the end time, or every later seek
        		// drifts.
        		endCal.add(Calendar.SECOND, -removingTime);

        		// Milliseconds are dropped from the seek target.
        		NpDateTime seekTime = new NpDateTime(endCal.get(Calendar.YEAR),
        			endCal.get(Calendar.MONTH),
					endCal.get(Calendar.DAY_OF_MONTH),
					endCal.get(Calendar.HOUR_OF_DAY),
					endCal.get(Calendar.MINUTE),
					endCal.get(Calendar.SECOND),
					0);
    			endCal.add(Calendar.SECOND, removingTime);

        		Message msg = new Message();
            	msg.what=seekBar.getProgress();
                handlePlaybackSeekbarProgress.sendMessage(msg);
                server.getPlaybackPlayer().seek(seekTime);
                
        		NpDateTime playbackServerTime = new NpDateTime();
        		server.getPlaybackPlayer().getTime(playbackServerTime);
			}  
        }); 
        
        // Sets the wanted state to paused without calling the player; on a non-Crystal server,
        // with buttonClick false, the check thread pauses the player on its next tick.
        playbackSpeed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	playbackState = NpPlayerState.NpPlayerStateType.PASUE;
                showSelectSpeedDialog();
            }
        });
        
        // Opens PlaybackMenuActivity with request code 1 and the same server, camera and MyView
        // indices; FLAG_ACTIVITY_NO_HISTORY keeps that screen off the back stack once it is left.
        // buttonClick stops the check thread's syncing meanwhile, and the playback handle is
        // marked disconnected.
        playbackMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	buttonClick = true;        
          		Toolkit.isInPlaybackSetting = true;
          		Toolkit.playbackgetTheFirstImage = false;
              	server.getPlaybackPlayer().pause();
              	playbackState = NpPlayerState.NpPlayerStateType.PASUE;              	
    			Bundle bundle = new Bundle();
    			bundle.putInt("ServerIndex", serverIndex);
    			bundle.putInt("CameraIndex", cameraIndex);
    			bundle.putInt("MyViewSeverIndex", myViewServerIndex);
    			Intent intent = new Intent(PlaybackStartActivity.this, PlaybackMenuActivity.class);	
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    			intent.putExtras(bundle);
                playbackCameraStreamingHandle.setCameraStatus(CameraStreamingHandle.CameraDisconnected);
    			startActivityForResult(intent, 1);
            }
        });
        
        // Stepping needs the wanted state paused; with RUNNING, the check thread would call play
        // on a non-Crystal server whenever the player reports a different state.
        previousFrame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		playbackState = NpPlayerState.NpPlayerStateType.PASUE;
        		server.getPlaybackPlayer().stepBackward();
            }
        });
        
        nextFrame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {        		
        		playbackState = NpPlayerState.NpPlayerStateType.PASUE;
        		server.getPlaybackPlayer().stepForward();
            }
        });
        
        // Toggles on playbackState, not on the player's reported state. Starting play clears
        // buttonClick, so the check thread resumes syncing after a snapshot or the playback menu
        // had stopped it.
        playbackStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	ImageButton ibtn = (ImageButton) findViewById(R.id.play_playback_btn);
            	int idimg_current;      	      	
				if(playbackState == NpPlayerState.NpPlayerStateType.RUNNING)
				{
					playbackState = NpPlayerState.NpPlayerStateType.PASUE;
					idimg_current = R.drawable.playback_start_button;  								  									
					server.getPlaybackPlayer().pause();
				}
				else
				{
					buttonClick = false;
					playbackState = NpPlayerState.NpPlayerStateType.RUNNING;
					idimg_current = R.drawable.playback_stop_button;  															
					server.getPlaybackPlayer().play();
				}
				
				ibtn.setBackgroundResource(idimg_current);       	
            }
        });
    }
    
    /**
     * Starts the background poller. endTimeInDate is built once from the end fields and compared
     * with the player's time on every tick. Each tick without buttonClick stops on a fatal or
     * no-data status (not on Titan or Crystal), wraps to startTime past the end, posts progress
     * while running, reapplies the wanted speed and state, refreshes the icon and time text, and
     * asks for a pause image while paused.
     */
    protected void startPlaybackCheckThread()
    {

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, myEndYear);
        cal.set(Calendar.MONTH, myEndMonth);
        cal.set(Calendar.DAY_OF_MONTH, myEndDay);
        cal.set(Calendar.HOUR_OF_DAY, myEndHour);
        cal.set(Calendar.MINUTE, myEndMinute);
        cal.set(Calendar.SECOND, myEndSecond);
        cal.set(Calendar.MILLISECOND, myEndMilliSecond);
        Date endTimeInDate = cal.getTime();
        
    	// keeps the player's speed, state, progress and time display in step with this screen
    	Thread playbackCheckThread = new Thread() 
    	{
    		// Reused on every tick to receive getSpeed and getState results; only run uses them.
    		AtomicReference<Float> playbackSpeedOnServer = new AtomicReference<Float>();
    		NpPlayerState playbackstateOnServer = new NpPlayerState();
    		
    		public void run()    			
    		{
    			try 
    			{
    				
    				// Runs until playbackCheckThreadEnable turns false or RemoteServer.isLogout is
    				// set; leaving by either path, or by an interrupt, runs the finally block.
    				while(playbackCheckThreadEnable && !RemoteServer.isLogout)
    				{                 
    					if(server.getPlaybackPlayer() == null)
    					{
    						System.out.println("startPlaybackCheckThread====>>getPlaybackPlayer() == null");
    					}
    					// The first-image flag is handled even while buttonClick is set: it
    					// enables the controls through buttonHandler and cancels the connecting
    					// dialog.
    					if(Toolkit.playbackgetTheFirstImage) {
    						Toolkit.playbackgetTheFirstImage = false;
    						buttonEventHandler(BUTTON_ENABLE);
    						app.progressDialog.cancel();
    					}
    					
    					if(!buttonClick) {
    						// On servers other than Titan and Crystal, a fatal error or no-data
    						// status ends the loop: continue goes to the loop test, which now
    						// fails, and the finally block reports the error and finishes the
    						// activity.
    						if(server.getServerType() != ServerInfo.ServerTypeIsTitan && server.getServerType() != ServerInfo.ServerTypeIsCrystal && (playbackCameraStreamingHandle.getCameraStatus() == CameraStreamingHandle.CameraFatalError || playbackCameraStreamingHandle.getCameraStatus() == CameraStreamingHandle.CameraPlaybackNoData)) {
    	    	    			playbackCheckThreadEnable = false;
    	    	    			continue;
                            }

							NpDateTime playbackServerTime = new NpDateTime();
							boolean playbackEnd = false;
							// The player is looked up again before each use, and a null player
							// skips the rest of the tick; continue also skips the sleep at the
							// end.
							if(server.getPlaybackPlayer() == null)
							{
								continue;
							}
							// The player's time goes into a Calendar so it can be compared with
							// endTimeInDate in milliseconds.
							server.getPlaybackPlayer().getTime(playbackServerTime);
							Calendar cal = Calendar.getInstance();
							cal.set(Calendar.YEAR, playbackServerTime.m_year);
							cal.set(Calendar.MONTH, playbackServerTime.m_month);
							cal.set(Calendar.DAY_OF_MONTH, playbackServerTime.m_day);
							cal.set(Calendar.HOUR_OF_DAY, playbackServerTime.m_hour);
							cal.set(Calendar.MINUTE, playbackServerTime.m_minute);
							cal.set(Calendar.SECOND, playbackServerTime.m_second);
							cal.set(Calendar.MILLISECOND, playbackServerTime.m_milliSecond);
							Date playbackServerTimeInDate = cal.getTime();
							if(playbackServerTimeInDate.getTime() > endTimeInDate.getTime())
								playbackEnd = true;
							
							// Past the end, the bar goes to 0, the wanted state to paused and the
							// player seeks back to startTime, so playback wraps to the start and
							// waits.
							if(playbackEnd)
							{
								Message msg = new Message();
								msg.what= 0;
								handlePlaybackSeekbarProgress.sendMessage(msg);
								
								playbackState = NpPlayerState.NpPlayerStateType.PASUE;
								if(server.getPlaybackPlayer() == null)
								{
									continue;
								}
								server.getPlaybackPlayer().seek(startTime);
							}
							
							if(playbackState == NpPlayerState.NpPlayerStateType.RUNNING)
							{
								// The hour, minute and second fields are compared, and the result
								// is a share of durationOfSeconds in percent. Example: start
								// 10:59:50, player at 11:00:05, duration 30 gives (1*3600 - 59*60
								// - 45)*100/30 = 50.
								int progress = ((playbackServerTime.m_hour - startTime.m_hour) *3600
										+ (playbackServerTime.m_minute - startTime.m_minute ) *60 
										+ ( playbackServerTime.m_second - startTime.m_second))*100 / durationOfSeconds;
								Message msg = new Message();
								msg.what=progress;
								// The bar never moves back to a smaller computed value, except 0,
								// which is passed through so the reset after a wrap can show.
								// Example: bar at 60 and a computed 40 posts 60.
								if((progress != 0) && (progress < playbackSeekbar.getProgress())) {
									msg.what = playbackSeekbar.getProgress();
								}
								handlePlaybackSeekbarProgress.sendMessage(msg);
							}  
							if(server.getPlaybackPlayer() == null)
							{
								continue;
							}
							server.getPlaybackPlayer().getSpeed(playbackSpeedOnServer);
							
							// Float.equals compares the boxed values; a player speed that differs
							// is overwritten with playbackCurrentSpeed.
							if(!playbackSpeedOnServer.get().equals(playbackCurrentSpeed.get()))
							{
								if(server.getPlaybackPlayer() == null)
								{
									continue;
								}
								server.getPlaybackPlayer().setSpeed(playbackCurrentSpeed.get());
							}
							
							if(server.getPlaybackPlayer() == null)
							{
								continue;
							}
							server.getPlaybackPlayer().getState(playbackstateOnServer);
							
							if(!playbackstateOnServer.getType().equals(playbackState))
							{
								if(server.getPlaybackPlayer() == null)
								{
									continue;
								}
								// On servers other than Crystal, a wanted pause is sent again; a
								// stopped player gets the record reopened and is paused, with the
								// wanted state set to paused; a wanted run calls play. Crystal
								// players are not corrected.
								if(server.getServerType() != ServerInfo.ServerTypeIsCrystal)
								{
									if(playbackState == NpPlayerState.NpPlayerStateType.PASUE)
									{
										server.getPlaybackPlayer().pause();
										playbackState = NpPlayerState.NpPlayerStateType.PASUE;
									}
									else if(playbackstateOnServer.getType() == NpPlayerState.NpPlayerStateType.STOP)
									{
										server.getPlaybackPlayer().openRecord(startTime, endTime);
										server.getPlaybackPlayer().pause();
										playbackState = NpPlayerState.NpPlayerStateType.PASUE;
									}
									else if(playbackState == NpPlayerState.NpPlayerStateType.RUNNING)
									{
										server.getPlaybackPlayer().play();
									}
								}
								
							}
							
							// Views may only be changed on the UI thread. playbackServerTime is a
							// new object each tick, so this runnable shows its own tick's time
							// even if it runs after the next tick has started.
							runOnUiThread(new Runnable()
							{
								public void run()
								{
									
					        		ImageButton ibtn = (ImageButton) findViewById(R.id.play_playback_btn);
									int idimg_current = R.drawable.playback_start_button;
									
									if(playbackState == NpPlayerState.NpPlayerStateType.PASUE || playbackState == NpPlayerState.NpPlayerStateType.STOP)
									{
										idimg_current = R.drawable.playback_start_button;  										
									}
									else if(playbackState == NpPlayerState.NpPlayerStateType.RUNNING)
									{
										idimg_current = R.drawable.playback_stop_button;  										
									}					
							
									ibtn.setBackgroundResource(idimg_current);
	
									
					        		TextView textView = (TextView) findViewById(R.id.dptz_textview);
					        		// The month is shown plus one because it is also used as
					        		// Calendar.MONTH above, which counts from 0.
					        		String timestr = Integer.toString(playbackServerTime.m_year) + "/" 
					        				+ String.format("%02d", playbackServerTime.m_month + 1)
					        				+ "/"
					        				+ String.format("%02d", playbackServerTime.m_day)
					        				+ " "
					        				+ String.format("%02d", playbackServerTime.m_hour)
					        				+ ":"
					        				+ String.format("%02d", playbackServerTime.m_minute)
					        				+ ":"
					        				+ String.format("%02d", playbackServerTime.m_second);
					        					
					        		textView.setText(timestr);
					        		textView.setTextSize(20);
					        		if(playbackServerTime.m_year == 0) {
					        			textView.setVisibility(RelativeLayout.GONE);
					        		}
									else {
										textView.setVisibility(RelativeLayout.VISIBLE);
									}
								}
							});				
							
							if(server.getPlaybackPlayer() == null)
							{
								continue;
							}
							// While the player reports paused or stopped and syncing is still on,
							// the handle is asked for its pause image and the state is read again.
							if((playbackstateOnServer.getType() == NpPlayerState.NpPlayerStateType.PASUE || playbackstateOnServer.getType() == NpPlayerState.NpPlayerStateType.STOP) && (playbackCheckThreadEnable && server.getPlaybackPlayer() != null && !buttonClick))
							{
								playbackCameraStreamingHandle.getPlaybackPauseImage();      							
								server.getPlaybackPlayer().getState(playbackstateOnServer);
							}

						}

    					// About two polls per second; progress, icon and time text refresh at this
    					// rate.
    					sleep(500);
    				}
    			}
				catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// Runs on every exit from the loop: the controls are disabled through
					// buttonHandler and the connecting dialog is cancelled.
					buttonEventHandler(BUTTON_DISABLE);
					app.progressDialog.cancel();
					// Only on a fatal or no-data status, a separate thread disconnects the
					// playback camera and, except on Titan and Crystal, destroys the player,
					// clears it on the server and disconnects the playback server manager.
					if(playbackCameraStreamingHandle.getCameraStatus() == CameraStreamingHandle.CameraFatalError || playbackCameraStreamingHandle.getCameraStatus() == CameraStreamingHandle.CameraPlaybackNoData) {
						Thread playbackLogoutThread = new Thread() {
				    		public void run()
				    		{
				    			if(server.getPlaybackPlayer() != null)
					    		{
				    				if(Toolkit.loginFromMyView) {
					    				if(server.getServerType() == ServerInfo.ServerTypeIsCrystal)
					    					server.disconnectPlaybackCamera(streamingHandle.getCameraNpIDExt());
					    				else
					    					server.disconnectPlaybackCamera(streamingHandle.getCameraNpID());
					    			} else {
					    				server.disconnectPlaybackCamera(cameraIndex);
					    			}
				    				if(server.getServerType() != ServerInfo.ServerTypeIsTitan && server.getServerType() != ServerInfo.ServerTypeIsCrystal) {
				    					app.playbackServerManager.DestroyPlaybackPlayer(server.getPlaybackPlayer());
				    					server.setPlaybackPlayer(null);
				    					app.playbackServerManager.DisconnectServer();
				    				}
					    		}
				    		}
				    	};
				    	playbackLogoutThread.start();
					}
					if(playbackCameraStreamingHandle.getCameraStatus() == CameraStreamingHandle.CameraFatalError || playbackCameraStreamingHandle.getCameraStatus() == CameraStreamingHandle.CameraPlaybackNoData) {
						// Code 6 reports no data and 8 the other fatal case, matching the two
						// toasts in loginFailHandler.
						runOnUiThread(new Runnable() {
	                    	public void run() {
	                    		if(playbackCameraStreamingHandle.getCameraStatus() == CameraStreamingHandle.CameraPlaybackNoData) {
	                    			loginEventError(6);
	                    		} else {
	                    			loginEventError(8);
	                    		}	
	                    		// reset only once the error above was read from it
	                    		playbackCameraStreamingHandle.setCameraStatus(CameraStreamingHandle.CameraDisconnected);
	                    	}
	                    });
						finish();
					}
				}
    		}
    	};
    	
    	playbackCheckThread.start();
    }
    
    /**
     * Shows a warning dialog with msg and an OK button that only closes it; posting through
     * runOnUiThread lets a background thread call it.
     */
    public void failAlertDialog(String msg)
    {    	
		runOnUiThread(new Runnable()
		{
			public void run()
			{
		    	Context context = getApplicationContext();
		    	
		    	AlertDialog.Builder alert;
		    	alert = new AlertDialog.Builder(PlaybackStartActivity.this);
		    	alert.setTitle(R.string.msg_warning);        
		    	alert.setMessage(msg);   
		    	alert.setNegativeButton(R.string.msg_ok, new DialogInterface.OnClickListener() {	    		
		            public void onClick(DialogInterface dialog, int whichButton){
		            	                                
		            }  
		        });	
		    	
		    	alert.show();
			}
		});
    }
    
    /**
     * Tapping an item applies its speed at once and sets playbackSpeedTmp. The button labelled OK
     * (negative) commits the index and icon; the one labelled Cancel (positive), Back or a touch
     * outside applies the committed index again. Example: committed 2 (1x), tap 4x, and the player
     * runs at 4 with playbackSpeedTmp 4; OK then sets playbackSpeed to 4 and shows the 4x icon,
     * while Cancel calls onClick with 2 and restores 1x.
     */
    protected void showSelectSpeedDialog() {
        final DialogInterface.OnClickListener speedDialogListener = new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {           	    
            	ImageButton ibtn = (ImageButton) findViewById(R.id.speed_btn);
				// Dialog buttons arrive as negative which values and list items as indexes 0 to 4.
				if(which >= 0)
				{	
					
					switch(which)
					{
					case 0:
						server.getPlaybackPlayer().setSpeed((float) 0.25);
						playbackCurrentSpeed.set((float) 0.25);
						speedIdImg = R.drawable.speed_quarter_button;
						break;
					case 1:
						server.getPlaybackPlayer().setSpeed((float) 0.5);
						playbackCurrentSpeed.set((float) 0.5);
						speedIdImg = R.drawable.speed_half_button;
						break;
					case 2:
						server.getPlaybackPlayer().setSpeed((float) 1);
						playbackCurrentSpeed.set((float) 1);
						speedIdImg = R.drawable.speed1x_button;
						break;				
					case 3:
						server.getPlaybackPlayer().setSpeed((float) 2);	
						playbackCurrentSpeed.set((float) 2);
						speedIdImg = R.drawable.speed2x_button;
						break;				
					case 4:
						server.getPlaybackPlayer().setSpeed((float) 4);
						playbackCurrentSpeed.set((float) 4);
						speedIdImg = R.drawable.speed4x_button;
						break;						
					}										
					playbackSpeedTmp = which;
				}
				else if (which == DialogInterface.BUTTON_NEGATIVE) {
					ibtn.setBackgroundResource(speedIdImg);
					playbackSpeed = playbackSpeedTmp;	
				}
				else if (which == DialogInterface.BUTTON_POSITIVE) {
					// Cancel applies again the speed the button shows
					onClick(dialog, playbackSpeed);
				}
            }
        };
              
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_playback_speed_select);
        builder.setIcon(0);
        // The two label sets differ only in a lowercase or uppercase x.
        if(NuApplication.packageType == 9){
    		CharSequence[] speedArray = { 
    						new StringBuilder(getResources().getString(R.string.msg_playback_speed)).append(" 1/4x").toString(),
    						new StringBuilder(getResources().getString(R.string.msg_playback_speed)).append(" 1/2x").toString(),
    						new StringBuilder(getResources().getString(R.string.msg_playback_speed)).append(" 1x").toString(),
    						new StringBuilder(getResources().getString(R.string.msg_playback_speed)).append(" 2x").toString(),
    						new StringBuilder(getResources().getString(R.string.msg_playback_speed)).append(" 4x").toString()
    						};
        	// The committed index is preselected in the list.
        	builder.setSingleChoiceItems(speedArray, playbackSpeed, speedDialogListener);
        }
        else {
            CharSequence[] speedArray = { new StringBuilder(getResources().getString(R.string.msg_playback_speed)).append(" 1/4X").toString(),
          		  new StringBuilder(getResources().getString(R.string.msg_playback_speed)).append(" 1/2X").toString(),
          		  new StringBuilder(getResources().getString(R.string.msg_playback_speed)).append(" 1X").toString(),
          		  new StringBuilder(getResources().getString(R.string.msg_playback_speed)).append(" 2X").toString(),
          		  new StringBuilder(getResources().getString(R.string.msg_playback_speed)).append(" 4X").toString()
        			};
        	builder.setSingleChoiceItems(speedArray, playbackSpeed, speedDialogListener);
        }          
        builder.setPositiveButton(R.string.msg_cancel, speedDialogListener);
        builder.setNegativeButton(R.string.msg_ok, speedDialogListener);
        // Leaving the dialog by Back or outside it cancels as the Cancel button does.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                speedDialogListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
        speeddialog = builder.create();
        speeddialog.show();
    }
    
    /**
     * Shows the advanced snapshot layout. Its email and save buttons each capture a scaled image
     * by cameraIndex, write a file through snapshot() when external storage is mounted, report by
     * toast and dismiss snapshotdialog. That field is assigned once the builder has created the
     * dialog, before any click can happen.
     */
    protected void showSnapshotDialog() {
    	AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.activity_playback_advanced_snapshot, null);
        builder.setView(view);
        
        ImageButton ib = (ImageButton) view.findViewById(R.id.email_button);
        ib.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                   // 按钮事件
            	  int len=Toast.LENGTH_LONG;
           		  String state = Environment.getExternalStorageState();
           		  byte[] tmpImage = new byte[1228800];
           		  server.playbackSnapshotScaleImage(cameraIndex, tmpImage, 640, 480);
            	  if(Environment.MEDIA_MOUNTED.equals(state))//检测sd是否可用
                   {
                   	try {
                   		String filepath = snapshot();
                   		System.gc();
    					Intent sendIntent = new Intent(Intent.ACTION_SEND);
    					sendIntent.setType("image/jpeg");
    					sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});                         
    					sendIntent.putExtra(Intent.EXTRA_TEXT, "");           
    					sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Camera snapshot");
    					sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filepath)));
    					startActivity(Intent.createChooser(sendIntent, "Choose"));
    				} catch (FileNotFoundException e) {
    					Context context = getApplicationContext();
         		    	String text=getResources().getString(R.string.snapshot_text_save_fail);
         		    	Toast toast=Toast.makeText(context, text, len);
         		    	toast.show();
    				}
   					
                   }
                   else{
           		    Context context = getApplicationContext();
           	    	String text=getResources().getString(R.string.snapshot_text_miss_sdcard);
           	    	Toast toast=Toast.makeText(context, text, len);
           	    	toast.show();
 
                   }
            	  
            	snapshotdialog.dismiss();                     
            }
        });
        ImageButton save_button = (ImageButton) view.findViewById(R.id.save_button);
        save_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                   // 按钮事件
            	  String text;
            	  int len = Toast.LENGTH_LONG;
				  // saveStep is 0 and never changed, so every click writes a new file.
				  int saveStep = 0;
           		String state = Environment.getExternalStorageState();
           		byte[] tmpImage = new byte[1228800];
           		server.playbackSnapshotScaleImage(cameraIndex, tmpImage, 640, 480);
       			if(Environment.MEDIA_MOUNTED.equals(state))//检测sd是否可用
                   {
                   	try {
                       		if(saveStep == 0) {
                       			System.gc();
                       			snapshot();
                       			System.gc();
                       		}
                       		text=getResources().getString(R.string.snapshot_text_save_success);
    				} catch (FileNotFoundException e) {
    					text=getResources().getString(R.string.snapshot_text_save_fail);
    				}
                   }
                   else{
           		    text=getResources().getString(R.string.snapshot_text_miss_sdcard);
 
                   }
            	
           		Context context = getApplicationContext();
    			Toast toast=Toast.makeText(context, text, len);
    			toast.show();
            	
            	snapshotdialog.dismiss();
            }
        });
        snapshotdialog = builder.create();
        snapshotdialog.show();
    }
  
    /*******************************pan zoom*******************************/	
	private Point firstPoint = new Point();
	/**
	 * Last position of the second finger; with firstPoint it gives the pinch distance of the
	 * previous move.
	 */
	private Point secondPoint = new Point();
	/**
	 * Each turns true on the first one- or two-finger move after a gesture change; that first move
	 * only records positions and computes no new delta.
	 */
	private boolean singleTouch;
	private boolean multiTouch;
	/**
	 * Set by a pinch so the finger-up that ends it is not counted as a tap.
	 */
	private boolean upEventFromMoveAction;
	/**
	 * Time of the first tap of a possible double tap; 0 means none is pending.
	 */
	private long lastTouchUpTime;
	/**
	 * Message codes for buttonHandler; any value other than BUTTON_ENABLE disables the controls.
	 */
	private static final int BUTTON_ENABLE  = 1;
	private static final int BUTTON_DISABLE = 2;
	
	/**
	 * Gets the preview's touch events through the listener set in onCreate. One finger pans, two
	 * fingers zoom with the total scale held between 1 and 16, and two quick taps call
	 * restoreScaleTranslate. Every move ends with the offset clamped and passed to
	 * preview.translate.
	 */
	@Override
	public void passTouchEvent(MotionEvent event) {		
		switch(event.getAction()&MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			firstPoint.set((int)event.getX(), (int)event.getY());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// findPointerIndex gives -1 when pointer id 1 is not down, and the point is recorded
			// only for a valid index.
			int ptr2 = event.findPointerIndex(1);
			if(ptr2<=event.getPointerCount()  && ptr2>=0)
				secondPoint.set((int)event.getX(ptr2), (int)event.getY(ptr2));
			break;
		case MotionEvent.ACTION_UP:
			if(!upEventFromMoveAction) {
				// Example: ups at 1000 ms and 1200 ms are 200 ms apart, under 300, so the second
				// one restores; either way the pending time goes back to 0.
				if(lastTouchUpTime == 0) {
					lastTouchUpTime = event.getEventTime();
				}
				else {
					// double tap restores the original zoom
					if(event.getEventTime() - lastTouchUpTime < 300) {
						preview.restoreScaleTranslate();
					}
					lastTouchUpTime = 0;
				}
			} else {
				upEventFromMoveAction = false;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			singleTouch = false;
			multiTouch  = false;
			// When a finger lifts, the second finger's position becomes the first, and both flags
			// reset so the next move sets a new baseline.
			firstPoint.set(secondPoint.x, secondPoint.y);
			break;
		case MotionEvent.ACTION_MOVE:
			float scale = 1;
			int previewWidth = preview.getPreviewWidth();
			int previewHeight = preview.getPreviewHeight();
			float oldScale = preview.getScale();
	        
			if(event.getPointerCount()==1) {
				if(!singleTouch) {
					singleTouch = true;
				}
				else {
					// Travel is |dx| + |dy| from the last move. With a unit of 21, a move of dx 10
					// and dy 15 gives 25 and pans; below the unit, the previous translateX and
					// translateY are kept.
					if(Math.abs(event.getX()-firstPoint.x)+Math.abs(event.getY()-firstPoint.y) > (TOUCH_SENSITIVE_UNIT)) {
						translateX = event.getX()-firstPoint.x;
						translateY = event.getY()-firstPoint.y;
					}
				}				

				// A one-finger move more than 1000 ms after a tap cancels the pending double tap.
				if(event.getEventTime() - lastTouchUpTime > 1000)
					lastTouchUpTime = 0;

				firstPoint.set((int)event.getX(), (int)event.getY());
			}
			else if(event.getPointerCount()>1) {
				int ptr1 = event.findPointerIndex(0);
				// ptr2 is the variable declared in the ACTION_POINTER_DOWN case; the cases of one
				// switch share a scope, and it is assigned here before use.
				ptr2 = event.findPointerIndex(1);
				if(ptr1>event.getPointerCount() || ptr2>event.getPointerCount() || ptr1<0 || ptr2<0)
					return;
				float x1 = event.getX(ptr1);
				float x2 = event.getX(ptr2);
				float y1 = event.getY(ptr1);
				float y2 = event.getY(ptr2);
				if(!multiTouch) {
					multiTouch = true;
				}
				else {
					// oldDist uses the positions saved on the previous move and newDist this
					// move's; changes of 1 pixel or less are ignored.
					double oldDist = Math.sqrt(Math.pow(firstPoint.x-secondPoint.x, 2)+Math.pow(firstPoint.y-secondPoint.y, 2));
					double newDist = Math.sqrt(Math.pow(x1-x2, 2)+Math.pow(y1-y2, 2));
					if(Math.abs(newDist-oldDist)>1) {	
						int[] padding = preview.getPreviewPadding();
						
						scale = (float) (newDist/oldDist);
						
						// Keeps oldScale times scale between 1 and 16. Example: oldScale 8 with a
						// ratio of 3 would give 24, so scale becomes 16/8 = 2; oldScale 1 with a
						// ratio of 0.5 would give 0.5, so scale becomes 1.
						if(oldScale*scale<1)
							scale = 1/oldScale;
						
						if(oldScale*scale >= 16)
							scale = 16/oldScale;

						// The offset is half the growth of the padded size, negated: scale 1.2 on
						// a width of 1000 with no padding gives 0.1 * -1000 = -100.
						translateX = ((scale-1)/2)*(-previewWidth-padding[1]-padding[3]);
						translateY = ((scale-1)/2)*(-previewHeight-padding[0]-padding[2]);
						
						preview.scale(scale);
					
						upEventFromMoveAction = true;
						lastTouchUpTime = 0;
					}						
				}
				firstPoint.set((int)x1, (int)y1);
				secondPoint.set((int)x2, (int)y2);
			}
			float oldX = preview.getTranslateX();
			float oldY = preview.getTranslateY();
			
			// keep the zoomed image inside the preview bounds
			if( translateX + oldX >0)
				translateX = 0 - oldX;
			// Example: width 1000, oldScale 2, scale 1, oldX -900, translateX -200 gives a right
			// edge of 2000 - 900 - 200 = 900, under 1000, so translateX becomes 1000 - 2000 + 900
			// = -100.
			if( (previewWidth*oldScale*scale + oldX) + translateX < previewWidth)
				translateX = (previewWidth - previewWidth*oldScale*scale - oldX);
			
			if(translateY + oldY >0)
				translateY = 0 - oldY;
			if( (previewHeight*oldScale*scale + oldY) + translateY <previewHeight)
				translateY = (previewHeight - previewHeight*oldScale*scale - oldY);
			
			preview.translate(translateX, translateY);
			break;
		}
	}

	/**
	 * Wraps the error code in a Message for loginFailHandler, so the check thread can call this
	 * and the dialog is still built on the UI thread.
	 */
	protected void loginEventError(int errorCode) {
        Message m = new Message();
        m.what = errorCode;
        loginFailHandler.sendMessage(m);
    }
    
    /**
     * Wraps BUTTON_ENABLE or BUTTON_DISABLE in a Message, so the check thread can switch controls
     * that only the UI thread may touch.
     */
    protected void buttonEventHandler(int status) {
    	Message m = new Message();
    	m.what = status;
    	buttonHandler.sendMessage(m);
    }

	/**
	 * Must run on the UI thread: Handler() binds to the calling thread's looper, and both handlers
	 * touch views.
	 */
	protected void initHandler() {
		loginFailHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(PlaybackStartActivity.this);
				myAlertDialog.setCancelable(false);
		
				
		        myAlertDialog.setTitle(PlaybackStartActivity.this.getResources().getString(R.string.msg_warning));
				// Codes 6 and 8 report by toast, and not after a back press; 9 and every other
				// code set the dialog message. The builder is shown for every code unless the
				// activity is finishing.
				if(msg.what ==8 || msg.what==6)
				{
					if(!backPressed) {
						if(msg.what == 8) {
							runOnUiThread(new Runnable() {
								public void run()
								{
									Context context = getApplicationContext();
									Toast toast;
									toast = Toast.makeText(context, getResources().getString(R.string.msg_playback_check_permission), Toast.LENGTH_LONG);				
									toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,90); 
									toast.show();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								public void run()
								{
									Context context = getApplicationContext();
									Toast toast;
									toast = Toast.makeText(context, getResources().getString(R.string.msg_playback_no_data), Toast.LENGTH_LONG);				
									toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,90); 
									toast.show();
								}
							});
						}
					}
				}
				else if(msg.what == 9) {
					myAlertDialog.setMessage(getResources().getString(R.string.msg_playback_retrieve_data));
				}
				else	
					{
						myAlertDialog.setMessage(PlaybackStartActivity.this.getResources().getString(R.string.msg_cannot_connect_server));
					}
				
				DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() { 
		            public void onClick(DialogInterface dialog, int which) {  
		            }
				}; 
				
				myAlertDialog.setNeutralButton(R.string.msg_ok, OkClick);
				
				if(!isFinishing())
					myAlertDialog.show();
				
				super.handleMessage(msg);
			}
		};
		
		buttonHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(msg.what == BUTTON_ENABLE) {
					ImageButton previousFrame = (ImageButton) findViewById(R.id.previous_frame_btn);
			        ImageButton nextFrame = (ImageButton) findViewById(R.id.next_frame_btn);
			        ImageButton playbackStart = (ImageButton) findViewById(R.id.play_playback_btn);
			        ImageButton playbackSpeed = (ImageButton) findViewById(R.id.speed_btn);
			        playbackSeekbar = (SeekBar)findViewById(R.id.playbackSeekbar);
			        TextView textView = (TextView) findViewById(R.id.dptz_textview);
			        textView.setVisibility(RelativeLayout.VISIBLE);

					previousFrame.setEnabled(true);
					nextFrame.setEnabled(true);
					playbackStart.setEnabled(true);
					playbackSpeed.setEnabled(true);
					playbackSeekbar.setEnabled(true);
				} else {
					ImageButton previousFrame = (ImageButton) findViewById(R.id.previous_frame_btn);
			        ImageButton nextFrame = (ImageButton) findViewById(R.id.next_frame_btn);
			        ImageButton playbackStart = (ImageButton) findViewById(R.id.play_playback_btn);
			        ImageButton playbackSpeed = (ImageButton) findViewById(R.id.speed_btn);
			        playbackSeekbar = (SeekBar)findViewById(R.id.playbackSeekbar);
			        TextView textView = (TextView) findViewById(R.id.dptz_textview);
			        textView.setVisibility(RelativeLayout.GONE);
					previousFrame.setEnabled(false);
					nextFrame.setEnabled(false);
					playbackStart.setEnabled(false);
					playbackSpeed.setEnabled(false);
					playbackSeekbar.setEnabled(false);
				}
			}
		};
	}    
	
    /**
     * Created with the activity on the UI thread; msg.what is used directly as the progress value.
     */
    final Handler handlePlaybackSeekbarProgress = new Handler() {
    	
        @Override
        public void handleMessage(Message msg) {
        	playbackSeekbar.setProgress(msg.what);
        }
    };

	/**
	 * showDialog calls this the first time an id is shown; the dialog is kept in
	 * app.progressDialog so the check thread can cancel it. Unknown ids give null.
	 */
	protected Dialog onCreateDialog(final int id){ 
        Dialog mDialog = null; 
        switch(id){ 
	        case DIALOG_LOGINING: 	        	
	        	app.progressDialog = new ProgressDialog(this);
				app.progressDialog.setMessage(getResources().getString(R.string.msg_connecting));
				app.progressDialog.setIndeterminate(true);
				app.progressDialog.setCancelable(false);	        	
	            mDialog = app.progressDialog;
	            break; 
		default:
			break;
         } 
        return mDialog; 
    } 
    
    /**
     * Asks the server to write the current playback frame to a .jpg under Pictures on external
     * storage, named after the camera followed by the player's time as yyyyMMddHHmmss, then
     * requests a media scan for it. Returns the path, or null with nothing written when the server
     * has no playback player.
     */
    private String snapshot() throws FileNotFoundException
	{
		NpDateTime serverTime = new NpDateTime();
		String s = null;
		if(server.getPlaybackPlayer() != null) {
			server.getPlaybackPlayer().getTime(serverTime);    
			
			// The deprecated Date constructor counts years from 1900 and months from 0, so the
			// year is reduced by 1900 and the month is passed as it is.
			Date date=new Date(serverTime.m_year -1900,serverTime.m_month,serverTime.m_day,
					serverTime.m_hour,serverTime.m_minute,serverTime.m_second);
			SimpleDateFormat df=new SimpleDateFormat("yyyyMMddHHmmss");
	
			File path = Environment.getExternalStorageDirectory();
			File folderPictures = new File(path, "Pictures");        
	        // mkdirs also creates any missing parent folders.
	        if(!folderPictures.exists())
	        	folderPictures.mkdirs();
		    
			s = new StringBuilder(folderPictures.getPath()).append("/").append(playbackCameraStreamingHandle.getName()).append(df.format(date)).append(".jpg").toString();   
			server.playbackSnapshot(s);	
			
			Uri uri_file = Uri.parse("file://" + s);
        	// The scan broadcast lets the media store index the new file.
        	sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri_file));
			
		}
        return s;              
    }

	/**
	 * Server listener callback; this screen does nothing on it.
	 */
	@Override
	public void UpdateUi() {
		
	}

	/**
	 * Picture packets go to the preview, which onResume registers; this callback stays empty.
	 */
	@Override
	public void PacketReceive(CameraStreamingHandle csHandle, PacketEvent event) {
	}

	@Override
	public void PTZInfoReceive(CameraInfo camInfo) {
		
	}	
}
