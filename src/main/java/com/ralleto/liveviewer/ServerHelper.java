/*
 * Keeps the cameras of the one RemoteServer given to setRemoteServer, which must be set before
 * start, in the state their CameraStreamingHandle asks for. Each pass visits cameras by index,
 * then sleeps one second. The loop stops when close clears running or the static
 * RemoteServer.isLogout flag is set, and isStop then turns true.
 */
package com.ralleto.liveviewer;

import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.util.Toolkit;

public class ServerHelper extends Thread {
	private RemoteServer server;
	private NuApplication app;
	private volatile boolean running;
	public static boolean isStop = false;

	public void setRemoteServer(RemoteServer rServer) {
		server=rServer;
	}
	
	public void addRemoteServer(RemoteServer rServer) {
	}
	
	public boolean isRunning() {
		return running;
	}
	
	public void close() {
		running = false;
	}
	
	public final void setNuApplication(NuApplication app)
	{
		this.app = app;
	}
	
	public void run() {
		running = true;
		isStop = false;
		while (running && !RemoteServer.isLogout) {
			// Continues with no sleep, so the loop keeps rechecking until a player exists or the
			// loop condition fails.
			if( server.getLiveViewPlayer() == null)
			{
				continue;
			}
			for( int i = 0; i < server.cameraSize(); i++) {
				
				try {
					sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				CameraStreamingHandle cs = server.getCameraStreamingHandle(i);
				// Skip when there is no handle, or when profile support is missing and single-view
				// mode is off.
				if (cs == null || !server.getCamSupportProfile(i) && !Toolkit.isSingleView)
					continue;

				int camStatus = cs.getCameraStatus();
				if ( (camStatus == CameraStreamingHandle.CameraConnecting || camStatus == CameraStreamingHandle.CameraConnectFail ) && !cs.getConnectStatus()) {
					// This should try to reconnect periodically.
					server.connectCamera(i);
					if (cs.getCameraStatus() == CameraStreamingHandle.CameraConnecting) {
						cs.setCameraStatus(CameraStreamingHandle.CameraConnected);
						cs.setConnectStatus(true);
						cs.setPreCameraStreamProfile(cs.getCameraStreamProfile());
					} else if (cs.getCameraStatus() == CameraStreamingHandle.CameraDisconnecting)
						cs.setConnectStatus(true);
				} else if ((camStatus == CameraStreamingHandle.CameraDisconnecting && cs.getConnectStatus() ) ) {
					server.disconnectCamera(i);
					cs.setCameraStatus(CameraStreamingHandle.CameraDisconnected);
					cs.setConnectStatus(false);
				} else if (cs.getConnectStatus() ) {
					// Stream profile changed: reconnect with the new profile
					if (cs.getPreCameraStreamProfile() != cs.getCameraStreamProfile()) {
						// Reconnect only if the disconnect returns 0. Otherwise nothing changes,
						// the profile still differs, and the next pass retries the disconnect.
						int status = server.disconnectCamera(i);
						if (0 == status) {
							server.connectCamera(i);
							cs.setCameraStatus(CameraStreamingHandle.CameraConnected);
							cs.setPreCameraStreamProfile(cs.getCameraStreamProfile());
						}
					}
				}
											
			}
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		isStop = true;
		running = false;
	}
}
