/*
 * Keeps the cameras of a multi-server view in the state their CameraStreamingHandle asks for. Each
 * pass walks the (server id, camera id) pairs from addMyViewCameraNpID and finds the matching
 * server among those from addMyViewServer. It then connects, disconnects or reconnects the camera,
 * by extended id on Crystal servers and by an NpID otherwise. After a pass it sleeps one second
 * and counts logged-out servers in the application's serverList, so setNuApplication must come
 * before start. The loop ends when close clears running or that count covers the whole list.
 */
package com.ralleto.liveviewer;

import android.util.Pair;

import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.liveviewer.ds.MyViewServerInfo;
import com.ralleto.liveviewer.ds.NpIDExtSerializable;
import com.ralleto.liveviewer.ds.ServerInfo;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.sdk.NpID;
import com.ralleto.util.Toolkit;

import java.util.ArrayList;
import java.util.List;

public class MyViewServerHelper  extends Thread{
	private RemoteServer server;
	private NuApplication app;
	private volatile boolean running;
	/**
	 * Static, so it is shared by every instance; run sets it false on start and true on exit.
	 */
	public static boolean isStop = false;
	List<RemoteServer> myViewServerList = new ArrayList<RemoteServer>();
	
	private MyViewServerInfo myViewServerInfo;
	List<Pair<String,NpIDExtSerializable>> myViewCameraList = new ArrayList<Pair<String,NpIDExtSerializable>>();
	public void setRemoteServer(RemoteServer rServer) {
		server=rServer;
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
	public final void setMyViewServerInfo(MyViewServerInfo myViewServerInfo) {
		this.myViewServerInfo = myViewServerInfo;
	}
	
	public final void addMyViewServer(RemoteServer server) {
		myViewServerList.add(server);
	}
	
	public final void addMyViewCameraNpID(String serverID, NpIDExtSerializable cameraSequence) {
		
		
		myViewCameraList.add(new Pair<String,NpIDExtSerializable>(serverID,cameraSequence));
	}
	
	public void run() {
		running = true;
		isStop = false;
		boolean isAllLogout = false;
		int logoutSize;
		while (running && !isAllLogout) {
			int loopCount;			
			for( loopCount = 0; loopCount <myViewCameraList.size();loopCount++  ){
			
				NpIDExtSerializable cameraSequence = null;
				NpID npid = null;
				int serverIndex;
				for( serverIndex = 0; serverIndex < myViewServerList.size(); serverIndex++)
				{
					// A pair matches the first server whose id equals its server id; a null id on
					// either side never matches.
					if(myViewServerList.get(serverIndex).getServerId() != null && myViewCameraList.get(loopCount).first != null)
					 if ( myViewServerList.get(serverIndex).getServerId().compareTo(myViewCameraList.get(loopCount).first) == 0){
						break;						
					}
				}
				// The search ran off the end: no registered server has this id, so the camera is
				// skipped for this pass.
				if (serverIndex ==  myViewServerList.size())
				{
					continue;
				}
				RemoteServer rServer = myViewServerList.get(serverIndex);
				// isLogout is read through the class name, so it is one static flag; once it is
				// set, cameras on every server are skipped.
				if( rServer.getLiveViewPlayer() == null || RemoteServer.isLogout)
				{
					continue;
				}
				
				try {
					// A 10 ms pause before each matched camera spaces out the connect and
					// disconnect calls.
					sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				CameraStreamingHandle cs;
				if(rServer.getServerType() == ServerInfo.ServerTypeIsCrystal)
				{
					cameraSequence = myViewCameraList.get(loopCount).second;
					cs = rServer.getCameraStreamingHandleByExtID(cameraSequence);
					// && binds tighter than ||: skip when there is no handle, or when the camera
					// lacks profile support and single-view mode is off.
					if (cs == null || !rServer.getCamSupportProfileByIdExt(cameraSequence) && !Toolkit.isSingleView)
						continue;
				}else
				{
					npid = new NpID();
					npid.centralID = (int) myViewCameraList.get(loopCount).second.centralID;
					npid.localID = (int) myViewCameraList.get(loopCount).second.localID;
					cs = rServer.getCameraStreamingHandleByID(npid);
					if (cs == null || !rServer.getCamSupportProfileById(npid) && !Toolkit.isSingleView)
						continue;
				}	
			
				int camStatus = cs.getCameraStatus();
				if(rServer.getServerType() == ServerInfo.ServerTypeIsCrystal)
				{
					if ( (camStatus == CameraStreamingHandle.CameraConnecting || camStatus == CameraStreamingHandle.CameraConnectFail ) && !cs.getConnectStatus()) {
						// This should try to reconnect periodically.
						rServer.myViewconnectCamera(cameraSequence);
						// The status is read again after the connect call. Still Connecting counts
						// as success. If it turned Disconnecting meanwhile, marking it connected
						// lets the next pass take the disconnect branch. Any other result leaves
						// the mark false, so the next pass tries again.
						if (cs.getCameraStatus() == CameraStreamingHandle.CameraConnecting) {
							cs.setCameraStatus(CameraStreamingHandle.CameraConnected);
							cs.setConnectStatus(true);
							cs.setPreCameraStreamProfile(cs.getCameraStreamProfile());
						} else if (cs.getCameraStatus() == CameraStreamingHandle.CameraDisconnecting)
							cs.setConnectStatus(true);
					} else if ((camStatus == CameraStreamingHandle.CameraDisconnecting && cs.getConnectStatus() ) ) {
						rServer.myViewdisconnectCamera(cameraSequence);
						cs.setCameraStatus(CameraStreamingHandle.CameraDisconnected);
						cs.setConnectStatus(false);
					} else if (cs.getConnectStatus() ) {
						// Stream profile changed: reconnect with the new profile
						if (cs.getPreCameraStreamProfile() != cs.getCameraStreamProfile()) {
							rServer.myViewdisconnectCamera(cameraSequence);
							int status = rServer.myViewconnectCamera(cameraSequence);
							// 0 means the reconnect worked, and the new profile is recorded. On
							// failure the status becomes Connecting, but the connected mark stays
							// true and the old profile stays recorded. The next pass therefore
							// lands here again and retries.
							if (0 == status) {
								cs.setCameraStatus(CameraStreamingHandle.CameraConnected);
								cs.setPreCameraStreamProfile(cs.getCameraStreamProfile());
							} else {
								cs.setCameraStatus(CameraStreamingHandle.CameraConnecting);
							}
						}
					}
				}else
				{
					// Same state machine as above, addressing the camera by the NpID built from
					// the pair's ids.
					if ( (camStatus == CameraStreamingHandle.CameraConnecting || camStatus == CameraStreamingHandle.CameraConnectFail ) && !cs.getConnectStatus()) {
						// This should try to reconnect periodically.
						rServer.myViewconnectCamera(npid);
						if (cs.getCameraStatus() == CameraStreamingHandle.CameraConnecting) {
							cs.setCameraStatus(CameraStreamingHandle.CameraConnected);
							cs.setConnectStatus(true);
							cs.setPreCameraStreamProfile(cs.getCameraStreamProfile());
						} else if (cs.getCameraStatus() == CameraStreamingHandle.CameraDisconnecting)
							cs.setConnectStatus(true);
					} else if ((camStatus == CameraStreamingHandle.CameraDisconnecting && cs.getConnectStatus() ) ) {
						rServer.myViewdisconnectCamera(npid);
						cs.setCameraStatus(CameraStreamingHandle.CameraDisconnected);
						cs.setConnectStatus(false);
					} else if (cs.getConnectStatus() ) {
						// Stream profile changed: reconnect with the new profile
						if (cs.getPreCameraStreamProfile() != cs.getCameraStreamProfile()) {
							rServer.myViewdisconnectCamera(npid);
							int status = rServer.myViewconnectCamera(npid);
							if (0 == status) {
								cs.setCameraStatus(CameraStreamingHandle.CameraConnected);
								cs.setPreCameraStreamProfile(cs.getCameraStreamProfile());
							} else {
								cs.setCameraStatus(CameraStreamingHandle.CameraConnecting);
							}
						}
					}
				}
			}
			
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Because isLogout is the one static flag, logoutSize ends as either zero or the full
			// list size.
			logoutSize = 0;
			for(int i = 0; i < app.serverList.size(); i++ ) {			
				RemoteServer rServer = app.serverList.get(i);
				if ( rServer.isLogout == true) {
					logoutSize++;
				}
			}
			// An empty serverList gives 0 == 0, so the loop then ends after its first pass.
			isAllLogout = (logoutSize == app.serverList.size());

		}
		// isStop tells other code this loop has exited. That happens only at the end of a pass,
		// after running turns false or every server has logged out.
		isStop = true;
		running = false;
	}
}
