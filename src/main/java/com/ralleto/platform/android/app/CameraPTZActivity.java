/*
 * Shows one camera's live view full screen and turns touch gestures on it into pan, tilt, zoom,
 * home and preset commands sent through a RemoteServer. onCreate resolves the server and streaming
 * handle from the intent extras, or from Toolkit when logged in from MyView, and restores the
 * preview's zoom and offset. onResume and onPause add and remove the preview's packet and camera
 * listeners and this activity's server listener as a matched pair. The preview forwards each
 * MotionEvent to passTouchEvent, which picks a command through panTiltControl or zoomControl and
 * stores in stopCmd the stop command that stopLastControl sends when the finger lifts. A
 * self-reposting Runnable hides the title and toolbars, and each touch shows them again.
 */
package com.ralleto.platform.android.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralleto.liveviewer.Command;
import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ds.CameraInfo;
import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.liveviewer.ds.PTZSetting;
import com.ralleto.liveviewer.ds.ServerInfo;
import com.ralleto.liveviewer.event.ServerListener;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.platform.android.event.TouchListener;
import com.ralleto.platform.android.view.DPTZPreviewView;
import com.ralleto.platform.android.widget.SingleCameraLayout;
import com.ralleto.sdk.NpPTZPresetList;
import com.ralleto.util.Toolkit;
import com.selnobex.surveillance.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives server events as a ServerListener and the preview's touches as a TouchListener; every
 * command goes to camera cameraIndex of server.
 */
public class CameraPTZActivity extends Activity implements ServerListener, TouchListener {
	private NuApplication app;
	private RemoteServer server;
	private CameraInfo camInfo;
	private int serverIndex;
	private int cameraIndex;
    private Timer checkCamTimer;
	/**
	 * Last positions of the first and second finger; each handled event replaces them, so deltas
	 * are measured from the previous handled event, not from the start of the gesture.
	 */
	private Point firstPoint = new Point();
	private Point secondPoint = new Point();
	/**
	 * Drag threshold in pixels passed to the Toolkit direction helpers: one fiftieth of the
	 * display width, so a display 1080 px wide gives 21.
	 */
	private int TOUCH_SENSITIVE_UNIT;
	/**
	 * singleTouch and multiTouch latch once a pan or zoom command has been sent, so later moves in
	 * the same gesture send nothing more until a finger lifts.
	 */
	private boolean multiTouch;
	private boolean singleTouch;
	/**
	 * Set after a one-finger move, so the next ACTION_UP is not counted as a tap for the
	 * double-tap check.
	 */
	private boolean upEventFromMoveAction;
	/**
	 * Event time of the last counted tap; 0 means no tap is waiting for a second one.
	 */
	private long lastTouchUpTime;
	/**
	 * Stop command matching the last movement command; null when nothing needs stopping.
	 */
	private Command stopCmd;
	private CameraStreamingHandle streamingHandle;
	/**
	 * Touch gestures are handled only in MODE_LIVEVIEW.
	 */
	private int mode = MODE_LIVEVIEW;
	private PTZSetting ptzSetting;
	private DPTZPreviewView preview;
	private Handler handler = new Handler();
	/**
	 * When not -1, onResume and onPause use the MyView listener calls; Bundle.getInt returns 0 for
	 * a missing key, so -1 must be passed explicitly.
	 */
	private int myViewSeverIndex;
	
	/**
	 * Shows the title and toolbar views and restarts the 2000 ms countdown; removing the pending
	 * callback first keeps only one hide run queued, so rapid touches keep the views up.
	 */
	private void resetHideTimer() {
		TextView textView = (TextView)findViewById(R.id.ptz_textview);
		textView.setVisibility(View.VISIBLE);
		LinearLayout toolbar = (LinearLayout)findViewById(R.id.camera_ptz_toolbar_layout);
		toolbar.setVisibility(View.VISIBLE);
		ImageView toolbarleft = (ImageView)findViewById(R.id.camera_dptz_toolbar_left);
		toolbarleft.setVisibility(View.VISIBLE);
		ImageView toolbarright = (ImageView)findViewById(R.id.camera_dptz_toolbar_right);
		toolbarright.setVisibility(View.VISIBLE);
		
		handler.removeCallbacks(hideUiTimer);
		handler.postDelayed(hideUiTimer, 2000); 
	}
	
