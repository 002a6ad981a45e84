/*
 * Shows the cameras of one logged-in server, or of a saved MyView set spread over several servers,
 * as a paged grid of live tiles, and turns gestures and menu choices on it into actions. onCreate
 * reads the launching intent, sets the title, binds stream handles to tiles through setCamera and
 * starts push registration; onResume and onPause add and remove this activity as a server
 * listener. Swipes turn pages, and a tap opens CameraDPTZActivity for the focused tile. In MyView
 * a long press drags a tile to swap it with another, keeping myViewTileListIndex and the app's
 * MyView lists aligned. The I/O dialogs share one background poll thread, run while the static
 * querryIOFlag is set, which refreshes input and output buttons through the status maps.
 */
package com.ralleto.platform.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.google.android.gcm.GCMRegistrar;
import com.ralleto.liveviewer.Command;
import com.ralleto.liveviewer.Commander;
import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ds.MyViewCameraInfo;
import com.ralleto.liveviewer.ds.NpIDExtSerializable;
import com.ralleto.liveviewer.ds.ServerInfo;
import com.ralleto.liveviewer.event.ServerListener;
import com.ralleto.liveviewer.net.nusp.NuspError;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.platform.android.PushNotificationCommonUtilities;
import com.ralleto.platform.android.widget.CameraLayout;
import com.ralleto.sdk.NpDIOStatus;
import com.ralleto.sdk.NpID;
import com.ralleto.sdk.NpIDExt;
import com.ralleto.sdk.NpServerList;
import com.ralleto.sdk.NpSubDevice;
import com.ralleto.sdk.NpSubDeviceExt;
import com.ralleto.util.Toolkit;
import com.selnobex.surveillance.R;

