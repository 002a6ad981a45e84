/*
 * Splash screen that leads to the server list. For package types 1, 4 and 9 it shows a logo picked
 * by the current orientation, waits one second on a background thread, then starts
 * ServerListActivity and finishes; other package types start the server list at once with no
 * layout and are not finished. Back exits the whole process.
 */
package com.ralleto.platform.android.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.ralleto.platform.android.NuApplication;
import com.selnobex.surveillance.R;

public class WelcomePageActivity extends Activity {
	private NuApplication app;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (NuApplication) getApplication();
		
		if(NuApplication.packageType==1||NuApplication.packageType==4||NuApplication.packageType==9){
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.welcome_page);
			 ImageView imageview = (ImageView)findViewById(R.id.welcome_page_logo);
			 int autoRotateOn = android.provider.Settings.System.getInt(this.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);  
			 // Portrait is locked while auto-rotate is off; otherwise the orientation is left to
			 // the system.
			 if (autoRotateOn == 0) {  
	            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			 }
			 else{
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			 }
			 // The logo follows the orientation in effect now: welcome_page_p for portrait,
			 // welcome_page_l for anything else.
			 if(this.getResources().getConfiguration().orientation==android.content.res.Configuration.ORIENTATION_PORTRAIT)
				 imageview.setBackgroundResource(R.drawable.welcome_page_p);
			 else
				 imageview.setBackgroundResource(R.drawable.welcome_page_l);
			Thread WelcomeScreen = new Thread(){
				public void run() {
					try {
						sleep(1000);
						startActivity(new Intent(getApplicationContext(), ServerListActivity.class));
					} 
					catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
					
					finally
						{
							// finally runs even after the interrupt branch returns, so the splash
							// always finishes, whether or not the server list was started.
							finish();
						}
				}
			};
			WelcomeScreen.start();
		
		}
		else{
			startActivity(new Intent(getApplicationContext(), ServerListActivity.class));
		}
	}

	@Override
	public void onBackPressed() {
		// System.exit does not return normally, so the process ends here and the superclass call
		// is never reached.
		System.exit(0);
		super.onBackPressed();
	}
	
	public void onPause() {
		super.onPause();
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
	@Override
	public void onConfigurationChanged(Configuration  newConfig){
		   super.onConfigurationChanged(newConfig);  
	        int autoRotateOn = android.provider.Settings.System.getInt(this.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);  
	        // Portrait is applied again on each configuration change while auto-rotate is off,
	        // since onPause cleared the request.
	        if (autoRotateOn == 0) {  
	            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //your default orientation
	        }  			
	}
}