	/**
	 * Hides the same views that resetHideTimer shows, then reposts itself, so it fires every 2000
	 * ms until onDestroy removes it.
	 */
	private Runnable hideUiTimer = new Runnable() {
		public void run() {
			TextView textView = (TextView)findViewById(R.id.ptz_textview);
			textView.setVisibility(View.GONE);
			LinearLayout toolbar = (LinearLayout)findViewById(R.id.camera_ptz_toolbar_layout);
			toolbar.setVisibility(View.GONE);
			ImageView toolbarleft = (ImageView)findViewById(R.id.camera_dptz_toolbar_left);
			toolbarleft.setVisibility(View.GONE);
			ImageView toolbarright = (ImageView)findViewById(R.id.camera_dptz_toolbar_right);
			toolbarright.setVisibility(View.GONE);
			handler.postDelayed(this, 2000);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With auto-rotation off in system settings the screen is locked to portrait; onPause
		// releases the lock.
		if(Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_ptz);
		TextView titleView = (TextView)findViewById(R.id.ptz_textview);
		SingleCameraLayout singleCameraLayout = (SingleCameraLayout)findViewById(R.id.single_camera_layout);
		Button presetButton = (Button)findViewById(R.id.tab_button_preset);
        Bundle bundle = this.getIntent().getExtras();
        titleView.setText(getResources().getString(R.string.msg_ptz_title));
		singleCameraLayout.initComponents(R.id.camera_ptz_view01);
		app = (NuApplication) getApplication();
		presetButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoPresetPage();
			}
		});
        
		// server, streamingHandle and preview are set only inside this block, and the later
		// methods all use them.
		if(bundle != null) { 
            float scale = bundle.getFloat("Scale");
            float translateX = bundle.getFloat("TranslateX");
            float translateY = bundle.getFloat("TranslateY");
			serverIndex = bundle.getInt("ServerIndex");
			cameraIndex = bundle.getInt("CameraIndex");
			myViewSeverIndex = bundle.getInt("MyViewSeverIndex");
			
			// Toolkit.getMyViewServerAndCamera fills Toolkit.server and Toolkit.streamingHandle,
			// which are copied here.
			if(Toolkit.loginFromMyView) {
				Toolkit.getMyViewServerAndCamera(app, myViewSeverIndex, cameraIndex);
				server = Toolkit.server;
				streamingHandle = Toolkit.streamingHandle;
			}
			else {
				
				server = ((NuApplication)getApplication()).serverList.get(serverIndex);
				streamingHandle = server.getCameraInfo(cameraIndex);
			}

			// Restores the zoom and offset from the extras, then registers this activity for the
			// preview's touches.
			preview = (DPTZPreviewView) findViewById(R.id.camera_ptz_view01);
            preview.setScale(scale);
            preview.translate(translateX, translateY);
			preview.setTouchEventListener(this);
		}
 
		// The condition reduces to loginFromMyView or a ServerTypeIsCrystal server; those paths
		// look up PTZ support by camera id (NpIDExt for ServerTypeIsCrystal, NpID otherwise),
		// while the else branch uses the plain camera index.
		if(Toolkit.loginFromMyView || (!Toolkit.loginFromMyView && server.getServerType() == ServerInfo.ServerTypeIsCrystal)) {
			if(server.getServerType() == ServerInfo.ServerTypeIsCrystal){
				if(server.isSupportPTZ(streamingHandle.getCameraNpIDExt()) == false)
					presetButton.setEnabled(false);
				else
					presetButton.setEnabled(true);
			}
			else{
				if(server.isSupportPTZ(streamingHandle.getCameraNpID()) == false)
					presetButton.setEnabled(false);
				else
					presetButton.setEnabled(true);
			}
		}
		else{
			if(server.isSupportPTZ(cameraIndex) == false)
				presetButton.setEnabled(false);
			else
				presetButton.setEnabled(true);	
		}
		Display display = getWindowManager().getDefaultDisplay(); 
		TOUCH_SENSITIVE_UNIT = display.getWidth()/50;
		// Mode defaults to MODE_LIVEVIEW when the intent has no Mode extra.
		setMode(getIntent().getIntExtra("Mode", MODE_LIVEVIEW));
		resetHideTimer();
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        app.resetCurrentActivity(this);
        // Stores mode, zoom and offset back into this activity's own intent, under the same keys
        // onCreate reads.
        getIntent().putExtra("Mode", mode);
        getIntent().putExtra("Scale", preview.getScale());
        getIntent().putExtra("TranslateX", preview.getTranslateX());
        getIntent().putExtra("TranslateY", preview.getTranslateY());
        // Detaches the touch listener and stops the hide Runnable, so neither calls into the
        // destroyed activity.
        preview.setTouchEventListener(null);
        handler.removeCallbacks(hideUiTimer);
    }
	
	@Override
	public void onResume() {
		super.onResume();
		NuApplication.setCurrentActivity(this);
		// Registration must match the removal in onPause by the same camera key, so both methods
		// branch on myViewSeverIndex and server type in the same way.
		if(myViewSeverIndex != -1) {
			if(server.getServerType() == ServerInfo.ServerTypeIsCrystal){
				server.addMyViewPacketListener(cameraIndex, preview, streamingHandle.getCameraNpIDExt());
				server.addMyViewCameraListener(cameraIndex, preview, streamingHandle.getCameraNpIDExt());
			}
			else {
				server.addMyViewPacketListener(cameraIndex, preview, streamingHandle.getCameraNpID());
				server.addMyViewCameraListener(cameraIndex, preview, streamingHandle.getCameraNpID());
			}
		}
		else {
			server.addPacketListener(cameraIndex, preview);
			server.addCameraListener(cameraIndex, preview);
		}
		
		// Delivers the keep-alive timeout and kick callbacks, which finish this activity.
		server.addServerListener(this);
		// Reapplies the arrow margins for the current Toolkit.isPortrait.
		setArrowLayout();
	    if (checkCamTimer == null) {
	    	checkCamTimer = new Timer();
	    	checkCamTimer.schedule(new TimerTask() {  
	    		@Override  public void run()  
	    		{  
	    		}  
	    	}, 500, 30 * 1000); 
	    }
	    
		Toolkit.currentActivity = this;
		// Toolkit.currentActivity is set first, so the confirm alert is shown on this activity.
		Toolkit.showConfirmAlert(Toolkit.currentActivity);
		if(Toolkit.autoLoginMyView){
    		Message msg = new Message();
    		msg.what = 2;
    		Toolkit.alertDialogHandler.sendMessage(msg);
    	}
	}
	
	@Override
	public void onBackPressed() {
		Toolkit.audioCheck = true;
		super.onBackPressed();
	}     
	  	  
	@Override
	public void onPause() {
		super.onPause();
		// Releases any portrait lock set by onCreate or onConfigurationChanged.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		app.resetCurrentActivity(this);
		// The preview leaves the camera the way onResume added it.
		if(myViewSeverIndex != -1) {
			if(server.getServerType() == ServerInfo.ServerTypeIsCrystal){
				server.removeMyViewPacketListener(cameraIndex, preview, streamingHandle.getCameraNpIDExt());
				server.removeMyViewCameraListener(cameraIndex, preview, streamingHandle.getCameraNpIDExt());
			}
			else {
				server.removeMyViewPacketListener(cameraIndex, preview, streamingHandle.getCameraNpID());
				server.removeMyViewCameraListener(cameraIndex, preview, streamingHandle.getCameraNpID());
			}
		}
		else {
			server.removePacketListener(cameraIndex, preview);
			server.removeCameraListener(cameraIndex, preview);
		}
		server.removeServerListener(this);
		if (checkCamTimer != null) { 
			// A cancelled Timer cannot schedule again, so the field is cleared and onResume
			// creates a new one.
			checkCamTimer.cancel();
			checkCamTimer = null;
		}
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Same auto-rotation rule as onCreate; with rotation on, the new width and height decide
        // Toolkit.isPortrait, e.g. 1920 wide by 1080 high gives false and a sensitivity unit of
        // 38.
        if(Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0){
        	super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else{
        	int display_width = getWindowManager().getDefaultDisplay().getWidth(); 
        	int display_height = getWindowManager().getDefaultDisplay().getHeight();
        	Toolkit.isPortrait = (display_height > display_width)? true : false;
        	Display display = getWindowManager().getDefaultDisplay(); 
        	TOUCH_SENSITIVE_UNIT = display.getWidth()/50; 
        	setArrowLayout();
			preview.onProfileChanged();
        }
        // Shows the toolbars again after any configuration change.
        resetHideTimer();
	}  
	
	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		return true;
	}

	/**
	 * Menu item ids handled by onOptionsItemSelected; MENU_HOME shares the preset path.
	 */
	private static final int MENU_ZOOM = 1;
	private static final int MENU_PANTILT = 2;
	private static final int MENU_HOME = 3;
	private static final int MENU_PRESET = 4;
	/**
	 * Touch modes; only MODE_LIVEVIEW shows the toolbars and lets passTouchEvent send commands.
	 */
	private static final int MODE_LIVEVIEW = 1;
	private static final int MODE_ZOOM = 2;
	private static final int MODE_PANTILT = 3;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // ZOOM and PANTILT modes hide the toolbars and stop passTouchEvent from sending commands;
        // unknown ids return false so the default menu handling runs.
        switch (item.getItemId()) {
	        case MENU_ZOOM:
	        	setMode(MODE_ZOOM);
	            break;
	        case MENU_PANTILT:
	        	setMode(MODE_PANTILT);
	            break;
	        case MENU_HOME:
        	case MENU_PRESET:
	        	gotoPresetPage();
	            break;
            default:
            	result = false;
        }

        return result;
	}
	
	/**
	 * showDialog builds the dialog through onCreateDialog only on the first call for an id and
	 * reuses it afterwards, so the preset list is fetched once per activity instance.
	 */
	private final void gotoPresetPage() {
		showDialog(DIALOG_PRESET);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * finish is posted with runOnUiThread so it runs on the UI thread whichever thread delivers
	 * the timeout.
	 */
	public void ServerKeepAliveTimeout() {
		runOnUiThread(new Runnable() {
		    public void run() {
		    	CameraPTZActivity.this.finish();
		    }
		});
	}

	public void ServerLoginFail(int failCode) {
	}
	
	/**
	 * Sets result RESULT_BE_KICK with the reason under KickReason before finishing, so a caller
	 * that started this activity for a result learns why it closed.
	 */
	public void ServerKickByServer(int reason) {
		Intent intent = new Intent(this, CameraListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("KickReason", reason);
		intent.putExtras(bundle);
		setResult(CameraListActivity.RESULT_BE_KICK, intent);
		runOnUiThread(new Runnable() {
		    public void run() {
		    	CameraPTZActivity.this.finish();
		    }
		});
		
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the toolbars' layout space while they are hidden.
	 */
	private final void setMode(int mode) {
		LinearLayout toolbar = (LinearLayout)findViewById(R.id.camera_ptz_toolbar_layout);
		View toolbarLeft = findViewById(R.id.camera_dptz_toolbar_left);
		View toolbarRight = findViewById(R.id.camera_dptz_toolbar_right);
		this.mode = mode;
		if (mode == MODE_LIVEVIEW) {
			toolbar.setVisibility(View.VISIBLE);
			toolbarLeft.setVisibility(View.VISIBLE);
			toolbarRight.setVisibility(View.VISIBLE);
		}
		else {
			toolbar.setVisibility(View.INVISIBLE);
			toolbarLeft.setVisibility(View.INVISIBLE);
			toolbarRight.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void passTouchEvent(MotionEvent event) {
		// Any touch brings the toolbars back and delays their hiding.
		resetHideTimer();
		if (mode == MODE_LIVEVIEW) {
			ImageView arrow_up = (ImageView)findViewById(R.id.arrow_up);
			ImageView arrow_down = (ImageView)findViewById(R.id.arrow_down);
			ImageView arrow_right = (ImageView)findViewById(R.id.arrow_right);
			ImageView arrow_left = (ImageView)findViewById(R.id.arrow_left);
			// Masking drops the pointer index bits, so down and up events of a second finger
			// compare equal to the POINTER constants.
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			if (action == MotionEvent.ACTION_DOWN) {
				firstPoint.set((int)event.getX(), (int)event.getY());
			} else if (action == MotionEvent.ACTION_POINTER_DOWN) {
				// Looks up the index of pointer id 1 to record where the second finger landed, the
				// starting distance for the pinch.
				int pointerId = event.findPointerIndex(1);
				secondPoint.set((int)event.getX(pointerId), (int)event.getY(pointerId));	
			} else if (action == MotionEvent.ACTION_UP) {
				// Arrows hidden while dragging reappear when the finger lifts.
				arrow_up.setVisibility(View.VISIBLE);
				arrow_down.setVisibility(View.VISIBLE);
				arrow_right.setVisibility(View.VISIBLE);
				arrow_left.setVisibility(View.VISIBLE);
				// a quick double tap sends the camera home
				if (!upEventFromMoveAction) {
					// A first tap, or one more than 300 ms after the last, stores its time and
					// starts a new pair.
					if (lastTouchUpTime == 0 || (event.getEventTime() - lastTouchUpTime) >= 300)
						lastTouchUpTime = event.getEventTime();
					else {
						// Two up events less than 300 ms apart take the autofocus path of
						// panTiltControl, which sends Command.HOME.
						panTiltControl(0, 0, TOUCH_SENSITIVE_UNIT, true);
						// Clearing the time makes a third quick tap start a new pair instead of
						// sending HOME again.
						lastTouchUpTime = 0;
					}
				} 
				else
					upEventFromMoveAction = false;
				// Ends the gesture: the next drag may send a new pan command, and the stop for the
				// last pan, tilt or home goes out now.
				singleTouch = false;
				stopLastControl();
			} else if (action == MotionEvent.ACTION_POINTER_UP) {
				singleTouch = false;
				multiTouch = false;
				// The finger that stays down becomes the reference for the remaining drag.
				int stays = (event.getActionIndex() == 0) ? 1 : 0;
				firstPoint.set((int)event.getX(stays), (int)event.getY(stays));
			} else if (action == MotionEvent.ACTION_MOVE) {
				arrow_up.setVisibility(View.GONE);
				arrow_down.setVisibility(View.GONE);
				arrow_right.setVisibility(View.GONE);
				arrow_left.setVisibility(View.GONE);
				// The delta from firstPoint is passed negated to panTiltControl.
				if (event.getPointerCount() == 1) {
					if (!singleTouch) {
						float x = event.getX() - firstPoint.x;
						float y = event.getY() - firstPoint.y;
						// Once a command is sent, singleTouch blocks further pan commands until
						// ACTION_UP; a move below the threshold sends nothing, and the next move
						// is measured from this one.
						if (panTiltControl(-x, -y, TOUCH_SENSITIVE_UNIT, false))
							singleTouch = true;

						upEventFromMoveAction = true;
						// A drag more than 1000 ms after the last tap clears that tap, so a tap
						// after the drag starts a new pair.
						if (event.getEventTime() - lastTouchUpTime > 1000) {
							lastTouchUpTime = 0;
						}
					
						firstPoint.set((int)event.getX(), (int)event.getY());
					}
				} else if (event.getPointerCount() > 1) {
					if (!multiTouch) {
						int firstPointID = event.findPointerIndex(0); 
						int secondPointID = event.findPointerIndex(1); 
						float x1 = event.getX(firstPointID);
						float x2 = event.getX(secondPointID);
						float y1 = event.getY(firstPointID);
						float y2 = event.getY(secondPointID);
	
						// The pinch amount is the old finger distance minus the new: fingers going
						// from 100 px to 140 px apart give -40, from 140 px to 100 px give 40.
						double firstDist = Math.sqrt(Math.pow(firstPoint.x - secondPoint.x, 2.0)	
														+ Math.pow(firstPoint.y - secondPoint.y, 2.0));
													
						double secondDist = Math.sqrt(Math.pow(x1 - x2, 2.0) + Math.pow(y1 - y2, 2.0));
	
						// A pinch that triggers a zoom sends ZOOM_STOP right after, so each pinch
						// gesture yields one zoom command followed by a stop until a finger lifts
						// and resets multiTouch.
						if (zoomControl(0, (float)(firstDist - secondDist), TOUCH_SENSITIVE_UNIT)) {
							multiTouch = true;
							stopLastControl();
						}
						
						// Both positions update even when no zoom was sent, so each move is
						// measured against the previous event.
						firstPoint.set((int)x1, (int)y1);
						secondPoint.set((int)x2, (int)y2);
					}
				}
			}
		}
	}
	
	 /**
	  * Portrait places up and down 250 px in from their edges and left and right 5 px in;
	  * landscape uses 5 px and 150 px the other way round.
	  */
	 private final void setArrowLayout() {
			ImageView arrow_up = (ImageView)findViewById(R.id.arrow_up);
			ImageView arrow_down = (ImageView)findViewById(R.id.arrow_down);
			ImageView arrow_right = (ImageView)findViewById(R.id.arrow_right);
			ImageView arrow_left = (ImageView)findViewById(R.id.arrow_left);
			
			if(Toolkit.isPortrait) {
				// A RelativeLayout.LayoutParams built from MarginLayoutParams keeps the size and
				// margins but no rules, so each alignment rule is added again.
				MarginLayoutParams margin = new MarginLayoutParams(arrow_up.getLayoutParams());
				margin.topMargin = 250;
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				arrow_up.setLayoutParams(layoutParams); 
				
				margin = new MarginLayoutParams(arrow_down.getLayoutParams());
				margin.bottomMargin = 250;
				layoutParams = new RelativeLayout.LayoutParams(margin);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				arrow_down.setLayoutParams(layoutParams);
				
				margin = new MarginLayoutParams(arrow_right.getLayoutParams());
				margin.rightMargin = 5;
				layoutParams = new RelativeLayout.LayoutParams(margin);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				arrow_right.setLayoutParams(layoutParams);
				
				margin = new MarginLayoutParams(arrow_left.getLayoutParams());
				margin.leftMargin = 5;
				layoutParams = new RelativeLayout.LayoutParams(margin);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				arrow_left.setLayoutParams(layoutParams);
			}
			else {
				MarginLayoutParams margin = new MarginLayoutParams(arrow_up.getLayoutParams());
				margin.topMargin = 5;
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				arrow_up.setLayoutParams(layoutParams); 
				
				margin = new MarginLayoutParams(arrow_down.getLayoutParams());
				margin.bottomMargin = 5;
				layoutParams = new RelativeLayout.LayoutParams(margin);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				arrow_down.setLayoutParams(layoutParams);
				
				margin = new MarginLayoutParams(arrow_right.getLayoutParams());
				margin.rightMargin = 150;
				layoutParams = new RelativeLayout.LayoutParams(margin);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				arrow_right.setLayoutParams(layoutParams);
				
				margin = new MarginLayoutParams(arrow_left.getLayoutParams());
				margin.leftMargin = 150;
				layoutParams = new RelativeLayout.LayoutParams(margin);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				arrow_left.setLayoutParams(layoutParams);
			}
		}
	
	private static final int DIALOG_PRESET = 1;
	
	/**
	 * Presets for the camera, filled when the preset dialog is first built and read again by its
	 * buttons.
	 */
	NpPTZPresetList presetList;
	
	private int presetListIndex;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_PRESET:
				dialog = new Dialog(this);
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				
				ScrollView sv = new ScrollView(this);
				LinearLayout vl = new LinearLayout(this);
				

				dialog.setTitle(R.string.msg_select_one);
				
				vl.setOrientation(LinearLayout.VERTICAL);
				
				presetList = new NpPTZPresetList();
				
				// MyView logins fetch presets through the server manager at the server's login
				// sequence index, others through app.serverManager; a server that is not
				// ServerTypeIsCrystal, outside MyView, uses the id of the first PTZ entry of
				// camera cameraIndex.
				if(Toolkit.loginFromMyView)	{
					if(server.getServerType() == ServerInfo.ServerTypeIsCrystal){
	            		app.serverManagerList.get(server.getLoginSequenceIndex()).GetPTZPreset(presetList, server.getPtzID(streamingHandle.getCameraNpIDExt()));
	            	}
	            	else{
	            		app.serverManagerList.get(server.getLoginSequenceIndex()).GetPTZPreset(presetList, server.getPtzID(streamingHandle.getCameraNpID()));
	            	}
				}
				else {
					if(server.getServerType() == ServerInfo.ServerTypeIsCrystal)
	            		app.serverManager.GetPTZPreset(presetList, server.getPtzID(streamingHandle.getCameraNpIDExt()));
	            	else
	            		app.serverManager.GetPTZPreset(presetList, server.getNpDevicGroup().camera.get(cameraIndex).ptzList.get(0).id);
				}
				
				presetListIndex = 0;

				// One button per preset; with no presets the dialog shows only its title.
				while (presetListIndex < presetList.m_preset.size()) {
					// A final copy of the counter is captured, since presetListIndex keeps
					// changing after the listener is created.
					final int presetIndex = presetListIndex++;
					final Dialog presetDialog = dialog; 
					Button button = new Button(this);
					button.setText(presetList.m_preset.get(presetIndex).m_preset_name);
					button.setOnClickListener(new OnClickListener() {
						    @Override
							public void onClick(View v) {
								Command c = new Command(Command.PRESET_GO);
								// PRESET_GO carries the preset index as a string and also passes
								// the preset object.
								c.addParam(String.valueOf(presetIndex));
								server.sendCommand(app, cameraIndex, streamingHandle.getCameraNpID(), streamingHandle.getCameraNpIDExt(), c, presetList.m_preset.get(presetIndex));
								// The dialog closes after sending, whatever the send returned.
								presetDialog.dismiss();
							}
						});
					
					vl.addView(button, params);
				}
				
				sv.addView(vl, params);
				
				dialog.addContentView(sv, params);
				break;
		}
		
		return dialog;
	}
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void UpdateUi() {
	}

	/**
	 * Maps a drag to one PTZ command and stores its stop command; autofocus ignores the direction
	 * and sends HOME. Returns true when a command was sent, false when theta is negative and
	 * autofocus is off.
	 */
	private final boolean panTiltControl(float x, float y, float sensitive, boolean autofocus) {
        double theta = Toolkit.getDirectionTheta(x, -y, sensitive);
		Command c;              
		if (theta >= 0 || autofocus) {
			app = (NuApplication)getApplication();
			// eight 45-degree sectors, each centred on a multiple of PI/4
			double unit = Math.PI/8;
			if(!autofocus) {
		        // Example: theta 0.5 rad lies between PI/8 (0.39) and 3PI/8 (1.18), giving
		        // UP_RIGHT; from 15PI/8 up the sector wraps back to PAN_RIGHT. Diagonals stop with
		        // PAN_TILE_STOP, pure pans with PAN_STOP and pure tilts with TILE_STOP.
		        if(theta < unit) {
					c = new Command(Command.PAN_RIGHT);
		        	stopCmd = new Command(Command.PAN_STOP);
		        }
		        else if(theta < 3 * unit) {
					c = new Command(Command.UP_RIGHT);
		        	stopCmd = new Command(Command.PAN_TILE_STOP);
		        }
		        else if(theta < 5* unit){
					c = new Command(Command.TILE_UP);
		        	stopCmd = new Command(Command.TILE_STOP);
		        } else if( theta < 7 * unit) {
					c = new Command(Command.UP_LEFT);
		        	stopCmd = new Command(Command.PAN_TILE_STOP);
		        } else if( theta < 9 * unit) {
					c = new Command(Command.PAN_LEFT);
		        	stopCmd = new Command(Command.PAN_STOP);
		        } else if( theta < 11 * unit) {
					c = new Command(Command.DOWN_LEFT);
		        	stopCmd = new Command(Command.PAN_TILE_STOP);
		        } else if(theta < 13 * unit) {
					c = new Command(Command.TILE_DOWN);
		        	stopCmd = new Command(Command.TILE_STOP);
		        } else if(theta < 15 * unit) {
					c = new Command(Command.DOWN_RIGHT);
		        	stopCmd = new Command(Command.PAN_TILE_STOP);
		        } else {
					c = new Command(Command.PAN_RIGHT);
		        	stopCmd = new Command(Command.PAN_STOP);
		        }
			} else {
				c = new Command(Command.HOME);
	        	stopCmd = new Command(Command.PAN_STOP);			
			}
        	
			// A send reporting failure is repeated once, and the method returns true either way.
			if(!server.sendCommand(app, cameraIndex, streamingHandle.getCameraNpID(), streamingHandle.getCameraNpIDExt(), c, null))
        		server.sendCommand(app, cameraIndex, streamingHandle.getCameraNpID(), streamingHandle.getCameraNpIDExt(), c, null);
        	
			return true;
		}		
		return false;
	}

	/**
	 * Turns the pinch amount, passed as y, into ZOOM_TELE or ZOOM_WIDE from the bits
	 * Toolkit.getDirection returns; bit 8 is tested first, so it wins if both are set. Returns
	 * false and leaves stopCmd unchanged when neither bit is set.
	 */
	private final boolean zoomControl(float x, float y, float sensitive) {
		int direction = Toolkit.getDirection(x, y, sensitive);
		Command c = null;
		if ((direction & 8) != 0) {
			c = new Command(Command.ZOOM_TELE);
		} else if ((direction & 2) != 0) {
			c = new Command(Command.ZOOM_WIDE);
		}
		if (c != null) {
			// On a failed send the commander is recreated before one more attempt.
			if(!server.sendCommand(app, cameraIndex, streamingHandle.getCameraNpID(), streamingHandle.getCameraNpIDExt(), c, null)) {
				server.createCommander();
        		server.sendCommand(app, cameraIndex, streamingHandle.getCameraNpID(), streamingHandle.getCameraNpIDExt(), c, null);
			}
			stopCmd = new Command(Command.ZOOM_STOP);
			return true;
		}
		return false;
	}
	
	/**
	 * Sends the pending stop command, recreating the commander and retrying once on failure, then
	 * clears it, so further calls do nothing until a new command is sent.
	 */
	private final void stopLastControl() {
		if (stopCmd != null) {
        	if(!server.sendCommand(app, cameraIndex, streamingHandle.getCameraNpID(), streamingHandle.getCameraNpIDExt(), stopCmd, null)) {
        		server.createCommander();
        		server.sendCommand(app, cameraIndex, streamingHandle.getCameraNpID(), streamingHandle.getCameraNpIDExt(), stopCmd, null);
        	}
			stopCmd = null;
		}
	}
	
}