import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CameraListActivity extends SherlockActivity implements ServerListener{
	
	private RemoteServer server;
	private NuApplication app;
	private Commander commander;
	/**
	 * Background push registration task, kept so onPostExecute can clear it; it is set both by the
	 * menu's push toggle and by startPushNotificationReg.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;
	Context context = null;
	private float touchDownX;
	private float touchDownY;
	private final static int REQUEST_CAMERA_VIEW = 1;
	private static final int DIALOG_DI = 1;
	private static final int DIALOG_DO = 2;
	/**
	 * Static, so it is shared by every instance of this activity; while true the I/O poll loop in
	 * UpdateIO keeps running, and clearing it ends the loop at its next check.
	 */
	private static boolean querryIOFlag = false;
	/**
	 * Last poll thread started by UpdateIO; onStart tests it only for null, to know that a dialog
	 * has started polling before.
	 */
	private Thread querryIOthread;
	/**
	 * Keyed by device position in the server's input list (an autoboxed int), holding the status
	 * button shown in the DI dialog for that device.
	 */
	private Map InputMapPinidBtn = new HashMap();
	private Map OutputMapPinidBtn = new HashMap();
	/**
	 * Last known on/off state per input position, compared by the poll thread against fresh status
	 * so a button image is only reset when the state changed.
	 */
	private Map InputMapPinidStatus = new HashMap();
	private Map OutputMapPinidStatus = new HashMap();

	/**
	 * Single status buffer filled by every GetDIOStatus call here, from the UI thread and the poll
	 * thread alike; each caller reads m_is_on right after its own call.
	 */
	private NpDIOStatus ioStatus = new NpDIOStatus();
	/**
	 * Pixels kept free beside an I/O name for its status button: on a 720 px wide display the name
	 * gets 720 - 55 = 665 px.
	 */
	final private int ioWidth = 55;
	private CameraLayout cameraGrid;
	private ImageButton pushButton;
	private String regId;
	/**
	 * Swipe threshold passed to Toolkit.getDirection, a tenth of the display width: 720 px wide
	 * gives 72 px.
	 */
	private int PAGE_SENSITIVE;
	/**
	 * One-based camera number from an event launch (GoLiveCamIndex), so 0 or less means the grid
	 * was opened normally; onResume sets it to -1 after the first resume.
	 */
	private int goLiveCameraIndex = -1;
	/**
	 * Position used for the title lookup in the recording server list and for UpdateDeviceInfo; it
	 * falls back to manageServerIndex when the extra is -1.
	 */
	private int serverIndex = 0;
	private int myViewSeverIndex = 0;
	private int manageServerIndex = 0;
	private ImageView myImageView = null;
	/**
	 * Set by mLongPressed after a finger stays down for 1000 ms in MyView; while set, moves drag a
	 * tile image and the next ACTION_UP drops it instead of paging or opening a camera.
	 */
	private boolean longPress = false;
	private int movingCameraIndex = -1;
	private int screenWidth = 0;
	/**
	 * Set after a successful tile swap; back and home then go through exitMyView to offer saving
	 * the new order instead of leaving at once.
	 */
	private boolean cameraPositionChanged = false;
	/**
	 * In MyView, the camera list index each tile number of setCamera shows. Tiles skip cameras with
	 * no matching server, so a tile number can be lower than its list index.
	 */
	private Vector<Integer> myViewTileListIndex = new Vector<Integer>();
	/**
	 * Name shown in the MyView alert about a disconnected server; onCreate shows that alert only
	 * when the string is non-empty.
	 */
	private String unLoginServer;
	/**
	 * Start time of a finger resting near a screen edge during a drag; 0 means no edge timer is
	 * running.
	 */
	long changePageIntervalTime = 0;
	/**
	 * While true, onStop stops the grid's connection check; it is cleared before a tap or an event
	 * launch opens a camera view.
	 */
	private boolean stopThisActivityToPush = true;
	/**
	 * Guards exitMyView so only the first button press there logs out.
	 */
	private boolean leaveInProgress = false;
	/**
	 * Filled in onCreate and read by the digital output click handler for the recording server
	 * entry at serverIndex.
	 */
	NpServerList recordServerList = null;
	
	/*
	 * Result code returned when the camera connection was kicked out.
	 */
	public static final int RESULT_BE_KICK = 1;
	
	 /**
	  * Order matters here: the display size and orientation flags are set before the layout is
	  * built, the intent extras choose the server before setCamera, and setCamera runs before an
	  * event launch opens a camera and before push registration reads server.
	  */
	 @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);   
         
         int width = getWindowManager().getDefaultDisplay().getWidth();  
         int height = getWindowManager().getDefaultDisplay().getHeight();  
         
         // Stored globally so other screens can read the device width measured here.
         Toolkit.deviceWidthResolution = width;
         
         context = this; 
     	 app = (NuApplication)getApplication();
     	 Toolkit.loginInProgress = false;
     	 stopThisActivityToPush = true;
     	 
         // Portrait is decided by comparing the display's width and height, not by the
         // configuration: a 720 by 1280 display sets isPortrait to true.
         if(height > width ){  
        	 Toolkit.isPortrait = true;
        	 
         }else{  
        	 Toolkit.isPortrait = false;
         }  
         Toolkit.currentActivity = this;    
                
         // With the system auto-rotate setting off (0, also the default when it cannot be read),
         // the screen is locked to portrait.
         int auto_rotate = android.provider.Settings.System.getInt(getContentResolver(),  
        	        Settings.System.ACCELEROMETER_ROTATION, 0);  
      
        if(auto_rotate == 0){  
             super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
        }
         
         setContentView(R.layout.camera_list);
         
         // The layout buttons carry portrait images by default; in any other orientation they get
         // their landscape images, the same pairs onConfigurationChanged applies.
         if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
        	 
        		ImageButton layout01 = (ImageButton) this.findViewById(R.id.camear_grid_layout01);
        		ImageButton layout02 = (ImageButton) this.findViewById(R.id.camear_grid_layout02);
        		ImageButton layout03 = (ImageButton) this.findViewById(R.id.camear_grid_layout03);
        		ImageButton layout04 = (ImageButton) this.findViewById(R.id.camear_grid_layout04);
        		ImageButton layout05 = (ImageButton) this.findViewById(R.id.camear_grid_layout05);
        		
        		layout01.setBackgroundResource(R.drawable.layout_2x1_button);
        		layout02.setBackgroundResource(R.drawable.layout_3x1_button);
        		layout03.setBackgroundResource(R.drawable.layout_2x2_rotate_button);
        		layout04.setBackgroundResource(R.drawable.layout_3x2_button);
        		layout05.setBackgroundResource(R.drawable.layout_5x3_nor);
        		
            }
    	 
    		// Without extras the indexes keep their defaults and server stays null, yet onResume
    		// and onPause call methods on server.
    		Bundle extras = getIntent().getExtras();
    		if(extras != null){
    			serverIndex = extras.getInt("RecordingServerIndex");
    			manageServerIndex = extras.getInt("ManageServerIndex");
    			unLoginServer = extras.getString("UnLoginServer");
    			
    			// A RecordingServerIndex of -1 means the manage server's own index is used for the
    			// recording server lookups.
    			if(serverIndex == -1){
    				serverIndex = manageServerIndex;
    			}
    			myViewSeverIndex = extras.getInt("MyViewSeverIndex");
    			goLiveCameraIndex = extras.getInt("GoLiveCamIndex");
    			
    			/*
    			 * Get server name
    			 */
    			TextView titleView = (TextView)findViewById(R.id.camera_text_server_name);
        		app = (NuApplication) getApplication();
        		
        		// An event launch names its server through the Index extra; a normal launch uses
        		// the manage server index.
        		if(goLiveCameraIndex > 0){
        			serverIndex = extras.getInt("Index");
        			server = app.serverList.get(extras.getInt("Index"));
        		}else{
        			server = app.serverList.get(manageServerIndex);
        		}
        		
     			// The title comes from the MyView name or the server's P2P name; for relay it gets
     			// a suffix and quotaControl is called with the P2P control port, otherwise the P2P
     			// login time is recorded.
     			if(Toolkit.isP2pConnection){
     				String p2pServerName;
     				if(Toolkit.loginFromMyView){
     					p2pServerName = app.myViewServerInfoList.get(myViewSeverIndex).getName();
     				}else{
     					p2pServerName = server.getP2pServerName();
     				}
     					
     				if(Toolkit.nattype.compareTo("relay") == 0){
        				server.quotaControl(Toolkit.p2pControlport);
     					p2pServerName = p2pServerName + "(relay)";
     				}else{
     					Toolkit.p2pLoginTime = System.currentTimeMillis();
     				}
     				
     				titleView.setText(p2pServerName);
     			} else if (Toolkit.loginFromMyView) {
     				titleView.setText(app.myViewServerInfoList.get(myViewSeverIndex).getName());
     			} else {
     				// Local list that shadows the field of the same name; it is used only to find
     				// the title of a ServerTypeIsCrystal server.
     				NpServerList recordServerList = new NpServerList();
     				app.serverManager.GetRecordingServerList(recordServerList);
     				if(server.getServerType() == ServerInfo.ServerTypeIsCrystal){
     					titleView.setText(recordServerList.m_list.get(serverIndex).m_name);
     				}else{
     					titleView.setText(server.getName());
     				}
     			}
        		titleView.setTextSize(20);   
    		}

    		// Recomputed in onConfigurationChanged so the swipe threshold follows the new width.
    		PAGE_SENSITIVE = getWindowManager().getDefaultDisplay().getWidth() / 10;  

			// Restores the values onDestroy wrote back into this activity's intent.
			touchDownX = getIntent().getFloatExtra("TouchDownX", 0);
			touchDownY = getIntent().getFloatExtra("TouchDownY", 0);

			/*
			 * Create function button and setup call back function 
			 */
			cameraGrid = (CameraLayout) findViewById(R.id.camera_grid_layout);
			// Components are created before the default layout and page are applied; the saved
			// layout defaults to GRID_2X3 and the page to 0.
			cameraGrid.initComponents();

			cameraGrid.setDefaultLayout(getIntent().getIntExtra("CurrentLayout", CameraLayout.GRID_2X3));
			cameraGrid.gotoPage(getIntent().getIntExtra("CurrentPage", 0));

			// For package type 9 the list and the layout bar get a light background, matching the
			// white action bar chosen in onPrepareOptionsMenu.
			if(NuApplication.packageType == 9){
				RelativeLayout rl = (RelativeLayout)findViewById(R.id.camear_list_layout);
				rl.setBackgroundColor(Color.parseColor("#EEEEEE"));
				
				LinearLayout li = (LinearLayout)findViewById(R.id.camear_layout_layout);
				li.setBackgroundColor(Color.parseColor("#EEEEEE"));
			}

    		// Tiles must be bound before an event launch opens a camera and before onResume
    		// computes the page count.
    		setCamera();

			// Event launch: opens camera GoLiveCamIndex - 1 straight away. Example: 3 opens camera
			// 2. goLiveCamera is cleared so this happens once, and stopThisActivityToPush is
			// cleared so onStop keeps the connection check. The grid is built with its cameras
			// first, so that gotoCameraViewByEvent stops them as a tap on a tile does and the
			// grid's first layout only resizes it.
			if(goLiveCameraIndex > 0 && Toolkit.goLiveCamera){
				serverIndex = extras.getInt("Index");
				server = app.serverList.get(extras.getInt("Index"));
				int cameraindex = goLiveCameraIndex -1;
				Toolkit.goLiveCamera = false;
				stopThisActivityToPush = false;
				cameraGrid.setCameraLayout(cameraGrid.getCurrentLayout());
				gotoCameraViewByEvent(cameraindex);
			}
			
			// In MyView each server in the list that is logged in for MyView, and whose type is
			// neither ServerTypeIsCrystal nor ServerTypeIsTitan, gets its own push registration.
			if(Toolkit.loginFromMyView){
				for(RemoteServer server: app.serverList){
					if(server.getServerLoginMyView() && server.getServerType() != ServerInfo.ServerTypeIsCrystal && server.getServerType() != ServerInfo.ServerTypeIsTitan){
						startPushNotificationReg(server);
					}
				}
			}else{
				/*
				 * Register push notification
				 */
		        if(server.getServerType() != ServerInfo.ServerTypeIsCrystal && server.getServerType() != ServerInfo.ServerTypeIsTitan){
		        	startPushNotificationReg(server);
		        }
			}
	        // Wires the five layout buttons; this must follow the layout-image choice above, which
	        // uses the same views.
	        initButtonCallbackFunc();
	        
	        // Fills the field read by the digital output click handler.
	        recordServerList = new  NpServerList();
	        
	        app.serverManager.GetRecordingServerList(recordServerList);
	        
	        // The relay alert is shown once per process: p2pRelayAlertShowed blocks it on later
	        // creations.
	        if(Toolkit.isP2pConnection && !Toolkit.p2pRelayAlertShowed && Toolkit.nattype.compareTo("relay") == 0){
	    		Toolkit.p2pRelayAlertShowed = true;
	    		Toolkit.showConfirmAlert(this);
	    		Toolkit.alertDialogMsg = "Due to firewall security or unstable network status, you are using ezNUUO service via relay currently. In this relay mode, the bit rate will be automatically modified for the optimal video quality.";
	    		
	    		// The message text is set in Toolkit before message 3 is sent to the shared alert
	    		// handler, and 3 is also added to retryLoginMsgTypeList.
	    		Message message = new Message();
				message.what = 3;
				Toolkit.alertDialogHandler.sendMessage(message);
				
				Toolkit.retryLoginMsgTypeList.add(3);
				
	    	}
	        
	        // When a MyView login did not get all its cameras, the current user and camera name
	        // lists are copied into the entry for this view and saved, then the prompt is shown
	        // once.
	        if(Toolkit.loginFromMyView && !Toolkit.myViewLoginWithAllCamera && !Toolkit.myViewLoginAlertShowed){
				app.saveMyViewConfig();
				app.myViewUserNameOfServerList.set(myViewSeverIndex, app.myViewCameraUserNameOfServer);
	        	app.myViewCameraNameList.set(myViewSeverIndex, app.newMyViewCameraNameList);
	        	app.saveMyViewUserNameOfServerConfig();
				app.saveMyViewCameraNameConfig();
	        	app.saveMyViewConfig();
	        	
	        	Toolkit.myViewLoginWithAllCamera = true;
	        	myViewLoginAlert();
	        }
	        
	        // Shown only in MyView, when a server name came with the intent and the alert has not
	        // been shown before.
	        if(Toolkit.loginFromMyView && unLoginServer.length() != 0 && !Toolkit.myViewUnLoginServerAlertShowed){
	        	Toolkit.myViewUnLoginServerAlertShowed = true;
	        	myViewUnLoginServerAlert();
	        }
	 }	

	
	/**
	 * Writes the gesture start, layout and page back into the intent, which onCreate reads if this
	 * activity is created again with the same intent.
	 */
	@Override
    public void onDestroy() {
    	
        super.onDestroy(); 
        
        app.resetCurrentActivity(this);
        
        getIntent().putExtra("TouchDownX", touchDownX);
        getIntent().putExtra("TouchDownY", touchDownY);
        getIntent().putExtra("CurrentLayout", cameraGrid.getCurrentLayout());
        getIntent().putExtra("CurrentPage", Toolkit.pageIndex);
        
    }

    @Override
    public void onResume() {
        super.onResume();
        
        Toolkit.isSingleView = false;

        NuApplication.setCurrentActivity(this);
        // Paired with removeServerListener in onPause, so server events reach this activity only
        // while it is in the foreground.
        server.addServerListener(this);
        
        // The first resume after an event launch only clears the marker, since a camera view is
        // already opening; later resumes refresh the grid.
        if(goLiveCameraIndex > 0){
        	goLiveCameraIndex = -1;
    	}else{
            // checkPage runs before the count is shown so the page index is valid; page index 1 of
            // 5 pages shows "2 / 5".
            cameraGrid.checkPage();
            TextView titleView = (TextView)findViewById(R.id.pagecount_textview);
            titleView.setText(String.valueOf(Toolkit.pageIndex + 1) + " / " + cameraGrid.getTotalPage());
            cameraGrid.resetFocus();
            invalidateOptionsMenu();  
            
            Toolkit.showConfirmAlert(this);
            
            // Message 2 goes to the shared alert handler only when Toolkit.autoLoginMyView is set.
            if(Toolkit.autoLoginMyView){
    			Message message = new Message();
    			message.what = 2;
        		Toolkit.alertDialogHandler.sendMessage(message);
	        }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops server callbacks from reaching the activity once it leaves the foreground.
        server.removeServerListener(this);
        app.resetCurrentActivity(this);
    }    

    @Override
    public void onStart() {
        super.onStart();
        // The dialogs are built once and then reused, so the I/O poll thread that onStop ended is
        // started again here once a dialog has started one.
        if(querryIOthread != null && querryIOFlag == false){
            querryIOFlag = true;
            UpdateIO();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the I/O poll thread; onStart starts it again if a dialog had started it.
        querryIOFlag = false;  
        
        if(stopThisActivityToPush){
        	cameraGrid.stopCameraConnectionCheck(true);
	        	
        }
    }    
    
    /**
     * Resets the global page and camera indexes before logging out, so the next grid starts at the
     * first page.
     */
    @Override
    public void onBackPressed(){
    	
    	// A MyView with moved tiles asks about saving first; exitMyView then logs out.
    	if(Toolkit.loginFromMyView && cameraPositionChanged){
    		exitMyView();
    	}else{
    		Toolkit.pageIndex = 0;
    		Toolkit.cameraIndex = 0;
    		
    		// A ServerTypeIsCrystal server only logs out of the recording server and leaves
    		// through the default back handling.
    		if(server.getServerType() == ServerInfo.ServerTypeIsCrystal){
    			try {
					server.logoutRecordingServer(app);
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}else{
    			try {
    				
    				if(Toolkit.loginFromMyView){
    					Toolkit.logoutMyView();
    				}else{
    					server.logout(app);
    				}
    				// Runs only when the logout did not throw; an IOException is printed and the
    				// activity stays open until super.onBackPressed.
    				finish();
    				NuApplication.popToRootActivity(-1);
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    		// Still runs after finish, so the default back handling also applies.
    		super.onBackPressed(); 
    	}
    }
    
    /**
     * Only with system auto-rotate on (1) do the layout images, the portrait flag and the swipe
     * threshold follow the new orientation; otherwise the screen is locked back to portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        int auto_rotate = android.provider.Settings.System.getInt(getContentResolver(),  
        	        Settings.System.ACCELEROMETER_ROTATION, 0);  
        
        // Button image pairs: portrait uses the 1x2, 1x3, 2x2, 2x3 and 3x5 images; landscape uses
        // 2x1, 3x1, rotated 2x2, 3x2 and 5x3.
        if(auto_rotate == 1){
        	ImageButton layout01 = (ImageButton) this.findViewById(R.id.camear_grid_layout01);
    		ImageButton layout02 = (ImageButton) this.findViewById(R.id.camear_grid_layout02);
    		ImageButton layout03 = (ImageButton) this.findViewById(R.id.camear_grid_layout03);
    		ImageButton layout04 = (ImageButton) this.findViewById(R.id.camear_grid_layout04);
    		ImageButton layout05 = (ImageButton) this.findViewById(R.id.camear_grid_layout05);
    		
         
        	 if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ){
                 layout01.setBackgroundResource(R.drawable.layout_1x2_button);
        		 layout02.setBackgroundResource(R.drawable.layout_1x3_button);
        		 layout03.setBackgroundResource(R.drawable.layout_2x2_button);
        		 layout04.setBackgroundResource(R.drawable.layout_2x3_button);
        		 layout05.setBackgroundResource(R.drawable.layout_3x5_nor);
             }else{
            	 layout01.setBackgroundResource(R.drawable.layout_2x1_button);
         		layout02.setBackgroundResource(R.drawable.layout_3x1_button);
         		layout03.setBackgroundResource(R.drawable.layout_2x2_rotate_button);
         		layout04.setBackgroundResource(R.drawable.layout_3x2_button);
         		layout05.setBackgroundResource(R.drawable.layout_5x3_nor);
             }
        	
        	int width = getWindowManager().getDefaultDisplay().getWidth();  
            int height = getWindowManager().getDefaultDisplay().getHeight();  
            
            if(height > width ){  
           	 Toolkit.isPortrait = true;
           	 
            }else{  
           	 Toolkit.isPortrait = false;
            }

            PAGE_SENSITIVE = getWindowManager().getDefaultDisplay().getWidth() / 10;  
			
        }else{
        	 super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
        }

    }
    

   
    
    /**
     * Paging and tile dragging are handled here; the event is always passed on to the default
     * handler at the end.
     */
    @Override
    public boolean onTouchEvent(MotionEvent touchevent) {
     switch (touchevent.getAction())
     {          
    	// when user first touches the screen we get x and y coordinate
      case MotionEvent.ACTION_DOWN: 
      {
       // The down position is kept as the swipe origin and, during a drag, as the current finger
       // position.
       touchDownX = touchevent.getX();
       touchDownY = touchevent.getY();
       
       if(Toolkit.loginFromMyView){
           // The long press timer runs only in MyView; ACTION_UP removes it, so a release within
           // 1000 ms never sets longPress.
           handler.postDelayed(mLongPressed, 1000);
       }
       
       break;
      }
      
      case MotionEvent.ACTION_UP:
      {
    	  // Ends any edge paging timer from a drag.
    	  changePageIntervalTime = 0;
    	 
          float currentX = touchevent.getX();
          float currentY = touchevent.getY();
          
          float deltaX = currentX - touchDownX;
          float deltaY = currentY - touchDownY;
          
          // The delta from the down position is turned into direction bits; a move shorter than
          // PAGE_SENSITIVE in both axes gives 0, which is treated as a tap.
          int direction = Toolkit.getDirection(deltaX, deltaY, PAGE_SENSITIVE);	
          
          // Cancels a pending long press so a quick tap or swipe does not start a drag later.
          handler.removeCallbacks(mLongPressed);
          
          if(!longPress){
        	  // Bit value 1 turns to the previous page and bit value 4 to the next; bit 1 is
        	  // checked first.
        	  if((direction & 1) != 0){
        		  // Page turns are ignored while RemoteServer.isLogout is set.
        		  if(!RemoteServer.isLogout){
        			  cameraGrid.resetFocus();
        			  cameraGrid.previousPage();
        			  TextView titleView = (TextView)findViewById(R.id.pagecount_textview);
        			  titleView.setText(String.valueOf(Toolkit.pageIndex + 1) + " / " + cameraGrid.getTotalPage());
        		  }
        		  
              }else if((direction & 4) != 0){
            	  if(!RemoteServer.isLogout){
                	  cameraGrid.resetFocus();
                	  cameraGrid.nextPage();
                	  TextView titleView = (TextView)findViewById(R.id.pagecount_textview);
                	  titleView.setText(String.valueOf(Toolkit.pageIndex + 1) + " / " + cameraGrid.getTotalPage());
            	  }
              }else if(direction == 0){
                  // Open the single camera view
            	  stopThisActivityToPush = false;
                  gotoCameraView();
              }
          }

          
          // Drop after a long press: the dragged tile swaps places with the tile under the finger.
          // The three MyView lists are swapped together, at the list indexes the two tiles show,
          // to stay index-aligned with the grid. The target must be a real camera slot below the
          // tile count.
          if(longPress){
        	  int index = cameraGrid.getNewLocation(touchevent.getX(), touchevent.getY());

      		CameraLayout ll = (CameraLayout)this.findViewById(R.id.camera_grid_layout);
      		// The floating drag image is removed whether or not the drop lands on a valid tile.
      		ll.removeView(myImageView);

      		if(Toolkit.movingCameraIndex != -1 && index != -1 && index != Toolkit.movingCameraIndex && index < myViewTileListIndex.size()){
      			Collections.swap(app.myViewServerInfoList.get(myViewSeverIndex).getCameraList(), myViewTileListIndex.get(Toolkit.movingCameraIndex), myViewTileListIndex.get(index));
      			Collections.swap(app.myViewCameraNameList.get(myViewSeverIndex), myViewTileListIndex.get(Toolkit.movingCameraIndex), myViewTileListIndex.get(index));
      			Collections.swap(app.myViewCameraUserNameOfServer, myViewTileListIndex.get(Toolkit.movingCameraIndex), myViewTileListIndex.get(index));
      			cameraGrid.changeCameraPos(Toolkit.movingCameraIndex, index);
      			
      			// All tiles are bound again in the new list order before the grid is told which
      			// two positions swapped.
      			reconnectCamera(Toolkit.movingCameraIndex, index);
      			Toolkit.movingCameraIndex = -1;
      			cameraPositionChanged = true;
      		}

      		// Ends the drag; the next long press builds a new image.
      		longPress = false;
      		myImageView = null;
          }
      
          break;
        }
      case MotionEvent.ACTION_MOVE:
      {
    	// Each move during a MyView drag records the focused tile, follows the finger, and removes
    	// and re-adds the drag image so it stays on top.
    	if(longPress && Toolkit.loginFromMyView){
            // The focused tile is only recorded as the moving tile when there is one; a move over
            // empty space keeps the earlier choice.
            int index = cameraGrid.getFocusViewCameraIndex();
            if(index >= 0){
            	Toolkit.movingCameraIndex = index;
            }
            
            touchDownX = touchevent.getX();
            touchDownY = touchevent.getY();

    		CameraLayout ll = (CameraLayout)this.findViewById(R.id.camera_grid_layout);
    		ll.removeView(myImageView);

    		// The drag image is built once per drag, from the camera's last decoded frame, and
    		// reused on later moves.
    		if(myImageView == null){
    			NpIDExtSerializable serverID = new NpIDExtSerializable();
    			NpIDExtSerializable cameraIDExt = new NpIDExtSerializable();
    			NpID cameraID = new NpID();
    			Boolean b_DisplayBackground = false;

    			// Returning false here skips the default handler and leaves no image in the grid.
    			if(index < 0){
    				return false;
    			}
    			// From here on index is the list index of the camera the tile shows.
    			index = myViewTileListIndex.get(index);
    			
    			// A camera list entry of null cannot be dragged.
    			if(app.myViewServerInfoList.get(myViewSeverIndex).getCameraList().get(index) == null){
    				return false;
    			}
    			
    			serverID = app.myViewServerInfoList.get(myViewSeverIndex).getCameraList().get(index).getRecordingServerID();
    			int serverLocation = 0;
    			// When both IDs of the recording server ID are 0, the server is found by manage
    			// server ID and by the user name stored for this camera (the P2P user name for
    			// connection type 1), and the camera gets a plain NpID; otherwise the first server
    			// whose recording server list holds the ID is used with the extended camera ID.
    			if(serverID.centralID == 0 && serverID.localID == 0){
    				for(serverLocation = 0 ; serverLocation < app.serverList.size() ; serverLocation++){
    					String userName;
    					if(app.serverList.get(serverLocation).getConnectionType() == 1){
        					userName = app.serverList.get(serverLocation).getP2pUserName();
        				}else{
        					userName = app.serverList.get(serverLocation).getUserName();
        				}
    					if(app.serverList.get(serverLocation).getServerId().compareTo(app.myViewServerInfoList.get(myViewSeverIndex).getCameraList().get(index).getManageServerID()) == 0 
    						&&  userName.compareTo(app.myViewCameraUserNameOfServer.get(index)) == 0){
    						break;
    					}
    				}
    				
    				// No matching server: the loop ran to the list size and the drag does not
    				// start.
    				if(serverLocation == app.serverList.size()){
    					return false;
    				}
    				
    				cameraID.centralID = (int)app.myViewServerInfoList.get(myViewSeverIndex).getCameraList().get(index).getCameraID().centralID;
    				cameraID.localID = (int)app.myViewServerInfoList.get(myViewSeverIndex).getCameraList().get(index).getCameraID().localID;
    			}else{
    				for(serverLocation = 0 ; serverLocation < app.serverList.size() ; serverLocation++){
       					if(app.serverList.get(serverLocation).isInRecordingServerList(serverID)){
       						break;
       					}
       				}
    				
    				if(serverLocation == app.serverList.size()){
    					return false;
    				}
    				
    				cameraIDExt = app.myViewServerInfoList.get(myViewSeverIndex).getCameraList().get(index).getCameraID();
    			}
    			
				// ServerTypeIsCrystal servers look up the stream handle by extended ID, others by
				// plain ID; with no handle the drag does not start, and with no decoded frame yet
				// a placeholder image is used.
				if(app.serverList.get(serverLocation).getServerType() == ServerInfo.ServerTypeIsCrystal){
    				if(app.serverList.get(serverLocation).getCameraStreamingHandleByExtID(cameraIDExt) == null){
    					return false;
    				}
    				
    				if(app.serverList.get(serverLocation).getCameraStreamingHandleByExtID(cameraIDExt).getCameraPacketEvent() == null){
    					b_DisplayBackground = true;
    				}
	    		}else{
	    			if(app.serverList.get(serverLocation).getCameraStreamingHandleByID(cameraID) == null){
	    				return false;
	    			}
	    			
	    			if(app.serverList.get(serverLocation).getCameraStreamingHandleByID(cameraID).getCameraPacketEvent() == null){
						b_DisplayBackground = true;
					}
	    		}

    			Bitmap bitmap;
    			
    			myImageView = new ImageView(this);

    			// Frames are copied into a 16-bit ARGB_4444 bitmap to keep the drag image small.
    			Bitmap.Config config = Bitmap.Config.ARGB_4444;

    			if(b_DisplayBackground){
    				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.novideo_move);
    			}else{
    				if(app.serverList.get(serverLocation).getServerType() == ServerInfo.ServerTypeIsCrystal){
        				try{
            				// createBitmap reads width times height colors from decodeBuf; a
            				// buffer shorter than that throws ArrayIndexOutOfBoundsException and
            				// the placeholder image is used instead.
            				bitmap = Bitmap.createBitmap(app.serverList.get(serverLocation).getCameraStreamingHandleByExtID(cameraIDExt).getCameraPacketEvent().decodeBuf,
        							app.serverList.get(serverLocation).getCameraStreamingHandleByExtID(cameraIDExt).getCameraPacketEvent().width,
        							app.serverList.get(serverLocation).getCameraStreamingHandleByExtID(cameraIDExt).getCameraPacketEvent().height, config);
        				}catch(ArrayIndexOutOfBoundsException e){
        					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.novideo_move);
        				}
    				}else{
    					try{
            				bitmap = Bitmap.createBitmap(app.serverList.get(serverLocation).getCameraStreamingHandleByID(cameraID).getCameraPacketEvent().decodeBuf,
        							app.serverList.get(serverLocation).getCameraStreamingHandleByID(cameraID).getCameraPacketEvent().width,
        							app.serverList.get(serverLocation).getCameraStreamingHandleByID(cameraID).getCameraPacketEvent().height, config);
        				}catch(ArrayIndexOutOfBoundsException e){
        					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.novideo_move);
        				}
    				}

    			}

    			myImageView.setImageBitmap(bitmap);
    			
    			// The screen width is read only when the image is built, for the right-edge test
    			// below.
    			DisplayMetrics displayMetrics = new DisplayMetrics();
    		    WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    		    wm.getDefaultDisplay().getMetrics(displayMetrics);
    		    screenWidth = displayMetrics.widthPixels;
    		    
    		}

    		// Re-added on every move so the image stays the last child of the grid.
    		ll.addView(myImageView);
    		
    		// Before Honeycomb the image is placed with margins and a 90% size; later versions set
    		// X and Y directly and draw it at alpha 150 of 255.
    		if (Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB) {
    			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (myImageView.getWidth() * 0.9), (int) (myImageView.getHeight() * 0.9));
        		layoutParams.setMargins((int)touchDownX - myImageView.getWidth() / 2, (int)touchDownY - myImageView.getHeight() * 2, 0, 0);
        		myImageView.setLayoutParams(layoutParams);
			}else{
				// The image sits above and centred on the finger: with the finger at x 300 and an
				// image 200 px wide, X is 300 - 100 = 200.
				myImageView.setY(touchDownY - (int) (myImageView.getHeight() * 1.5));
				myImageView.setX(touchDownX - myImageView.getWidth() / 2);
				myImageView.setAlpha(150);
			}
			
			
    		// Holding the finger within 50 px of the left edge for over 1000 ms turns one page
    		// back, then restarts the timer; the right edge turns forward the same way.
    		if(touchDownX < 50){
				if(changePageIntervalTime == 0){
					changePageIntervalTime = System.currentTimeMillis();
				}
				
				// The timer starts at the first move near the edge, so a page turns only on a move
				// that comes more than 1000 ms later.
				if(System.currentTimeMillis() - changePageIntervalTime > 1000){
					cameraGrid.resetFocus();
		  			cameraGrid.previousPage();
		  			TextView titleView = (TextView)findViewById(R.id.pagecount_textview);
					titleView.setText(String.valueOf(Toolkit.pageIndex + 1) + " / " + cameraGrid.getTotalPage());
					changePageIntervalTime = 0;
				}
    		}else if((screenWidth - touchDownX) < 50){
    			if(changePageIntervalTime == 0){
					changePageIntervalTime = System.currentTimeMillis();
				}
				
				if(System.currentTimeMillis() - changePageIntervalTime > 1000){
					cameraGrid.resetFocus();
		  			cameraGrid.nextPage();
		  			TextView titleView = (TextView)findViewById(R.id.pagecount_textview);
					titleView.setText(String.valueOf(Toolkit.pageIndex + 1) + " / " + cameraGrid.getTotalPage());
					changePageIntervalTime = 0;
				}
    		}
    	}
    	  
    	break;
      }

      }
      // Every action falls through to the default handler, which supplies the return value.
      return super.onTouchEvent(touchevent);
    }
    

    /**
     * Created with the activity, so mLongPressed runs on the UI thread.
     */
    final Handler handler = new Handler();
    
    /**
     * Posted with a 1000 ms delay on ACTION_DOWN in MyView; running means the finger stayed down
     * that long.
     */
    Runnable mLongPressed = new Runnable() {   
        public void run() {   
        	longPress = true;
    }   
};
    
    /**
     * The menu is rebuilt from scratch on each call, so invalidateOptionsMenu refreshes the push
     * item's label and icon after its state changes.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu){
	    menu.clear();
		
	    this.getSupportMenuInflater().inflate(R.layout.menu_camera_list, menu);
	    if(NuApplication.packageType == 9){
			this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
			
			MenuItem homeItem = menu.findItem(R.id.menu_home_btn);
			homeItem.setIcon(R.drawable.home);
		}else{
			this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#333333")));
		}
	   
	    // All actions sit in one submenu with an empty title, shown as the overflow icon in the
	    // action bar.
	    SubMenu subMenu1 = menu.addSubMenu("");
	    
	    subMenu1.add("Layout").setIcon(
				R.drawable.layout_button)
				.setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {

							public boolean onMenuItemClick(
									MenuItem item) {
								LinearLayout layout = (LinearLayout)findViewById(R.id.camear_layout_layout);
								int visibility;
								if(layout.getVisibility() == LinearLayout.VISIBLE){
									visibility = LinearLayout.INVISIBLE;
								}else{
									visibility = LinearLayout.VISIBLE;
								}
								layout.setVisibility(LinearLayout.GONE);
								layout.setVisibility(visibility);
								
								// With Toolkit.deviceType 0, the fifth layout button (GRID_3X5) is
								// hidden each time the bar is toggled.
								if(Toolkit.deviceType == 0){
									ImageButton btn = (ImageButton)findViewById(R.id.camear_grid_layout05);
									btn.setVisibility(View.GONE);
								}
								
								return false;
							}
						});
	    // The I/O item appears only for a single-server grid whose server has at least one input
	    // or output device.
	    if(!Toolkit.loginFromMyView){
	    	Vector ioInput;
			Vector ioOutput;

			if(server.getServerType() == ServerInfo.ServerTypeIsCrystal){
				ioInput = server.getIOInputDeviceListExt();
				ioOutput = server.getIOOutputDeviceListExt();
			}else{
				ioInput = server.getIOInputDeviceList();
				ioOutput = server.getIOOutputDeviceList();
			}
			
		    if(ioInput.size() != 0 || ioOutput.size() != 0){
				subMenu1.add("I/O Device").setIcon(
						R.drawable.dido_button).setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {

							public boolean onMenuItemClick(
									MenuItem item) {
								showDialog(DIALOG_DI);

								return false;
							}
						});
		    }
	    }
	    
	    // The push and event list items appear only for a single-server grid, on a server whose
	    // type is neither ServerTypeIsCrystal nor ServerTypeIsTitan, and when
	    // Toolkit.pushNotificationSupport allows it.
	    if(server.getServerType() != ServerInfo.ServerTypeIsCrystal && !Toolkit.loginFromMyView){
	    	boolean pushNotificationSupport = Toolkit.pushNotificationSupport(this);
	    	int pushResID;
	    	String pushString;
	    	
	    	if(server.getServerType() != ServerInfo.ServerTypeIsTitan && pushNotificationSupport){
	    		boolean pushNotificationEnable = server.getPushNotificationEnable();
		    	
				if(pushNotificationEnable){
					pushResID = R.drawable.push_enable_button;
					pushString = "Push Notification ON";
				}else{
					pushResID = R.drawable.push_disable_button;
					pushString = "Push Notification OFF";
				}
				
				subMenu1.add(pushString).setIcon(
						pushResID).setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {

							public boolean onMenuItemClick(
									MenuItem item) {
								AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(
										CameraListActivity.this);
								myAlertDialog
										.setTitle(R.string.msg_warning);
								myAlertDialog.setIcon(0);

								// Device model, Wi-Fi MAC address and the GCM token form the
								// registration payload sent to the server manager.
								String devicename = (android.os.Build.MODEL);
								WifiManager wifiMan = (WifiManager) context
										.getSystemService(Context.WIFI_SERVICE);
								WifiInfo wifiInf = wifiMan
										.getConnectionInfo();
								String macAddr = wifiInf
										.getMacAddress();
								regId = GCMRegistrar
										.getRegistrationId(context);
								String content = "platform=Android&token="
										+ regId;
								// The server's own position in the app list, used to store it back
								// after its push flag changes; this local hides the field of the
								// same name.
								int serverIndex = app.serverList
										.indexOf(server);
								boolean pushNotificationEnable = server
										.getPushNotificationEnable();
								// Refreshes the menu and shows the push status once the change
								// is known: at once, or when the registration started below
								// has ended.
								Runnable showPushStatus = new Runnable() {
									
									@Override
									public void run() {
										invalidateOptionsMenu();

										if (server
												.getPushNotificationEnable()) {
											myAlertDialog
													.setMessage("Push Notification Service is ON Now");
										} else {
											myAlertDialog
													.setMessage("Push Notification Service is OFF Now");
										}

										myAlertDialog.setNeutralButton(
												R.string.msg_ok,
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface arg0,
															int arg1) {

													}
												});
										myAlertDialog.show();
									}
								};
								// Turning push off unregisters; the flag is saved only when the
								// call returns 0. Turning it on first registers with GCM if there
								// is no ID yet. Otherwise it registers with the server in the
								// background when GCM reports it is not yet registered there, and
								// turns the flag on at once when GCM reports it is.
								if (pushNotificationEnable) {
									int unregisterResult = app.serverManager
											.UnRegPushNotification(macAddr,
													devicename, content);
									if (unregisterResult == 0) {
										server.setPushNotificationEnable(false);
										app.serverList.set(serverIndex,
												server);
										app.saveConfig();
									}
								} else {

									// With an empty stored registration ID, GCM registration is
									// started and the menu flag is left unchanged.
									if (regId.equals("")) {
										GCMRegistrar.register(context,
												PushNotificationCommonUtilities.SENDER_ID);
									} else {
										// Device is already registered on
										// GCM
										if (!GCMRegistrar
												.isRegisteredOnServer(context)) {
											// The server registration runs off the UI thread; its
											// flag is set and saved only when
											// RegisterPushNotification returns 0, and the status
											// dialog shows after it ends.
											mRegisterTask = new AsyncTask<Void, Void, Void>() {

												@Override
												protected Void doInBackground(
														Void... params) {
													// Register again, but
													// not in the UI thread.

													int registerResult = app.serverManager
															.RegisterPushNotification(
																	macAddr,
																	devicename,
																	content);
													if (registerResult == 0) {

														server.setPushNotificationEnable(true);
														app.serverList
																.set(serverIndex,
																		server);
														app.saveConfig();
														
														Toolkit.removePushBlackList(context, server, regId);
														
													}

													return null;
												}

												@Override
												protected void onPostExecute(
														Void result) {
													// Clears the task reference; the status dialog is
													// skipped when the activity is already finishing.
													mRegisterTask = null;
													if (!isFinishing()) {
														showPushStatus.run();
													}
												}

											};
											mRegisterTask.execute(
													null,
													null,
													null);
											// Returns before the shared status call below, which
											// onPostExecute makes instead.
											return false;
										} else {
											// Already registered with the server, so the flag is
											// turned on and saved without another request.
											server.setPushNotificationEnable(true);
											app.serverList.set(serverIndex,
													server);
											app.saveConfig();
										}
									}
								}
								// Shows the state reached synchronously: unregistered, unchanged
								// after a pending GCM registration, or switched on.
								showPushStatus.run();

								return false;
							}
						});
				
				// Opens the event list with the same request code as a camera view, so its return
				// restarts the connection check in onActivityResult.
				subMenu1.add("Event List").setIcon(R.drawable.event_view_button)
	    				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(MenuItem item) {
								// Connection checking stops before leaving, as it does for a
								// camera view.
								cameraGrid.stopCameraConnectionCheck(true);
								
								Toolkit.pageIndex = 0;
					    		
					    		Bundle bundle = new Bundle();
					    		Intent intent = new Intent(CameraListActivity.this, PushNotificationEventsActivity.class);
					    		bundle.putInt("ServerIndex", serverIndex); 
					    		
					    		intent.putExtras(bundle);
					    		
					    		startActivityForResult(intent, REQUEST_CAMERA_VIEW);
								return false;
							}
	    				});
	    	}
	    }

	    // Styles the overflow entry; the icon follows the same package type 9 check as the action
	    // bar colour.
	    MenuItem subMenu1Item = subMenu1.getItem();
	    
	    if(NuApplication.packageType == 9){
		    subMenu1Item.setIcon(com.actionbarsherlock.R.drawable.abs__ic_menu_moreoverflow_holo_light);
	    }else{
		    subMenu1Item.setIcon(com.actionbarsherlock.R.drawable.abs__ic_menu_moreoverflow_holo_dark);
	    }
	    
	    // Keeps the overflow entry in the action bar instead of hiding it in a menu.
	    subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	    
	    return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Only the home item is handled; other items return false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
    	
    	boolean status = false;
    	
    	switch(item.getItemId()){
    	case R.id.menu_home_btn:
    		// Same exit rules as onBackPressed, except that every server type logs out with logout
    		// and the activity always finishes afterwards.
    		if(Toolkit.loginFromMyView && cameraPositionChanged){
    			exitMyView();
    		}else{
    			if(Toolkit.loginFromMyView){
    				Toolkit.logoutMyView();
    			}else{
    				try {
        				server.logout(app);
        			} catch (IOException e) {
        				e.printStackTrace();
        			}
    			}
    			
    			// Finishes even when logout threw, then returns to the root activity.
    			finish();
    			NuApplication.popToRootActivity(-1);
    		}

    		status = true;
    		break;
    	}
    	
    	
    	return status;
    }
    
    /**
     * Results from the camera view and the event list come back here.
     */
    @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	// The server's commander is closed on every result, before the result is examined.
    	server.closeCommander();

    	// RESULT_BE_KICK is checked before the request code, so a kick from any child shows its
    	// reason as a toast and closes this grid.
    	if(resultCode == RESULT_BE_KICK){
    		int kickReason = -1;
    		
    		Bundle extras = data.getExtras();

			kickReason = extras.getInt("KickReason");

			Context context = getApplicationContext();
			CharSequence text = NuspError.getKickReason(kickReason);
			int duration = Toast.LENGTH_LONG;

			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
    		
    		
    		finish();
    	}else if (requestCode == REQUEST_CAMERA_VIEW){
    		// A normal return restarts the tile connection check that was stopped before leaving.
    		cameraGrid.startCameraConnectionCheck();

    	} else {
    		// Any other request code is treated as a lost server connection and closes the grid.
    		Context context = getApplicationContext();
    		CharSequence text = NuspError.getMessage(NuspError.SERVER_NOT_CONNECT);
    		int duration = Toast.LENGTH_LONG;

    		Toast toast = Toast.makeText(context, text, duration);
    		toast.show();
    		
    		finish();
    	}
    }

	/**
	 * The DI and DO dialogs each hold buttons that switch to the other dialog and a Cancel button,
	 * followed by one row per device of the current server.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case DIALOG_DI:
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.didialog);
			dialog.setTitle(R.string.msg_di_title);
			ViewGroup root = (ViewGroup) dialog.findViewById(R.id.diLinearLayout01);
			
			// Switching dialogs shows the DO dialog and dismisses this one.
			AddButton(dialog,root,getResources().getString(R.string.msg_to_do),DIALOG_DO);				
			// 3 matches no case below, so onCreateDialog returns null for it and pressing Cancel
			// only dismisses the dialog.
			AddButton(dialog,root,getResources().getString(R.string.msg_cancel),3);

			// ServerTypeIsCrystal servers use the extended device lists; other servers the plain
			// ones. The row position i becomes the map key.
			if(server.getServerType() == ServerInfo.ServerTypeIsCrystal){
				Vector<NpSubDeviceExt> ioInput = server.getIOInputDeviceListExt();
				for(int i = 0 ; i < ioInput.size() ; i++ ){				
					AddDiView(dialog,null ,ioInput.get(i) ,i);
				}
			}else{
				Vector<NpSubDevice> ioInput = server.getIOInputDeviceList();
				for(int i = 0 ; i < ioInput.size() ; i++ ){				
					AddDiView(dialog,ioInput.get(i) ,null ,i);
				}
			}

			// Only the first dialog opened while the flag is false starts a poll thread. Later
			// opens reuse the running one; after onStop cleared the flag, onStart starts it again.
			if(querryIOFlag == false){
				querryIOFlag = true;
				UpdateIO();
			}
			break;
		case DIALOG_DO:
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.dodialog);
			dialog.setTitle(R.string.msg_do_title);
			ViewGroup doRoot = (ViewGroup) dialog.findViewById(R.id.doLinearLayout01);
			
			AddButton(dialog,doRoot,getResources().getString(R.string.msg_to_di),DIALOG_DI);
			AddButton(dialog,doRoot,getResources().getString(R.string.msg_cancel),3);
			
			if(server.getServerType() == ServerInfo.ServerTypeIsCrystal){
				Vector<NpSubDeviceExt> ioInput = server.getIOOutputDeviceListExt();
				for(int i = 0 ; i < ioInput.size() ; i++ ){				
					AddDoView(dialog, null, ioInput.get(i) ,i );
				}
			}else{
				Vector<NpSubDevice> ioInput = server.getIOOutputDeviceList();
				for(int i = 0 ; i < ioInput.size() ; i++ ){				
					AddDoView(dialog, ioInput.get(i) , null ,i );
				}
			}
		
			if(querryIOFlag == false){
				querryIOFlag = true;
				UpdateIO();
			}
			break;
		}
		// Null for any id other than DIALOG_DI and DIALOG_DO.
		return dialog;
	}

	@Override
	public void UpdateUi() { }
	
	/**
	 * Starts a new poll thread; callers set querryIOFlag to true first, or the loop ends before
	 * its first pass.
	 */
	public void UpdateIO(){
		querryIOthread = new Thread(new Runnable() {
         
        	public void run() {                  	    
        		
        		NpSubDevice tempDev = null;
        		NpSubDeviceExt tempDevExt = null;
        		Vector ioInput;
        		Vector ioOutput;
        		
        		// The device lists are read once when the thread starts; devices added later are
        		// not polled.
        		if(server.getServerType() == ServerInfo.ServerTypeIsCrystal){
    				ioInput = server.getIOInputDeviceListExt();
    				ioOutput = server.getIOOutputDeviceListExt();
    			}else{
    				ioInput = server.getIOInputDeviceList();
    				ioOutput = server.getIOOutputDeviceList();
    			}

        		// Each pass waits 3000 ms, then checks inputs and then outputs; the flag is tested
        		// between devices and between the two loops so the thread stops soon after onStop.
        		while( querryIOFlag == true){
        			try {
                		Thread.sleep(3000);
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
    				// Positions match the map keys set by AddDiView and AddDoView, so each status
    				// lands on its own button.
    				for(int i = 0 ; i < ioInput.size() && querryIOFlag == true ; i++ ){
    					if(server.getServerType() == ServerInfo.ServerTypeIsCrystal){
    						tempDevExt = (NpSubDeviceExt)ioInput.get(i);
    					}else{
    						tempDev = (NpSubDevice)ioInput.get(i);
    					}
    					
    					// A position with no button, because its dialog has not been built, is
    					// skipped without a status request.
    					ImageButton DiButton = (ImageButton) InputMapPinidBtn.get( i );
    					if( DiButton != null )
    					{
    						if(server.getServerType() == ServerInfo.ServerTypeIsCrystal){
    							app.serverManager.GetDIOStatus(tempDevExt.id, ioStatus);	
    						}else{
    							app.serverManager.GetDIOStatus(tempDev.id, ioStatus);
    						}

    						Boolean DiStatus = (Boolean) InputMapPinidStatus.get( i );
    						// Only a changed state updates the cache and posts a new image, so
    						// unchanged devices cause no UI work.
    						if( DiStatus != ioStatus.m_is_on){
    							UpdateInputInfoToMap( i, ioStatus.m_is_on );   	
    							setIoButtonResource(ioStatus.m_is_on, DiButton );
    						}

    					}

    				}
    				// Stops before the output loop once the flag was cleared during the input
    				// loop.
    				if( querryIOFlag == false ){
    					break;
    				}
    				for(int i = 0 ; i < ioOutput.size() && querryIOFlag == true ; i++ ){					
    					if(server.getServerType() == ServerInfo.ServerTypeIsCrystal){
    						tempDevExt = (NpSubDeviceExt)ioOutput.get(i);
    					}else{
    						tempDev = (NpSubDevice)ioOutput.get(i);
    					}
    					// Outputs use the same cache check, but accept the fresh status only when
    					// GetDIOStatus returned 0.
    					ImageButton DoButton = (ImageButton) OutputMapPinidBtn.get( i );
    					if( DoButton != null )
    					{

    						Boolean DoStatus = (Boolean) OutputMapPinidStatus.get( i );
    						int getStatusResult;
    						if(server.getServerType() == ServerInfo.ServerTypeIsCrystal){
    							getStatusResult = app.serverManager.GetDIOStatus(tempDevExt.id, ioStatus);   	
    						}else{
    							getStatusResult = app.serverManager.GetDIOStatus(tempDev.id, ioStatus);
    						}
                          
    						// The cache is also updated by the output click handler, so a state
    						// set by the user is not redrawn here unless the server reports
    						// otherwise.
    						if( getStatusResult == 0 && DoStatus != ioStatus.m_is_on){
    							UpdateOutputInfoToMap( i ,ioStatus.m_is_on);
                            setIoButtonResource( ioStatus.m_is_on, DoButton );
    						}
    					}

    				}
    				if( querryIOFlag == false ){
    					break;
    				}

        		}
                      
        	 }
  		});
 		// The thread is not interrupted anywhere; clearing querryIOFlag ends its loop.
 		querryIOthread.start();
	}

	/**
	 * Binds the camera streams to the grid tiles. In MyView, tiles are numbered consecutively and
	 * cameras with no matching server are skipped. A tile number can therefore be lower than the
	 * camera's list index, which myViewTileListIndex keeps, and the count of bound tiles goes to
	 * myViewLoginCameraCount.
	 */
	private void setCamera() {
		// For each MyView camera a server is found; cameras with no matching server leave no tile
		// and add no entry to myViewTileListIndex.
		if(Toolkit.loginFromMyView){
			int totalCameraNum = 0;
			NpIDExtSerializable recordingServerID;
				
			for(int index = 0; index < app.myViewServerInfoList.get(myViewSeverIndex).getCameraList().size(); index++){
				recordingServerID = new NpIDExtSerializable();
					
				recordingServerID = app.myViewServerInfoList.get(myViewSeverIndex).getCameraList().get(index).getRecordingServerID();
				// When both IDs of the recording server ID are 0, the server is matched by manage
				// server ID and user name, as in the drag code.
				if(recordingServerID.centralID == 0 && recordingServerID.localID == 0){
					NpID cameraID = new NpID();
					int getServerIndex;
					String userName;
						
					// The user name to compare is the P2P user name for connection type 1, else
					// the normal user name.
					for(getServerIndex = 0; getServerIndex < app.serverList.size(); getServerIndex++){
						if(app.serverList.get(getServerIndex).getConnectionType() == 1){
							userName = app.serverList.get(getServerIndex).getP2pUserName();
						}else{
							userName = app.serverList.get(getServerIndex).getUserName();
						}
						
						boolean soloNotLogin = false;
						// Example: servers A0 and A1 share the camera's server ID, are of type
						// ServerTypeIsSolo, and A0 has login sequence index -1; the search jumps
						// to A1, and if A1 also has -1 the camera binds to A1 without a user name
						// check.
						if(app.serverList.get(getServerIndex).getServerId().compareTo(app.myViewServerInfoList.get(myViewSeverIndex).getCameraList().get(index).getManageServerID()) == 0){
							if(app.serverList.get(getServerIndex).getServerType() == ServerInfo.ServerTypeIsSolo){
								int firstSoloServerIndex = getServerIndex;
								if(app.serverList.get(getServerIndex).getLoginSequenceIndex() == -1){
									for(getServerIndex = getServerIndex + 1; getServerIndex < app.serverList.size(); getServerIndex++){
										if(app.serverList.get(getServerIndex).getServerId().compareTo(app.myViewServerInfoList.get(myViewSeverIndex).getCameraList().get(index).getManageServerID()) == 0){
											if(app.serverList.get(getServerIndex).getLoginSequenceIndex() == -1){
												soloNotLogin = true;
											}
											break;
										}
									}
									
									// No later entry with the same ID: the index goes back to the
									// first match, which is still bound as not logged in.
									if(getServerIndex == app.serverList.size()){
										getServerIndex = firstSoloServerIndex;
										soloNotLogin = true;
									}
								}
							}
							
							// Otherwise the camera binds to the first entry whose server ID and
							// user name both match.
							if(soloNotLogin == true || userName.compareTo(app.myViewCameraUserNameOfServer.get(index)) == 0){
								break;
							}
						}
					}
						
					// No server found: this camera is skipped and the tile numbers of the cameras
					// after it stay consecutive.
					if(getServerIndex == app.serverList.size()){
						continue;
					}
						
					cameraID.centralID = (int)app.myViewServerInfoList.get(myViewSeverIndex).m_cameraList.get(index).getCameraID().centralID;
					cameraID.localID = (int)app.myViewServerInfoList.get(myViewSeverIndex).m_cameraList.get(index).getCameraID().localID;
					// Tile number totalCameraNum, not the list index, is the grid position.
					cameraGrid.setCamera(totalCameraNum, app.serverList.get(getServerIndex), app.serverList.get(getServerIndex).getCameraStreamingHandleByID(cameraID));
				}else{
					int getServerIndex;
					NpIDExtSerializable cameraID = new NpIDExtSerializable();
						
					for(getServerIndex = 0; getServerIndex < app.serverList.size(); getServerIndex++){
						String userName;
						boolean serverFind = false;						
						
						// An entry with login sequence index -1 is taken at once if its server ID
						// matches and skipped if not.
						if(app.serverList.get(getServerIndex).getLoginSequenceIndex() == -1){
							if(app.serverList.get(getServerIndex).getServerId().compareTo(app.myViewServerInfoList.get(myViewSeverIndex).getCameraList().get(index).getManageServerID()) == 0){
								break;
							}
							else{
								continue;
							}
						}
						
						// A logged-in entry must hold the camera's recording server and be logged
						// in with one of the user names saved for this view's manage servers.
						if(!app.serverList.get(getServerIndex).isInRecordingServerList(recordingServerID)){
							continue;
						}
						
						if(app.serverList.get(getServerIndex).getConnectionType() == 1){
							userName = app.serverList.get(getServerIndex).getP2pUserName();
						}else{
							userName = app.serverList.get(getServerIndex).getUserName();
						}
						
						// The loop bound is the manage server ID list's size and the names come
						// from myViewUserNameOfManageServerList for this view, so both lists are
						// expected to have the same length.
						for(int i = 0; i < app.myViewServerInfoList.get(myViewSeverIndex).m_manageServerIdList.size(); i++){
							if(userName.compareTo(app.myViewUserNameOfManageServerList.get(myViewSeverIndex).get(i)) == 0){
								serverFind = true;
								break;
							}
						}
						
						if(serverFind){
							break;
						}
					}
						
					if(getServerIndex == app.serverList.size()){
						continue;
					}
						
					cameraID = app.myViewServerInfoList.get(myViewSeverIndex).m_cameraList.get(index).getCameraID();
					// Old listeners are cleared before the handle is given to the grid; a missing
					// handle is passed on as null.
					if(app.serverList.get(getServerIndex).getCameraStreamingHandleByExtID(cameraID) != null){
						app.serverList.get(getServerIndex).getCameraStreamingHandleByExtID(cameraID).cameraListener.clear();
						app.serverList.get(getServerIndex).getCameraStreamingHandleByExtID(cameraID).packetListener.clear();
					}
					cameraGrid.setCamera(totalCameraNum, app.serverList.get(getServerIndex), app.serverList.get(getServerIndex).getCameraStreamingHandleByExtID(cameraID));
				}
					
				// Recorded for each bound tile, so the entry at position totalCameraNum is this
				// camera's list index.
				myViewTileListIndex.add(index);
				totalCameraNum++;
			}
			
			// Published for code elsewhere that needs the number of MyView tiles actually bound.
			Toolkit.myViewLoginCameraCount = totalCameraNum;
		}else{
			int size = 0;
			if(server.getServerType() == ServerInfo.ServerTypeIsCrystal){
				/*
				 * Set camera into layout button
				 */
				size = server.getCameraStreamingHandleVector().size();
				
				for(int i = 0; i < size; i++){
					// Each handle's camera and packet listener lists are cleared before setCamera,
					// so the grid gets handles with empty listener lists; a null handle is still
					// passed to its tile.
					if(server.getCameraStreamingHandle(i) != null){
						server.getCameraStreamingHandle(i).cameraListener.clear();
						server.getCameraStreamingHandle(i).packetListener.clear();	
					}
					
					cameraGrid.setCamera(i, server, server.getCameraStreamingHandle(i));
				} 
			}else{
				/*
				 * Set camera into layout button
				 */
				size = server.getCameraStreamingHandleVector().size();

				for (int i = 0; i < size; i++) {
					if (server.getCameraStreamingHandle(i) != null) {
						server.getCameraStreamingHandle(i).cameraListener.clear();
						server.getCameraStreamingHandle(i).packetListener.clear();
					}

					cameraGrid.setCamera(i, server, server.getCameraStreamingHandle(i));
				}
			}
		}
	}

	/**
	 * Wires each of the five layout buttons to its grid layout.
	 */
	private void initButtonCallbackFunc() {
		// Row 0 holds the button view IDs and row 1 the layout for the button in the same column,
		// so column 2 pairs camear_grid_layout03 with GRID_2X2.
		int [][] layoutValue = {{R.id.camear_grid_layout01, R.id.camear_grid_layout02, R.id.camear_grid_layout03, R.id.camear_grid_layout04, R.id.camear_grid_layout05},
								{CameraLayout.GRID_1X2, CameraLayout.GRID_1X3, CameraLayout.GRID_2X2, CameraLayout.GRID_2X3, CameraLayout.GRID_3X5}};
		
		for(int i = 0 ; i < layoutValue[0].length ; i++){
			ImageButton layout = (ImageButton) this.findViewById(layoutValue[0][i]);
			
			// Copied into a final local so each listener keeps its own layout.
			final int type = layoutValue[1][i];
			
			layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int currentLayout = cameraGrid.getCurrentLayout();

					// Every press resets the focused camera and hides the layout bar, even when
					// the layout does not change.
					Toolkit.cameraIndex = 0;
					cameraGrid.resetFocus();
					LinearLayout layout_layout = (LinearLayout)findViewById(R.id.camear_layout_layout);
					layout_layout.setVisibility(LinearLayout.INVISIBLE);
					
					// Only a different layout moves to page 0 before switching, so the page index
					// is valid in the new layout.
					if(type != currentLayout){
						cameraGrid.gotoPage(0);
						cameraGrid.setCameraLayout(type);
						
						TextView titleView = (TextView)findViewById(R.id.pagecount_textview);
						titleView.setText(String.valueOf(Toolkit.pageIndex + 1) + " / " + cameraGrid.getTotalPage());
					}
					
				}
			});
		}
	}

	// I/O Device
	private void AddDiView(Dialog didialog,NpSubDevice tempDev,NpSubDeviceExt tempDevExt,int index){
		// Builds one DI row from dilayout in the dialog's list, sets its name and current image,
		// adds a separator and registers the button and state under the row position.
		ViewGroup root = (ViewGroup) didialog.findViewById(R.id.diLinearLayout01);
		root.setMinimumHeight(25);
		LayoutInflater.from(this).inflate(R.layout.dilayout, root);
		// inflate adds the new row as the last child of root, so the row is taken from the end.
		View view = root.getChildAt(root.getChildCount() - 1);
		TextView diname = (TextView) view.findViewById(R.id.diontextView1);
		ImageButton ImgBtnDiStatus = (ImageButton) view.findViewById(R.id.dionimageView1);
		
		ImgBtnDiStatus.setBackgroundDrawable(null);
		
		int width = didialog.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		
		// The name fills the dialog window's display width minus ioWidth.
		diname.setWidth(width - ioWidth);
		
		// 文字太長在顯示省略符號"..."
		diname.setEllipsize(TextUtils.TruncateAt.END);
        // 只在單行顯示，必需
		diname.setSingleLine(); 
		
		// The device comes from the extended object for ServerTypeIsCrystal servers and from the
		// plain one otherwise; the other argument is null.
		if(server.getServerType() == ServerInfo.ServerTypeIsCrystal){
			diname.setText(tempDevExt.name);
			app.serverManager.GetDIOStatus(tempDevExt.id, ioStatus);
		}else{
			diname.setText(tempDev.name);
			app.serverManager.GetDIOStatus(tempDev.id, ioStatus);
		}

        setImgBtnResources(ioStatus.m_is_on, ImgBtnDiStatus);
        addLine(root);
        // The status read just above seeds the cache, so the first poll pass only redraws changed
        // states.
        addInputInfoToMap( index, ImgBtnDiStatus, ioStatus.m_is_on);
	}
	
	/**
	 * Builds one DO row like AddDiView and adds a click handler that toggles the output.
	 */
	private void AddDoView(final Dialog dodialog,final NpSubDevice dgOutput,final NpSubDeviceExt dgOutputExt,final int index ){
		ViewGroup root = (ViewGroup) dodialog.findViewById(R.id.doLinearLayout01);
		LayoutInflater.from(this).inflate(R.layout.dolayout, root);
		View view = root.getChildAt(root.getChildCount() - 1);
		TextView doname = (TextView) view.findViewById(R.id.dotextView);
		final ImageButton ImgBtnDoStatus = (ImageButton) view.findViewById(R.id.doImageButton);
		
		ImgBtnDoStatus.setBackgroundDrawable(null);
		
		int width = dodialog.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		
		doname.setWidth(width - ioWidth);
		
		// 文字太長在顯示省略符號"..."
		doname.setEllipsize(TextUtils.TruncateAt.END);
        // 只在單行顯示，必需
		doname.setSingleLine(); 
		
		if(server.getServerType() == ServerInfo.ServerTypeIsCrystal){
			doname.setText(dgOutputExt.name);
			// For ServerTypeIsCrystal servers the server manager's I/O device info is refreshed
			// before each row reads its status.
			app.serverManager.UpdateIODeviceInfo();
			app.serverManager.GetDIOStatus(dgOutputExt.id, ioStatus);
		}else{
			doname.setText(dgOutput.name);
			app.serverManager.GetDIOStatus(dgOutput.id, ioStatus);
		}

		addLine(root);
        // Sets the row's first image from the status just read and seeds the cache.
        setImgBtnResources(ioStatus.m_is_on, ImgBtnDoStatus);
        addOutputInfoToMap( index, ImgBtnDoStatus, ioStatus.m_is_on);
		// Runs on the UI thread and writes the shared ioStatus, which the poll thread also fills.
		ImgBtnDoStatus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view)
			{
				boolean isHavePrivilege;
				
				if(server.getServerType() == ServerInfo.ServerTypeIsCrystal){
					isHavePrivilege = server.getIOPrivilege(dgOutputExt.id);
				}else{
					isHavePrivilege = server.getIOPrivilege(dgOutput.id);
				}

				// Without the I/O privilege for this output the click does nothing.
				if(isHavePrivilege){
					server.isDoClicked = true;
					if(server.getServerType() == ServerInfo.ServerTypeIsCrystal){
						// For ServerTypeIsCrystal servers the recording server at serverIndex gets
						// a device info update with an empty ID array before the status read.
						NpIDExt[] updateDeviceInfo = new NpIDExt[0];
						app.serverManager.UpdateDeviceInfo(recordServerList.m_list.get(serverIndex).m_id, updateDeviceInfo);
						
						app.serverManager.GetDIOStatus(dgOutputExt.id, ioStatus);
					}else{
						app.serverManager.GetDIOStatus(dgOutput.id, ioStatus);
					}
					
			        // The image shows the target state at once, before the control request.
			        setImgBtnResources(!ioStatus.m_is_on, ImgBtnDoStatus);
			        if(server.getServerType() == ServerInfo.ServerTypeIsCrystal){
			        	// The output is set to the opposite of its current state (0 when on, 1
			        	// when off) and the cache gets the new state.
			        	if(ioStatus.m_is_on){
							app.serverManager.ControlDigitalOutput(dgOutputExt.id, 0);
							UpdateOutputInfoToMap( index, false);
						}else{
							app.serverManager.ControlDigitalOutput(dgOutputExt.id, 1);
							UpdateOutputInfoToMap( index, true);
						}
			        }else{
			        	if(ioStatus.m_is_on){
							app.serverManager.ControlDigitalOutput(dgOutput.id, 0);	
							UpdateOutputInfoToMap( index, false);
						}else{
							app.serverManager.ControlDigitalOutput(dgOutput.id, 1);	
							UpdateOutputInfoToMap( index, true);
						}
			        }
				}
			}
		});
	}
	
	/**
	 * Replaces the cached input state for one position; the poll thread calls it after a change.
	 */
	private void UpdateInputInfoToMap(int index, boolean Status){
	    InputMapPinidStatus.remove(index);    	
    	InputMapPinidStatus.put( index, Status);
	}
	
	private void UpdateOutputInfoToMap(int index, boolean Status){
		OutputMapPinidStatus.remove(index);
		OutputMapPinidStatus.put( index, Status);

	}
	
	/**
	 * Registers a row's button and first state under its position; a second call for the same
	 * position replaces both.
	 */
	private void addInputInfoToMap(int index, ImageButton ImgBtn, boolean Status){
		InputMapPinidBtn.put( index, ImgBtn );
		InputMapPinidStatus.put( index, Status  );
	}
    
	private void addOutputInfoToMap(int index, ImageButton ImgBtn, boolean Status){    	
		OutputMapPinidBtn.put( index, ImgBtn );
		OutputMapPinidStatus.put( index, Status );
	}
    
    /**
     * Adds a button to the dialog's list that opens the dialog with id Destination and closes this
     * one.
     */
    private void AddButton(final Dialog dialog,ViewGroup root,String SetButtonText,final int Destination){
		Button goDoButton = new Button(this);
		goDoButton.setText(SetButtonText);
		goDoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The target dialog is shown before this one is dismissed.
				showDialog(Destination);
				dialog.dismiss();				
			}
		});
		root.addView(goDoButton);
    }
    
    /**
     * Adds a black separator at least 1 px high under the last row.
     */
    private void addLine( ViewGroup root ){
    	
		View line = new View(this) ;
		line.setBackgroundColor(Color.BLACK); 
		line.setMinimumHeight(1); 
		root.addView(line);	    	
    }
    
    /**
     * Sets a status image directly, so callers must be on the UI thread.
     */
    private void setImgBtnResources(boolean IoStatus,ImageButton IoButton){    	
		if(IoStatus){
			IoButton.setImageResource(R.drawable.deviceon);
		}else{
			IoButton.setImageResource(R.drawable.deviceoff);
		}
    }
    
	/**
	 * The poll thread's version of setImgBtnResources: the image change is posted to the UI
	 * thread.
	 */
	private void setIoButtonResource(final boolean status,final ImageButton ioButton){ 	  	     				     		  	   
		if(status){
			runOnUiThread(new Runnable() {           
  	    	    public void run()
  	    	    {
  	    	    	ioButton.setImageResource(R.drawable.deviceon);
  	    	    }        
  	    	});	  	     	
		}else{
			runOnUiThread(new Runnable() {           
  	    	    public void run()
  	    	    {
  	    	    	ioButton.setImageResource(R.drawable.deviceoff);
  	    	    }        
  	    	});
		}
	}

	private void createDioCommander(final Dialog dialog){		
		Command io = new Command(Command.UPDATEDIO);
		if (!server.IOCommand(io)) {
			server.createCommander();
		}

		server.IOCommand(io);
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			public void onDismiss(DialogInterface arg0) {				
			}
		});
	}

	/**
	 * Opens the single-camera view for the focused tile. In MyView the server index is found by
	 * stepping through the server list and subtracting each server's handle count while the tile
	 * index is not below it. Example: with 4 and 6 handles, tile 5 gives 5 - 4 = 1 and server
	 * index 1; tile 4 gives 0 and server index 1.
	 * The tile index itself is passed on unchanged.
	 */
	private final void gotoCameraView() {
		
		// 確認目前點到的是單個影像或是PTZ
		int cameraIndex = cameraGrid.getFocusViewCameraIndex();
		// The global camera index is set before the checks, even when no camera view opens.
		Toolkit.isHDView = false;
		Toolkit.cameraIndex = cameraIndex;
		int serverIndex;
		
		if(Toolkit.loginFromMyView){
			int cameraIndexTemp = cameraIndex;
			serverIndex = 0;
			
			for(int index = 0; index < app.serverList.size(); index++){
				if(cameraIndexTemp >= app.serverList.get(index).getCameraStreamingHandleVector().size()){
					cameraIndexTemp -= app.serverList.get(index).getCameraStreamingHandleVector().size();
					serverIndex++;
				}else{
					break;
				}
			}
		}else{
			serverIndex = app.serverList.indexOf(server);
		}
		
		// Opens nothing when no tile has focus (camera index -1) or the server is not in the app
		// list (indexOf gives -1).
		if (serverIndex != -1 && cameraIndex != -1) {
			// 有選到camera
			// 進入PTZ camera view
			cameraGrid.stopCameraConnectionCheck(true);
			
			Toolkit.pageIndex = 0;
    		
    		Bundle bundle = new Bundle();
    		Intent intent = new Intent(this, CameraDPTZActivity.class);
    		bundle.putInt("ServerIndex", serverIndex); 
    		bundle.putInt("CameraIndex", cameraIndex); 
    		bundle.putInt("CanvasWidth", cameraGrid.getWidth()); 
    		bundle.putInt("CanvasHeight", cameraGrid.getHeight()); 
    		
    		// MyViewSeverIndex -1 tells the camera view it was opened from a single-server grid.
    		if(Toolkit.loginFromMyView){
    			bundle.putInt("MyViewSeverIndex", myViewSeverIndex); 
    		}else{
    			bundle.putInt("MyViewSeverIndex", -1); 
    		}
    		intent.putExtras(bundle);
    		
    		startActivityForResult(intent, REQUEST_CAMERA_VIEW);
		}
	}
	
	/**
	 * Same launch as gotoCameraView, but with a camera index given by the caller and the server
	 * index always found by indexOf.
	 */
	private final void gotoCameraViewByEvent(int cameraIndex) {
		
		int serverIndex = app.serverList.indexOf(server);
		Toolkit.cameraIndex = cameraIndex;
		Toolkit.isHDView = false;
		
		if (serverIndex != -1 && cameraIndex != -1) {
			// 有選到camera
			// 進入PTZ camera view
			cameraGrid.stopCameraConnectionCheck(true);
			
			Toolkit.pageIndex = 0;
    		
    		Bundle bundle = new Bundle();
    		Intent intent = new Intent(this, CameraDPTZActivity.class);
    		bundle.putInt("ServerIndex", serverIndex); 
    		bundle.putInt("CameraIndex", cameraIndex); 
    		bundle.putInt("CanvasWidth", cameraGrid.getWidth()); 
    		bundle.putInt("CanvasHeight", cameraGrid.getHeight()); 
    		
    		if(Toolkit.loginFromMyView){
    			bundle.putInt("MyViewSeverIndex", myViewSeverIndex); 
    		}else{
    			bundle.putInt("MyViewSeverIndex", -1); 
    		}
    		intent.putExtras(bundle);
    		
    		startActivityForResult(intent, REQUEST_CAMERA_VIEW);
		}
	}
	
	/**
	 * Registers this device for push notifications with one server when push is both supported and
	 * enabled for it; it does nothing otherwise.
	 */
	private void startPushNotificationReg(final RemoteServer server) {

		pushButton = (ImageButton) this
				.findViewById(R.id.tab_button_push_notification);

		boolean pushNotificationEnable = server.getPushNotificationEnable();
		boolean pushNotificationSupport = Toolkit
				.pushNotificationSupport(this);

		if (pushNotificationSupport && pushNotificationEnable) {
			regId = GCMRegistrar.getRegistrationId(CameraListActivity.this);

			pushButton
					.setBackgroundResource(R.drawable.push_enable_button);
			regId = GCMRegistrar
					.getRegistrationId(context);

			// An empty stored registration ID starts GCM registration; otherwise registration with
			// the server happens only when GCM reports it is not yet done.
			if (regId.equals("")) {
				GCMRegistrar.register(context,
						PushNotificationCommonUtilities.SENDER_ID);
			} else {
				// Device is already registered on GCM
				if (!GCMRegistrar
						.isRegisteredOnServer(context)) {
					mRegisterTask = new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							// Register again, but not in the UI
							// thread.

							String devicename = (android.os.Build.MODEL);
							WifiManager wifiMan = (WifiManager) context
									.getSystemService(Context.WIFI_SERVICE);
							WifiInfo wifiInf = wifiMan.getConnectionInfo();
							String macAddr = wifiInf.getMacAddress();
							String content = "platform=Android&token="
									+ regId;

							int registerResult = -1;

							// In MyView the request goes to the server manager at the server's
							// login sequence index, only when that index is not -1 and lies within
							// the manager list; otherwise registerResult stays -1.
							if(Toolkit.loginFromMyView){
								// Each path makes one more attempt when the first returns
								// non-zero.
								if (server.getLoginSequenceIndex() != -1 && app.serverManagerList.size() > server.getLoginSequenceIndex()) {
									registerResult = app.serverManagerList.get(server.getLoginSequenceIndex()).RegisterPushNotification(macAddr, devicename, content);
									if(registerResult != 0){
										registerResult = app.serverManagerList.get(server.getLoginSequenceIndex()).RegisterPushNotification(macAddr, devicename, content);
									}
								}
							}else{
								registerResult = app.serverManager
										.RegisterPushNotification(macAddr,
												devicename, content);
								if(registerResult != 0){
									// Retry once if the first attempt fails
									registerResult = app.serverManager
											.RegisterPushNotification(macAddr,
													devicename, content);
								}
							}
							
							// Only a result of 0 removes this server and token from the push
							// blacklist.
							if (registerResult == 0) {
								Toolkit.removePushBlackList(context, server, regId);
							}

							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mRegisterTask = null;
						}

					};
					// execute AsyncTask
					mRegisterTask.execute(null, null, null);
				}
			}
		}
	}
	
	private void p2pRelayAlert() {
		AlertDialog.Builder p2pRelayAlertDialog = new AlertDialog.Builder(
				this);
		p2pRelayAlertDialog.setTitle(R.string.msg_warning);
		p2pRelayAlertDialog.setIcon(0);
		p2pRelayAlertDialog.setCancelable(false);
		
		p2pRelayAlertDialog.setMessage(R.string.msg_p2p_relay_mode_alert);

		p2pRelayAlertDialog
				.setNeutralButton(R.string.msg_ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface arg0,
									int arg1) {

							}
						});

		p2pRelayAlertDialog.show();
	}
	
	/**
	 * Non-cancelable notice that the camera count in this MyView changed; OK only closes it.
	 */
	private void myViewLoginAlert() {
		AlertDialog.Builder myViewLogin = new AlertDialog.Builder(
				this);
		myViewLogin.setTitle(R.string.msg_warning);
		myViewLogin.setIcon(0);
		myViewLogin.setCancelable(false);
		
		myViewLogin.setMessage(R.string.my_view_camera_num_change_prompt);

		myViewLogin
				.setNeutralButton(R.string.msg_ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface arg0,
									int arg1) {

							}
						});

		myViewLogin.show();
	}
	
	/**
	 * Non-cancelable notice naming the disconnected server from the intent.
	 */
	private void myViewUnLoginServerAlert() {
		AlertDialog.Builder unLoginServerAlert = new AlertDialog.Builder(
				this);
		unLoginServerAlert.setTitle(R.string.msg_warning);
		unLoginServerAlert.setIcon(0);
		unLoginServerAlert.setCancelable(false);
		
		unLoginServerAlert.setMessage("Server " + unLoginServer + " disconnected");

		unLoginServerAlert
		.setPositiveButton(R.string.msg_ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,int whichButton) {
						app.myViewServerInfoList.set(myViewSeverIndex, app.myViewServerInfoList.get(myViewSeverIndex));
					}
				});

		unLoginServerAlert.show();
	}
	
	/**
	 * Returns the hardware address of the interface named interfaceName, ignoring case, as
	 * colon-separated uppercase hex pairs, or "" when none is found.
	 */
	public static String getMACAddress(String interfaceName) {
	    String macaddress = "";
	    try {
	        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
	        for (NetworkInterface intf : interfaces) {
	            // With a null name every interface is visited and the last one read wins.
	            if (interfaceName != null) {
	                if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
	            }
	            byte[] mac = intf.getHardwareAddress();
	            // The first visited interface with no hardware address ends the search with "".
	            if (mac==null) return "";
	            StringBuilder buf = new StringBuilder();
	            // Each byte gives two hex digits and a colon, so bytes 0x0A and 0x1B give "0A:1B:"
	            // before the trailing colon is removed.
	            for (int idx=0; idx<mac.length; idx++)
	                buf.append(String.format("%02X:", mac[idx]));       
	            if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
	            macaddress = buf.toString();
	        }
	        return macaddress;
	    } catch (Exception ex) { } // exceptions are ignored
	    return macaddress;
	}
	
	/**
	 * Binds every MyView camera to the grid again in the current list order, then lets the grid
	 * reconnect the two swapped positions pos1 and pos2.
	 */
	public void reconnectCamera(int pos1, int pos2){
		int totalCameraNum = 0;
		
		for(int index = 0; index < app.myViewServerInfoList.get(myViewSeverIndex).getCameraList().size(); index++){		
			NpIDExtSerializable recordingServerID = new NpIDExtSerializable();
			NpIDExtSerializable cameraIDExt = new NpIDExtSerializable();
			NpID cameraID = new NpID();
			
			recordingServerID = app.myViewServerInfoList.get(myViewSeverIndex).getCameraList().get(index).getRecordingServerID();
			
			int serverLocation = 0;
			// The server is found as in the drag code: by manage server ID and user name when both
			// recording server IDs are 0, otherwise by recording server list.
			if(recordingServerID.centralID == 0 && recordingServerID.localID == 0){
				for(serverLocation = 0 ; serverLocation < app.serverList.size() ; serverLocation++){
					String userName;
					if(app.serverList.get(serverLocation).getConnectionType() == 1){
    					userName = app.serverList.get(serverLocation).getP2pUserName();
    				}else{
    					userName = app.serverList.get(serverLocation).getUserName();
    				}
					if(app.serverList.get(serverLocation).getServerId().compareTo(app.myViewServerInfoList.get(myViewSeverIndex).getCameraList().get(index).getManageServerID()) == 0 
						&&  userName.compareTo(app.myViewCameraUserNameOfServer.get(index)) == 0){
						break;
					}
				}
			}else{
				for(serverLocation = 0 ; serverLocation < app.serverList.size() ; serverLocation++){
   					if(app.serverList.get(serverLocation).isInRecordingServerList(recordingServerID)){
   						break;
   					}
   				}
			}
			
			// Tile numbers count only cameras with a server, keeping them consecutive as setCamera
			// does.
			if(serverLocation != app.serverList.size()){
				if(recordingServerID.centralID == 0 && recordingServerID.localID == 0){
					cameraID.centralID = (int)app.myViewServerInfoList.get(myViewSeverIndex).getCameraList().get(index).getCameraID().centralID;
					cameraID.localID = (int)app.myViewServerInfoList.get(myViewSeverIndex).getCameraList().get(index).getCameraID().localID;
					cameraGrid.setCamera(totalCameraNum, app.serverList.get(serverLocation), app.serverList.get(serverLocation).getCameraStreamingHandleByID(cameraID));
				}else{
					cameraIDExt = app.myViewServerInfoList.get(myViewSeverIndex).getCameraList().get(index).getCameraID();
					cameraGrid.setCamera(totalCameraNum, app.serverList.get(serverLocation), app.serverList.get(serverLocation).getCameraStreamingHandleByExtID(cameraIDExt));
				}
				totalCameraNum++;
			}
		}
		
		// The page count is refreshed after the grid reconnects the two positions.
		cameraGrid.myViewReConnectCamera(pos1, pos2);
		TextView titleView = (TextView)findViewById(R.id.pagecount_textview);
		titleView.setText(String.valueOf(Toolkit.pageIndex + 1) + " / " + cameraGrid.getTotalPage());
	}
	
	/**
	 * Asks whether to keep the new tile order; Save stores it before logging out, and Cancel logs
	 * out without storing it.
	 */
	public void exitMyView(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.msg_warning);
	   	alert.setMessage(R.string.my_view_camera_location_change_prompt);
		
		// The negative button carries Save: the MyView config, camera names and this view's user
		// names are saved before logout.
		alert.setNegativeButton(R.string.msg_save,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// leaveInProgress lets only the first press log out.
				if(!leaveInProgress){
					leaveInProgress = true;
					app.saveMyViewConfig();
					app.saveMyViewCameraNameConfig();
					app.myViewUserNameOfServerList.set(myViewSeverIndex, app.myViewCameraUserNameOfServer);
					app.saveMyViewUserNameOfServerConfig();
					Toolkit.logoutMyView();
				}
			}		
		});
		
		// The positive button carries Cancel and logs out without saving.
		alert.setPositiveButton(R.string.msg_cancel,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(!leaveInProgress){
					leaveInProgress = true;
					Toolkit.logoutMyView();
				}
			}
		});	
		
		alert.show();
	}
	
	/**
	 * Logs out every server that holds a camera of this MyView, then closes the grid and returns
	 * to the root activity.
	 */
	public void logoutMyView(){
		Toolkit.pageIndex = 0;
		Toolkit.cameraIndex = 0;
		
		NpID tempCameraID = new NpID();
		NpIDExtSerializable tempRecordingServerID = new NpIDExtSerializable();
		
		try {
			for(int index = 0; index < app.myViewServerInfoList.get(myViewSeverIndex).getCameraList().size(); index++){
				tempRecordingServerID = app.myViewServerInfoList.get(myViewSeverIndex).getCameraList().get(index).getRecordingServerID();
				
				int getServerIndex;
				// Both IDs 0: the server is matched by manage server ID alone, and a camera
				// without a match is skipped.
				if(tempRecordingServerID.centralID == 0 && tempRecordingServerID.localID == 0){
					for(getServerIndex = 0; getServerIndex < app.serverList.size(); getServerIndex++){
						if(app.serverList.get(getServerIndex).getServerId().compareTo(app.myViewServerInfoList.get(myViewSeverIndex).getCameraList().get(index).getManageServerID()) == 0){
							break;
						}
					}
					
					// Skipped cameras do not stop the loop.
					if(getServerIndex == app.serverList.size()){
						continue;
					}
				}else{
					for(getServerIndex = 0; getServerIndex < app.serverList.size(); getServerIndex++){
						if(app.serverList.get(getServerIndex).isInRecordingServerList(tempRecordingServerID)){
							break;
						}
					}
				}
					
				// A matched server is logged out; an IOException ends the loop and later cameras
				// are not processed.
				if(getServerIndex != app.serverList.size()){
					app.serverList.get(getServerIndex).logout(app);
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// Closes the grid even after an IOException.
		finish();
		NuApplication.popToRootActivity(-1);
	}
    
}
