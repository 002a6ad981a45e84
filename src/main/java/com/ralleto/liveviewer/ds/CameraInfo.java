/*
 * Models one camera as the viewer sees it: its identity, its connection status, what it supports,
 * and which stream profile is selected from its profile list. Subclasses fill the protected
 * fields. Callers choose a profile with one of the useProfile overloads. getLiveUri then builds
 * the live address from the camera ID and the chosen profile's name. PTZ settings are kept in one
 * shared object; getPTZSetting gives out a separate object built from it under its lock.
 */
package com.ralleto.liveviewer.ds;

import com.ralleto.liveviewer.RemoteServer;

import java.util.Vector;

public abstract class CameraInfo {
	protected String name;
	protected String model;
	protected int status;
	
	protected int cameraID;
	protected int channelIndex;
	protected boolean supportPTZ;
	protected boolean supportTalk;
	protected boolean supportHome;
	protected StreamProfile currentProfile;
	/**
	 * Holds StreamProfile elements and may be null, in which case both useProfile overloads return
	 * false.
	 */
	protected Vector profileList;
	protected RemoteServer remoteServer;
	protected PTZSetting ptzSetting;
	
	/**
	 * Distinct single-bit values (1, 2, 4, 8). The constructor starts every camera at Disconnect.
	 */
	public static final int Disconnect = 0x1;
	public static final int Connected = 0x2;
	public static final int Connecting =0x4;
	public static final int ConnectFail = 0x8;
	
	protected CameraInfo(){
		status = Disconnect;
		currentProfile = new StreamProfile();
		ptzSetting = new PTZSetting();
	}
	
	public final int getStatus(){
		return status;
	}
	
	public final String getName()
	{ 
		return this.name;
	}
	
	public final String getModel(){
		return this.model;
	}
	
	public final int getCameraID()
	{ 
		return this.cameraID;
	}
	
	public final int getChannelIndex()
	{ 
		return this.channelIndex;
	}
	
	public final boolean isSupportPTZ()
	{ 
		return this.supportPTZ;
	}
	
	public final boolean isSupportTalk()
	{ 
		return this.supportTalk;
	}
	
	/**
	 * Reads the PTZ setting's own answer rather than the supportHome field.
	 */
	public final boolean isSupportHome()
	{ 
		return this.ptzSetting.supportHome();
	}
	
	public final StreamProfile getCurrentProfile(){
		return currentProfile;
	}
	
	/**
	 * Scans from the last element down, so when two profiles share a name the later one is chosen.
	 * On no match, currentProfile stays as it was and false is returned.
	 */
	public final boolean useProfile(String profileName){
		boolean result = false;
		if(profileList!=null){
			for(int i=profileList.size()-1;i>=0;i--) {
				String proName = ((StreamProfile)profileList.elementAt(i)).getProfileName();
				if(proName!=null && proName.compareTo(profileName)==0) {
					currentProfile = (StreamProfile)profileList.elementAt(i);
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Accepts only 0 to size-1. With three profiles, index 3 or -1 returns false and leaves the
	 * current profile unchanged.
	 */
	public final boolean useProfile(int profileIdx){
		boolean result = false;
		if(profileList!=null && profileIdx>=0 && profileIdx<profileList.size()){
			currentProfile = (StreamProfile)profileList.elementAt(profileIdx);
			result = true;
		}
		return result;
	}
	
	/**
	 * Returns the shared instance itself, whose monitor getPTZSetting locks on.
	 */
	public PTZSetting getRealPTZSetting(){
		return ptzSetting;
	}
	
	public final PTZSetting getPTZSetting(){
		// Locks the shared setting so it is not read while another thread holding the same monitor
		// changes it.
		synchronized(ptzSetting){
			return new PTZSetting(ptzSetting);
		}
	}
	
	/**
	 * For camera ID 3 with profile name "Main" this gives "/live#3_Main". A null profile name is
	 * concatenated as the text "null".
	 */
	public final String getLiveUri(){
		return "/live"+"#"+cameraID+"_"+currentProfile.getProfileName();
	}
}
