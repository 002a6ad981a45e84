/*
 * Shows a push notification event in a dialog that cannot be cancelled, built from the extras of
 * the launching intent. The dialog shows the Message extra. Unless NoEventViewMode is set, a View
 * button opens PushNotificationPlayActivity with the same extras plus ServerIndex -1. The icon
 * follows NuApplication.packageType. The activity registers itself as the current activity when
 * created and resets that on pause and destroy. Orientation is held at portrait while the system
 * auto-rotate setting is off.
 */
package com.ralleto.platform.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;

import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.util.Toolkit;
import com.selnobex.surveillance.R;

public class PushNotificationAlertActivity extends Activity {
	private Bundle		bundle;
	private NuApplication app;
	private RemoteServer server;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ACCELEROMETER_ROTATION is 0 when auto-rotate is off, and the default 0 also covers a
		// missing setting; in both cases portrait is forced.
		if(Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		app = (NuApplication)getApplication();
		// Later lines use bundle without a null check, so the launching intent must carry extras.
		bundle = this.getIntent().getExtras();

		// This flag is set only while a live login is active that is neither playback nor single
		// view.
		if (Toolkit.islogin && !Toolkit.isPlaybackLogin && !Toolkit.isSingleView) {
			Toolkit.rcvPushNotificationAlert = true;
		}

		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this); 
        myAlertDialog.setTitle("Push Notification Event Message"); 
        // Package types 1 to 4 each pick an icon; any other value leaves the dialog without one.
        if(NuApplication.packageType == 1){
        	myAlertDialog.setIcon(R.drawable.icon); 
		}else if(NuApplication.packageType == 2){
			myAlertDialog.setIcon(R.drawable.inologo_icon);
		}else if(NuApplication.packageType == 4){
			myAlertDialog.setIcon(R.drawable.inetgear_icon);
		}else if(NuApplication.packageType == 3){
			myAlertDialog.setIcon(R.drawable.idlink_icon);
		}
        myAlertDialog.setMessage(bundle.getString("Message"));
        myAlertDialog.setCancelable(false);
        if (!bundle.getBoolean("NoEventViewMode")) {
	        myAlertDialog.setPositiveButton("View", new DialogInterface.OnClickListener() { 
	
	        public void onClick(DialogInterface arg0, int arg1) { 
	        	finish();
        		Toolkit.isSingleView = true;
        		Toolkit.loginFromPushNotification = true;
        		Intent notificationIntent = new Intent(getBaseContext(), PushNotificationPlayActivity.class);
                // A random action makes this intent differ from earlier ones under
                // Intent.filterEquals.
                notificationIntent.setAction(""+Math.random()); 
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
                // ServerIndex -1 is written into the received bundle, so Message and every other
                // incoming extra are passed on with it.
                bundle.putInt("ServerIndex", -1);
                notificationIntent.putExtras(bundle);
	        	startActivity(notificationIntent);
	        }
	        }); 
        }

        myAlertDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() { 
        public void onClick(DialogInterface arg0, int arg1) { 
        	finish();
        }});
        myAlertDialog.show();
		
		NuApplication.setCurrentActivity(this);
	}

	
	@Override
	public void onPause() {
		super.onPause();
		app.resetCurrentActivity(this);
		// Clearing the requested orientation on pause undoes the portrait lock from onCreate.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}


	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int auto_rotate = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		if(auto_rotate==0) {
			super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //portrait
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		app.resetCurrentActivity(this);
	}
}
