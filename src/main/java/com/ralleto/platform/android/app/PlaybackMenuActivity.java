/*
 * Lets the user pick a playback start date, time and length for one camera, prepares a playback
 * session on that camera's server, and passes the chosen range to the playback screen. onCreate
 * resolves the server and camera from the launch extras, or from Toolkit for MyView logins. It
 * seeds the start with the current time and wires the pickers and the duration spinner, which
 * write into the my* start fields and durationOfSeconds. Pressing play locks the controls and
 * starts a background thread that readies a playback player; for server types other than Crystal
 * and Titan this means logging a separate playback server manager in again. The thread then calls
 * CheckIfRecordExist, which searches the day's record logs and moves the start and end onto
 * recorded time. On a hit it starts PlaybackStartActivity with the adjusted range; on no data or a
 * failed login it shows a toast and finishes.
 */
package com.ralleto.platform.android.app;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.liveviewer.ds.ServerInfo;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.sdk.NpDateTime;
import com.ralleto.sdk.NpDeviceGroup;
import com.ralleto.sdk.NpDeviceGroupExt;
import com.ralleto.sdk.NpID;
import com.ralleto.sdk.NpIDExt;
import com.ralleto.sdk.NpRecordLog;
import com.ralleto.sdk.NpRecordLogExt;
import com.ralleto.sdk.NpScheduleLog;
import com.ralleto.sdk.PlaybackPlayer;
import com.ralleto.sdk.ServerManager;
import com.ralleto.util.Toolkit;
import com.selnobex.surveillance.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PlaybackMenuActivity extends Activity {

	private NuApplication app;
	
	private Button datePickerButton, timePickerButton, playbackButton;
	/**
	 * durationOfSeconds starts at 30 to match the spinner's first entry. After a successful search
	 * the play thread overwrites it with the trimmed range length in seconds.
	 */
	private int serverIndex, cameraIndex, durationOfSeconds = 30;
	/**
	 * Stays -1 when the activity is started without extras; with extras but without the key,
	 * Bundle.getInt returns 0.
	 */
	private int myViewServerIndex = -1;
	
	private Spinner mSpinner;
	
	/**
	 * The picker callbacks write these start fields on the UI thread. The play thread reads them,
	 * and CheckIfRecordExist may rewrite hour through millisecond to move the start onto recorded
	 * time.
	 */
	private int myYear, myMonth, myDay, myHour, myMinute, mySecond, myMilliSecond;
	/**
	 * Hold the end of the last matching recording that ends inside the range. They are instance
	 * fields and are not reset between searches, and they supply the end's hour through
	 * millisecond when no recording covers the requested end.
	 */
	private int myTempYear, myTempMonth, myTempDay, myTempHour, myTempMinute, myTempSecond, myTempMilliSecond;
	/**
	 * End of the range: the play thread fills it from start plus duration, and CheckIfRecordExist
	 * may then replace its hour through millisecond.
	 */
	private int myEndYear, myEndMonth, myEndDay, myEndHour, myEndMinute, myEndSecond, myEndMilliSecond;

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog.
     */
    static final int ID_DATEPICKER = 0;
    static final int ID_TIMEPICKER = 1;
    
    /**
     * Chosen once in onCreate; the play thread and CheckIfRecordExist both read them.
     */
    private RemoteServer server;
    private CameraStreamingHandle streamingHandle;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Sets a fixed default locale and applies it to the base context's resources before
        // setContentView, so the layout and strings below resolve with that configuration.
        Locale locale = new Locale("us"); 
        Locale.setDefault(locale); 
        Configuration config = new Configuration(); 
        config.locale = locale; 
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        
        // When the system auto-rotate setting is off, the screen is held in portrait; 0 is also
        // the default used when the setting cannot be read. onConfigurationChanged repeats this
        // check and onPause releases the lock.
        if (Settings.System.getInt(PlaybackMenuActivity.this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		
		// requestWindowFeature has to run before setContentView; the platform rejects it once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_playback_menu);
		
		app = (NuApplication) getApplication();
		
		((TextView)PlaybackMenuActivity.this.findViewById(R.id.playback_menu_setting)).setText(R.string.playback_menu_setting);
		((TextView)PlaybackMenuActivity.this.findViewById(R.id.playback_menu_date)).setText(R.string.playback_menu_date);
		((TextView)PlaybackMenuActivity.this.findViewById(R.id.playback_menu_time)).setText(R.string.playback_menu_time);
		((TextView)PlaybackMenuActivity.this.findViewById(R.id.playback_menu_duration)).setText(R.string.playback_menu_duration);
		((TextView)PlaybackMenuActivity.this.findViewById(R.id.playback_menu_play)).setText(R.string.playback_menu_play);
		
		// Labels follow the order of the switch in onItemSelected: position 0 is 30 s, 1 is 60 s,
		// 2 is 120 s, 3 is 300 s and 4 is 600 s. Units come from string resources, with "s"
		// appended for plurals.
		String durationList[] = { "30 " + getResources().getString(R.string.msg_second) + "s", "1 " + getResources().getString(R.string.msg_minute), "2 " + getResources().getString(R.string.msg_minute) + "s", "5 " + getResources().getString(R.string.msg_minute) + "s", "10 " + getResources().getString(R.string.msg_minute) + "s"};
		
		int packageType = NuApplication.packageType;
		// Package type 9 gets a light grey background and black labels; other values keep the
		// layout's own colours.
		if(packageType == 9)
		{
			LinearLayout ll_layout = (LinearLayout)PlaybackMenuActivity.this.findViewById(R.id.playback_menu_layout);
			ll_layout.setBackgroundColor(Color.parseColor("#EEEEEE"));
			TextView tv_setting = (TextView)PlaybackMenuActivity.this.findViewById(R.id.playback_menu_setting);
			tv_setting.setTextColor(Color.parseColor("#000000"));
			TextView tv_date = (TextView)PlaybackMenuActivity.this.findViewById(R.id.playback_menu_date);
			tv_date.setTextColor(Color.parseColor("#000000"));
			TextView tv_time = (TextView)PlaybackMenuActivity.this.findViewById(R.id.playback_menu_time);
			tv_time.setTextColor(Color.parseColor("#000000"));
			TextView tv_duration = (TextView)PlaybackMenuActivity.this.findViewById(R.id.playback_menu_duration);
			tv_duration.setTextColor(Color.parseColor("#000000"));
		}
		
		Toolkit.currentActivity = PlaybackMenuActivity.this;
		Toolkit.showConfirmAlert(PlaybackMenuActivity.this);
		
		datePickerButton = (Button) findViewById(R.id.datepickerbutton);
		timePickerButton = (Button) findViewById(R.id.timepickerbutton);
		datePickerButton.setOnClickListener(datePickerButtonOnClickListener);
		timePickerButton.setOnClickListener(timePickerButtonOnClickListener);

    	// Without extras, serverIndex and cameraIndex stay 0 and myViewServerIndex stays -1. The
    	// key spellings must match the ones this activity writes back when it launches the next
    	// screen.
    	Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
        	serverIndex = bundle.getInt("ServerIndex");
        	cameraIndex = bundle.getInt("CameraIndex");
        	myViewServerIndex = bundle.getInt("MyViewSeverIndex");
        }

        // For MyView logins, Toolkit.server and Toolkit.streamingHandle are read right after
        // getMyViewServerAndCamera. Otherwise serverIndex selects from the application's server
        // list and cameraIndex selects the camera on that server.
        if(Toolkit.loginFromMyView)
        {  		
    		Toolkit.getMyViewServerAndCamera(app, myViewServerIndex, cameraIndex);
    		server = Toolkit.server;
    		streamingHandle = Toolkit.streamingHandle;	 
        }
        else
        {
        	server = ((NuApplication)getApplication()).serverList.get(serverIndex);
        	streamingHandle = server.getCameraInfo(cameraIndex);
        }
		  
        // The start defaults to the current date, hour and minute, with seconds and milliseconds
        // zeroed. Calendar.MONTH is zero-based, so the date text adds 1.
        Calendar c = Calendar.getInstance();
    	myYear = c.get(Calendar.YEAR);
    	myMonth = c.get(Calendar.MONTH);
    	myDay = c.get(Calendar.DAY_OF_MONTH);
    	myHour = c.get(Calendar.HOUR_OF_DAY);
    	myMinute = c.get(Calendar.MINUTE);
    	mySecond = 0;
    	myMilliSecond = 0;
    	
		// Only minutes are zero-padded: hour 9 and minute 5 show as 9:05, and the hour is never
		// padded.
		String minString = myMinute < 10 ? (new StringBuilder().append('0').append(String.valueOf(myMinute)).toString()) : String.valueOf(myMinute);
    	String mDate = new StringBuilder().append(String.valueOf(myYear)).append("/").append(String.valueOf(myMonth + 1)).append("/").append(String.valueOf(myDay)).toString();
		String mTime = new StringBuilder().append(String.valueOf(myHour)).append(":").append(minString).toString();
    	datePickerButton.setText(mDate);
		timePickerButton.setText(mTime);

	    mSpinner = (Spinner) findViewById(R.id.spinnner01);
	    ArrayAdapter<String> adapter = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, durationList);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    mSpinner.setAdapter(adapter);
	    
	    playbackButton = (Button)findViewById(R.id.playback_menu_play);
    	datePickerButton = (Button) findViewById(R.id.datepickerbutton);
    	timePickerButton = (Button) findViewById(R.id.timepickerbutton);

    	datePickerButton.setOnClickListener(datePickerButtonOnClickListener);
    	
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	
	    	@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id){
	    		// A position outside 0 to 4 leaves durationOfSeconds unchanged.
	    		switch(position)
	    		{
	    		case 0:
	    			durationOfSeconds = 30;
	    			break;
	    		case 1:
	    			durationOfSeconds = 60;
	    			break;
	    		case 2:
	    			durationOfSeconds = 120;
	    			break;
	    		case 3:
	    			durationOfSeconds = 5 * 60;
	    			break;
	    		case 4:
	    			durationOfSeconds = 10 * 60;
	    			break;
	    		}
	    		parent.setVisibility(View.VISIBLE);
	    	}	
	    	
	    	@Override
			public void onNothingSelected(AdapterView<?> parent){
		    	
	    	}

    	});	
		
		playbackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Every input is disabled before the thread starts, so the date, time and duration
				// it reads cannot be changed mid-search. They are never re-enabled because each
				// path of the thread ends in finish().
				playbackButton.setEnabled(false);
				mSpinner.setEnabled(false);
				datePickerButton.setEnabled(false);
				timePickerButton.setEnabled(false);
				
				// The connection, its 3 s teardown pause and the record search run off the UI
				// thread; the messages go back to it through runOnUiThread.
				new Thread() {
				public void run() {
				// Crystal and Titan reuse the already logged-in server manager and always count as
				// logged in. Other types need a separate playback login and are set to true only
				// when ConnectServer returns 0.
				boolean loginPlaybackSuccess = false;
				
				if (server.getServerType() == ServerInfo.ServerTypeIsCrystal) {
					// Crystal devices are listed in the Ext group type. MyView logins use the
					// manager at the server's login sequence index; other logins use the single
					// app.serverManager.
					NpDeviceGroupExt playbackNpGroupExt = new NpDeviceGroupExt();
					if (Toolkit.loginFromMyView) {
						app.serverManagerList.get(server.getLoginSequenceIndex()).GetCameraDeviceList(playbackNpGroupExt);
						server.setPlaybackNpDevicGroupExt(playbackNpGroupExt);
						// A player is created only when the server has none. Otherwise the
						// camera's current playback stream is disconnected and the existing player
						// is reused; MyView disconnects by NpIDExt, other logins by cameraIndex.
						if (server.getPlaybackPlayer() == null) {
							server.setPlaybackPlayer(app.serverManagerList.get(server.getLoginSequenceIndex()).CreatePlaybackPlayer());
						} else {
							server.disconnectPlaybackCamera(streamingHandle.getCameraNpIDExt());
						}
						server.initializePlaybackCameraStreamingHandle();
					} else {
						app.serverManager.GetCameraDeviceList(playbackNpGroupExt);
						server.setPlaybackNpDevicGroupExt(playbackNpGroupExt);
						if (server.getPlaybackPlayer() == null) {
							server.setPlaybackPlayer(app.serverManager.CreatePlaybackPlayer());
						} else {
							server.disconnectPlaybackCamera(cameraIndex);
						}
						server.initializePlaybackCameraStreamingHandle();
					}
					loginPlaybackSuccess = true;	
					server.disconnectAllCamera();
				} else if (server.getServerType() == ServerInfo.ServerTypeIsTitan) {
					// Same steps as the Crystal branch, with NpDeviceGroup and NpID in place of
					// the Ext types.
					if (Toolkit.loginFromMyView) {
						NpDeviceGroup playbackNpGroup = new NpDeviceGroup();
						app.serverManagerList.get(server.getLoginSequenceIndex()).GetCameraDeviceList(playbackNpGroup);
						server.setPlaybackNpDevicGroup(playbackNpGroup);
						if (server.getPlaybackPlayer() == null) {
							server.setPlaybackPlayer(app.serverManagerList.get(server.getLoginSequenceIndex()).CreatePlaybackPlayer());
						} else {
							server.disconnectPlaybackCamera(streamingHandle.getCameraNpID());
						}		
						server.initializePlaybackCameraStreamingHandle();
					} else {
						NpDeviceGroup playbackNpGroup = new NpDeviceGroup();
						app.serverManager.GetCameraDeviceList(playbackNpGroup);
						server.setPlaybackNpDevicGroup(playbackNpGroup);		
						if (server.getPlaybackPlayer() == null) {
							server.setPlaybackPlayer(app.serverManager.CreatePlaybackPlayer());
						} else {
							server.disconnectPlaybackCamera(cameraIndex);
						}
						server.initializePlaybackCameraStreamingHandle();
					}
					loginPlaybackSuccess = true;	
					server.disconnectAllCamera();
				} else {
					// For other server types an existing player is torn down in order: its camera
					// is disconnected, the thread waits, the player is cleared and destroyed, and
					// the playback manager is disconnected before the login below.
					if (server.getPlaybackPlayer() != null) {
						if (Toolkit.loginFromMyView) {
							server.disconnectPlaybackCamera(streamingHandle.getCameraNpID());
						} else {
							server.disconnectPlaybackCamera(cameraIndex);
						}
						// This blocks the calling thread, the click's own thread, for 3 s.
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// The server's player reference is cleared before DestroyPlaybackPlayer so
						// the server does not keep holding a destroyed player.
						PlaybackPlayer tmp_player = server.getPlaybackPlayer();
						server.setPlaybackPlayer(null);
						app.playbackServerManager.DestroyPlaybackPlayer(tmp_player);
						app.playbackServerManager.DisconnectServer();								
					}
					
					if(Toolkit.loginFromMyView)
					{
						if (server.getConnectionType() == 0) {
							if (app.playbackServerManager.ConnectServer(ServerManager.NpServerType.MAINCONSOLE_PLAYBACK, server.getHost(), server.getPlaybackPort(), server.getUserName(), server.getPassword()) == 0) {
								loginPlaybackSuccess = true;
							}
						} else if(server.getConnectionType() == 1) {
							if (app.playbackServerManager.ConnectServer(ServerManager.NpServerType.MAINCONSOLE_PLAYBACK, "127.0.0.1", server.p2pPlaybackport, server.getP2pUserName(), server.getP2pUserPasswd()) == 0) {
								loginPlaybackSuccess = true;
							}
						}		
					}
					else
					{
						if (Toolkit.isP2pConnection == false) {						
							if(app.playbackServerManager.ConnectServer(ServerManager.NpServerType.MAINCONSOLE_PLAYBACK, server.getHost(), server.getPlaybackPort(), server.getUserName(), server.getPassword()) == 0) {
								loginPlaybackSuccess = true;
							}
						} else if(Toolkit.isP2pConnection == true) {
							if (app.playbackServerManager.ConnectServer(ServerManager.NpServerType.MAINCONSOLE_PLAYBACK, "127.0.0.1", server.p2pPlaybackport, server.getP2pUserName(), server.getP2pUserPasswd()) == 0) {
								loginPlaybackSuccess = true;
							}
						}
					}
					
					// After a successful login the server's playback device group and player are
					// rebuilt from the playback manager. CheckIfRecordExist matches cameras
					// against this group.
					if (loginPlaybackSuccess) {
						server.disconnectAllCamera();
						NpDeviceGroup playbackNpGroup = new NpDeviceGroup();
						app.playbackServerManager.GetCameraDeviceList(playbackNpGroup);
						server.setPlaybackNpDevicGroup(playbackNpGroup);
						server.setPlaybackPlayer(app.playbackServerManager.CreatePlaybackPlayer());
						
						server.initializePlaybackCameraStreamingHandle();
					}			
				}		
				
				// The end is start plus durationOfSeconds through Calendar.add, which carries into
				// the next minute, hour or day. For example, 23:55:00 plus 600 s gives 00:05:00 on
				// the following date.
				if (loginPlaybackSuccess) {	
	   				Calendar mYearCal = Calendar.getInstance();
	   				mYearCal.set(Calendar.YEAR, myYear);
	   				mYearCal.set(Calendar.MONTH, myMonth);
	   				mYearCal.set(Calendar.DAY_OF_MONTH, myDay);
	   				mYearCal.set(Calendar.HOUR_OF_DAY, myHour);
	   				mYearCal.set(Calendar.MINUTE, myMinute);
	   				mYearCal.set(Calendar.SECOND, mySecond);
	   				mYearCal.set(Calendar.MILLISECOND, myMilliSecond);
	   				
	   				// getTime() makes the calendar compute its time from the fields just set; the
	   				// returned Date is discarded.
	   				mYearCal.getTime();
	   				mYearCal.add(Calendar.SECOND, durationOfSeconds);
	   				myEndYear = mYearCal.get(Calendar.YEAR);
	   				myEndMonth = mYearCal.get(Calendar.MONTH);
	   				myEndDay = mYearCal.get(Calendar.DAY_OF_MONTH);
	   				myEndHour = mYearCal.get(Calendar.HOUR_OF_DAY);
	   				myEndMinute = mYearCal.get(Calendar.MINUTE);
	   				myEndSecond = mYearCal.get(Calendar.SECOND);
	   				myEndMilliSecond = mYearCal.get(Calendar.MILLISECOND);
	   				
	   				Boolean continuousPlayback = false;
	   				
	   				// CheckIfRecordExist may move the start's hour through millisecond onto
	   				// recorded time and the end onto a recording's end, so both instants are
	   				// rebuilt from the fields afterwards.
	   				if(CheckIfRecordExist())
	   				{
	   					Calendar modifiedStartCal = Calendar.getInstance();
		   				modifiedStartCal.set(Calendar.YEAR, myYear);
		   				modifiedStartCal.set(Calendar.MONTH, myMonth);
		   				modifiedStartCal.set(Calendar.DAY_OF_MONTH, myDay);
		   				modifiedStartCal.set(Calendar.HOUR_OF_DAY, myHour);
		   				modifiedStartCal.set(Calendar.MINUTE, myMinute);
		   				modifiedStartCal.set(Calendar.SECOND, mySecond);
		   				modifiedStartCal.set(Calendar.MILLISECOND, myMilliSecond);
		   				Date modifiedStartTime = modifiedStartCal.getTime();

		   				Calendar mEndYearCal = Calendar.getInstance();
	   					mEndYearCal.set(Calendar.YEAR, myEndYear);
	   					mEndYearCal.set(Calendar.MONTH, myEndMonth);
	   					mEndYearCal.set(Calendar.DAY_OF_MONTH, myEndDay);
	   					mEndYearCal.set(Calendar.HOUR_OF_DAY, myEndHour);
	   					mEndYearCal.set(Calendar.MINUTE, myEndMinute);
	   					mEndYearCal.set(Calendar.SECOND, myEndSecond);
	   					mEndYearCal.set(Calendar.MILLISECOND, myEndMilliSecond);
	   					Date endTime = mEndYearCal.getTime();
	   					
	   				    // The duration becomes the trimmed length. Take a 10:00:00 to 10:00:30
	   				    // request and a recording from 10:00:10 to 10:00:20: the search sets the
	   				    // start to 10:00:10 and the end to 10:00:20, giving 10 s. Integer division
	   				    // drops leftover milliseconds.
	   				    long seconds = (endTime.getTime() - modifiedStartTime.getTime())/1000;
	   				    durationOfSeconds = (int)seconds;
	   					
		   				Bundle bundle = new Bundle();
						Intent intent = new Intent(PlaybackMenuActivity.this, PlaybackStartActivity.class);
						// Month values are passed zero-based, as Calendar returns them; the
						// duration passed is the trimmed value, not the spinner's.
						bundle.putInt("Year", myYear);
						bundle.putInt("Month", myMonth);
						bundle.putInt("Day", myDay);
						bundle.putInt("Hour", myHour);
						bundle.putInt("Minute", myMinute);
						bundle.putInt("Second", mySecond);
						bundle.putInt("MilliSecond", myMilliSecond);
						bundle.putInt("EndYear", myEndYear);
						bundle.putInt("EndMonth", myEndMonth);
						bundle.putInt("EndDay", myEndDay);
						bundle.putInt("EndHour", myEndHour);
						bundle.putInt("EndMinute", myEndMinute);
						bundle.putInt("EndSecond", myEndSecond);
						bundle.putInt("EndMilliSecond", myEndMilliSecond);
						bundle.putInt("Duration", durationOfSeconds);
						bundle.putInt("ServerIndex", serverIndex);
						bundle.putInt("CameraIndex", cameraIndex);
						bundle.putInt("MyViewSeverIndex", myViewServerIndex);
						intent.putExtras(bundle);
						
						// FLAG_ACTIVITY_CLEAR_TOP makes an existing PlaybackStartActivity in this
						// task receive the intent, with the activities above it closed, instead of
						// a new one being stacked.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						PlaybackMenuActivity.this.startActivity(intent);
						
						PlaybackMenuActivity.this.finish();	
	   				}
	   				else
	   				{
						// When Toolkit.isPlaybackLogin is set, the no-data path also opens
						// CameraDPTZActivity with the same indices. The flag is cleared so this
						// happens only once per setting.
						if(Toolkit.isPlaybackLogin)
						{
							Bundle bundle = new Bundle();
							Intent intent_dptz = new Intent(PlaybackMenuActivity.this, CameraDPTZActivity.class);
							bundle.putInt("ServerIndex", serverIndex);
							bundle.putInt("CameraIndex", cameraIndex);
							bundle.putInt("MyViewSeverIndex", myViewServerIndex);
							intent_dptz.putExtras(bundle);
							
							intent_dptz.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							PlaybackMenuActivity.this.startActivity(intent_dptz);
							Toolkit.isPlaybackLogin = false;
						}
						
						runOnUiThread(new Runnable(){
	            	        public void run() {
	            	        	// The toast is built on the UI thread through runOnUiThread and
	            	        	// uses the application context, so it can still show after
	            	        	// finish() below closes this activity.
	            	        	Context context = getApplicationContext();
	            	        	String msg_no_data = PlaybackMenuActivity.this.getResources().getString(R.string.msg_playback_no_data);
	            	        	Toast toast = Toast.makeText(context ,msg_no_data, Toast.LENGTH_SHORT);
            	        		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 90);
	            	        	toast.show();
	            	        }});
						
						PlaybackMenuActivity.this.finish();
	   				}					
				} else {
					// Reached only for types other than Crystal and Titan, when ConnectServer did
					// not return 0 or no login route matched.
					runOnUiThread(new Runnable() {
		                    public void run() {
								Context context = getApplicationContext();
								String msg_check_permission_failed = PlaybackMenuActivity.this.getResources().getString(R.string.msg_playback_check_permission);
								Toast toast = Toast.makeText(context, msg_check_permission_failed, Toast.LENGTH_LONG);
								toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 90);
								toast.show();
		                    }
		            });
					
					PlaybackMenuActivity.this.finish();
				}			
				}
				}.start();
			}	
		});
	}  
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		// onResume registers this activity as the application's current one; onPause and onDestroy
		// both reset it.
		app.resetCurrentActivity(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		NuApplication.setCurrentActivity(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Releases the portrait lock set in onCreate and onConfigurationChanged when leaving the
		// screen.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		app.resetCurrentActivity(this);
	}
	
	
	private View.OnClickListener datePickerButtonOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {

	    	// The stored date stays the one the button shows until a date is set; a cancelled
	    	// dialog leaves both as they were.
			// showDialog builds the dialog once per id through onCreateDialog and reuses it
			// afterwards, so the values passed at creation only apply the first time.
			showDialog(ID_DATEPICKER);
		}
	};

	private View.OnClickListener timePickerButtonOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The time dialog likewise takes myHour and myMinute only when it is first created.
			showDialog(ID_TIMEPICKER);
		}
	};
	
	/**
	 * Returns null for any id other than the two picker ids.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog mDialog = null;
	    switch (id) {
	        case ID_DATEPICKER:
	        	CustomerDatePickerDialog customDialog = new CustomerDatePickerDialog(PlaybackMenuActivity.this, myDateSetListener, myYear, myMonth, myDay);
	        	mDialog = customDialog;
	        	customDialog.setTitle("Set Date");
	            break;
	        case ID_TIMEPICKER:
	        	// false selects a 12-hour picker. onTimeSet still receives hours 0 to 23, and the
	        	// button shows that 24-hour value.
	        	mDialog = new TimePickerDialog(PlaybackMenuActivity.this, myTimeSetListener, myHour, myMinute, false);
	            break;
	    }
	    return mDialog;
	}
	
	private DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Stores the zero-based month as given; only the button text adds 1, matching
			// onCreate.
			myYear = year;
	        myMonth = monthOfYear;
	        myDay = dayOfMonth;
	        String myDate = new StringBuilder().append(String.valueOf(year)).append("/").append(String.valueOf(monthOfYear + 1)).append("/").append(String.valueOf(dayOfMonth)).toString();
	        datePickerButton.setText(myDate);
		}
	};
	
	private TimePickerDialog.OnTimeSetListener myTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			
			// Only hour and minute change here; mySecond and myMilliSecond keep their values.
			myHour = hourOfDay;
			myMinute = minute;
			String minString = minute < 10 ? (new StringBuilder().append('0').append(String.valueOf(minute)).toString()) :String.valueOf(minute);
			String myTime = new StringBuilder().append(String.valueOf(hourOfDay)).append(":").append(minString).toString();
	        timePickerButton.setText(myTime);
		}
	};
	
	/**
	 * DatePickerDialog subclass that re-applies the fixed title after each date change, replacing
	 * whatever title the base handler sets.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {
		public CustomerDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
        }
		@Override
      	public void onDateChanged(DatePicker view, int year, int month, int day) {
        	super.onDateChanged(view, year, month, day);
        	setTitle("Set Date");
        }
    }
	
    @Override
	public void onConfigurationChanged(Configuration newConfig) {    
    	super.onConfigurationChanged(newConfig);       
    	// Same auto-rotate check as in onCreate, repeated on each configuration change this
    	// activity receives.
    	if (android.provider.Settings.System.getInt(PlaybackMenuActivity.this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
    		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}
	}
    
    // Searches the day's record logs for the selected camera; on success the start (and,
    // if the range ends outside a recording, the end) is moved to the recorded part.
    public boolean CheckIfRecordExist() {
    	// The start is the chosen date, hour and minute at second 0. The millisecond field keeps
    	// the value from Calendar.getInstance(), but the division into whole seconds below drops
    	// it.
    	Calendar startCal = Calendar.getInstance();
    	startCal.set(Calendar.YEAR, myYear);
    	startCal.set(Calendar.MONTH, myMonth);
    	startCal.set(Calendar.DAY_OF_MONTH, myDay);
    	startCal.set(Calendar.HOUR_OF_DAY, myHour);
    	startCal.set(Calendar.MINUTE, myMinute);
    	startCal.set(Calendar.SECOND, 0);
    	
    	NpDateTime startTime = new NpDateTime(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH), startCal.get(Calendar.DAY_OF_MONTH), startCal.get(Calendar.HOUR_OF_DAY), startCal.get(Calendar.MINUTE), 0, 0);
    	
    	long start_second = startCal.getTimeInMillis()/1000;
    	
    	// end_second is start plus durationOfSeconds, so a 10:00 start with 120 s ends at
    	// 10:02:00. Both bounds are compared inclusively with the logs below.
    	startCal.add(Calendar.SECOND, durationOfSeconds);
    	
    	NpDateTime endTime = new NpDateTime(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH), startCal.get(Calendar.DAY_OF_MONTH), startCal.get(Calendar.HOUR_OF_DAY), startCal.get(Calendar.MINUTE), startCal.get(Calendar.SECOND), 0);
    	
    	long end_second = startCal.getTimeInMillis()/1000;
    	
    	NpID deviceId = null;
    	NpIDExt deviceIdExt = null;
   	
    	int serverType = server.getServerType();
    	boolean foundStartTime = false;
    	boolean foundEndTime = false;
    	int errorCode = 0;
    	
    	List <NpRecordLog> recordList = null;
    	List <NpRecordLogExt> recordListExt = null;
    	List <NpScheduleLog> scheduleList = null;
    	
    	// Logs are requested with a midnight time on the start's date; hour, minute and second
    	// play no part in the query.
    	NpDateTime searchTime = new NpDateTime(startTime.m_year, startTime.m_month, startTime.m_day, 0, 0, 0, 0);
    	
    	recordList = new ArrayList<NpRecordLog>();
    	recordListExt = new ArrayList<NpRecordLogExt>();
    	scheduleList = new ArrayList<NpScheduleLog>();
    	deviceId = new NpID();
    	deviceIdExt = new NpIDExt();
    	
    	// MainConsole, Mini and Solo are queried through the separate playback login and also need
    	// schedule logs. Error codes are ORed, so a nonzero result from any of the three calls
    	// skips the device lookup.
    	if (serverType == ServerInfo.ServerTypeIsMainConsole || serverType == ServerInfo.ServerTypeIsMini || serverType == ServerInfo.ServerTypeIsSolo) {
			errorCode |= app.playbackServerManager.refreahRecordLogs();
			errorCode |= app.playbackServerManager.getRecordLogs(searchTime, recordList);
			errorCode |= app.playbackServerManager.getScheduleLogs(searchTime, scheduleList);
			if (errorCode == 0) {
	    		// The camera's id in the playback group is found by localID. For MyView
	    		// MainConsole the source is the streaming handle; without MyView it is the live
	    		// group at cameraIndex for MainConsole and the camera's streaming handle for Mini
	    		// and Solo. MyView Mini and Solo take the handle's id directly, and with no match
	    		// deviceId stays a new NpID.
	    		if (Toolkit.loginFromMyView) {
	    			if (serverType == ServerInfo.ServerTypeIsMainConsole) {
	    				for (int i=0; i<server.getPlaybackNpDevicGroup().camera.size(); i++) {
	    					if (streamingHandle.getCameraNpID().localID == server.getPlaybackNpDevicGroup().camera.get(i).id.localID) {	
	    						deviceId = server.getPlaybackNpDevicGroup().camera.get(i).id;
	    						break;
	    					}
	    				}
	    			} else {
	    				deviceId = streamingHandle.getCameraNpID();
	    			}
	    		} else {
	    			if (serverType == ServerInfo.ServerTypeIsMainConsole) {
	        			for (int i=0; i<server.getPlaybackNpDevicGroup().camera.size(); i++) {
	        				if (server.getNpDevicGroup().camera.get(cameraIndex).id.localID == server.getPlaybackNpDevicGroup().camera.get(i).id.localID) {	
	        					deviceId = server.getPlaybackNpDevicGroup().camera.get(i).id;
	        					break;
	        				}
	        			}
	    			} else {	    						
	    				for (int i=0; i<server.getPlaybackNpDevicGroup().camera.size(); i++) {
	    					if (server.getCameraStreamingHandle(cameraIndex).getCameraNpID().localID == server.getPlaybackNpDevicGroup().camera.get(i).id.localID) {						
	    						deviceId = server.getPlaybackNpDevicGroup().camera.get(i).id;
	    						break;
	    					}
	    				}
	    			}
	    		}
			}
    	} else {
    		// Crystal, Titan and any other type read logs from the already logged-in manager, with
    		// Crystal using the Ext log list.
    		if (Toolkit.loginFromMyView) {
    			if (serverType == ServerInfo.ServerTypeIsCrystal) {
    				errorCode |= app.serverManagerList.get(server.getLoginSequenceIndex()).getRecordLogsExt(searchTime, recordListExt);
    			} else {
    				errorCode |= app.serverManagerList.get(server.getLoginSequenceIndex()).getRecordLogs(searchTime, recordList);
    			}
    		} else {
    			if (server.getServerType() == ServerInfo.ServerTypeIsCrystal) {
    				errorCode |= app.serverManager.getRecordLogsExt(searchTime, recordListExt);
    			} else {
    				errorCode |= app.serverManager.getRecordLogs(searchTime, recordList);
    			}			
    		}
    		if (errorCode == 0) {
    			if (server.getServerType() == ServerInfo.ServerTypeIsCrystal) {
    				deviceIdExt = streamingHandle.getCameraNpIDExt();
    			} else {
    				// Non-Crystal types take the first sensor's id of the playback camera whose
    				// central and local ids both equal the handle's. There is no break, so the
    				// last such camera wins.
    				for (int i=0; i<server.getPlaybackNpDevicGroup().camera.size(); i++) {
    					if (streamingHandle.getCameraNpID().centralID == server.getPlaybackNpDevicGroup().camera.get(i).id.centralID) {
    						if (streamingHandle.getCameraNpID().localID == server.getPlaybackNpDevicGroup().camera.get(i).id.localID) {
    							deviceId = server.getPlaybackNpDevicGroup().camera.get(i).sensorList.get(0).id;
    						}			
    					}
    				}
    			}
    		}
    	}
    	
    	// Only one of the two lists is filled for a given server type, so the loop length follows
    	// the type.
    	int listSize = 0;
    	
    	if (serverType == ServerInfo.ServerTypeIsCrystal) {
    		listSize = recordListExt.size();
    	} else {
    		listSize = recordList.size(); 
    	}
    	
    	for (int i=0; i<listSize; i++) {	    		
    		boolean checkDeviceId = false;
    		NpRecordLogExt tempRecordExt = null;
    		NpRecordLog tempRecord = null;
    		
    		// A record belongs to the camera by localID on MainConsole, Titan and Crystal and by
    		// centralID on Mini and Solo. Records on any other server type never match.
    		if (serverType == ServerInfo.ServerTypeIsCrystal) {
    			tempRecordExt = recordListExt.get(i);
    			if ((deviceIdExt.localID == tempRecordExt.getDeviceID().localID && (serverType == ServerInfo.ServerTypeIsMainConsole || serverType == ServerInfo.ServerTypeIsTitan || serverType == ServerInfo.ServerTypeIsCrystal)) || (deviceIdExt.centralID == tempRecordExt.getDeviceID().centralID && (serverType == ServerInfo.ServerTypeIsMini || serverType == ServerInfo.ServerTypeIsSolo))) {
    				checkDeviceId = true;
    			}
    		} else {
    			tempRecord = recordList.get(i);
    			if ((deviceId.localID == tempRecord.getDeviceID().localID && (serverType == ServerInfo.ServerTypeIsMainConsole || serverType == ServerInfo.ServerTypeIsTitan)) || (deviceId.centralID == tempRecord.getDeviceID().centralID && (serverType == ServerInfo.ServerTypeIsMini || serverType == ServerInfo.ServerTypeIsSolo))) {
    				checkDeviceId = true;
    			}
    		}
    		
    		if (checkDeviceId) {
				final long rec_start_sec, rec_end_sec;
				if (serverType == ServerInfo.ServerTypeIsCrystal) {
		    		rec_start_sec = tempRecordExt.getStartTime().getTime()/1000;
		    		rec_end_sec = tempRecordExt.getEndTime().getTime()/1000;	
    			} else {
		    		rec_start_sec = tempRecord.getStartTime().getTime()/1000;
		    		rec_end_sec = tempRecord.getEndTime().getTime()/1000;			
				}

    			// The start is accepted once: either the requested start falls inside this
    			// recording, or the recording begins inside the requested range. In the second
    			// case the start moves to the recording's start; with a request of 10:00:00 to
    			// 10:00:30 and a recording from 10:00:10, the start becomes 10:00:10.
    			if (!foundStartTime) {
    				if (start_second >= rec_start_sec && start_second <= rec_end_sec) {
    					// For MainConsole, Mini and Solo a record is not enough: a schedule entry
    					// of the same camera must also contain the start, or contain the end, in
    					// which case the start moves to that entry's start. Crystal and Titan
    					// accept the record directly.
    					if (serverType == ServerInfo.ServerTypeIsMainConsole || serverType == ServerInfo.ServerTypeIsMini || serverType == ServerInfo.ServerTypeIsSolo) {
    						foundStartTime = true;
    						
    						if (serverType == ServerInfo.ServerTypeIsMainConsole || serverType == ServerInfo.ServerTypeIsMini || serverType == ServerInfo.ServerTypeIsSolo) {
    							foundStartTime = false;
    							
	        					for (int j=0; j<scheduleList.size(); j++) {
	        						NpScheduleLog temp = scheduleList.get(j);
	        						if ((temp.getDeviceID().localID == deviceId.localID && serverType == ServerInfo.ServerTypeIsMainConsole) || (temp.getDeviceID().centralID == deviceId.centralID && (serverType == ServerInfo.ServerTypeIsMini || serverType == ServerInfo.ServerTypeIsSolo))) {
	        							long schedule_rec_start_sec = temp.getStartTime().getTime()/1000;
			        					long schedule_rec_end_sec = temp.getEndTime().getTime()/1000;
	        							
	    	        					// Consider a request of 10:00:00 to 10:02:00 and a
	    	        					// schedule entry of 10:01:00 to 10:05:00. The start is
	    	        					// outside the entry but the end is inside it, so the start
	    	        					// moves to 10:01:00.
	    	        					if (start_second >= schedule_rec_start_sec && start_second <= schedule_rec_end_sec) {
	    	        						foundStartTime = true;
	    	        						break;
	    	        					} else {
	    	        						if (end_second >= schedule_rec_start_sec && end_second <= schedule_rec_end_sec) {
	    	        							foundStartTime = true;
	    	    	        					// Date.getHours and its siblings give local-time
	    	    	        					// fields, the same zone the Calendar used for
	    	    	        					// start_second. Only hour through millisecond move;
	    	    	        					// the start's date stays as chosen.
	    	    	        					myHour = temp.getStartTime().getHours();
	    							    		myMinute = temp.getStartTime().getMinutes();
	    							    		mySecond = temp.getStartTime().getSeconds();
	    							    		Calendar timeCal = Calendar.getInstance();
	    				    	    			timeCal.setTime(temp.getStartTime());
	    				    	    			myMilliSecond = timeCal.get(Calendar.MILLISECOND);
	    							    		break;
	    	        						}
	    	        					}
	        						}
		        				}
    						} 
    					} else {
    						foundStartTime = true;
    					}    						
    				} else if (rec_start_sec >= start_second && rec_start_sec <= end_second) {
    					foundStartTime = true;
    					if (serverType == ServerInfo.ServerTypeIsCrystal) {
	    					myHour = tempRecordExt.getStartTime().getHours();
	    		    		myMinute = tempRecordExt.getStartTime().getMinutes();
	    		    		mySecond = tempRecordExt.getStartTime().getSeconds();
	    		    		Calendar timeCal = Calendar.getInstance();
	    	    			timeCal.setTime(tempRecordExt.getStartTime());
	    	    			myMilliSecond = timeCal.get(Calendar.MILLISECOND);
    					} else {
	    					myHour = tempRecord.getStartTime().getHours();
	    		    		myMinute = tempRecord.getStartTime().getMinutes();
	    		    		mySecond = tempRecord.getStartTime().getSeconds();
	    		    		Calendar timeCal = Calendar.getInstance();
	    	    			timeCal.setTime(tempRecord.getStartTime());
	    	    			myMilliSecond = timeCal.get(Calendar.MILLISECOND);
    					}
    					// The schedule check runs again, this time accepting an entry that begins
    					// inside the range instead of one that contains its end. start_second is
    					// still the requested start, not the one just moved.
    					if (serverType == ServerInfo.ServerTypeIsMainConsole || serverType == ServerInfo.ServerTypeIsMini || serverType == ServerInfo.ServerTypeIsSolo) {
    						foundStartTime = false;
    						
        					for (int j=0; j<scheduleList.size(); j++) {
        						NpScheduleLog temp = scheduleList.get(j);
        						if ((deviceId.localID == temp.getDeviceID().localID && serverType == ServerInfo.ServerTypeIsMainConsole) || (deviceId.centralID == temp.getDeviceID().centralID && (serverType == ServerInfo.ServerTypeIsSolo || serverType == ServerInfo.ServerTypeIsMini))) {
        							long schedule_rec_start_sec = temp.getStartTime().getTime()/1000;
    	        					long schedule_rec_end_sec = temp.getEndTime().getTime()/1000;
    	        					
    	        					if (start_second >= schedule_rec_start_sec && start_second <= schedule_rec_end_sec) {
    	        						foundStartTime = true;
    	        						break;
    	        					} else {
    	        						if (schedule_rec_start_sec >= start_second && schedule_rec_start_sec <= end_second) {
    	        							foundStartTime = true;
    	    	        					myHour = temp.getStartTime().getHours();
    							    		myMinute = temp.getStartTime().getMinutes();
    							    		mySecond = temp.getStartTime().getSeconds();
    							    		Calendar timeCal = Calendar.getInstance();
    				    	    			timeCal.setTime(temp.getStartTime());
    				    	    			myMilliSecond = timeCal.get(Calendar.MILLISECOND);
    							    		break;
    	        						}
    	        					}
        						}
	        				}
						} 
    				}
    			}
    			
    			// The end is resolved separately. If it lies inside this recording it is kept. If
    			// this recording ends inside the range, its end goes to the myTemp* fields, and a
    			// later such recording overwrites it.
    			if (!foundEndTime) {
    				if (end_second >= rec_start_sec && end_second <= rec_end_sec) {
    					foundEndTime = true;
    				} else if (start_second <= rec_end_sec && rec_end_sec <= end_second) {
    					if (serverType == ServerInfo.ServerTypeIsCrystal) {
    						myTempHour = tempRecordExt.getEndTime().getHours();
		    	    		myTempMinute = tempRecordExt.getEndTime().getMinutes();
		    	    		myTempSecond = tempRecordExt.getEndTime().getSeconds(); 
		    	    		
		    	    		Calendar timeCal = Calendar.getInstance();
		    	   			timeCal.setTime(tempRecordExt.getEndTime());
		    	   			myTempMilliSecond = timeCal.get(Calendar.MILLISECOND);
    					} else {
			    	    	myTempHour = tempRecord.getEndTime().getHours();
			    	    	myTempMinute = tempRecord.getEndTime().getMinutes();
			    	    	myTempSecond = tempRecord.getEndTime().getSeconds(); 
			    	    	
			    	    	Calendar timeCal = Calendar.getInstance();
			    				timeCal.setTime(tempRecord.getEndTime());
			    				myTempMilliSecond = timeCal.get(Calendar.MILLISECOND);
    					}
    				} else if (end_second < rec_start_sec) {
    					// Ends the whole loop at the first matching record that starts after the
    					// range end, whether or not a start was found.
    					break;
    				}
    			}
    			
    			if (foundStartTime && foundEndTime) {
    				break;
    			} 
    		}			
    	}
    	
    	// Without a recording covering the requested end, the end's hour through millisecond come
    	// from the myTemp* fields, while the end's date keeps what the caller computed. In the
    	// 10:00:00 to 10:00:30 example with a recording ending at 10:00:20, the end becomes
    	// 10:00:20.
    	if (!foundEndTime) {
    		myEndHour = myTempHour;
    		myEndMinute = myTempMinute;
    		myEndSecond = myTempSecond;
    		myEndMilliSecond = myTempMilliSecond;
    	}
    	
    	// True means a start was accepted; the caller then launches playback, and otherwise
    	// reports no data.
    	return foundStartTime;
    }
}
