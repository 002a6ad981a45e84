/*
 * Shows one camera frame as a still preview and lets the user save it to external storage or share
 * it by email. onCreate finds the server and camera streaming handle from the launch extras,
 * applies the caller's scale and pan, then gives the preview a frame converted from 3-byte pixels
 * to ARGB ints. The save and email buttons share one lazily built file path, so whichever runs
 * first creates the file and the other reuses it; both then leave the screen. Lifecycle hooks
 * register the activity with the application while it is resumed and hold portrait orientation
 * while auto-rotate is off.
 */
package com.ralleto.platform.android.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.liveviewer.ds.NpIDExtSerializable;
import com.ralleto.liveviewer.event.PacketEvent;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.platform.android.view.DPTZPreviewView;
import com.ralleto.platform.android.widget.SingleCameraLayout;
import com.ralleto.sdk.NpID;
import com.ralleto.util.Toolkit;
import com.selnobex.surveillance.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SnapshotActivity extends Activity  {
	/**
	 * sdf and date are set once in onCreate, so every file name this screen builds carries the
	 * time the screen opened, not the time of the tap.
	 */
	private SimpleDateFormat sdf;
	private Date date;

	private RemoteServer server;
	private int serverIndex;
	private int cameraIndex;
	private CameraStreamingHandle streamingHandle;
	private String filepath;
	private byte[] imageByte;
	private DPTZPreviewView preview;
	private static PacketEvent event = null;
	private float scale,translateX,translateY;
	private NuApplication app;
	private int myViewServerIndex;
	private int[] bufRV = null;
	private int[] bufGV = null;
	private int[] bufGU = null;
	private int[] bufBU = null;
	private int width,height;
	/**
	 * Static, so it is shared by all instances; onCreate replaces it with a fresh 640*480 array
	 * each time the screen opens with extras.
	 */
	static int[] decodeBuf=null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Portrait is forced only while the auto-rotate setting reads 0, which is also the default
		// when the setting is absent; onPause clears the request and onConfigurationChanged
		// applies it again.
		if(android.provider.Settings.System.getInt(this.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 0){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.snapshot);
		
		app = (NuApplication) getApplication();
		
		Bundle b = this.getIntent().getExtras();	
		
		SingleCameraLayout scl = (SingleCameraLayout) findViewById(R.id.single_camera_layout);

		ImageButton save = (ImageButton) findViewById(R.id.tab_button_save);
		ImageButton email = (ImageButton) findViewById(R.id.tab_button_email);
		
		date = new Date(System.currentTimeMillis());
		sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// Each table holds (i - 128) times a fixed factor, truncated toward zero by the int cast:
		// bufRV[228] is (int)140.3 = 140 and bufRV[28] is -140.
		this.bufRV = new int[256];
		this.bufGU = new int[256];
		this.bufGV = new int[256];
		this.bufBU = new int[256];	
        for (int i = 0; i < 256; i++) {
        	this.bufRV[i] = (int) (1.403 * (i - 128));			
        	this.bufGU[i] = (int) (-0.344 * (i - 128));			
        	this.bufGV[i] = (int) (-0.714 * (i - 128));			
        	this.bufBU[i] = (int) (1.773 * (i - 128));
        }
        // All setup that reads extras runs only when the launching intent carried them.
        if(b!=null){
			serverIndex = b.getInt("ServerIndex");
			cameraIndex = b.getInt("CameraIndex");
			myViewServerIndex = b.getInt("MyViewSeverIndex");
			// The search loop leaves serverListIndex at the first match. With no match it ends
			// equal to serverList.size(), and the screen closes: there is no server to take the
			// snapshot.
			if(Toolkit.loginFromMyView==true){
				 int serverListIndex;
				 NpIDExtSerializable recordingServerID = new NpIDExtSerializable();
				 recordingServerID = app.myViewServerInfoList.get(myViewServerIndex).getCameraList().get(cameraIndex).getRecordingServerID();
				 // When either half of the recording server ID is non-zero, the server is the one
				 // whose recording-server list holds it and the camera is looked up by extended
				 // ID; when both are 0 the camera's managing server ID is matched instead.
				 if(recordingServerID.centralID!=0 || recordingServerID.localID!=0){
					 for(serverListIndex=0;serverListIndex<app.serverList.size();serverListIndex++){
						 if(app.serverList.get(serverListIndex).isInRecordingServerList(recordingServerID))
						 {
							 break;
						 }
					 }
					 if(serverListIndex == app.serverList.size()){
						 finish();
						 return;
					 }
					 
					 NpIDExtSerializable cameraID = new NpIDExtSerializable();
					 cameraID = app.myViewServerInfoList.get(myViewServerIndex).getCameraList().get(cameraIndex).getCameraID();
					 server = app.serverList.get(serverListIndex);
					 streamingHandle = server.getCameraStreamingHandleByExtID(cameraID);
				 }else{
					 for(serverListIndex=0;serverListIndex<app.serverList.size();serverListIndex++){
						 // compareTo returning 0 picks the server whose ID equals the camera's
						 // managing server ID; as above, no match closes the screen.
						 if(app.serverList.get(serverListIndex).getServerId().compareTo(app.myViewServerInfoList.get(myViewServerIndex).getCameraList().get(cameraIndex).getManageServerID())==0){
							 break;
						 }
					 }
					 if(serverListIndex == app.serverList.size()){
						 finish();
						 return;
					 }
					 NpID cameraID = new NpID();
					 // The extended ID's fields are narrowed with int casts to fill the NpID that
					 // getCameraStreamingHandleByID takes.
					 cameraID.centralID = (int)app.myViewServerInfoList.get(myViewServerIndex).getCameraList().get(cameraIndex).getCameraID().centralID;
					 cameraID.localID = (int)app.myViewServerInfoList.get(myViewServerIndex).getCameraList().get(cameraIndex).getCameraID().localID;
					 server = app.serverList.get(serverListIndex);
					 streamingHandle = server.getCameraStreamingHandleByID(cameraID);
				 }
			}
			else{
				// Outside that login mode the extras index serverList and the chosen server's
				// camera list directly.
				server = ((NuApplication)this.getApplication()).serverList.get(this.serverIndex);
				streamingHandle = server.getCameraInfo(cameraIndex);
			}
				
			imageByte = b.getByteArray("ImageData");
			scale = b.getFloat("Scale");
			translateX = b.getFloat("TranslateX");
			translateY = b.getFloat("TranslateY");
			
			preview = (DPTZPreviewView) this.findViewById(R.id.camera_snapshot_view01);
			preview.setScale(scale);
			preview.translate(translateX,translateY);
			width = b.getInt("width");
			height = b.getInt("height");		
			decodeBuf = new int[640 * 480];
			// The frame comes from Toolkit's held MJPEG HD image; it is converted as 640 by 480
			// pixels and delivered to the preview as one PacketEvent.
			if (decodeBuf !=null && Toolkit.getMJPEGHDImage()!=null) {
				bgr24ToArgb(Toolkit.getMJPEGHDImage(),640,480,decodeBuf, false);
				preview.PacketReceive(streamingHandle, new PacketEvent(decodeBuf,640,480));
			}
		}
	
		scl.initComponents(R.id.camera_snapshot_view01);
		
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String state = Environment.getExternalStorageState();
				String msg = "";

				// Saving needs mounted external storage; otherwise the missing-card message shows
				// and no file is made.
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					try {
						// filepath stays null until a snapshot succeeds, so a repeat tap, or email
						// after save, reuses the same file.
						if(filepath == null)	{
							System.gc();
							filepath = snapshot();
							System.gc();
						}

						msg = getResources().getString(R.string.snapshot_text_save_success);

					} catch (FileNotFoundException e) {
						msg = getResources().getString(R.string.snapshot_text_save_fail);
					}
				} else {
					msg = getResources().getString(R.string.snapshot_text_miss_sdcard);
				}

				Toast toast = Toast.makeText(getApplicationContext(),
						msg, Toast.LENGTH_LONG);
				toast.show();
				// The toast is shown and the screen is left whatever the outcome.
				SnapshotActivity.this.onBackPressed();
			}

		});
		
		email.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike save, this path does not check storage state first; a
				// FileNotFoundException is reported with the missing-card message.
				try {
					if(filepath == null)	{
						System.gc();
						filepath = snapshot();
						System.gc();
					}

					// Shares the JPEG through ACTION_SEND behind a chooser, with empty recipient
					// and body for the user to fill.
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("image/jpeg");
					i.putExtra(Intent.EXTRA_EMAIL  , new String[]{""});
					i.putExtra(Intent.EXTRA_TEXT   , "");
					i.putExtra(Intent.EXTRA_SUBJECT, "Camera snapshot");
					File file = new File(filepath);
					if (!file.exists() || !file.canRead()) {
						System.out.println("Snapshot File Error");
					}
					i.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(file));
					startActivity(Intent.createChooser(i, "Choose"));		
				} catch (FileNotFoundException e) {
					String msg = "";
					msg = getResources().getString(R.string.snapshot_text_miss_sdcard);
					Toast toast = Toast.makeText(getApplicationContext(),
							msg, Toast.LENGTH_LONG);
					toast.show();
					}
				// The screen closes right after the chooser starts or the error toast shows.
				SnapshotActivity.this.onBackPressed();
			}
			});
	} 
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Cleared here and in onPause, pairing with setCurrentActivity in onResume.
		app.resetCurrentActivity(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Toolkit.audioCheck = true;
		NuApplication.setCurrentActivity(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		app.resetCurrentActivity(this);
	}
	@Override
	public void onConfigurationChanged(Configuration  newConfig){
		   super.onConfigurationChanged(newConfig);  
	        int autoRotateOn = android.provider.Settings.System.getInt(this.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);  
	        if (autoRotateOn == 0) {  
	            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //your default orientation
	        }  			
	}
	/**
	 * Builds the path external storage/Pictures/ + camera name + yyyyMMddHHmmss stamp + .jpg,
	 * creating Pictures if absent, hands it to server.snapshot, then broadcasts a media-scanner
	 * request for that file URI so the file gets indexed. For a camera named Lobby the name is
	 * Lobby followed by 14 digits and .jpg.
	 */
	private String snapshot() throws FileNotFoundException {
		File storagePath = Environment.getExternalStorageDirectory();
		File picFolder = new File(storagePath, "Pictures");
		if(!picFolder.exists()) {
			picFolder.mkdirs();
		}

		StringBuilder path = new StringBuilder(); 
		path.append(picFolder.getPath());
		path.append("/");
		path.append(streamingHandle.getName());
		path.append(sdf.format(date));
		path.append(".jpg");
		String filepath = path.toString();

		server.snapshot(filepath);
		
		Uri uri = Uri.parse("file://"+ filepath);
		Intent it = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		sendBroadcast(it);
		
		return filepath;
	}
	
	/**
	 * Reads bgr three bytes per pixel, taking byte 2 as red, byte 1 as green and byte 0 as blue,
	 * and writes one ARGB int per pixel; bytes 10, 20, 30 become 0xFF1E140A. It stops after
	 * width*height pixels, at the end of bgr, or once decodeBuf is full, whichever comes first.
	 */
	public  void bgr24ToArgb(byte[] bgr, int width, int height, int[] decodeBuf, boolean SwtchRB) {

		for (int i = 0, j = 0; i < width * height*3; j++) {			
			decodeBuf[j] = ByteToInt(bgr[i + 2], bgr[i + 1], bgr[i]);
			i+=3;
			if((i>= bgr.length) || (j + 1>=decodeBuf.length))
				break;
		}	
	}
	public int ByteToInt(byte b1,byte b2 , byte b3)
	{	
		// opaque alpha, then b1 as red, b2 as green, b3 as blue
		int alpha = 255 << 24;	
		int red = (b1&0xFF) << 16;	
		int green = (b2&0xFF) << 8;	
		int blue = (b3&0xFF);	
		int alphaRed =red | alpha;	
		int greenBlue = green | blue ;	
		return alphaRed | greenBlue;
	}

}
