/*
 * Shows a system-level alert that cannot be cancelled and counts down from 30 seconds. Unless the
 * user presses Reconnect, it then logs out of the current session and returns to the root
 * activity. onStart builds the dialog once and runs a Runnable that reposts itself on the
 * service's Handler every second, updating the dialog text. Reconnect adds the P2P login time to
 * the running total, stops the countdown and stops the service. The dialogShow flag keeps later
 * start requests from opening a second dialog.
 */
package com.ralleto.platform.android.app;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.view.WindowManager;

import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.util.Toolkit;

import java.io.IOException;

public class P2pAlertService extends Service {


    private NuApplication app;
	private Handler handler = new Handler();
	private RemoteServer server;
	AlertDialog.Builder builder=null;
	AlertDialog dialog=null;
	int conuntDownTime=30;
	boolean dialogShow=false;
	
	/**
	 * Each run posts its next run first and then decrements. At 0 it removes that pending post, so
	 * the chain stops. Example: the direct call from onStart already shows 29, a second later 28,
	 * and so on until 0, where logout happens.
	 */
	Runnable countDownRunnable=new Runnable() {
		public void run() {
			handler.postDelayed(countDownRunnable, 1000);
			conuntDownTime--;
	    	dialog.setTitle("Warning Message");
	    	dialog.setMessage("The connection of ezNUUO will be stopped in "+ conuntDownTime  +" second. If you want to continue this session, please click the Reconnect button.");
	        if(conuntDownTime==0){
	        	handler.removeCallbacks(countDownRunnable);
	 			dialog.dismiss();
	 			if (Toolkit.loginFromMyView) {
					Toolkit.logoutMyView();
				}else{
					server = app.serverList.get(Toolkit.loginServerIndex);
					 // An IOException from logout is only printed, so the service still stops and
					 // the app still returns to the root activity.
					 try {
						server.logout(app);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				stopSelf();
	        	NuApplication.popToRootActivity(-1);
	        }			
		}
	};
  
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	public void onCreate(){
		super.onCreate();
	}
	
	public void onStart(Intent intent, int startId){
		
		app=(NuApplication) getApplication();
		
		// Only the first start shows the dialog and starts the countdown; a later start only
		// refreshes app.
		if (!dialogShow) {
        	showdialog();
        	countDownRunnable.run();
        	dialogShow=true;
        }
		super.onStart(intent, startId);
	}
	
   
	public void onDestroy(){
		// Stopped from outside or by the system, the countdown and its dialog end with the service.
		handler.removeCallbacks(countDownRunnable);
		if (dialog != null)
			dialog.dismiss();
		super.onDestroy();
	}
	
	private void showdialog(){
	   builder = new AlertDialog.Builder(this);
	   builder.setTitle("Friendly Warning");
	   builder.setMessage("The connection of ezNUUO will be stopped in "+conuntDownTime+" second. If you want to continue this session, please click the Reconnect button.");
	   builder.setCancelable(false);
	   builder.setNeutralButton("Reconnect", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Removing the callback before stopSelf keeps a pending tick from logging out after
			// the user chose to reconnect.
			Toolkit.p2pTotalLoginTime=Toolkit.p2pTotalLoginTime+Toolkit.p2pLoginTime;
			Toolkit.p2pLoginTime=0;
			handler.removeCallbacks(countDownRunnable);
			stopSelf();
			dialog.cancel();
		}
	   });
	   dialog=builder.create();
	   // A Service has no activity window, so the dialog needs the system alert window type to be
	   // shown; that type requires the system-alert-window permission.
	   dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	   dialog.show();
	}

}
