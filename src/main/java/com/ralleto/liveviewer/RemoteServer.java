/*
 * Keeps one surveillance server's login state: connection settings inherited from ServerInfo,
 * device trees fetched from a server manager (NpDeviceGroup for most server types,
 * NpDeviceGroupExt for the Crystal type), and a vector of CameraStreamingHandle objects. Live
 * view, playback, I/O and PTZ calls look cameras up in that vector, either by position or by
 * central and local ID. The initialize methods build the handles and the per-camera audio and
 * profile flags after login, the connect and disconnect methods attach handles to LiveViewPlayer
 * or PlaybackPlayer, and logout tears everything down in a fixed order. Calls go through
 * app.serverManager, or through app.serverManagerList at loginSequenceIndex or serverManagerIndex
 * when Toolkit.loginFromMyView is set. A thread started by eventListen polls serveEvnetId, which
 * setServerEvent writes, every 500 ms and turns selected event codes into logout and a return to
 * the root activity.
 */
package com.ralleto.liveviewer;

import android.os.Message;

import com.lib.nuuolink.sat.SatManager;
import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.liveviewer.ds.MyViewCameraInfo;
import com.ralleto.liveviewer.ds.NpIDExtSerializable;
import com.ralleto.liveviewer.ds.ServerEventHandle;
import com.ralleto.liveviewer.ds.ServerEventHandleExt;
import com.ralleto.liveviewer.ds.ServerInfo;
import com.ralleto.liveviewer.event.CameraListener;
import com.ralleto.liveviewer.event.CameraPacketListener;
import com.ralleto.liveviewer.event.ServerListener;
import com.ralleto.platform.ISocket;
import com.ralleto.platform.Platform;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.sdk.EventHandle;
import com.ralleto.sdk.EventHandleExt;
import com.ralleto.sdk.LiveViewPlayer;
import com.ralleto.sdk.NpDefine;
import com.ralleto.sdk.NpDeviceGroup;
import com.ralleto.sdk.NpDeviceGroupExt;
import com.ralleto.sdk.NpID;
import com.ralleto.sdk.NpIDExt;
import com.ralleto.sdk.NpPTZPreset;
import com.ralleto.sdk.NpScale;
import com.ralleto.sdk.NpSensorProfile;
import com.ralleto.sdk.NpServer;
import com.ralleto.sdk.NpServerList;
import com.ralleto.sdk.NpSubDevice;
import com.ralleto.sdk.NpSubDeviceExt;
import com.ralleto.sdk.PlaybackPlayer;
import com.ralleto.util.Toolkit;
import com.selnobex.surveillance.R;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The event thread started by eventListen calls logout and updateDIDOOutputDeviceList on this same
 * instance while other callers use it too, and many handle accessors below are synchronized on the
 * instance.
 */
public final class RemoteServer extends ServerInfo {

	/**
	 * Clone of the platform socket template, made only in resetServer; createCommander hands it to
	 * the Commander, so resetServer has to run first or the Commander receives null.
	 */
	private ISocket socketTemplate;

	/**
	 * Player for live streams; null until setLiveViewPlayer is called, and set back to null by
	 * logout before the old player is destroyed. snapshot dereferences it without a check.
	 */
	private LiveViewPlayer liveViewPlayer = null;
	/**
	 * Player for recorded streams; logout and playbackLogout null the field before destroying the
	 * old player, so readers after that point see null.
	 */
	private PlaybackPlayer playbackPlayer = null;

	/**
	 * Helper closed and cleared by logout for single-server logins; my-view logins close the
	 * helper held by the application instead.
	 */
	private ServerHelper serverHelperThread;
	/**
	 * Plain event handle, subscribed by initializeServerEventHandle or by
	 * initializeMyViewServerEventHandleExt for non-Crystal server types.
	 */
	private ServerEventHandle serverEventHandle;
	/**
	 * Ext event handle used for the Crystal type and subscribed through SubscribeEventExt.
	 */
	private EventHandleExt serverEventHandleExt;
	private Vector<EventHandle> cameraEventHandle;

	/**
	 * Session number passed to each new Commander in createCommander.
	 */
	private String userSessionNO;
	private Platform platform;
	/**
	 * Device tree for the non-Crystal server types: cameras and IO boxes with their digital inputs
	 * and outputs, PTZ lists, audio lists and sensors. NpID-based lookups, IO lists and PTZ
	 * commands read from here.
	 */
	private NpDeviceGroup npDevicGroup = new NpDeviceGroup();
	/**
	 * Device tree on the playback side; its cameras are matched to live cameras by local ID, or by
	 * the shifted ID when packageType is 3, before a playback session is attached.
	 */
	private NpDeviceGroup playbackNpDevicGroup = new NpDeviceGroup();

	/**
	 * Scale passed to single-view and playback attach calls; resetServer replaces it with a fresh
	 * NpScale.
	 */
	private NpScale npScale;

	/**
	 * Raw Vector of ServerListener objects; UpdateUi casts each element, so anything else stored
	 * here would fail at that cast.
	 */
	private Vector serverListener = new Vector<ServerListener>();
	/**
	 * One handle per camera in the order built by the initialize methods. Positions in this vector
	 * are the indices used by the int-based connect, listener and getter methods and by
	 * camSupportProfile.
	 */
	private Vector<CameraStreamingHandle> cameraStreamingHandle = new Vector<CameraStreamingHandle>();
	/**
	 * Single handle shared by every playback attach call; created by
	 * initializePlaybackCameraStreamingHandle and nulled by destoryPlaybackCameraStreamingHandle,
	 * after which the playback listener methods return false.
	 */
	private CameraStreamingHandle playbackCameraStreamingHandle;
	private Thread	eventlistenThread;

	/**
	 * Scratch vectors that the IO getters clear, refill and return. Callers receive this same
	 * instance, so a later IO getter call changes a list a caller may still hold.
	 */
	private Vector<NpSubDevice> digitalOutputInfo;
	private Vector<NpSubDevice> digitalInputInfo;

	private boolean isDisconnect;
	public boolean isDoClicked = false;

	private Lock lock = new ReentrantLock();
	private NuApplication app;
	private Vector cameraList;
	private Vector cameraStatus;
	/**
	 * Per-camera flags sized and filled by the initialize methods and read by getCamSupportProfile
	 * and getCamSupporAudio; null until one of those has run. updatePTZAudioInfo rebuilds the
	 * audio flags with one slot per device-tree camera.
	 */
	private boolean camSupportProfile[];
	private boolean camSupportAudio[];
	/**
	 * Server-reported display order per sensor, filled in the single-server path of
	 * initializeCameraStreamingHandleExt and used there as the handle index before sorting.
	 */
	private int camOrder[];

	/**
	 * Quota limit and amount used, parsed from a quota message by checkQuotaUsed.
	 */
	private int i_quota;
	private int i_used;

	/**
	 * True only while every camera checked by the initialize methods offers a LOW or MINIMUM
	 * profile; a single camera without either clears it.
	 */
	public boolean isAllDualStream = false;
	private SatManager satManager;
    /**
     * Index into app.serverManagerList used for sensor-profile and stream-profile queries in
     * my-view mode; -1 until setServerManagerIndex is called.
     */
    private int serverManagerIndex = -1;
    /**
     * Index into app.serverManagerList used for subscriptions, PTZ, privileges and teardown in
     * my-view mode; -1 means not set, and logout and resetServer restore -1.
     */
    private int loginSequenceIndex = -1;
    private int cameraStartIndex = 0;
    /**
     * True when this server is logged in as part of a my-view list; set through
     * setServerLoginMyView and cleared by logout, resetServer and the event thread on connection
     * loss.
     */
    private boolean loginMyView = false;
    /**
     * Position in the recording server list that setServerEvent compares with to decide whether a
     * disconnected recording server is the one in use.
     */
    private int recordingServerIndex = -1;
    /**
     * Static, so every RemoteServer shares it. logout sets it for the length of the teardown, and
     * the connect and disconnect methods return 1 without touching the player while it is set.
     */
    public static boolean isLogout = false;
    /**
     * Recording servers checked by isInRecordingServerList; replaced wholesale by
     * setRecordingServerList.
     */
    private NpServerList recordServerList;
    
    public int p2pLiveviewport = 0;
    public int p2pPlaybackport = 0;
    /**
     * Worker that IOCommand queues commands on; null before createCommander and after
     * closeCommander.
     */
    private Commander commander;
	private static final long serialVersionUID = 2082951202378565835L;
	
	private Vector<NpSubDeviceExt> digitalOutputInfoExt;
	private Vector<NpSubDeviceExt> digitalInputInfoExt;
	private NpDeviceGroupExt playbackNpDevicGroupExt;
	private NpDeviceGroupExt npDeviceGroupExt;

	public static final int MAXACK_RETRY = 10;
	public static final int MAXHELLO_RETRY = 2;
	public static final String NAT_HOST = "host";
	/**
	 * logout and p2pUsedTime compare Toolkit.nattype with the literal "relay", the same text as
	 * this constant.
	 */
	public static final String NAT_RELAY = "relay";
	public static final String NAT_TYPE1 = "srflx";
	public static final String NAT_TYPE2 = "prflx";
	/**
	 * quotaControl checks against 570000 ms, the same span written there as a literal.
	 */
	public static final int P2pTimeoutSeconds = 570;
	public static final int QUOTAMSG_HELLO = 1;
	public static final int QUOTAMSG_QUOTA = 2;
	public static final int QUOTAMSG_ALIVE = 3;
	public static final int QUOTAMSG_ACK = 4;
	public static final int QUOTAMSG_DISCONNECT = 5;
	public static final int QUOTAMSG_UPDATE = 6;

	public static final int Np_EVENT_CODE_BASE = 3000;
	/**
	 * 3000 + 82 gives 3082 and 3000 + 112 gives 3112; setServerEvent and eventListen treat both as
	 * the server going away.
	 */
	public static final int Np_EVENT_SERVER_OFFLINE = Np_EVENT_CODE_BASE + 82;
	public static final int Np_EVENT_SERVER_CONNECTION_LOST = Np_EVENT_CODE_BASE + 112;

	public static final int Np_EVENT_CONFIG_UPDATEBASE = 10000;
	/**
	 * Config update codes are 10000 plus an offset, so setServerList is 10033 and
	 * setCameraAssociateList is 10040; offset 38 has no constant here.
	 */
	public static final int Np_EVENT_CONFIG_UPDATE_setServerList = Np_EVENT_CONFIG_UPDATEBASE + 33;
	public static final int Np_EVENT_CONFIG_UPDATE_removeServerList = Np_EVENT_CONFIG_UPDATEBASE + 34;
	public static final int Np_EVENT_CONFIG_UPDATE_addUnitDevices = Np_EVENT_CONFIG_UPDATEBASE + 35;
	public static final int Np_EVENT_CONFIG_UPDATE_modifyUnitDevices = Np_EVENT_CONFIG_UPDATEBASE + 36;
	public static final int Np_EVENT_CONFIG_UPDATE_removeUnitDevices = Np_EVENT_CONFIG_UPDATEBASE + 37;
	public static final int Np_EVENT_CONFIG_UPDATE_modifyDeviceBasicInfo = Np_EVENT_CONFIG_UPDATEBASE + 39;
	public static final int Np_EVENT_CONFIG_UPDATE_setCameraAssociateList = Np_EVENT_CONFIG_UPDATEBASE + 40;

	public static final int Np_EVENT_UPDATE_DEVICE_INFO_1 = 6033;
	public static final int Np_EVENT_UPDATE_DEVICE_INFO_2 = 6035;
	public static final int Np_EVENT_UPDATE_DEVICE_INFO_3 = 6036;
	public static final int Np_EVENT_UPDATE_DEVICE_INFO_4 = 6038;
	public static final int Np_EVENT_UPDATE_DEVICE_INFO_5 = 6039;
	public static final int Np_EVENT_UPDATE_DEVICE_INFO_6 = 4000;
	/**
	 * The codes 6000 to 6015 below are polled by eventListen; most lead to logout and a return to
	 * the root activity.
	 */
	public static final int Np_EVENT_PHYSICAL_DEVICE_TREELIST_UPDATED = 6000;
	public static final int Np_EVENT_LOGICAL_DEVICE_TREELIST_UPDATED = 6001;
	public static final int Np_EVENT_DEVICE_TREELIST_UPDATED = 6002;
	public static final int Np_EVENT_PRIVILEGE_ACCESS_RIGHT_UPDATED = 6012;
	public static final int Np_EVENT_PASSWORD_CHANGED = 6013;
	public static final int Np_EVENT_ACCOUNT_DELETE = 6014;
	public static final int Np_EVENT_SERVICE_NETWORK_SETTING_CHANGED = 6015;

	/**
	 * Sets up empty collections and device groups and clears the static logout flag. Unlike
	 * resetServer it does not clone the socket template, so getsocketTemplate returns null until
	 * resetServer has run.
	 */
	public RemoteServer(Platform platform) {
		this.platform = platform;
		npScale = new NpScale();
		digitalInputInfo = new Vector<NpSubDevice>();
		digitalOutputInfo = new Vector<NpSubDevice>();
		digitalInputInfoExt = new Vector<NpSubDeviceExt>();
		digitalOutputInfoExt = new Vector<NpSubDeviceExt>();
		RemoteServer.isLogout = false;
		
    	serveEvnetId = 0;
    	myViewCameraNpID = new Vector();
    	npDeviceGroupExt = new NpDeviceGroupExt();
    	playbackNpDevicGroupExt = new NpDeviceGroupExt();
    	recordServerList = new NpServerList();
	}
	
	/**
	 * Gives the server fresh listener, handle and group collections instead of clearing the old
	 * ones, so a vector earlier returned by getCameraStreamingHandleVector keeps its old entries.
	 * The Ext device groups, Ext IO vectors, recording server list and serverManagerIndex are left
	 * as they were.
	 */
	public void resetServer() {
				   this.serverListener = new Vector<ServerListener>();
				   this.cameraStreamingHandle = new Vector<CameraStreamingHandle>();
				   this.npDevicGroup = new NpDeviceGroup();
				   this.playbackNpDevicGroup = new NpDeviceGroup();
				
				   this.socketTemplate = this.platform.getSocketTemplate().clone();
				 
				   this.npScale = new NpScale();
				   this.digitalInputInfo = new Vector<NpSubDevice>();
				   this.digitalOutputInfo = new Vector<NpSubDevice>();
				  

				   // The flag is static, so resetting one server also lets connect calls on every
				   // other server proceed.
				   RemoteServer.isLogout = false;
			 	   this.serveEvnetId = 0;
			 	   this.loginMyView = false;
			 	   this.loginSequenceIndex = -1;
			 	   this.recordingServerIndex = -1;
			 	   this.isDisconnect = false;
			       this.p2pLiveviewport = 0;
			       this.p2pPlaybackport = 0;
					
	}
	
	public final ISocket getsocketTemplate() {
		return this.socketTemplate;
	}



	public final ServerInfo getServerInfo() {
		return this;
	}

	/**
	 * Collects the digital inputs of every IO box, then those of each camera that has a streaming
	 * handle, matched on both central and local ID. Cameras without a handle, such as ones skipped
	 * at initialization, add nothing. The result is the shared digitalInputInfo vector.
	 */
	public final Vector<NpSubDevice> getIOInputDeviceList() {
		this.digitalInputInfo.clear();
		int i, j;

		for(i=0, j=npDevicGroup.IOBox.size(); i<j; ++i){
			for(int k=0, l=npDevicGroup.IOBox.get(i).digitalInputs.size(); k<l; ++k){
				this.digitalInputInfo.add( npDevicGroup.IOBox.get(i).digitalInputs.get(k) );
			}
		}

		for(i=0, j=npDevicGroup.camera.size(); i<j; ++i){
			int k = 0;
			// A full pass without a match leaves k equal to the handle count, which the next test
			// reads as not found.
			for(k = 0; k<cameraStreamingHandle.size(); ++k){
				if((npDevicGroup.camera.get(i).id.centralID ==cameraStreamingHandle.get(k).getCameraNpID().centralID)
				&&(npDevicGroup.camera.get(i).id.localID ==cameraStreamingHandle.get(k).getCameraNpID().localID)){
					break;
				}
			}
			if(k==cameraStreamingHandle.size()){
				continue;
			}
			for(int l=0, m=npDevicGroup.camera.get(i).digitalInputs.size(); l<m; ++l){
				this.digitalInputInfo.add( npDevicGroup.camera.get(i).digitalInputs.get(l) );
			}
		}

		return this.digitalInputInfo;
	}

	/**
	 * Same walk as getIOInputDeviceList over digital outputs: every IO box output, then the
	 * outputs of cameras that have a handle, gathered in the shared digitalOutputInfo vector.
	 */
	public final Vector<NpSubDevice> getIOOutputDeviceList() {
		this.digitalOutputInfo.clear();
		int i, j;

		for(i=0, j=npDevicGroup.IOBox.size(); i<j; ++i){
			for(int k=0, l=npDevicGroup.IOBox.get(i).digitalOutputs.size(); k<l; ++k){
				this.digitalOutputInfo.add( npDevicGroup.IOBox.get(i).digitalOutputs.get(k) );
			}
		}

		for(i=0, j=npDevicGroup.camera.size(); i<j; ++i){
			int k=0;
			for(k = 0; k<cameraStreamingHandle.size(); ++k){
				if((npDevicGroup.camera.get(i).id.centralID ==cameraStreamingHandle.get(k).getCameraNpID().centralID)
				&&(npDevicGroup.camera.get(i).id.localID ==cameraStreamingHandle.get(k).getCameraNpID().localID)){
					break;
				}
			}
			if(k==cameraStreamingHandle.size()){
					continue;
			}
			for(int l=0, m=npDevicGroup.camera.get(i).digitalOutputs.size(); l<m; ++l){
				this.digitalOutputInfo.add( npDevicGroup.camera.get(i).digitalOutputs.get(l) );
			}
		}

		return this.digitalOutputInfo;
	}
	
	/**
	 * Ext version over npDeviceGroupExt; unlike the NpID version it includes the inputs of every
	 * camera, whether or not a handle exists for it.
	 */
	public final Vector<NpSubDeviceExt> getIOInputDeviceListExt() {
		this.digitalInputInfoExt.clear();
		int i, j;
		for(i=0, j=npDeviceGroupExt.IOBox.size(); i<j; ++i){
			for(int k=0, l=npDeviceGroupExt.IOBox.get(i).digitalInputs.size(); k<l; ++k){
				this.digitalInputInfoExt.add( npDeviceGroupExt.IOBox.get(i).digitalInputs.get(k) );
			}
		}
		

		for(i=0, j=npDeviceGroupExt.camera.size(); i<j; ++i){
			for(int l=0, m=npDeviceGroupExt.camera.get(i).digitalInputs.size(); l<m; ++l){
				this.digitalInputInfoExt.add( npDeviceGroupExt.camera.get(i).digitalInputs.get(l) );
			}
		}
	
		return this.digitalInputInfoExt;
	}

	/**
	 * Ext output list, built like getIOInputDeviceListExt from every IO box and every camera in
	 * npDeviceGroupExt.
	 */
	public final Vector<NpSubDeviceExt> getIOOutputDeviceListExt() {
		this.digitalOutputInfoExt.clear();
		int i, j;
		for(i=0, j=npDeviceGroupExt.IOBox.size(); i<j; ++i){
			for(int k=0, l=npDeviceGroupExt.IOBox.get(i).digitalOutputs.size(); k<l; ++k){
				this.digitalOutputInfoExt.add( npDeviceGroupExt.IOBox.get(i).digitalOutputs.get(k) );
			}
		}
		

		for(i=0, j=npDeviceGroupExt.camera.size(); i<j; ++i){
			for(int l=0, m=npDeviceGroupExt.camera.get(i).digitalOutputs.size(); l<m; ++l){
				this.digitalOutputInfoExt.add( npDeviceGroupExt.camera.get(i).digitalOutputs.get(l) );
			}
		}
	
		return this.digitalOutputInfoExt;
	}

	/**
	 * Returns the digital inputs of the camera whose ID equals stID. An unknown ID gives an empty
	 * vector; if two cameras shared the ID, both sets would be appended.
	 */
	public final Vector<NpSubDevice> getCameraIOInputDevice(NpID stID) {
		this.digitalInputInfo.clear();
		int i, j;


		for(i=0, j=npDevicGroup.camera.size(); i<j; ++i){
			if((npDevicGroup.camera.get(i).id.centralID != stID.centralID)
					|| (npDevicGroup.camera.get(i).id.localID != stID.localID)){
				continue;
			}
			for(int k=0, l=npDevicGroup.camera.get(i).digitalInputs.size(); k<l; ++k){
				this.digitalInputInfo.add( npDevicGroup.camera.get(i).digitalInputs.get(k) );
			}
		}
		return this.digitalInputInfo;
	}

	/**
	 * Output counterpart of getCameraIOInputDevice(NpID), returned in the shared digitalOutputInfo
	 * vector.
	 */
	public final Vector<NpSubDevice> getCameraIOOutputDevice(NpID stID) {
		this.digitalOutputInfo.clear();
		int i, j;

		for(i=0, j=npDevicGroup.camera.size(); i<j; ++i){
			if((npDevicGroup.camera.get(i).id.centralID != stID.centralID)
					|| (npDevicGroup.camera.get(i).id.localID != stID.localID)){
				continue;
			}
			for(int k=0, l=npDevicGroup.camera.get(i).digitalOutputs.size(); k<l; ++k){
				this.digitalOutputInfo.add( npDevicGroup.camera.get(i).digitalOutputs.get(k) );
			}
		}

		return this.digitalOutputInfo;
	}

	/**
	 * Here stID is a sensor ID: getCrystalCameraID maps it to the owning camera first, and a
	 * sensor that no camera lists yields an empty vector.
	 */
	public final Vector<NpSubDeviceExt> getCameraIOInputDevice(NpIDExt stID) {
		this.digitalInputInfoExt.clear();
		int i, j;
		NpIDExt cameraID = getCrystalCameraID(stID);
		if(cameraID==null){
			return this.digitalInputInfoExt;
		}
		
		for(i=0, j=npDeviceGroupExt.camera.size(); i<j; ++i){
			if((npDeviceGroupExt.camera.get(i).id.centralID != cameraID.centralID)
					|| (npDeviceGroupExt.camera.get(i).id.localID != cameraID.localID)){
				continue;
			}
			for(int k=0, l=npDeviceGroupExt.camera.get(i).digitalInputs.size(); k<l; ++k){
				this.digitalInputInfoExt.add( npDeviceGroupExt.camera.get(i).digitalInputs.get(k) );
			}
		}
		return this.digitalInputInfoExt;
	}

	public final Vector<NpSubDeviceExt> getCameraIOOutputDevice(NpIDExt stID) {
		this.digitalOutputInfoExt.clear();
		int i, j;
		NpIDExt cameraID = getCrystalCameraID(stID);
		if(cameraID==null){
			return this.digitalOutputInfoExt;
		}

		for(i=0, j=npDeviceGroupExt.camera.size(); i<j; ++i){
			if((npDeviceGroupExt.camera.get(i).id.centralID != cameraID.centralID)
					|| (npDeviceGroupExt.camera.get(i).id.localID != cameraID.localID)){
				continue;
			}
			for(int k=0, l=npDeviceGroupExt.camera.get(i).digitalOutputs.size(); k<l; ++k){
				this.digitalOutputInfoExt.add( npDeviceGroupExt.camera.get(i).digitalOutputs.get(k) );
			}
		}

		return this.digitalOutputInfoExt;
	}
	/**
	 * Scans each camera's sensor list and returns the ID of the camera that owns the first sensor
	 * whose central and local IDs both match. For a camera A with sensors s1 and s2, passing s2
	 * returns A's ID. Returns null when no camera lists the sensor.
	 */
	public final NpIDExt getCrystalCameraID(NpIDExt stID) {
		int i, j, k, l;

		for(i=0, j=npDeviceGroupExt.camera.size(); i<j; ++i){
			for(k=0;k<npDeviceGroupExt.camera.get(i).sensorList.size();k++){
				if((npDeviceGroupExt.camera.get(i).sensorList.get(k).id.centralID == stID.centralID)
						&& (npDeviceGroupExt.camera.get(i).sensorList.get(k).id.localID == stID.localID)
						){
					return npDeviceGroupExt.camera.get(i).id;
				}
			}
		}
		return null;
	}
	
	/**
	 * Same sensor-to-camera search as getCrystalCameraID, but returns the first PTZ entry of the
	 * owning camera. ptzList.get(0) is read without a size check, so the caller must know the
	 * camera has PTZ, for example through isSupportPTZ; null means no camera lists the sensor.
	 */
	public final NpIDExt getPtzID(NpIDExt stID) {
		int i, j, k, l;

		for(i=0, j=npDeviceGroupExt.camera.size(); i<j; ++i){
			for(k=0;k<npDeviceGroupExt.camera.get(i).sensorList.size();k++){
				if((npDeviceGroupExt.camera.get(i).sensorList.get(k).id.centralID == stID.centralID)
						&& (npDeviceGroupExt.camera.get(i).sensorList.get(k).id.localID == stID.localID)
						){
					return npDeviceGroupExt.camera.get(i).ptzList.get(0).id;
				}
			}
		}
		return null;
	}
	
	/**
	 * Here stID is the camera ID itself; the first PTZ entry of that camera is returned, or null
	 * when no camera matches.
	 */
	public final NpID getPtzID(NpID stID) {
		int i, j;

		for(i=0, j=npDevicGroup.camera.size(); i<j; ++i){
			if((npDevicGroup.camera.get(i).id.centralID != stID.centralID)
					|| (npDevicGroup.camera.get(i).id.localID != stID.localID)){
				continue;
			}
			return npDevicGroup.camera.get(i).ptzList.get(0).id;
		}
		return null;
	}
	
	/**
	 * Latest server event code waiting for the eventListen thread; 0 means none. setServerEvent
	 * writes it, and the thread clears it after acting on a handled code.
	 */
	private int serveEvnetId;
	
	/**
	 * Fetches a fresh device list from app.serverManager into a temporary group and rebuilds both
	 * shared IO vectors from all IO boxes and all cameras, without the handle filter that
	 * getIOInputDeviceList applies. npDevicGroup itself is not replaced. The event thread calls
	 * this for Mini and Solo servers on a device tree update.
	 */
	public void updateDIDOOutputDeviceList() {
		NpDeviceGroup groupTemp = new NpDeviceGroup();;
		app.serverManager.GetCameraDeviceList(groupTemp);

		this.digitalOutputInfo.clear();
		this.digitalInputInfo.clear();
		int i, j;

		for(i=0, j=groupTemp.IOBox.size(); i<j; ++i){
			for(int k=0, l=groupTemp.IOBox.get(i).digitalOutputs.size(); k<l; ++k){
				this.digitalOutputInfo.add( groupTemp.IOBox.get(i).digitalOutputs.get(k) );
			}
		}

		for(i=0, j=groupTemp.camera.size(); i<j; ++i){
			for(int l=0, m=groupTemp.camera.get(i).digitalOutputs.size(); l<m; ++l){
				this.digitalOutputInfo.add( groupTemp.camera.get(i).digitalOutputs.get(l) );
			}
		}
		

		for(i=0, j=groupTemp.IOBox.size(); i<j; ++i){
			for(int k=0, l=groupTemp.IOBox.get(i).digitalInputs.size(); k<l; ++k){
				this.digitalInputInfo.add( groupTemp.IOBox.get(i).digitalInputs.get(k) );
			}
		}

		for(i=0, j=groupTemp.camera.size(); i<j; ++i){
			for(int l=0, m=groupTemp.camera.get(i).digitalInputs.size(); l<m; ++l){
				this.digitalInputInfo.add( groupTemp.camera.get(i).digitalInputs.get(l) );
			}
		}
	}

	/**
	 * Finds the device, IO boxes first and then cameras, that owns the output stID, fetches that
	 * device's privilege bitmask and tests the bit at the output's position inside the device. For
	 * an output third in its box, m is 2 and the mask is 1 << 2 = 4; a privilege of 5 gives 5 & 4
	 * = 4, so the result is true. Returns false when no device owns the output.
	 */
	public boolean getIOPrivilege(NpID stID){
		AtomicReference<Long> atomic_privilege = new AtomicReference<Long>();
		atomic_privilege.set((long) 0);
		int i, j, k;

		for(i=0, j=npDevicGroup.IOBox.size(); i<j; ++i){
			for(int m=0, l=npDevicGroup.IOBox.get(i).digitalOutputs.size(); m<l; ++m){
				if((npDevicGroup.IOBox.get(i).digitalOutputs.get(m).id.centralID ==stID.centralID)
				&&(npDevicGroup.IOBox.get(i).digitalOutputs.get(m).id.localID == stID.localID)){
					// In my-view mode the query goes to the manager at loginSequenceIndex, which
					// must be a valid index into app.serverManagerList.
					if(Toolkit.loginFromMyView){
						 app.serverManagerList.get(loginSequenceIndex).GetDOPrivilege(npDevicGroup.IOBox.get(i).id, atomic_privilege);
					}
					else{
						app.serverManager.GetDOPrivilege(npDevicGroup.IOBox.get(i).id, atomic_privilege);
					}
					long temp = atomic_privilege.get();
					long mask = 1 << m;
					int ret =(int)(temp & mask);
					return ret>0;
				}
			}
		}

		// Camera outputs use the same test, with l as the bit position inside the camera's output
		// list.
		for(i=0, j=npDevicGroup.camera.size(); i<j; ++i){
			for(int l=0, m=npDevicGroup.camera.get(i).digitalOutputs.size(); l<m; ++l){
				if((npDevicGroup.camera.get(i).digitalOutputs.get(l).id.centralID == stID.centralID)
						&&(npDevicGroup.camera.get(i).digitalOutputs.get(l).id.localID == stID.localID)){
					if(Toolkit.loginFromMyView){
						 app.serverManagerList.get(loginSequenceIndex).GetDOPrivilege(npDevicGroup.camera.get(i).id, atomic_privilege);
					}
					else{
					app.serverManager.GetDOPrivilege(npDevicGroup.camera.get(i).id, atomic_privilege);
					}
					long temp = atomic_privilege.get();
					long mask = 1 << l;
					int ret =(int)(temp & mask);
					return ret>0;
				}
			}
		}
		return false;
	}
	
	/**
	 * Ext variant: finds the output the same way but returns true whenever the fetched privilege
	 * value is above zero, without picking a bit. For IO box outputs the box ID is queried; for
	 * camera outputs the output's own ID is.
	 */
	public boolean getIOPrivilege(NpIDExt stID){
		AtomicReference<Long> atomic_privilege = new AtomicReference<Long>();
		atomic_privilege.set((long) 0);
		int i, j, k;

		for(i=0, j=npDeviceGroupExt.IOBox.size(); i<j; ++i){
			for(int m=0, l=npDeviceGroupExt.IOBox.get(i).digitalOutputs.size(); m<l; ++m){
				
				if((npDeviceGroupExt.IOBox.get(i).digitalOutputs.get(m).id.centralID ==stID.centralID)
				&&(npDeviceGroupExt.IOBox.get(i).digitalOutputs.get(m).id.localID == stID.localID)){
					if(Toolkit.loginFromMyView){
						 app.serverManagerList.get(loginSequenceIndex).GetDOPrivilege(npDeviceGroupExt.IOBox.get(i).id, atomic_privilege);
					}
					else{
						app.serverManager.GetDOPrivilege(npDeviceGroupExt.IOBox.get(i).id, atomic_privilege);
					}
					
					
					return atomic_privilege.get()>0;
				}
			}
		}

		for(i=0, j=npDeviceGroupExt.camera.size(); i<j; ++i){
			for(int l=0, m=npDeviceGroupExt.camera.get(i).digitalOutputs.size(); l<m; ++l){
				if((npDeviceGroupExt.camera.get(i).digitalOutputs.get(l).id.centralID == stID.centralID)
						&&(npDeviceGroupExt.camera.get(i).digitalOutputs.get(l).id.localID == stID.localID)){
					if(Toolkit.loginFromMyView){
						 app.serverManagerList.get(loginSequenceIndex).GetDOPrivilege(npDeviceGroupExt.camera.get(i).digitalOutputs.get(l).id, atomic_privilege);
					}
					else{
						app.serverManager.GetDOPrivilege(npDeviceGroupExt.camera.get(i).digitalOutputs.get(l).id, atomic_privilege);
					}
					
					
					return atomic_privilege.get()>0;
				}
			}
		}
		return false;
	}
	
	/**
	 * Calls UpdateUi on every registered listener in the order they were added.
	 */
	public void UpdateUi() {
		int i, j;
		for(i=0, j=serverListener.size(); i<j; ++i){
			((ServerListener)serverListener.elementAt(i)).UpdateUi();
		}
	}

	/**
	 * Queues c on the Commander; returns false without queuing when createCommander has not run or
	 * closeCommander has cleared it.
	 */
	public  boolean IOCommand(Command c) {
		if(commander == null){
			return false;
		}
		else{
			commander.addCommand(c);
			return true;
		}
	}


	/**
	 * connectionType 0 keeps the direct-connection fields and nulls the four p2p fields; any other
	 * value keeps the p2p fields and clears name, host, port, credentials and playback port.
	 * serverId, serverType and the push flag are stored in both cases.
	 */
	public final void setServerInfo(String name, String host,
            int port, int playBackPort,
            String userName, String password,
            int connectionType, String p2pServerName,
            String p2pServerId, String p2pUserName,
            String p2pUserPasswd, boolean pushNotifyEnable,
            String serverId, int serverType) {

		this.connectionType = connectionType;

		if(connectionType == 0) {
			this.name = name;
			this.host = host;
			this.port = port;
			this.userName = userName;
			this.password = password;
			this.playBackPort = playBackPort;
			this.p2pServerId = null;
			this.p2pServerName = null;
			this.p2pUserName = null;
			this.p2pUserPasswd = null;

		} else {
			this.p2pServerId = p2pServerId;
			this.p2pServerName = p2pServerName;
			this.p2pUserName = p2pUserName;
			this.p2pUserPasswd = p2pUserPasswd;

			this.name = null;
			this.host = null;
			this.port = 0;
			this.userName = null;
			this.password = null;
			this.playBackPort = 0;
		}

		this.serverId = serverId;
		this.serverType = serverType;
		this.pushNotificationEnable = pushNotifyEnable;
	}

	/**
	 * Many methods below reach the server managers and shared lists through app, so this must be
	 * set before they run.
	 */
	public final void setNuApplication(NuApplication app) {
		this.app = app;
	}
	

	public final void setRecordingServerIndex(int temp) {
		this.recordingServerIndex =temp;
	}

	public final int getRecordingServerIndex() {
		return recordingServerIndex;
	}

	public final void setRecordingServerList(NpServerList temp) {
		this.recordServerList = temp;
	}

	/**
	 * True when a server with both the same local and central ID is in recordServerList; the loop
	 * leaves i at the list size when none matches.
	 */
	public final boolean isInRecordingServerList(NpIDExtSerializable serverID) {
		int i = 0;
		for(i=0;i<recordServerList.m_list.size();i++){
			if((recordServerList.m_list.get(i).m_id.localID==serverID.localID)&&
			  (recordServerList.m_list.get(i).m_id.centralID==serverID.centralID)
			){
				break;
			}
		}
		if(i==recordServerList.m_list.size()){
			return false;
		}
		else{
			return true;
		}
		
	}
	/**
	 * Returns null for an index at or past the handle count; a negative index is not guarded and
	 * must not be passed.
	 */
	public final synchronized CameraStreamingHandle getCameraStreamingHandle(int cameraIndex) {

		if(cameraIndex+1 > this.cameraStreamingHandle.size()) {
			return null;
		}

		return this.cameraStreamingHandle.elementAt(cameraIndex);
	}
	/**
	 * Looks up a handle by its Ext ID, comparing central and local parts; null when none matches.
	 * getCameraStreamingHandleByID with the same argument type runs the same search.
	 */
	public final synchronized CameraStreamingHandle getCameraStreamingHandleByExtID(NpIDExtSerializable cameraNpID) {

		for (final CameraStreamingHandle cameraHandle : this.cameraStreamingHandle) {
			if ((cameraHandle.getCameraNpIDExt().centralID == cameraNpID.centralID)&&(cameraHandle.getCameraNpIDExt().localID == cameraNpID.localID)){
				return cameraHandle;
			}
		}
		return null;

	}
	public final synchronized CameraStreamingHandle getCameraStreamingHandleByID(NpIDExtSerializable cameraNpID) {

		for (final CameraStreamingHandle cameraHandle : this.cameraStreamingHandle) {
			if ((cameraHandle.getCameraNpIDExt().centralID == cameraNpID.centralID)&&(cameraHandle.getCameraNpIDExt().localID == cameraNpID.localID)){
				return cameraHandle;
			}
		}
		return null;

	}

	/**
	 * NpID lookup, comparing against each handle's NpID rather than its Ext ID.
	 */
	public final synchronized CameraStreamingHandle getCameraStreamingHandleByID(NpID cameraNpID) {

		for (final CameraStreamingHandle cameraHandle : this.cameraStreamingHandle) {
			if ((cameraHandle.getCameraNpID().centralID == cameraNpID.centralID)&&(cameraHandle.getCameraNpID().localID == cameraNpID.localID)){
				return cameraHandle;
			}
		}
		return null;

	}
	/**
	 * Returns the camera ID of entry index in my-view list myViewServerIndex, or null when the
	 * index is out of range or the entry does not belong to this server. This server must be
	 * present in app.serverList.
	 */
	public NpIDExt getCameraID(int myViewServerIndex, int index){
		// An index past the view's camera list ends the lookup with null.
		if(index>=app.myViewServerInfoList.get(myViewServerIndex).getCameraList().size()){
			return null;
		}
		final NpIDExtSerializable id = new NpIDExtSerializable();
		// A recording server ID of 0 in both parts marks a camera tied only to its managing
		// server, so the managing server ID string must equal this server's ID.
		if ((app.myViewServerInfoList.get(myViewServerIndex).getCameraList().get(index).getRecordingServerID().centralID  == 0) 
		 && (app.myViewServerInfoList.get(myViewServerIndex).getCameraList().get(index).getRecordingServerID().localID  == 0)){

			final int getServerIndex = app.serverList.indexOf(this);
				if(app.serverList.get(getServerIndex).getServerId().compareTo(app.myViewServerInfoList.get(myViewServerIndex).getCameraList().get(index).getManageServerID())!=0){
					return null;
				}
			final NpIDExt cameraID = new NpIDExt();
			cameraID.centralID = (int) app.myViewServerInfoList.get(myViewServerIndex).m_cameraList.get(index).getCameraID().centralID;
			cameraID.localID = (int) app.myViewServerInfoList.get(myViewServerIndex).m_cameraList.get(index).getCameraID().localID;
			return cameraID;
		  }
		else{
			
			// Otherwise the camera counts only if its recording server is in this server's
			// recording server list.
			id.centralID = app.myViewServerInfoList.get(myViewServerIndex).getCameraList().get(index).getRecordingServerID().centralID;
			id.localID = app.myViewServerInfoList.get(myViewServerIndex).getCameraList().get(index).getRecordingServerID().localID;

			final int getServerIndex = app.serverList.indexOf(this);
			if(app.serverList.get(getServerIndex).isInRecordingServerList(id)==false){
				return null;
			}
			final NpIDExt cameraID = new NpIDExt();
			cameraID.centralID = app.myViewServerInfoList.get(myViewServerIndex).m_cameraList.get(index).getCameraID().centralID;
			cameraID.localID = app.myViewServerInfoList.get(myViewServerIndex).m_cameraList.get(index).getCameraID().localID;

	
			return cameraID;
			
		}
	}

	/**
	 * Removes from my-view list myViewServerIndex the entries that this server manages but
	 * cannot show. The camera list, app.newMyViewCameraNameList and
	 * app.myViewCameraUserNameOfServer are edited together through parallel iterators.
	 */
	public synchronized  void myViewRemoveInvalidCamera(int myViewServerIndex, int serverIndexInMyView){
		// Debug output of this server's state and camera names before pruning.
		System.out.println("========>>>>this.loginMyView=" +this.loginMyView);
		System.out.println("========>>>>getHost=" +this.getHost());
		System.out.println("========>>>>getP2pServerName=" +this.getP2pServerName());
		System.out.println("========>>>>npDevicGroup size=" +this.npDevicGroup.camera.size());
		for(int i = 0; i<this.npDevicGroup.camera.size(); ++i){
			System.out.println("ttt=====>>>>camera name=" + this.npDevicGroup.camera.get(i).name);
		}
		
		int cameraNum = 0;
		int i = 0, j = 0;
		// These iterators run in step with the camera list: one entry of each is consumed per
		// non-null camera entry, and removals hit all three together so the lists stay aligned.
		Iterator<String> cameraNameListIt = app.newMyViewCameraNameList.iterator();
		Iterator<String> cameraUserNameListIt = app.myViewCameraUserNameOfServer.iterator();

		Iterator<MyViewCameraInfo> cameraIt = app.myViewServerInfoList.get(myViewServerIndex).getCameraList().iterator();
		while (cameraIt.hasNext()) {
			MyViewCameraInfo myViewCameraInfo = cameraIt.next();
			String name = null;
			String userName = null;
			// A null entry consumes no name, but the checks below dereference myViewCameraInfo, so
			// the list must not hold nulls.
			if(myViewCameraInfo!=null){
				if(cameraNameListIt.hasNext()){
					name = cameraNameListIt.next();
				}
				if(cameraUserNameListIt.hasNext()){
					userName = cameraUserNameListIt.next();
				}
			}
			
			int m;
			boolean getOriginal = false;
			// Looks for a camera in npDevicGroup with the same ID that this server manages; m ends
			// at the camera count when none is usable.
			for(m=0; m < this.npDevicGroup.camera.size(); ++m){
				if((myViewCameraInfo.getCameraID().centralID == npDevicGroup.camera.get(m).id.centralID) &&
						(myViewCameraInfo.getCameraID().localID == npDevicGroup.camera.get(m).id.localID)&&
								 (myViewCameraInfo.getManageServerID().compareTo(this.getServerId())==0)){
					List<NpSensorProfile> sensorProfile = new ArrayList<NpSensorProfile>();
					// With no manager index set, the continue moves on to the next camera, so the
					// entry can never match and is removed below.
					if(serverManagerIndex<0){
						continue;
					}
					
					app.serverManagerList.get(serverManagerIndex).GetSensorProfile(sensorProfile, this.npDevicGroup.camera.get(m).sensorList.get(0).id);
					// For Mini and Solo servers the camera counts only when it offers an ORIGINAL
					// profile with a non-empty codec; otherwise the continue keeps searching.
					// Other server types count any ID match.
					if((this.getServerType() == ServerTypeIsMini) || (this.getServerType() == ServerTypeIsSolo)){
						for(j=0; j<sensorProfile.size(); ++j){
							if(sensorProfile.get(j).profile ==NpDefine.NpStreamProfile.ORIGINAL){
								getOriginal = true;
								break;
							}
						}	
						// With no ORIGINAL profile j equals the size, and the short-circuit keeps
						// get(j) from being read.
						if((sensorProfile.size() ==  j) || ((sensorProfile.get(j).codec.length() ==  0 ))|| (getOriginal == false)){
							continue;
						}
						cameraNum++;
					}else{
						cameraNum++;
					}
					break;
				}
			}
			// No usable camera matched. Entries managed by this server are dropped from all three
			// lists, but only when both a name and a user name were consumed, so the parallel
			// lists keep the same length. Dropping any entry clears myViewLoginWithAllCamera.
			if(m == this.npDevicGroup.camera.size()){
				if(this.npDevicGroup.camera.size() == 0){
					if(myViewCameraInfo.getManageServerID().compareTo(this.getServerId())==0){
						if((name!=null)&&(userName!=null)){
							cameraIt.remove();
							cameraNameListIt.remove();
							cameraUserNameListIt.remove();
							Toolkit.myViewLoginWithAllCamera = false;
						}
					}
					continue;
				}
				if(myViewCameraInfo.getManageServerID().compareTo(this.getServerId())==0){
					if((name!=null)&&(userName!=null)){
						cameraIt.remove();
						cameraNameListIt.remove();
						cameraUserNameListIt.remove();
						Toolkit.myViewLoginWithAllCamera = false;
					}
				}
			}
		}
		
		// With no cameras at all or none counted, this server's ID also leaves the view's managing
		// server list.
		if((this.npDevicGroup.camera.size() == 0) || (cameraNum == 0)){
			Iterator<String> serverID = app.myViewServerInfoList.get(myViewServerIndex).m_manageServerIdList.iterator();
			while (serverID.hasNext()) {
				String temp = serverID.next();
				if(temp.compareTo(this.getServerId())==0){
					serverID.remove();
				}
			}


		}
		
	}
	/**
	 * Rebuilds the handle vector and the audio and profile flags from npDevicGroup. For a my-view
	 * login it first prunes invalid entries and gives up when the server has no cameras. Returns
	 * true when at least one handle was created.
	 */
	public final synchronized boolean initializeCameraStreamingHandle(int myViewServerIndex, int serverIndexInMyView) {

		this.cameraStreamingHandle.clear();
		CameraStreamingHandle info = null;
		int i;
		if((loginMyView==true)){
			myViewRemoveInvalidCamera(myViewServerIndex, serverIndexInMyView);
			if(npDevicGroup.camera.size()==0){
				return false;
			}
		}
		isAllDualStream = true;
		int cameraNum = 0;
		int unLogincameraNameIndex = 0;
		// Path for a login from a my-view list. myViewServerIndex is an index into
		// app.myViewServerInfoList.
		if((true == Toolkit.loginFromMyView)&&(myViewServerIndex!=-1)) {
			// Flag arrays are sized to the number of view entries this server manages, the most
			// handles this path can create.
			int totalSize = 0;
			// 算出MyViewCamera這個Server有幾個camera
			for(int cameraListIndex=0;cameraListIndex<app.myViewServerInfoList.get(myViewServerIndex).getCameraList().size();cameraListIndex++){
				if(app.myViewServerInfoList.get(myViewServerIndex).getCameraList().get(cameraListIndex).
						 getManageServerID().compareTo(this.serverId)==0){
					 totalSize++;
				}
			}
			
			this.camSupportProfile = new boolean[totalSize];
			this.camSupportAudio = new boolean[totalSize];
			
			Iterator<MyViewCameraInfo> cameraIt = app.myViewServerInfoList.get(myViewServerIndex).getCameraList().iterator();
			while (cameraIt.hasNext()) {
				 MyViewCameraInfo myViewCameraInfo = cameraIt.next();
				 // Entries of other servers create no handle but still advance
				 // unLogincameraNameIndex, which tracks the position in the view's name list.
				 if(myViewCameraInfo.getManageServerID().compareTo(this.serverId)!=0){
					 unLogincameraNameIndex++;
					 continue;
				 }

				 int j = 0;
				for(j=0;j< this.npDevicGroup.camera.size(); ++j){
					if((myViewCameraInfo.getCameraID().centralID == npDevicGroup.camera.get(j).id.centralID) &&
							(myViewCameraInfo.getCameraID().localID == npDevicGroup.camera.get(j).id.localID)){
						 break;
					 }
				 }
				  // j below the camera count means the entry's camera exists on this server.
				  if(j < this.npDevicGroup.camera.size()){
					  List<NpSensorProfile> sensorProfile = new ArrayList<NpSensorProfile>();
					  
					  // Profiles come from the manager at serverManagerIndex, which must be valid
					  // on this path.
					  app.serverManagerList.get(serverManagerIndex).GetSensorProfile(sensorProfile, this.npDevicGroup.camera.get(j).sensorList.get(0).id);
						
					  // cameraNum is both the handle index and the slot in the flag arrays, so
					  // flag i belongs to handle i.
					  info = new CameraStreamingHandle(cameraNum, this.npDevicGroup.camera.get(j).name);
					  info.setCameraStatus(CameraStreamingHandle.CameraDisconnected);
					  info.setCameraNpID(this.npDevicGroup.camera.get(j).id);
					  this.cameraStreamingHandle.addElement(info);
					  // 是否支援audio
					  if(npDevicGroup.camera.get(j).audioList.size() != 0) {
						  this.camSupportAudio[cameraNum] = true;
					  } else {
						  this.camSupportAudio[cameraNum] = false;
					  }
					  
					  // A camera counts as dual-stream when it offers LOW or MINIMUM. Profiles
					  // ORIGINAL and LOW give true; ORIGINAL alone gives false and clears
					  // isAllDualStream.
					  boolean bFoundLow = false;
					  boolean bFoundMinmum = false;
					  for(int k=0; k<sensorProfile.size(); ++k){
						  if(sensorProfile.get(k).profile == NpDefine.NpStreamProfile.LOW){
							  bFoundLow = true;
						  }else if(sensorProfile.get(k).profile == NpDefine.NpStreamProfile.MINIMUM){
							  bFoundMinmum = true;
						  }
					  }
					  // 是否支援Profile Low
					  if(bFoundLow || bFoundMinmum) {
						  this.camSupportProfile[cameraNum] = true;
					  } else {
						  this.camSupportProfile[cameraNum] = false;
						  isAllDualStream = false;
					  }
					  cameraNum++;
				  }
				  else{
					  // When this server is not logged in as part of the view, a missing camera
					  // still gets a disconnected placeholder handle named from the view's stored
					  // names, with profile support assumed and audio off.
					  if(loginMyView==false){
						  NpID id = new NpID();;
						  id.localID = (int) (myViewCameraInfo.getCameraID().localID);
						  id.centralID = (int) (myViewCameraInfo.getCameraID().centralID);
						  if(app.myViewCameraNameList.get(myViewServerIndex).get(cameraNum).length()!=0){
							  if(unLogincameraNameIndex< app.myViewCameraNameList.get(myViewServerIndex).size()){
								  info = new CameraStreamingHandle(cameraNum, app.myViewCameraNameList.get(myViewServerIndex).get(unLogincameraNameIndex));
							  }
							  else{
								  info = new CameraStreamingHandle(cameraNum, " ");
							  }
						  }
						  else{
							  info = new CameraStreamingHandle(cameraNum, " ");
						  }

						  info.setCameraStatus(CameraStreamingHandle.CameraDisconnected);
						  info.setCameraNpID(id);
						  this.cameraStreamingHandle.addElement(info);
						  camSupportProfile[cameraNum] = true;
						  camSupportAudio[cameraNum] = false;
						  cameraNum++;
						  unLogincameraNameIndex++;
					  }
				  }
			}
			
		// 從單張Server登入
		} else {
			// Single-server path: flag arrays are sized to every camera, and skipped cameras leave
			// trailing slots unused. With four cameras and one skipped, handles 0 to 2 are built
			// and slot 3 stays false.
			this.camSupportProfile = new boolean[npDevicGroup.camera.size()];
			this.camSupportAudio = new boolean[npDevicGroup.camera.size()];
			int k, l;
			if(this.npDevicGroup.camera.size() ==  0){
				return false;
			}
			for(i=0, k = 0, l = this.npDevicGroup.camera.size(); i<l; ++i){

				  List<NpSensorProfile> sensorProfile = new ArrayList<NpSensorProfile>();
					  // Each camera's first sensor is queried, so every camera must list at least
					  // one sensor.
					  app.serverManager.GetSensorProfile(sensorProfile, this.npDevicGroup.camera.get(i).sensorList.get(0).id);
				
				// Mini and Solo servers skip cameras whose profiles lack an ORIGINAL entry with a
				// codec; the size test runs first, so get(k) is never read past the end.
				if((this.getServerType() ==  ServerTypeIsMini) || (this.getServerType() ==  ServerTypeIsSolo)){
					for(k=0; k<sensorProfile.size(); ++k){
						if(sensorProfile.get(k).profile ==NpDefine.NpStreamProfile.ORIGINAL){
							break;
						}
					}

					if((sensorProfile.size() ==  k) || ((sensorProfile.get(k).codec.length() ==  0 ))){
						continue;
					}
				}

				
				info = new CameraStreamingHandle(cameraNum, this.npDevicGroup.camera.get(i).name);
				info.setCameraStatus(CameraStreamingHandle.CameraDisconnected);
				info.setCameraNpID(this.npDevicGroup.camera.get(i).id);
				this.cameraStreamingHandle.addElement(info);
				 // 是否支援audio
				if(npDevicGroup.camera.get(i).audioList.size() != 0) {
					this.camSupportAudio[cameraNum] = true;
				} else {
					this.camSupportAudio[cameraNum] = false;
				}
				  boolean bFoundLow = false;
				  boolean bFoundMinmum = false;
				for(int j=0; j<sensorProfile.size(); ++j){
					if(sensorProfile.get(j).profile == NpDefine.NpStreamProfile.LOW){
						  bFoundLow = true;
					}else if(sensorProfile.get(j).profile == NpDefine.NpStreamProfile.MINIMUM){
						  bFoundMinmum = true;
					  }
				}
				// 是否支援Profile Low
				if(bFoundLow || bFoundMinmum) {
					  this.camSupportProfile[cameraNum] = true;
				  } else {
					  this.camSupportProfile[cameraNum] = false;
					  isAllDualStream = false;
				  }
				
				++cameraNum;
				

			}
		}

		// The result depends only on whether any handle was built, not on the flags.
		if(this.cameraStreamingHandle.size() == 0) {
			return false;
		} else {
			return true;
		}

	}
	

	/**
	 * Builds handles for the Crystal type from npDeviceGroupExt, one per sensor rather than per
	 * camera; cameraSize counts sensors across all cameras and sizes the single-server arrays. In
	 * my-view mode handles come from the view's camera list; in single-server mode from every
	 * sensor, ordered by the server-reported device order. Profile flags are filled last, by
	 * handle position.
	 */
	public final synchronized boolean initializeCameraStreamingHandleExt(int myViewServerIndex, int serverIndexInMyView) {
		this.cameraStreamingHandle.clear();
		CameraStreamingHandle info = null;
		int i;
		
		int cameraSize = 0;
		i=0;

		for(int m=0; m <npDeviceGroupExt.camera.size(); ++m){
			for(int l=0; l<npDeviceGroupExt.camera.get(m).sensorList.size(); ++l){
				++cameraSize;
			}
		}

		boolean[] cameraFindArray = null;
		// In my-view mode the entries managed by this server are counted for the flag arrays; when
		// this server is not part of the view login, each such entry also gets a disconnected
		// placeholder handle here.
		if((true == Toolkit.loginFromMyView)) {
			int totalSize = 0;
			int unloginCameraIndex = 0;
			// 算出MyViewCamera這個Server有幾個camera
			for(i=0;i<app.myViewServerInfoList.get(myViewServerIndex).getCameraList().size();i++){
				if(app.myViewServerInfoList.get(myViewServerIndex).getCameraList().get(i).
						 getManageServerID().compareTo(this.serverId)==0){
					 totalSize++;
					 if(loginMyView==false){
						 NpIDExt id = new NpIDExt();
						 id.centralID = app.myViewServerInfoList.get(myViewServerIndex).getCameraList().get(i).getCameraID().centralID;
						 id.localID = app.myViewServerInfoList.get(myViewServerIndex).getCameraList().get(i).getCameraID().localID;
						 if(app.myViewCameraNameList.get(myViewServerIndex).get(unloginCameraIndex).length()==0){
							 info = new CameraStreamingHandle(i, " ");
						 }
						 else{
							 info = new CameraStreamingHandle(i, app.myViewCameraNameList.get(myViewServerIndex).get(unloginCameraIndex));
						  }
						  System.out.println("add=====>>>camera name=" + app.myViewCameraNameList.get(myViewServerIndex).get(i));						  
						  info = new CameraStreamingHandle(i, app.myViewCameraNameList.get(myViewServerIndex).get(i));
						  info.setCameraStatus(CameraStreamingHandle.CameraDisconnected);
						  info.setCameraNpIDExt(id);
						  this.cameraStreamingHandle.addElement(info);
					 }
				 }
				 unloginCameraIndex++;
			 }
			 camSupportProfile = new boolean[totalSize];
			 camSupportAudio = new boolean[totalSize];
			 // camOrder and cameraFindArray are sized to the whole view list, so cameraFindArray
			 // can be indexed by list position.
			 camOrder = new int[app.myViewServerInfoList.get(myViewServerIndex).getCameraList().size()];
			 cameraFindArray = new boolean[app.myViewServerInfoList.get(myViewServerIndex).getCameraList().size()];
			 for(int k=0; k<totalSize; ++k){
				 cameraFindArray[k] = false;
			 }
			  
		} else {
			this.camSupportProfile = new boolean[cameraSize];
			this.camSupportAudio = new boolean[cameraSize];
			camOrder = new int[cameraSize];
		}
		
		isAllDualStream = true;
		int cameraNum = 0;


		// For a server logged in as part of the view, entries whose recording server is in this
		// server's list are matched against every sensor. A match marks the position in
		// cameraFindArray, records the owning camera ID and builds a name from the camera and
		// sensor names joined by a dash.
		if((true == Toolkit.loginFromMyView)&&(loginMyView==true)) {

			for(int cameraListIndex=0;cameraListIndex<app.myViewServerInfoList.get(myViewServerIndex).getCameraList().size();cameraListIndex++){
				String name = null;
			
				if(isInRecordingServerList(app.myViewServerInfoList.get(myViewServerIndex).getCameraList().get(cameraListIndex).
						 getRecordingServerID())==true){

					boolean find = true;
					for(i=0; i<this.npDeviceGroupExt.camera.size(); ++i){
						find = false;
						for(int j=0; j<this.npDeviceGroupExt.camera.get(i).sensorList.size(); ++j){
							if((app.myViewServerInfoList.get(myViewServerIndex).getCameraList().get(cameraListIndex).getCameraID().centralID != this.npDeviceGroupExt.camera.get(i).sensorList.get(j).id.centralID) ||
								(app.myViewServerInfoList.get(myViewServerIndex).getCameraList().get(cameraListIndex).getCameraID().localID != this.npDeviceGroupExt.camera.get(i).sensorList.get(j).id.localID)){
								continue;
							}
							find = true;
							cameraFindArray[cameraListIndex] = true;
							myViewCameraNpID.add(npDeviceGroupExt.camera.get(i).id);
							name = this.npDeviceGroupExt.camera.get(i).name+"-"+this.npDeviceGroupExt.camera.get(i).sensorList.get(j).name;
							break;
						}
					}

					
					// No sensor matched: a disconnected placeholder handle keeps the entry in the
					// view.
					if(find == false){
						 NpIDExt id = new NpIDExt();
						 id.centralID = app.myViewServerInfoList.get(myViewServerIndex).getCameraList().get(cameraListIndex).getCameraID().centralID;
						 id.localID = app.myViewServerInfoList.get(myViewServerIndex).getCameraList().get(cameraListIndex).getCameraID().localID;
						 if(app.myViewCameraNameList.get(myViewServerIndex).get(cameraNum).length()==0){
							 info = new CameraStreamingHandle(cameraListIndex, " ");
						 }
						 else{
							 info = new CameraStreamingHandle(cameraListIndex, app.myViewCameraNameList.get(myViewServerIndex).get(cameraListIndex));
						  }
						  info = new CameraStreamingHandle(cameraListIndex, app.myViewCameraNameList.get(myViewServerIndex).get(cameraListIndex));
						  info.setCameraStatus(CameraStreamingHandle.CameraDisconnected);
						  info.setCameraNpIDExt(id);
						  this.cameraStreamingHandle.addElement(info);
						  cameraNum++;
					}
					else{

						  // Matched: the user name for this connection type is appended to the
						  // shared user name list, a handle is added, and the view's stored name
						  // at this position is replaced with the camera-sensor name.
						  if(connectionType == 0) {
							  app.myViewCameraUserNameOfServer.add(this.getUserName());
						   }
						   else {
							  app.myViewCameraUserNameOfServer.add(this.getP2pUserName());
						   }
						   camSupportAudio[cameraNum] = true;
						   NpIDExt id = new NpIDExt();
						   id.centralID = app.myViewServerInfoList.get(myViewServerIndex).getCameraList().get(cameraListIndex).getCameraID().centralID;
						   id.localID = app.myViewServerInfoList.get(myViewServerIndex).getCameraList().get(cameraListIndex).getCameraID().localID;
						   info = new CameraStreamingHandle(cameraNum + 1, app.myViewCameraNameList.get(myViewServerIndex).get(cameraListIndex));
						   info.setCameraStatus(CameraStreamingHandle.CameraDisconnected);
						   info.setCameraNpIDExt(id);
						   this.cameraStreamingHandle.addElement(info);
						   app.myViewCameraNameList.get(myViewServerIndex).set(cameraListIndex, name);
						   cameraNum++;
					}
				}
			}
		} else {
			// Single-server path; a server with no cameras returns false before any handle is
			// built.
			if(!Toolkit.loginFromMyView){
				if(this.npDeviceGroupExt.camera.size() == 0) {
					return false;
				}

				for(i=0; i<this.npDeviceGroupExt.camera.size(); ++i){
					for(int j=0; j<this.npDeviceGroupExt.camera.get(i).sensorList.size(); ++j){

						 camSupportAudio[cameraNum] = true;

						 AtomicReference<Integer> order = new AtomicReference<Integer>();
						 // The order is requested per camera, so every sensor of one camera gets
						 // the same order value.
						 app.serverManager.GetDeviceOrder(order, this.npDeviceGroupExt.camera.get(i).id);

						 // Stops once cameraNum reaches the sensor count, which keeps writes to
						 // camOrder in range.
						 if(cameraNum>=cameraSize) {
							 break;
						 }
						camOrder[cameraNum] = order.get();
						 
						  
						// The handle index is set to the server order rather than to cameraNum, so
						// the sort below arranges handles by that order.
						info = new CameraStreamingHandle(camOrder[cameraNum],
								this.npDeviceGroupExt.camera.get(i).name + "-" +this.npDeviceGroupExt.camera.get(i).sensorList.get(j).name
								);
						info.setCameraStatus(CameraStreamingHandle.CameraDisconnected);
						info.setCameraNpIDExt(this.npDeviceGroupExt.camera.get(i).sensorList.get(j).id);
						this.cameraStreamingHandle.addElement(info);
						
						cameraNum++;
						
						
					}
					// Sorts handles by index ascending; running it after each camera means the
					// last pass covers all of them. Orders 3, 1 and 2 end up as 1, 2, 3, and
					// Collections.sort is stable, so sensors sharing an order keep their insertion
					// order. Profile flags are filled after sorting, so flag i refers to sorted
					// position i.
					Collections.sort(this.cameraStreamingHandle,  new Comparator<CameraStreamingHandle>(){
						public int compare(CameraStreamingHandle o1, CameraStreamingHandle o2) {
							return  o1.getCameraIndex() - o2.getCameraIndex();
						}
					  });

				}
			}
		}
		
		// Pruning pass for a server in the view login. cameraItIndex counts every entry visited,
		// removed ones included, and indexes cameraFindArray. An entry whose recording server is
		// listed, that no sensor matched and that getCameraID still resolves is removed from all
		// three parallel lists.
		if(loginMyView==true){
			Iterator<String> cameraNameListIt = app.newMyViewCameraNameList.iterator();
			Iterator<String> cameraUserNameListIt = app.myViewCameraUserNameOfServer.iterator();
			Iterator<MyViewCameraInfo> cameraIt = app.myViewServerInfoList.get(myViewServerIndex).getCameraList().iterator();
			int cameraItIndex = 0;
			while (cameraIt.hasNext()) {
				 MyViewCameraInfo myViewCameraInfo = cameraIt.next();
				 if(myViewCameraInfo!=null){
					 // Advances the name iterators in step with cameraIt so the remove calls below
					 // act on matching entries.
					 String name = cameraNameListIt.next();
					 String userName = cameraUserNameListIt.next();
				  }

				if(isInRecordingServerList(myViewCameraInfo.getRecordingServerID())==false){
					cameraItIndex++;
					continue;
				}
				else if(cameraFindArray[cameraItIndex] == false&& getCameraID(myViewServerIndex, cameraItIndex)!=null){
					cameraIt.remove();
					cameraNameListIt.remove();
					cameraUserNameListIt.remove();
					Toolkit.myViewLoginWithAllCamera = false;
				}
					cameraItIndex++;
				}
	
			// No handle at all: this server's ID leaves the view's managing server list and the
			// all-camera flag is cleared.
			if(this.cameraStreamingHandle.size() == 0) {
				Toolkit.myViewLoginWithAllCamera = false;
				Iterator<String> serverID = app.myViewServerInfoList.get(myViewServerIndex).m_manageServerIdList.iterator();
				while (serverID.hasNext()) {
					String temp = serverID.next();
					if(temp.compareTo(this.getServerId())==0){
						serverID.remove();
					}
				}
			}
		}


		// False when the Ext tree is empty or when this server joined a my-view login only with
		// placeholders. Otherwise each handle's profiles are queried by its Ext ID and its flag
		// set at its position; a non-zero status leaves that slot at the default false and does
		// not touch isAllDualStream.
		if((this.npDeviceGroupExt.camera.size() == 0)||(true == Toolkit.loginFromMyView&&loginMyView==false)) {
			return false;
		} else {
			
			i=0;
			for(i=0; i<this.cameraStreamingHandle.size(); ++i){

				List<NpDefine.NpStreamProfile> profiles = new ArrayList<NpDefine.NpStreamProfile>();
				int status;
				if(Toolkit.loginFromMyView){
					status = app.serverManagerList.get(serverManagerIndex).GetProfiles(profiles, this.cameraStreamingHandle.get(i).getCameraNpIDExt());
				}
				else{
					status = app.serverManager.GetProfiles(profiles, this.cameraStreamingHandle.get(i).getCameraNpIDExt());
				}

				if(status==0){
						  boolean bFoundLow = false;
						  boolean bFoundMinmum = false;
						for(int j=0; j<profiles.size(); ++j){
							if(profiles.get(j) == NpDefine.NpStreamProfile.LOW){
								  bFoundLow = true;
						    }
						    else if(profiles.get(j) == NpDefine.NpStreamProfile.MINIMUM){
							  bFoundMinmum = true;
						    }
						}
						// 是否支援Profile Low
						if(bFoundLow || bFoundMinmum) {
							  this.camSupportProfile[i] = true;
						} else {
							  this.camSupportProfile[i] = false;
							  isAllDualStream = false;
						  }
					  }
			}
	
			return true;
			
		}
	}
	/**
	 * index points into npDevicGroup.camera, not the handle vector, and the camera's first sensor
	 * is queried through app.serverManager. True only when the query returns 0 and lists ORIGINAL.
	 */
	public boolean getOriginalProfile(int index){
		boolean isSupportOriginal = false;
		List<NpDefine.NpStreamProfile> profiles = new ArrayList<NpDefine.NpStreamProfile>();
		int status ;
		status = app.serverManager.GetProfiles(profiles, this.npDevicGroup.camera.get(index).sensorList.get(0).id);
		if(status==0){

			  for(int j=0; j<profiles.size(); ++j){
				  if(profiles.get(j) == NpDefine.NpStreamProfile.ORIGINAL){
					  isSupportOriginal = true;
				  }
			  }
		}
		return isSupportOriginal;
	}
	
	/**
	 * Finds the handle with this Ext ID, then asks the manager for its profiles; false when no
	 * handle matches, the query fails or ORIGINAL is absent.
	 */
	public boolean getOriginalProfileById(NpIDExt id){
		boolean isSupportOriginal = false;
		List<NpDefine.NpStreamProfile> profiles = new ArrayList<NpDefine.NpStreamProfile>();
		int status,i ;
		
		for(i=0;i<this.cameraStreamingHandle.size();i++){
			if(this.cameraStreamingHandle.get(i).getCameraNpIDExt().localID!=id.localID||
					this.cameraStreamingHandle.get(i).getCameraNpIDExt().centralID!=id.centralID){
				continue;
			}
			break;
		}

		if(i==this.cameraStreamingHandle.size()){
			isSupportOriginal = false;
			return 	isSupportOriginal;
		}
		
		if(Toolkit.loginFromMyView){
			status = app.serverManagerList.get(serverManagerIndex).GetProfiles(profiles, this.cameraStreamingHandle.get(i).getCameraNpIDExt());
		}
		else{
			status = app.serverManager.GetProfiles(profiles, this.cameraStreamingHandle.get(i).getCameraNpIDExt());
		}

		if(status==0){
			for(int j=0; j<profiles.size(); ++j){
				if(profiles.get(j) == NpDefine.NpStreamProfile.ORIGINAL){
					isSupportOriginal = true;
				}
			}
		}
		
		return 	isSupportOriginal;
	}
	
	/**
	 * NpID variant of the same check, matching on each handle's NpID.
	 */
	public boolean getOriginalProfileById(NpID id){
		boolean isSupportOriginal = false;
		List<NpDefine.NpStreamProfile> profiles = new ArrayList<NpDefine.NpStreamProfile>();
		int status,i ; 
		
		for(i=0;i<this.cameraStreamingHandle.size();i++){
			if(this.cameraStreamingHandle.get(i).getCameraNpID().localID!=id.localID||
					this.cameraStreamingHandle.get(i).getCameraNpID().centralID!=id.centralID){
				continue;
			}
			break;
		}

		if(i==this.cameraStreamingHandle.size()){
			isSupportOriginal = false;
			return 	isSupportOriginal;
		}

		if(Toolkit.loginFromMyView){
			status = app.serverManagerList.get(serverManagerIndex).GetProfiles(profiles, this.cameraStreamingHandle.get(i).getCameraNpID());
		}
		else{
			status = app.serverManager.GetProfiles(profiles, this.cameraStreamingHandle.get(i).getCameraNpID());
		}
		if(status==0){
			for(int j=0; j<profiles.size(); ++j){
				if(profiles.get(j) == NpDefine.NpStreamProfile.ORIGINAL){
					isSupportOriginal = true;
				}
			}
		}
		return 	isSupportOriginal;
	}
	/**
	 * Drops the playback handle and returns true.
	 */
	public final synchronized boolean destoryPlaybackCameraStreamingHandle() {

		playbackCameraStreamingHandle = null;
		return true;
	}

	/**
	 * Creates a fresh playback handle with index 0 and name "null" when either playback device
	 * group has cameras; both groups must be non-null here.
	 */
	public final synchronized boolean initializePlaybackCameraStreamingHandle() {

		if((this.playbackNpDevicGroup.camera.size() != 0)||(playbackNpDevicGroupExt.camera.size() != 0)) {
			playbackCameraStreamingHandle = new CameraStreamingHandle(0, "null");
			return true;
		} else {
			return false;
		}
	}

	public synchronized CameraStreamingHandle getPlaybackCameraStreamingHandle() {
		return playbackCameraStreamingHandle;
	}

	/**
	 * Needs a playback handle from initializePlaybackCameraStreamingHandle. For Crystal servers
	 * the Ext ID is copied from the live handle at cameraIndex; other types keep whatever ID the
	 * playback handle already had.
	 */
	public synchronized void setPlaybackCameraStreamingHandle(int cameraIndex, String cameraName) {

		playbackCameraStreamingHandle.setCameraName(cameraName);
		playbackCameraStreamingHandle.setCameraIndex(cameraIndex);
		if(this.getServerType() == ServerTypeIsCrystal){
			playbackCameraStreamingHandle.setCameraNpIDExt(cameraStreamingHandle.get(cameraIndex).getCameraNpIDExt());
		}
	}
	/**
	 * Copies the name and the ID kind that fits the server type from another handle; the index is
	 * left unchanged.
	 */
	public synchronized void setPlaybackCameraStreamingHandle(CameraStreamingHandle streamingHandle) {

		playbackCameraStreamingHandle.setCameraName(streamingHandle.getName());
		if(this.getServerType() == ServerTypeIsCrystal){
			playbackCameraStreamingHandle.setCameraNpIDExt(streamingHandle.getCameraNpIDExt());
		}
		else{
			playbackCameraStreamingHandle.setCameraNpID(streamingHandle.getCameraNpID());
		}
	}
	
	/**
	 * Out-of-range indices give false instead of throwing; the array itself must already exist.
	 */
	public boolean getCamSupportProfile(int camIndex) {
		if((camIndex < 0)||(camIndex > camSupportProfile.length-1)) {
			return false;
		}
		return camSupportProfile[camIndex];
	}
	
	public boolean getCamSupporAudio(int camIndex) {
		if((camIndex < 0)||(camIndex > camSupportAudio.length-1)) {
			return false;
		}
		return camSupportAudio[camIndex];
		
	}

	/**
	 * Reads audio support straight from the device tree instead of camSupportAudio, so it needs no
	 * prior initialization; false when the ID is unknown.
	 */
	public boolean getCamSupporAudioById(NpID connectCameraNpID) {
		int i,j;
		for(i=0;i<npDevicGroup.camera.size();i++){
			if(npDevicGroup.camera.get(i).id.localID!=connectCameraNpID.localID||
					npDevicGroup.camera.get(i).id.centralID!=connectCameraNpID.centralID){
				continue;
			}
			break;
		}
		if(i==npDevicGroup.camera.size()){
			return false;
		}
		
		return npDevicGroup.camera.get(i).audioList.size()>0;
	}


	/**
	 * The handle's position doubles as the index into camSupportProfile, which the initialize
	 * methods fill by handle position.
	 */
	public boolean getCamSupportProfileById(NpID connectCameraNpID) {
		int i,j;
		for(i=0;i<cameraStreamingHandle.size();i++){
			if(cameraStreamingHandle.get(i).getCameraNpID().localID!=connectCameraNpID.localID||
					cameraStreamingHandle.get(i).getCameraNpID().centralID!=connectCameraNpID.centralID){
				continue;
			}
			break;
		}
		if(i==cameraStreamingHandle.size()){
			return false;
			
		}
		return camSupportProfile[i];
	}
	
	public boolean getCamSupportProfileByIdExt(NpIDExtSerializable connectCameraNpID) {
		
		int i,j;
		for(i=0;i<cameraStreamingHandle.size();i++){
			if(cameraStreamingHandle.get(i).getCameraNpIDExt().localID!=connectCameraNpID.localID||
					cameraStreamingHandle.get(i).getCameraNpIDExt().centralID!=connectCameraNpID.centralID){
				continue;
			}
			break;
		}
		if(i==cameraStreamingHandle.size()){
			return false;
			
		}
		return camSupportProfile[i];
	}
	/**
	 * Subscribes the event handle with the manager at loginSequenceIndex in my-view mode or with
	 * app.serverManager otherwise, then starts an event thread; each call starts another thread.
	 */
	public final synchronized boolean initializeServerEventHandle(NuApplication app) {

		this.serverEventHandle = new ServerEventHandle(this, app);
		if(Toolkit.loginFromMyView){
			app.serverManagerList.get(loginSequenceIndex).SubscribeEvent(this.serverEventHandle);
		}
		else{
			app.serverManager.SubscribeEvent(this.serverEventHandle);
		}
		eventListen();
		return true;
	}

	/**
	 * Always subscribes through app.serverManager, then starts an event thread.
	 */
	public final synchronized boolean initializeServerEventHandleExt(NuApplication app) {

		this.serverEventHandleExt = new ServerEventHandleExt(this, app);
		app.serverManager.SubscribeEventExt(this.serverEventHandleExt);
		eventListen();
		return true;
	}
	

	/**
	 * serverManagerListIndex is an index into app.serverManagerList. When it is out of range nothing is
	 * subscribed, but the listener thread still starts.
	 */
	public final synchronized boolean initializeMyViewServerEventHandleExt(NuApplication app, int serverManagerListIndex) {
		// Crystal servers use the Ext handle and SubscribeEventExt; other types use the plain
		// handle.
		if(this.getServerType() == ServerTypeIsCrystal){
			this.serverEventHandleExt = new ServerEventHandleExt(this, app);
			if(app.serverManagerList.size()>serverManagerListIndex){
				app.serverManagerList.get(serverManagerListIndex).SubscribeEventExt(this.serverEventHandleExt);
			}
		}
		else{
			this.serverEventHandle = new ServerEventHandle(this, app);
			if(app.serverManagerList.size()>serverManagerListIndex){
				app.serverManagerList.get(serverManagerListIndex).SubscribeEvent(this.serverEventHandle);
			}
		}

		eventListen();
		return true;
	}

	public final synchronized ServerHelper getServerHelper() {
		return this.serverHelperThread;
	}

	public final synchronized void setServerHelper(ServerHelper temp) {
		this.serverHelperThread = temp;
	}

	public final synchronized LiveViewPlayer getLiveViewPlayer() {
		return this.liveViewPlayer;
	}

	public final synchronized void setLiveViewPlayer(LiveViewPlayer temp) {
		this.liveViewPlayer = temp;
	}

	public final synchronized PlaybackPlayer getPlaybackPlayer() {
		return this.playbackPlayer;
	}

	public final synchronized void setPlaybackPlayer(PlaybackPlayer temp) {
		this.playbackPlayer = temp;
	}

	/**
	 * Replacing a device group does not rebuild handles or flags; an initialize method has to run
	 * again for them to follow the new group.
	 */
	public final synchronized NpDeviceGroup getNpDevicGroup() {
		return this.npDevicGroup;
	}

	public final synchronized void setNpDevicGroup(NpDeviceGroup temp) {
		this.npDevicGroup = temp;
	}

	public final synchronized NpDeviceGroupExt getNpDevicGroupExt() {
		return this.npDeviceGroupExt;
	}

	public final synchronized void setNpDeviceGroupExt(NpDeviceGroupExt temp) {
		this.npDeviceGroupExt = temp;
	}


	public final synchronized NpDeviceGroup getPlaybackNpDevicGroup() {
		return this.playbackNpDevicGroup;
	}

	public final synchronized void setPlaybackNpDevicGroup(NpDeviceGroup temp) {
		this.playbackNpDevicGroup = temp;
	}

	public final synchronized NpDeviceGroupExt getPlaybackNpDevicGroupExt() {
		return this.playbackNpDevicGroupExt;
	}

	public final synchronized void setPlaybackNpDevicGroupExt(NpDeviceGroupExt temp) {
		this.playbackNpDevicGroupExt = temp;
	}

	/**
	 * Same bounds rule as getCameraStreamingHandle.
	 */
	public final synchronized CameraStreamingHandle getCameraInfo(int cameraIndex) {

		if(cameraIndex+1 > this.cameraStreamingHandle.size()) {
			return null;
		}

		return this.cameraStreamingHandle.elementAt(cameraIndex);
	}

	public final synchronized int cameraSize() {
		return this.cameraStreamingHandle.size();
	}

	/**
	 * Null is rejected but duplicates are not, so a listener added twice receives UpdateUi twice.
	 */
	public final boolean addServerListener(ServerListener object)
	{
		if(object == null){
			return false;
		}

		this.serverListener.addElement(object);

		return true;
	}

	/**
	 * Vector.removeElement removes only the first occurrence.
	 */
	public final boolean removeServerListener(ServerListener object)
	{
		return this.serverListener.removeElement(object);
	}

	/**
	 * These four playback listener methods return false, or do nothing, while no playback handle
	 * exists.
	 */
	public final boolean addPlaybackPacketListener(CameraPacketListener object)
	{
		if(this.playbackCameraStreamingHandle == null) {
			return false;
		}

		return this.playbackCameraStreamingHandle.addPacketListener(object);
	}

	public final boolean removePlaybackPacketListener(CameraPacketListener object)
	{
		if(this.playbackCameraStreamingHandle == null) {
			return false;
		}

		return this.playbackCameraStreamingHandle.removePacketListener(object);
	}

	public final boolean removePlaybackCameraListener(CameraListener object)
	{
		if(this.playbackCameraStreamingHandle == null) {
			return false;
		}

		return this.playbackCameraStreamingHandle.removeCameraListener(object);
	}

	public final boolean addPlaybackCameraListener(CameraListener object)
	{
		if(this.playbackCameraStreamingHandle == null) {
			return false;
		}

		return this.playbackCameraStreamingHandle.addCameraListener(object);
	}

	/**
	 * Finds the handle whose Ext ID matches stid and adds the listener to it; false when none
	 * matches. The view index plays no part in the lookup.
	 */
	public final boolean addMyViewCameraListener( int myViewServerIndex, CameraListener object,NpIDExt stid)
	{

		int i, j;
		for(i=0, j=cameraStreamingHandle.size(); i<j; ++i){

			if((cameraStreamingHandle.get(i).getCameraNpIDExt().centralID !=stid.centralID)
				|| (cameraStreamingHandle.get(i).getCameraNpIDExt().localID !=stid.localID) ){
				continue;
			}
			break;
		}
		if(i==cameraStreamingHandle.size()){
			return false;
		}

		CameraStreamingHandle cam = cameraStreamingHandle.elementAt(i);

		return cam.addCameraListener(object);
	}

	public final void removeMyViewCameraListener(int myViewServerIndex, CameraListener object,NpIDExt stid)
	{

		int i, j;
		for(i=0, j=cameraStreamingHandle.size(); i<j; ++i){

			if((cameraStreamingHandle.get(i).getCameraNpIDExt().centralID !=stid.centralID)
					|| (cameraStreamingHandle.get(i).getCameraNpIDExt().localID !=stid.localID) ){
				continue;
			}
				break;
		}

        if(i==cameraStreamingHandle.size()){
			return;
		}

		CameraStreamingHandle cam = cameraStreamingHandle.elementAt(i);
		cam.removeCameraListener(object);
	}

	public final boolean addMyViewCameraListener( int myViewServerIndex, CameraListener object,NpID stid)
	{

		int i, j;
		for(i=0, j=cameraStreamingHandle.size(); i<j; ++i){

			if((cameraStreamingHandle.get(i).getCameraNpID().centralID !=stid.centralID)
				|| (cameraStreamingHandle.get(i).getCameraNpID().localID !=stid.localID) ){
				continue;
			}
			break;
		}
		if(i==cameraStreamingHandle.size()){
			return false;
		}

		CameraStreamingHandle cam = cameraStreamingHandle.elementAt(i);

		return cam.addCameraListener(object);
	}

	public final void removeMyViewCameraListener(int myViewServerIndex, CameraListener object,NpID stid)
	{

		int i, j;
		for(i=0, j=cameraStreamingHandle.size(); i<j; ++i){

			if((cameraStreamingHandle.get(i).getCameraNpID().centralID !=stid.centralID)
					|| (cameraStreamingHandle.get(i).getCameraNpID().localID !=stid.localID) ){
				continue;
			}
				break;
		}

        if(i==cameraStreamingHandle.size()){
			return;
		}

		CameraStreamingHandle cam = cameraStreamingHandle.elementAt(i);
		cam.removeCameraListener(object);
	}
	
	
	public final boolean addMyViewPacketListener(int myViewServerIndex, CameraPacketListener object, NpIDExt stid)
	{

		int i, j;
		for(i=0, j=cameraStreamingHandle.size(); i<j; ++i){

			if((cameraStreamingHandle.get(i).getCameraNpIDExt().centralID !=stid.centralID)
				|| (cameraStreamingHandle.get(i).getCameraNpIDExt().localID !=stid.localID) ){
				continue;
			}
			break;
		}
		if(i==cameraStreamingHandle.size()){
			return false;
		}

		CameraStreamingHandle cam = cameraStreamingHandle.elementAt(i);
		return cam.addPacketListener(object);
	}

	public final void removeMyViewPacketListener(int myViewServerIndex, CameraPacketListener object,NpIDExt stid)
	{

		int i, j;
		for(i=0, j=cameraStreamingHandle.size(); i<j; ++i){

			if((cameraStreamingHandle.get(i).getCameraNpIDExt().centralID !=stid.centralID)
					|| (cameraStreamingHandle.get(i).getCameraNpIDExt().localID !=stid.localID) ){
				continue;
			}
				break;
		}

        if(i==cameraStreamingHandle.size()){
			return;
		}

		CameraStreamingHandle cam = cameraStreamingHandle.elementAt(i);
		cam.removePacketListener(object);
	}
	
	public final boolean addMyViewPacketListener(int myViewServerIndex, CameraPacketListener object, NpID stid)
	{

		int i, j;
		for(i=0, j=cameraStreamingHandle.size(); i<j; ++i){

			if((cameraStreamingHandle.get(i).getCameraNpID().centralID !=stid.centralID)
				|| (cameraStreamingHandle.get(i).getCameraNpID().localID !=stid.localID) ){
				continue;
			}
			break;
		}
		if(i==cameraStreamingHandle.size()){
			return false;
		}

		CameraStreamingHandle cam = cameraStreamingHandle.elementAt(i);
		return cam.addPacketListener(object);
	}

	public final void removeMyViewPacketListener(int myViewServerIndex, CameraPacketListener object,NpID stid)
	{

		int i, j;
		for(i=0, j=cameraStreamingHandle.size(); i<j; ++i){

			if((cameraStreamingHandle.get(i).getCameraNpID().centralID !=stid.centralID)
					|| (cameraStreamingHandle.get(i).getCameraNpID().localID !=stid.localID) ){
				continue;
			}
				break;
		}

        if(i==cameraStreamingHandle.size()){
			return;
		}

		CameraStreamingHandle cam = cameraStreamingHandle.elementAt(i);
		cam.removePacketListener(object);
	}
	
	/**
	 * Positions here are handle positions; indices at or past the count return false, negative
	 * ones are not guarded.
	 */
	public final boolean addPacketListener(int index, CameraPacketListener object)
	{
		if(index+1 > this.cameraStreamingHandle.size()) {
			return false;
		}

		CameraStreamingHandle cam = this.cameraStreamingHandle.elementAt(index);
		return cam.addPacketListener(object);
	}

	public final void removePacketListener(int index, CameraPacketListener object)
	{
		if(index+1 > this.cameraStreamingHandle.size()) {
			return;
		}

		CameraStreamingHandle cam = this.cameraStreamingHandle.elementAt(index);
		cam.removePacketListener(object);
	}

	public final boolean addCameraListener(int index, CameraListener object)
	{
		if(index+1>this.cameraStreamingHandle.size()) {
			return false;
		}

		CameraStreamingHandle cam = this.cameraStreamingHandle.elementAt(index);

		return cam.addCameraListener(object);
	}

	public final void removeCameraListener(int index, CameraListener object)
	{
		if(index+1>this.cameraStreamingHandle.size()) {
			return;
		}

		CameraStreamingHandle cam = this.cameraStreamingHandle.elementAt(index);
		cam.removeCameraListener(object);
	}


	/**
	 * cameraNumber indexes npDevicGroup.camera, which can differ from handle positions when
	 * cameras were skipped.
	 */
	public final boolean isSupportPTZ(int cameraNumber) {

		return this.npDevicGroup.camera.get(cameraNumber).ptzList.size() != 0;
	}

	/**
	 * stid is a sensor ID; true when a camera listing it has at least one PTZ entry.
	 */
	public final boolean isSupportPTZ(NpIDExt stid) {
		int i, j, k;
		for(i=0, j=npDeviceGroupExt.camera.size(); i<j; ++i){
			for(int m=0, l=npDeviceGroupExt.camera.get(i).sensorList.size(); m<l; ++m){
				if((npDeviceGroupExt.camera.get(i).sensorList.get(m).id.centralID != stid.centralID)
						|| (npDeviceGroupExt.camera.get(i).sensorList.get(m).id.localID != stid.localID)){
					continue;
				}
				if(npDeviceGroupExt.camera.get(i).ptzList.size() != 0){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * True when the camera with this ID has at least one PTZ entry.
	 */
	public final boolean isSupportPTZ(NpID stid) {
		int i, j, k;
		for(i=0, j=npDevicGroup.camera.size(); i<j; ++i){
			if(	(npDevicGroup.camera.get(i).id.centralID!=stid.centralID) ||
				(npDevicGroup.camera.get(i).id.localID!=stid.localID)){
				continue;
			}
			if(npDevicGroup.camera.get(i).ptzList.size() != 0){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Replaces npDevicGroup with a fresh fetch from the right manager and rebuilds camSupportAudio
	 * with one slot per device-tree camera, in device-tree order. Returns true.
	 */
	public final boolean updatePTZAudioInfo(NuApplication app) {

		this.npDevicGroup = new NpDeviceGroup();
		
		if(Toolkit.loginFromMyView){
			app.serverManagerList.get(loginSequenceIndex).GetCameraDeviceList(this.npDevicGroup);
		}
		else{
			app.serverManager.GetCameraDeviceList(this.npDevicGroup);
		}
		this.camSupportAudio = new boolean[npDevicGroup.camera.size()];
		for(int m=0;m<npDevicGroup.camera.size();m++) {
			  if(npDevicGroup.camera.get(m).audioList.size() != 0) {
					this.camSupportAudio[m] = true;
				} else {
					this.camSupportAudio[m] = false;
				}
			  
		}
		return true;
				
	}

	/**
	 * Returns the live vector, so callers see later changes and their own edits reach this server.
	 */
	public Vector<CameraStreamingHandle> getCameraStreamingHandleVector(){
		return this.cameraStreamingHandle;
	}


	public boolean getServerLoginMyView(){
		return loginMyView;
	}

	public void setServerLoginMyView(boolean temp){
		loginMyView = temp;
	}
	
	/**
	 * Needs liveViewPlayer to be set.
	 */
	public final void snapshot(String fileName) {
		liveViewPlayer.snapShot(fileName);
	}

	public final void playbackSnapshot(String fileName) {
		playbackPlayer.snapShot(fileName);
	}

	private Vector myViewCameraNpID;


	/**
	 * The scale is fixed at 640 by 480 whatever desiredWidth and desiredHeight hold. For
	 * MainConsole the live camera at nCamID is matched to a playback camera by local ID: local ID
	 * 7 against playback IDs 3 and 7 gives idIndex 1. With no match idIndex stays 0, so the first
	 * playback camera is used. Crystal uses the handle's Ext ID; other types index the playback
	 * group directly.
	 */
	public final void playbackSnapshotScaleImage(int nCamID,byte[] buffer,int desiredWidth,int desiredHeight) {
		NpScale npScale = new NpScale();
		npScale.width = 640;
		npScale.height = 480;
		int i;
		int idIndex = 0;
		if(this.getServerType()==ServerTypeIsMainConsole){
			for(i=0; i<playbackNpDevicGroup.camera.size(); ++i){
				if(this.npDevicGroup.camera.get(nCamID).id.localID ==playbackNpDevicGroup.camera.get(i).id.localID){
					idIndex = i;
					break;
				}
			}
			if(idIndex<playbackNpDevicGroup.camera.size()){
				playbackPlayer.getScaleSnapShotImage(buffer, playbackNpDevicGroup.camera.get(idIndex).id, NpDefine.NpPixelFormat.BGR24, npScale);
			}
		}
		else if(this.getServerType() == ServerTypeIsCrystal)
		{
			playbackPlayer.getScaleSnapShotImage(buffer, this.cameraStreamingHandle.get(nCamID).getCameraNpIDExt(), NpDefine.NpPixelFormat.BGR24, npScale);
		}
		else{
			playbackPlayer.getScaleSnapShotImage(buffer, this.playbackNpDevicGroup.camera.get(nCamID).id, NpDefine.NpPixelFormat.BGR24, npScale);
		}
	}

	public final void playbackSnapshotScaleImage(NpID stId,byte[] buffer,int desiredWidth,int desiredHeight) {

		NpScale npScale = new NpScale();
		npScale.width = 640;
		npScale.height = 480;
		int i;
		int idIndex = 0;
		if(this.getServerType() == ServerTypeIsTitan){
			playbackPlayer.getScaleSnapShotImage(buffer, stId, NpDefine.NpPixelFormat.BGR24, npScale);
		}
		else {
		
			// With packageType 3 on Mini or Solo, 10000 is subtracted from the local ID and the
			// result compared with each playback camera's central ID: local ID 10005 becomes 5 and
			// selects the playback camera whose central ID is 5.
			if((NuApplication.packageType==3)&&
				 ((this.getServerType() == ServerTypeIsMini)||(this.getServerType() == ServerTypeIsSolo))){
				NpID dlinkID = new NpID();
					dlinkID.centralID = stId.centralID;
					dlinkID.localID = stId.localID - 10000;
	
					for(i=0; i<playbackNpDevicGroup.camera.size(); ++i){
						if(dlinkID.localID ==playbackNpDevicGroup.camera.get(i).id.centralID){
								idIndex = i;
								break;
						}
					}
			}
			else{
	
				for(i=0; i<playbackNpDevicGroup.camera.size(); ++i){
					if(stId.localID ==playbackNpDevicGroup.camera.get(i).id.localID){
							idIndex = i;
							break;
					}
				}
			}
			// The size check only guards an empty list; otherwise idIndex 0 is the fallback when
			// nothing matched.
			if(idIndex<playbackNpDevicGroup.camera.size()){
					playbackPlayer.getScaleSnapShotImage(buffer, playbackNpDevicGroup.camera.get(idIndex).id, NpDefine.NpPixelFormat.BGR24, npScale);
			}
		}
	}
	/**
	 * Ext IDs go to the playback player unchanged.
	 */
	public final void playbackSnapshotScaleImage(NpIDExt stId,byte[] buffer,int desiredWidth,int desiredHeight) {
		NpScale npScale = new NpScale();
		npScale.width = 640;
		npScale.height = 480;
		playbackPlayer.getScaleSnapShotImage(buffer, stId, NpDefine.NpPixelFormat.BGR24, npScale);
	}

	
	/**
	 * nCamID indexes npDevicGroup.camera; nothing happens while liveViewPlayer is null.
	 */
	public final void snapshotScaleImage(int nCamID,byte[] buffer,int desiredWidth,int desiredHeight) {
		NpScale npScale = new NpScale();
		npScale.width = 640;
		npScale.height = 480;
		if(liveViewPlayer!=null){
			liveViewPlayer.getScaleSnapShotImage(buffer, this.npDevicGroup.camera.get(nCamID).id, NpDefine.NpPixelFormat.BGR24, npScale);
		}
	}

	/**
	 * Does nothing unless a handle with this Ext ID exists and a live player is set.
	 */
	public final void snapshotScaleImagebyExtID(NpIDExt stid, byte[] buffer,int desiredWidth,int desiredHeight) {
		NpScale npScale = new NpScale();
		npScale.width = 640;
		npScale.height = 480;
		
		int i,j;
		for(i=0;i<cameraStreamingHandle.size();i++){
			if(cameraStreamingHandle.get(i).getCameraNpIDExt().centralID!=stid.centralID||
					cameraStreamingHandle.get(i).getCameraNpIDExt().localID!=stid.localID){
				continue;
			}
			break;
		}
		if(i==cameraStreamingHandle.size()){
			return;
			
		}
		if(liveViewPlayer!=null){
	    	liveViewPlayer.getScaleSnapShotImage(buffer, stid, NpDefine.NpPixelFormat.BGR24, npScale);
		}
	}
	public final void snapshotScaleImagebyID(NpID stid, byte[] buffer,int desiredWidth,int desiredHeight) {
		NpScale npScale = new NpScale();
		npScale.width = 640;
		npScale.height = 480;
		
		int i,j;
		for(i=0;i<cameraStreamingHandle.size();i++){
			if(cameraStreamingHandle.get(i).getCameraNpID().centralID!=stid.centralID||
					cameraStreamingHandle.get(i).getCameraNpID().localID!=stid.localID){
				continue;
			}
			break;
		}
		if(i==cameraStreamingHandle.size()){
			return;
			
		}
		if(liveViewPlayer!=null){
	    	liveViewPlayer.getScaleSnapShotImage(buffer, stid, NpDefine.NpPixelFormat.BGR24, npScale);
		}
	}


	
	/**
	 * Returns -1 for an index past the handle count, else the result of attachCameraSession with
	 * the shared playback handle. MainConsole matches by local ID through npDevicGroup, Crystal
	 * uses the handle's Ext ID, Titan uses the index itself, Mini and Solo match the handle's ID
	 * against the playback group, and any other type attaches the first playback camera.
	 */
	public int connectPlaybackCamera(int cameraIndex){
		if(cameraIndex>=this.cameraStreamingHandle.size()){
			return -1;
		}
		int i;
		int idIndex = 0;
		if(this.getServerType() == ServerTypeIsMainConsole){
			for(i=0; i<this.playbackNpDevicGroup.camera.size(); ++i){
				if(this.npDevicGroup.camera.get(cameraIndex).id.localID ==this.playbackNpDevicGroup.camera.get(i).id.localID){
					idIndex = i;
					break;
				}
				
			}
			
			return playbackPlayer.attachCameraSession(this.playbackNpDevicGroup.camera.get(idIndex).id, NpDefine.NpPixelFormat.BGR24, npScale, playbackCameraStreamingHandle);
		}
		else if(this.getServerType() == ServerTypeIsCrystal){

			return playbackPlayer.attachCameraSession(this.cameraStreamingHandle.get(cameraIndex).getCameraNpIDExt(), NpDefine.NpPixelFormat.BGR24, npScale, playbackCameraStreamingHandle);
			
		}
		else{
			// Titan servers use the same position in the playback group as in the handle vector.
			if(this.getServerType() == ServerTypeIsTitan){
				idIndex = cameraIndex;
			}
			else if((this.getServerType() == ServerTypeIsMini)||(this.getServerType() == ServerTypeIsSolo)){
				if(NuApplication.packageType==3){
					NpID dlinkID = new NpID();;
	                dlinkID.centralID = this.cameraStreamingHandle.get(cameraIndex).getCameraNpID().centralID;

	                dlinkID.localID = this.cameraStreamingHandle.get(cameraIndex).getCameraNpID().localID -10000;

	                for(i=0; i<this.playbackNpDevicGroup.camera.size(); ++i){
	                        if(dlinkID.localID ==this.playbackNpDevicGroup.camera.get(i).id.centralID){
	                                idIndex = i;
	                                break;
	                        }
	                        
	                }
				}
				else{
				
					for(i=0; i<this.playbackNpDevicGroup.camera.size(); ++i){
						if(this.cameraStreamingHandle.get(cameraIndex).getCameraNpID().localID ==this.playbackNpDevicGroup.camera.get(i).id.localID){
								idIndex = i;
								break;
						}
					}
				}
			}
			
			return playbackPlayer.attachCameraSession(this.playbackNpDevicGroup.camera.get(idIndex).id, NpDefine.NpPixelFormat.BGR24, npScale, playbackCameraStreamingHandle);
			
		}
	}

	/**
	 * Returns -1 once playbackLogout has nulled the playback group. The mapping follows
	 * connectPlaybackCamera(int), except that the packageType 3 branch here applies to every type
	 * other than MainConsole, Crystal and Titan.
	 */
	public int disconnectPlaybackCamera(int cameraIndex){

		int i;
		int idIndex = 0;
		if(playbackNpDevicGroup==null){
			return -1;
		}

		if(this.getServerType() == ServerTypeIsMainConsole){
			for(i=0; i<this.playbackNpDevicGroup.camera.size(); ++i){
				if(this.npDevicGroup.camera.get(cameraIndex).id.localID ==this.playbackNpDevicGroup.camera.get(i).id.localID){
					idIndex = i;
					break;
				}
			}
			
			return playbackPlayer.detachCameraSession(this.playbackNpDevicGroup.camera.get(idIndex).id);
		}
		else if(this.getServerType() == ServerTypeIsCrystal)
		{
			return playbackPlayer.detachCameraSession(this.cameraStreamingHandle.get(cameraIndex).getCameraNpIDExt());
		}
		else{
			if(this.getServerType() == ServerTypeIsTitan){
				idIndex = cameraIndex;
			}
			else if(NuApplication.packageType==3){
				NpID dlinkID = new NpID();;
			    dlinkID.centralID = this.cameraStreamingHandle.get(cameraIndex).getCameraNpID().centralID;

			    dlinkID.localID = this.cameraStreamingHandle.get(cameraIndex).getCameraNpID().localID -10000;

			    for(i=0; i<this.playbackNpDevicGroup.camera.size(); ++i){
			            if(dlinkID.localID ==this.playbackNpDevicGroup.camera.get(i).id.centralID){
			                    idIndex = i;
			                    break;
			            }
			            
			    }
			}
			else{
				
				for(i=0; i<this.playbackNpDevicGroup.camera.size(); ++i){
					if(this.cameraStreamingHandle.get(cameraIndex).getCameraNpID().localID ==this.playbackNpDevicGroup.camera.get(i).id.localID){
							idIndex = i;
							break;
					}
				}
			}
			// the same playback camera connectPlaybackCamera(int) attached
			return playbackPlayer.detachCameraSession(this.playbackNpDevicGroup.camera.get(idIndex).id);

		}
	}


	/**
	 * Maps a live NpID to the playback camera ID and attaches it. realPlaybackID starts as stId,
	 * so an ID with no match in the playback group is passed through unchanged.
	 */
	public int connectPlaybackCamera(NpID stId){
		NpID realPlaybackID = stId;
		int i;

		if((this.getServerType() == ServerTypeIsSolo)||(this.getServerType() == ServerTypeIsMini)){

			if(NuApplication.packageType==3){
                               
                NpID dlinkID = new NpID();
				dlinkID.centralID = stId.centralID;
				dlinkID.localID = stId.localID - 10000;
	
				for(i=0; i<this.playbackNpDevicGroup.camera.size(); ++i){
					if(dlinkID.localID == this.playbackNpDevicGroup.camera.get(i).id.centralID){
						realPlaybackID = this.playbackNpDevicGroup.camera.get(i).id;
						break;
					}
				}
			}
			else{
	
				for(i=0; i<this.playbackNpDevicGroup.camera.size(); ++i){
					if(stId.localID == this.playbackNpDevicGroup.camera.get(i).id.localID){
						realPlaybackID = this.playbackNpDevicGroup.camera.get(i).id;
						break;
					}
				}
			}
		}else if(this.getServerType() == ServerTypeIsMainConsole){

			for(i=0; i<this.playbackNpDevicGroup.camera.size(); ++i){
				if(stId.localID == this.playbackNpDevicGroup.camera.get(i).id.localID){
					realPlaybackID = this.playbackNpDevicGroup.camera.get(i).id;
					break;
				}
			}
		}
		return playbackPlayer.attachCameraSession(realPlaybackID, NpDefine.NpPixelFormat.BGR24, npScale, playbackCameraStreamingHandle);
	}
	public int connectPlaybackCamera(NpIDExt stId){
		return playbackPlayer.attachCameraSession(stId, NpDefine.NpPixelFormat.BGR24, npScale, playbackCameraStreamingHandle);
	}

	/**
	 * Same mapping as connectPlaybackCamera(NpID) for Mini and Solo; other types, MainConsole
	 * included, detach stId as given.
	 */
	public int disconnectPlaybackCamera(NpID stId){

		NpID realPlaybackID = stId;
		if((this.getServerType() == ServerTypeIsSolo)||(this.getServerType() == ServerTypeIsMini)){
			int i;
			if(NuApplication.packageType==3){
                               
                NpID dlinkID = new NpID();
				dlinkID.centralID = stId.centralID;
				dlinkID.localID = stId.localID - 10000;
	
				for(i=0; i<this.playbackNpDevicGroup.camera.size(); ++i){
					if(dlinkID.localID == this.playbackNpDevicGroup.camera.get(i).id.centralID){
						realPlaybackID = this.playbackNpDevicGroup.camera.get(i).id;
						break;
					}
				}
			}
			else{
	
				for(i=0; i<this.playbackNpDevicGroup.camera.size(); ++i){
					if(stId.localID == this.playbackNpDevicGroup.camera.get(i).id.localID){
						realPlaybackID = this.playbackNpDevicGroup.camera.get(i).id;
						break;
					}
				}
			}
		}
		return playbackPlayer.detachCameraSession(realPlaybackID);


	}
	/**
	 * Audio is switched off before the Ext session is detached.
	 */
	public int disconnectPlaybackCamera(NpIDExt stId){
		playbackPlayer.SetAudioOff();
		return playbackPlayer.detachCameraSession(stId);

	}
	/**
	 * Returns 1 while a logout is in progress. Single view attaches at npScale; multi view builds
	 * a scale from the handle class's multi-view constants. Crystal servers attach by the handle's
	 * Ext ID, other types by its NpID, and the player's result is returned.
	 */
	public int connectCamera(int cameraIndex){
		int ret = 0;
		if(isLogout){
			ret = 1;
			return ret;
		}
		if(Toolkit.isSingleView){
			if(this.getServerType() == ServerTypeIsCrystal)
			{
				ret = liveViewPlayer.AttachCameraSession(this.cameraStreamingHandle.get(cameraIndex).getCameraNpIDExt(), this.cameraStreamingHandle.elementAt(cameraIndex).getCameraStreamProfile(), NpDefine.NpPixelFormat.BGR24, npScale, this.cameraStreamingHandle.elementAt(cameraIndex));
			}
			else{
				ret = liveViewPlayer.AttachCameraSession(this.cameraStreamingHandle.get(cameraIndex).getCameraNpID(), this.cameraStreamingHandle.elementAt(cameraIndex).getCameraStreamProfile(), NpDefine.NpPixelFormat.BGR24, npScale, this.cameraStreamingHandle.elementAt(cameraIndex));
			}

		}
		else{
			NpScale multiViewScale = new NpScale();
			multiViewScale.width = CameraStreamingHandle.MultiViewScaleWidth;
			multiViewScale.height = CameraStreamingHandle.MultiViewScaleHeight;

			if(this.getServerType() == ServerTypeIsCrystal)
			{
			      ret = liveViewPlayer.AttachCameraSession(this.cameraStreamingHandle.get(cameraIndex).getCameraNpIDExt(), this.cameraStreamingHandle.elementAt(cameraIndex).getCameraStreamProfile(), NpDefine.NpPixelFormat.BGR24, multiViewScale, this.cameraStreamingHandle.elementAt(cameraIndex));
		    }
		    else{
		      	ret = liveViewPlayer.AttachCameraSession(this.cameraStreamingHandle.get(cameraIndex).getCameraNpID(), this.cameraStreamingHandle.elementAt(cameraIndex).getCameraStreamProfile(), NpDefine.NpPixelFormat.BGR24, multiViewScale, this.cameraStreamingHandle.elementAt(cameraIndex));
		    }
		}
		
		return ret;
	}


	/**
	 * Returns -1 when no handle has this ID; otherwise a fresh NpIDExt with the same parts is
	 * attached, at the scale chosen by the single-view flag.
	 */
	public int myViewconnectCamera(NpIDExtSerializable stid) {
										
			int i;
			{
				for(i=0; i<cameraStreamingHandle.size(); ++i){

					if((cameraStreamingHandle.get(i).getCameraNpIDExt().centralID !=stid.centralID)
						|| (cameraStreamingHandle.get(i).getCameraNpIDExt().localID !=stid.localID) ){
						continue;
					}
					break;
				}
				if(i==cameraStreamingHandle.size()){
					return -1;
				}
				
				NpIDExt npIDExt = new NpIDExt();
				npIDExt.centralID = stid.centralID;
				npIDExt.localID = stid.localID;
				if(Toolkit.isSingleView){
					return liveViewPlayer.AttachCameraSession(npIDExt, this.cameraStreamingHandle.get(i).getCameraStreamProfile(), NpDefine.NpPixelFormat.BGR24, npScale, this.cameraStreamingHandle.elementAt(i));
				}
				else{
					NpScale multiViewScale = new NpScale();
					multiViewScale.width = CameraStreamingHandle.MultiViewScaleWidth;
					multiViewScale.height = CameraStreamingHandle.MultiViewScaleHeight;
					return liveViewPlayer.AttachCameraSession(npIDExt, this.cameraStreamingHandle.elementAt(i).getCameraStreamProfile(), NpDefine.NpPixelFormat.BGR24, multiViewScale,this.cameraStreamingHandle.elementAt(i));
				}
						
			}
	}
	
	/**
	 * NpID counterpart of the method above.
	 */
	public int myViewconnectCamera(NpID stid) {
		
		int i;
		{
			for(i=0; i<cameraStreamingHandle.size(); ++i){

				if((cameraStreamingHandle.get(i).getCameraNpID().centralID !=stid.centralID)
					|| (cameraStreamingHandle.get(i).getCameraNpID().localID !=stid.localID) ){
					continue;
				}
				break;
			}
			if(i==cameraStreamingHandle.size()){
				return -1;
			}
			
			NpID npID = new NpID();
			npID.centralID = stid.centralID;
			npID.localID = stid.localID;
			if(Toolkit.isSingleView){
				return liveViewPlayer.AttachCameraSession(npID, this.cameraStreamingHandle.get(i).getCameraStreamProfile(), NpDefine.NpPixelFormat.BGR24, npScale, this.cameraStreamingHandle.elementAt(i));
			}
			else{
				NpScale multiViewScale = new NpScale();
				multiViewScale.width = CameraStreamingHandle.MultiViewScaleWidth;
				multiViewScale.height = CameraStreamingHandle.MultiViewScaleHeight;
				return liveViewPlayer.AttachCameraSession(npID, this.cameraStreamingHandle.elementAt(i).getCameraStreamProfile(), NpDefine.NpPixelFormat.BGR24, multiViewScale, this.cameraStreamingHandle.elementAt(i));
			}
					
		}
}

	/**
	 * Returns 1 during logout; otherwise audio is turned off and the session detached, without
	 * consulting the handle vector.
	 */
	public int myViewdisconnectCamera(NpIDExtSerializable stid){
		if(isLogout){
			return 1;
		}
				
		NpIDExt npIDExt = new NpIDExt();
		npIDExt.centralID = stid.centralID;
		npIDExt.localID = stid.localID;
		
		liveViewPlayer.SetAudioOff();
		return liveViewPlayer.DetachCameraSession(npIDExt);
	}


	public int myViewdisconnectCamera(NpID stid){
		if(isLogout){
			return 1;
		}
				
		NpID npID = new NpID();
		npID.centralID = stid.centralID;
		npID.localID = stid.localID;
		
		liveViewPlayer.SetAudioOff();
		return liveViewPlayer.DetachCameraSession(npID);
	}
	
	/**
	 * Audio is left on while Toolkit.isPlaybackLogin is set; the ID kind follows the server type.
	 */
	public int disconnectCamera(int cameraIndex){
		if(isLogout){
			return 1;
		}
		int ret = 0;
		if(!Toolkit.isPlaybackLogin){
			liveViewPlayer.SetAudioOff();
		}
		if(this.getServerType() == ServerTypeIsCrystal)
		{
			ret = liveViewPlayer.DetachCameraSession(this.cameraStreamingHandle.get(cameraIndex).getCameraNpIDExt());
		}
		else{
	    	ret = liveViewPlayer.DetachCameraSession(this.cameraStreamingHandle.get(cameraIndex).getCameraNpID());
		}
		return ret;
	}

	/**
	 * Detaches every handle and marks it disconnected; both branches do the same. Nothing is
	 * detached or marked while liveViewPlayer is null. Audio is turned off once afterwards when at
	 * least one handle exists. Returns 0.
	 */
	public int disconnectAllCamera(){
		if(Toolkit.loginFromMyView){
			int i, l;
			for(i=0, l=cameraStreamingHandle.size(); i<l; ++i){
				if(liveViewPlayer != null) {
					if(this.getServerType() == ServerTypeIsCrystal){
						liveViewPlayer.DetachCameraSession(this.cameraStreamingHandle.get(i).getCameraNpIDExt());
			            this.cameraStreamingHandle.get(i).setCameraStatus(CameraStreamingHandle.CameraDisconnected);
			            this.cameraStreamingHandle.get(i).setConnectStatus(false);
				    }
				    else{
					    liveViewPlayer.DetachCameraSession(this.cameraStreamingHandle.get(i).getCameraNpID());
					    this.cameraStreamingHandle.get(i).setCameraStatus(CameraStreamingHandle.CameraDisconnected);
					    this.cameraStreamingHandle.get(i).setConnectStatus(false);
				    }
				}
			}
			if(this.cameraStreamingHandle.size()>0 && liveViewPlayer != null){
				liveViewPlayer.SetAudioOff();
			}
		}
		else{
			int i, l;
			for(i=0, l=cameraStreamingHandle.size(); i<l; ++i){
				if(liveViewPlayer != null) {
					if(this.getServerType() == ServerTypeIsCrystal)
					{
						liveViewPlayer.DetachCameraSession(this.cameraStreamingHandle.get(i).getCameraNpIDExt());
					}
					else{
						liveViewPlayer.DetachCameraSession(this.cameraStreamingHandle.get(i).getCameraNpID());
					}
		            this.cameraStreamingHandle.get(i).setCameraStatus(CameraStreamingHandle.CameraDisconnected);
		            this.cameraStreamingHandle.get(i).setConnectStatus(false);
				}
			}
			if(this.cameraStreamingHandle.size()>0 && liveViewPlayer != null){
				liveViewPlayer.SetAudioOff();
			}
		}
		return 0;
	}

	/**
	 * Turns a Command into PTZ calls, where true starts a movement and false stops it. In my-view
	 * mode calls go to the manager at loginSequenceIndex with the PTZ ID from getPtzID;
	 * single-server Crystal servers use getPtzID on the Ext ID; other single-server types use the
	 * first PTZ of the camera found below. Returns true, unknown controls included.
	 */
	public boolean sendCommand(NuApplication app, int cameraIndex, NpID npID, NpIDExt npIDext, Command c,NpPTZPreset preset) {
		int deviceIndex = 0;

		// Finds the device-tree position of the camera behind the handle at cameraIndex; when
		// several match, the last wins, and with no match position 0 is used.
		if((!Toolkit.loginFromMyView)&&(this.serverType != ServerTypeIsCrystal)){
			for(int i=0; i<npDevicGroup.camera.size(); ++i){
				if(this.cameraStreamingHandle.get(cameraIndex).getCameraNpID().centralID==npDevicGroup.camera.get(i).id.centralID
				&& this.cameraStreamingHandle.get(cameraIndex).getCameraNpID().localID==npDevicGroup.camera.get(i).id.localID	){
				deviceIndex=i;
				}
			}
		}
		
		
		switch(c.getControl()) {
			case Command.TILE_UP:
				if(Toolkit.loginFromMyView){
					if(this.serverType == ServerTypeIsCrystal){
						app.serverManagerList.get(loginSequenceIndex).PTZUp(this.getPtzID(npIDext), true);
					}
					else{
						app.serverManagerList.get(loginSequenceIndex).PTZUp(this.getPtzID(npID), true);
					}
				}
				else{
					if(this.serverType == ServerTypeIsCrystal){
						app.serverManager.PTZUp(this.getPtzID(npIDext), true);
					}
					else{
						app.serverManager.PTZUp(npDevicGroup.camera.get(deviceIndex).ptzList.get(0).id, true);
					}
				}
				break;
			case Command.TILE_DOWN:
				if(Toolkit.loginFromMyView){
					if(this.serverType == ServerTypeIsCrystal){
						app.serverManagerList.get(loginSequenceIndex).PTZDown(this.getPtzID(npIDext), true);
					}
					else{
						app.serverManagerList.get(loginSequenceIndex).PTZDown(this.getPtzID(npID), true);
					}
				}
				else{
					if(this.serverType == ServerTypeIsCrystal){
						app.serverManager.PTZDown(this.getPtzID(npIDext), true);
					}
					else{
						app.serverManager.PTZDown(npDevicGroup.camera.get(deviceIndex).ptzList.get(0).id, true);
					}
				}
				
				break;
			case Command.PAN_LEFT:
				if(Toolkit.loginFromMyView){
					if(this.serverType == ServerTypeIsCrystal){
						app.serverManagerList.get(loginSequenceIndex).PTZLeft(this.getPtzID(npIDext), true);
					}
					else{
						app.serverManagerList.get(loginSequenceIndex).PTZLeft(this.getPtzID(npID), true);
					}
				}
				else{
					if(this.serverType == ServerTypeIsCrystal){
						app.serverManager.PTZLeft(this.getPtzID(npIDext), true);
					}
					else{
						app.serverManager.PTZLeft(npDevicGroup.camera.get(deviceIndex).ptzList.get(0).id, true);
					}
    			}
				break;
			case Command.PAN_RIGHT:
				if(Toolkit.loginFromMyView){
					if(this.serverType == ServerTypeIsCrystal){
						app.serverManagerList.get(loginSequenceIndex).PTZRight(this.getPtzID(npIDext), true);
					}
					else{
						app.serverManagerList.get(loginSequenceIndex).PTZRight(this.getPtzID(npID), true);
					}
				}
				else{
					if(this.serverType == ServerTypeIsCrystal){
						app.serverManager.PTZRight(this.getPtzID(npIDext), true);
					}
					else{
						app.serverManager.PTZRight(npDevicGroup.camera.get(deviceIndex).ptzList.get(0).id, true);
					}
				}

				break;
			case Command.UP_RIGHT:
				if(Toolkit.loginFromMyView){
					if(this.serverType == ServerTypeIsCrystal){
						app.serverManagerList.get(loginSequenceIndex).PTZUpRight(this.getPtzID(npIDext), true);
					}
					else{
						app.serverManagerList.get(loginSequenceIndex).PTZUpRight(this.getPtzID(npID), true);
					}
				}
				else{
					if(this.serverType == ServerTypeIsCrystal){
						app.serverManager.PTZUpRight(this.getPtzID(npIDext), true);
					}
					else{
						app.serverManager.PTZUpRight(npDevicGroup.camera.get(deviceIndex).ptzList.get(0).id, true);
					}
				}
				break;
			case Command.UP_LEFT:
				if(Toolkit.loginFromMyView){
					if(this.serverType == ServerTypeIsCrystal){
						app.serverManagerList.get(loginSequenceIndex).PTZUpLeft(this.getPtzID(npIDext), true);
					}
					else{
						app.serverManagerList.get(loginSequenceIndex).PTZUpLeft(this.getPtzID(npID), true);
					}
				}
				else{
					if(this.serverType == ServerTypeIsCrystal){
						app.serverManager.PTZUpLeft(this.getPtzID(npIDext), true);
					}
					else{
						app.serverManager.PTZUpLeft(npDevicGroup.camera.get(deviceIndex).ptzList.get(0).id, true);
					}
					}
				break;
			case Command.DOWN_LEFT:
				if(Toolkit.loginFromMyView){
					if(this.serverType == ServerTypeIsCrystal){
						app.serverManagerList.get(loginSequenceIndex).PTZDownLeft(this.getPtzID(npIDext), true);
					}
					else{
						app.serverManagerList.get(loginSequenceIndex).PTZDownLeft(this.getPtzID(npID), true);
					}
				}
				else{
					if(this.serverType == ServerTypeIsCrystal){
						app.serverManager.PTZDownLeft(this.getPtzID(npIDext), true);
					}
					else{
						app.serverManager.PTZDownLeft(npDevicGroup.camera.get(deviceIndex).ptzList.get(0).id, true);
					}
				}
				break;
			case Command.DOWN_RIGHT:
				if(Toolkit.loginFromMyView){
					if(this.serverType == ServerTypeIsCrystal){
						app.serverManagerList.get(loginSequenceIndex).PTZDownRight(this.getPtzID(npIDext), true);
					}
					else{
						app.serverManagerList.get(loginSequenceIndex).PTZDownRight(this.getPtzID(npID), true);
					}
				}
				else{
					if(this.serverType == ServerTypeIsCrystal){
						app.serverManager.PTZDownRight(this.getPtzID(npIDext), true);
					}
					else{
						app.serverManager.PTZDownRight(npDevicGroup.camera.get(deviceIndex).ptzList.get(0).id, true);
					}
				}
				break;
			case Command.ZOOM_TELE:
				if(Toolkit.loginFromMyView){
					if(this.serverType == ServerTypeIsCrystal){
						app.serverManagerList.get(loginSequenceIndex).PTZZoomTele(this.getPtzID(npIDext), true);
					}
					else{
						app.serverManagerList.get(loginSequenceIndex).PTZZoomTele(this.getPtzID(npID), true);
					}
				}
				else{
					if(this.serverType == ServerTypeIsCrystal){
						app.serverManager.PTZZoomTele(this.getPtzID(npIDext), true);
					}
					else{
						app.serverManager.PTZZoomTele(npDevicGroup.camera.get(deviceIndex).ptzList.get(0).id, true);
					}
				}
				break;
			case Command.ZOOM_WIDE:
				if(Toolkit.loginFromMyView){
					if(this.serverType == ServerTypeIsCrystal){
						app.serverManagerList.get(loginSequenceIndex).PTZZoomWide(this.getPtzID(npIDext), true);
					}
					else{
						app.serverManagerList.get(loginSequenceIndex).PTZZoomWide(this.getPtzID(npID), true);
					}
				}
				else{
					if(this.serverType == ServerTypeIsCrystal){
						app.serverManager.PTZZoomWide(this.getPtzID(npIDext), true);
					}
					else{
						app.serverManager.PTZZoomWide(npDevicGroup.camera.get(deviceIndex).ptzList.get(0).id, true);
					}
				}
				break;
			case Command.HOME:
				if(Toolkit.loginFromMyView){
					if(this.serverType == ServerTypeIsCrystal){
						app.serverManagerList.get(loginSequenceIndex).PTZHome(this.getPtzID(npIDext));
					}
					else{
						app.serverManagerList.get(loginSequenceIndex).PTZHome(this.getPtzID(npID));
					}
				}
				else{
					if(this.serverType == ServerTypeIsCrystal){
						app.serverManager.PTZHome(this.getPtzID(npIDext));
					}
					else{
						app.serverManager.PTZHome(npDevicGroup.camera.get(deviceIndex).ptzList.get(0).id);
					}
				}
				break;
			// Stop commands send false for both directions of the axis, since nothing here records
			// which direction was started.
			case Command.PAN_STOP:
				if(Toolkit.loginFromMyView){
					if(this.serverType == ServerTypeIsCrystal){
						 app.serverManagerList.get(loginSequenceIndex).PTZLeft(this.getPtzID(npIDext), false);
						 app.serverManagerList.get(loginSequenceIndex).PTZRight(this.getPtzID(npIDext), false);
					}
					else{
						 app.serverManagerList.get(loginSequenceIndex).PTZLeft(this.getPtzID(npID), false);
						 app.serverManagerList.get(loginSequenceIndex).PTZRight(this.getPtzID(npID), false);
					}
				}
				else{
					if(this.serverType == ServerTypeIsCrystal){
					 app.serverManager.PTZLeft(this.getPtzID(npIDext), false);
					 app.serverManager.PTZRight(this.getPtzID(npIDext), false);
				}
					else{
					 app.serverManager.PTZLeft(npDevicGroup.camera.get(deviceIndex).ptzList.get(0).id, false);
					 app.serverManager.PTZRight(npDevicGroup.camera.get(deviceIndex).ptzList.get(0).id, false);
					}
				}
				break;
			case Command.TILE_STOP:
				if(Toolkit.loginFromMyView){
					if(this.serverType == ServerTypeIsCrystal){
						 app.serverManagerList.get(loginSequenceIndex).PTZUp(this.getPtzID(npIDext), false);
						 app.serverManagerList.get(loginSequenceIndex).PTZDown(this.getPtzID(npIDext), false);
					}
					else{
						 app.serverManagerList.get(loginSequenceIndex).PTZUp(this.getPtzID(npID), false);
						 app.serverManagerList.get(loginSequenceIndex).PTZDown(this.getPtzID(npID), false);
					}
				}
				else{
					if(this.serverType == ServerTypeIsCrystal){
						app.serverManager.PTZUp(this.getPtzID(npIDext), false);
						app.serverManager.PTZDown(this.getPtzID(npIDext), false);
					}
					else{
						app.serverManager.PTZUp(npDevicGroup.camera.get(deviceIndex).ptzList.get(0).id, false);
						app.serverManager.PTZDown(npDevicGroup.camera.get(deviceIndex).ptzList.get(0).id, false);
					}
				}
				break;
			// Stops the four diagonal moves only.
			case Command.PAN_TILE_STOP:
				if(Toolkit.loginFromMyView){
					if(this.serverType == ServerTypeIsCrystal){
						app.serverManagerList.get(loginSequenceIndex).PTZUpLeft(this.getPtzID(npIDext), false);
						app.serverManagerList.get(loginSequenceIndex).PTZUpRight(this.getPtzID(npIDext), false);
						app.serverManagerList.get(loginSequenceIndex).PTZDownLeft(this.getPtzID(npIDext), false);
						app.serverManagerList.get(loginSequenceIndex).PTZDownRight(this.getPtzID(npIDext), false);
					}
					else{
						app.serverManagerList.get(loginSequenceIndex).PTZUpLeft(this.getPtzID(npID), false);
						app.serverManagerList.get(loginSequenceIndex).PTZUpRight(this.getPtzID(npID), false);
						app.serverManagerList.get(loginSequenceIndex).PTZDownLeft(this.getPtzID(npID), false);
						app.serverManagerList.get(loginSequenceIndex).PTZDownRight(this.getPtzID(npID), false);
					}
				}
				else{
					if(this.serverType == ServerTypeIsCrystal){
						app.serverManager.PTZUpLeft(this.getPtzID(npIDext), false);
						app.serverManager.PTZUpRight(this.getPtzID(npIDext), false);
						app.serverManager.PTZDownLeft(this.getPtzID(npIDext), false);
						app.serverManager.PTZDownRight(this.getPtzID(npIDext), false);
					}
					else{
						app.serverManager.PTZUpLeft(npDevicGroup.camera.get(deviceIndex).ptzList.get(0).id, false);
						app.serverManager.PTZUpRight(npDevicGroup.camera.get(deviceIndex).ptzList.get(0).id, false);
						app.serverManager.PTZDownLeft(npDevicGroup.camera.get(deviceIndex).ptzList.get(0).id, false);
						app.serverManager.PTZDownRight(npDevicGroup.camera.get(deviceIndex).ptzList.get(0).id, false);
					}
				}
				break;
			case Command.ZOOM_STOP:
				if(Toolkit.loginFromMyView){
					if(this.serverType == ServerTypeIsCrystal){
					 app.serverManagerList.get(loginSequenceIndex).PTZZoomTele(this.getPtzID(npIDext), false);
					 app.serverManagerList.get(loginSequenceIndex).PTZZoomWide(this.getPtzID(npIDext), false);
					}	
					else{
					 app.serverManagerList.get(loginSequenceIndex).PTZZoomTele(this.getPtzID(npID), false);
					 app.serverManagerList.get(loginSequenceIndex).PTZZoomWide(this.getPtzID(npID), false);
					}
				}
				else{
					if(this.serverType == ServerTypeIsCrystal){
						app.serverManager.PTZZoomTele(this.getPtzID(npIDext), false);
						app.serverManager.PTZZoomWide(this.getPtzID(npIDext), false);
					}	
					else{
						app.serverManager.PTZZoomTele(npDevicGroup.camera.get(deviceIndex).ptzList.get(0).id, false);
						app.serverManager.PTZZoomWide(npDevicGroup.camera.get(deviceIndex).ptzList.get(0).id, false);
					}
				}
				break;
			// Moves to the given preset on the same PTZ device the movement commands use.
			case Command.PRESET_GO:
				if(Toolkit.loginFromMyView){
					if(this.serverType == ServerTypeIsCrystal){
						app.serverManagerList.get(loginSequenceIndex).PresetGo(this.getPtzID(npIDext), preset);
					}
					else{
						app.serverManagerList.get(loginSequenceIndex).PresetGo(this.getPtzID(npID), preset);
					}
				}
				else{
					if(this.serverType == ServerTypeIsCrystal){
						app.serverManager.PresetGo(this.getPtzID(npIDext), preset);	
					}
					else{
						app.serverManager.PresetGo(npDevicGroup.camera.get(deviceIndex).ptzList.get(0).id, preset);	
					}
				}
				break;
			default:
				break;
		}

		return true;
	}
	
	/**
	 * Closes any existing Commander first so this field holds only the new one, then starts it
	 * with the session number and socket template; resetServer must have supplied the template.
	 */
	public void createCommander() {
		closeCommander();
		this.commander = new Commander(userSessionNO, socketTemplate);
		this.commander.setRemoteServer(this);
		this.commander.start();
	}
	
	public void closeCommander() {
		if(this.commander != null) {
			this.commander.close();
			this.commander = null;
		}
	}
	 /**
	  * Returns the first non-loopback address of the requested family, upper-cased; for IPv6 a
	  * zone suffix after '%' is cut off. Any exception is swallowed, and "" comes back when
	  * nothing fits.
	  */
	 public static String getIPAddress(boolean useIPv4) {
         try {
                 List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                 for (NetworkInterface intf : interfaces) {
                         List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                         for (InetAddress addr : addrs) {
                                 if (!addr.isLoopbackAddress()) {
                                         String sAddr = addr.getHostAddress().toUpperCase();
                                         boolean isIPv4 =InetAddressUtils.isIPv4Address(sAddr);
                                         if (useIPv4) {
                                                 if (isIPv4)
                                                         return sAddr;
                                         } else {
                                                 if (!isIPv4) {
                                                         int delim = sAddr.indexOf('%');
                                                         return delim<0 ? sAddr : sAddr.substring(0, delim);
                                                 }
                                         }
                                 }
                         }
                 }
         } catch (Exception ex) { }
         return "";
    }
	 
	/**
	 * Tears the login down once; a call while isLogout is set does nothing and returns true. It
	 * holds both the object monitor and lock. In order: report P2P connection time, clear login
	 * flags, close helpers, clear and detach handles, close the Commander, unsubscribe, destroy
	 * playback and live players, reset indices and ports, then clear isLogout.
	 */
	public synchronized boolean logout(NuApplication app) throws IOException{
		lock.lock();
		try{
			if(!isLogout){
		
			// For relay connections p2pLoginTime holds milliseconds counted by quotaControl and is
			// added to the total; for other NAT types it holds a start timestamp, so the total
			// becomes the time elapsed since then.
			if(Toolkit.isP2pConnection){
					if(Toolkit.nattype.compareTo("relay")==0){
						Toolkit.p2pTotalLoginTime = Toolkit.p2pTotalLoginTime + Toolkit.p2pLoginTime;
					}
					else{
						Toolkit.p2pTotalLoginTime = System.currentTimeMillis() - Toolkit.p2pLoginTime;
					}
	
				// Reports only sessions longer than 10 seconds: 12500 ms gives 12 and is sent,
				// 9000 ms gives 9 and is not.
				if((Toolkit.p2pTotalLoginTime/1000)>10){
	
					try {
					        HttpClient client = new DefaultHttpClient();
							String IFCONFIG = getIPAddress(true);;
							String serverIdParam = URLEncoder.encode(String.valueOf(this.getP2pServerId()), "UTF-8");
	                        String connectionURI = null;
					        // The log endpoint depends on packageType; the query carries the P2P
					        // server ID, whole seconds, Relay or Stun, the platform, the MTU size
					        // and the local IPv4 address. Only IOException is caught around the
					        // request.
					        if(NuApplication.packageType == 1){
					            connectionURI = "https://log-a.example/log_connect_info.php?where=appA&serverid="+
	                            serverIdParam+"&con_time="+(Toolkit.p2pTotalLoginTime/1000)+"&type="+
	                            ((Toolkit.nattype.compareTo("relay")==0)?"Relay":"Stun")+"&device=Android"+"&mtu="+Toolkit.p2pMtuSize+"&ipaddr="+IFCONFIG;
	                        }
	                        else{
	                            connectionURI = "https://log-b.example/log_connect_info.php?where=appB&serverid="+
	                            serverIdParam+"&con_time="+(Toolkit.p2pTotalLoginTime/1000)+"&type="+
	                            ((Toolkit.nattype.compareTo("relay")==0)?"Relay":"Stun")+"&device=Android"+"&mtu="+Toolkit.p2pMtuSize+"&ipaddr="+IFCONFIG;
	                        }
							HttpGet request = new HttpGet(connectionURI);
							client.execute(request);
						}catch(IOException e){
						e.printStackTrace();
						}
					}
				}
	
				// Set for the rest of the teardown so connect and disconnect calls on any server
				// return 1 meanwhile.
				RemoteServer.isLogout = true;
				Toolkit.islogin = false;
				Toolkit.isPlaybackLogin = false;
				Toolkit.currentLoggingServerId = null;
				if(!Toolkit.loginFromMyView){
					if(serverHelperThread != null) { 	
						serverHelperThread.close();
						serverHelperThread = null;
					}
				}
				else{
					if(app.getMyViewServerHelper() != null) { 	
						app.getMyViewServerHelper().close();
						app.setMyViewServerHelper(null);
					}
				}
	
				// Listeners are cleared and handles marked disconnected before detaching, so the
				// detach runs on handles with no listeners attached.
				int i, l;
				for(i=0, l=cameraStreamingHandle.size(); i<l; ++i){
						CameraStreamingHandle cam = cameraStreamingHandle.elementAt(i);
					cam.clearCameraListener();
					cam.clearPacketListener();
					cam.setCameraStatus(CameraStreamingHandle.CameraDisconnected);
				}
	
				this.disconnectAllCamera();
	
				this.closeCommander();
				// Handles are removed only after disconnectAllCamera has used them to find the
				// sessions.
				this.cameraStreamingHandle.removeAllElements();
	
				// My-view logins unsubscribe the Ext handle from their manager; others unsubscribe
				// the plain handle from app.serverManager.
				if(Toolkit.loginFromMyView&&this.loginSequenceIndex!=-1){
					app.serverManagerList.get(this.loginSequenceIndex).UnsubscribeEventExt();
			
				}
				else{
					app.serverManager.UnsubscribeEvent();
				}
	
					// The field is cleared before destroying, so other readers get null from then
					// on. Titan servers destroy through app.serverManager and leave the playback
					// manager connected.
					if(getPlaybackPlayer() != null) { 	
						PlaybackPlayer tmp_player = getPlaybackPlayer();
						setPlaybackPlayer(null);
						if(this.getServerType() != ServerTypeIsTitan){
							app.playbackServerManager.DestroyPlaybackPlayer(tmp_player);
							app.playbackServerManager.DisconnectServer();
						}
						else{
						   app.serverManager.DestroyPlaybackPlayer(tmp_player);	
						}
				}
				
				if(getLiveViewPlayer()!= null) {
					System.out.println("Logout========>>>111111111");
					LiveViewPlayer tmp_player = getLiveViewPlayer();
				    setLiveViewPlayer(null);
				    // My-view logins destroy the player and disconnect through their own manager,
				    // checking the index and entry first for the disconnect.
				    if(Toolkit.loginFromMyView&&this.loginSequenceIndex!=-1){
				    	app.serverManagerList.get(this.loginSequenceIndex).DestroyLiveViewPlayer(tmp_player);
				    	if(this.loginSequenceIndex<app.serverManagerList.size()){
				    		if(app.serverManagerList.get(this.loginSequenceIndex)!=null){
				    		app.serverManagerList.get(this.loginSequenceIndex).DisconnectServer();
				    		}
				    	}
				    }
				    else if(app.serverManager != null) { 
				    	System.out.println("Logout========>>>22222222222");
				    	app.serverManager.DestroyLiveViewPlayer(tmp_player);
				    	System.out.println("Logout========>>>33333333333");
				    	System.out.println("Logout========>>>44444444444");
				    	try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				    	app.serverManager.DisconnectServer();
				    	System.out.println("Logout========>>>55555555555");
				    	try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				
	
				
				this.loginMyView = false;
				this.loginSequenceIndex = -1;
	
				Toolkit.isP2pConnection = false;
				this.p2pLiveviewport = 0;
				this.p2pPlaybackport = 0;
	
				// When serverType is 4 the SAT manager is stopped and released.
				if(this.serverType == 4)
				{
					this.destorySatManager();
				}
	
				// Cleared so that connect calls after a new login work again.
				RemoteServer.isLogout = false;
				return true;
			}
		}
		finally{
			lock.unlock();
		}
		return true;

	}

	/**
	 * Partial teardown: unsubscribes the Ext handle from app.serverManager, closes the helper,
	 * clears and detaches handles and closes the Commander. Players, login flags and indices are
	 * left alone.
	 */
	public synchronized boolean logoutRecordingServer(NuApplication app) throws IOException{
		app.serverManager.UnsubscribeEventExt();
		

		if(serverHelperThread != null) { 	
			serverHelperThread.close();
			serverHelperThread = null;
		}

		int i, l;
		for(i=0, l=cameraStreamingHandle.size(); i<l; ++i){
				CameraStreamingHandle cam = cameraStreamingHandle.elementAt(i);
			cam.clearCameraListener();
			cam.clearPacketListener();
			cam.setCameraStatus(CameraStreamingHandle.CameraDisconnected);
		}

		this.disconnectAllCamera();

		this.closeCommander();
		this.cameraStreamingHandle.removeAllElements();

		return true;
	}
	
	/**
	 * Drops playback state: the playback group becomes null, which makes
	 * disconnectPlaybackCamera(int) return -1, and the player is destroyed. Titan servers destroy
	 * it and disconnect through app.serverManager instead.
	 */
	public synchronized boolean playbackLogout(NuApplication app) throws IOException{

		Toolkit.isPlaybackLogin = false;
		setPlaybackNpDevicGroup(null);
		if(getPlaybackPlayer() != null) { 
			PlaybackPlayer tmp_player = getPlaybackPlayer();
			setPlaybackPlayer(null);
			if(this.getServerType() != ServerTypeIsTitan){ 
				app.playbackServerManager.DestroyPlaybackPlayer(tmp_player);
				app.playbackServerManager.DisconnectServer();
			}
			else{
			   app.serverManager.DestroyPlaybackPlayer(tmp_player);	
			   app.serverManager.DisconnectServer();
			}
		}
		
		return true;
	}
	/**
	 * Creates the manager only once; while one exists the arguments are ignored and the existing
	 * instance is returned.
	 */
	public SatManager createSatManager(String EnvPath, String username, String passwd, String UUID) {
		if(satManager == null) {
			satManager = new SatManager(EnvPath , username , passwd, UUID);
		}
		return satManager;
	}
	
	public SatManager getSatManager() {
		return satManager;
	}
	
	/**
	 * Stops the caller, then destroys; any Throwable from destroySat is printed and the field is
	 * cleared regardless.
	 */
	public void destorySatManager() {
		if(satManager != null) {
			satManager.stopCaller();
			try {
				satManager.destroySat();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		satManager = null;
	}

	private Thread quotacontrolthread;
	
	/**
	 * Starts a thread that runs while logged in over P2P and adds 500 to p2pLoginTime every 500
	 * ms. Past 570000 ms the count is folded into p2pTotalLoginTime, restarted and an alert
	 * raised; after 1141 ticks the counter reads 570500 and trips.
	 */
	public void quotaControl(final int control_port) {
		this.quotacontrolthread = new Thread (new Runnable()
		{			
			  public void run()
				  {
			
					while( Toolkit.islogin  && Toolkit.isP2pConnection )
					{
		    			try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
		    			Toolkit.p2pLoginTime += 500;
		    			if(Toolkit.p2pLoginTime>(long)570000){
		    				Toolkit.p2pTotalLoginTime = Toolkit.p2pTotalLoginTime + Toolkit.p2pLoginTime;
		    				Toolkit.p2pLoginTime = 0;
		    				p2PConnectionTimeout();
		    			}
					}
				  }

		});
			quotacontrolthread.start();

	}
	
	/**
	 * Logs out, printing any IOException, then returns to the root activity with code 1.
	 */
	public void quotaTimeout(){
		try {
			this.logout(app);
		} catch (IOException e) {
			e.printStackTrace();
		}
		NuApplication.popToRootActivity(1);
	 }
	
	public void p2PConnectionTimeout(){
		NuApplication.popAlertdialog();
	}
	
	/**
	 * Writes the four bytes of type low byte first at the buffer's position; type 2 is written as
	 * 02 00 00 00.
	 */
	private void createControlQuotaMsg(ByteBuffer bf, int type){
		bf.put((byte)((byte)type&0xff));
		bf.put((byte)((byte)(type>>>8)&0xff));
		bf.put((byte)((byte)(type>>>16)&0xff));
		bf.put((byte)((byte)(type>>>24)&0xff));
	}

	/**
	 * Reads bytes 0 to 3 of the backing array, ignoring the buffer position, and rebuilds them low
	 * byte first, the layout createControlQuotaMsg writes. Bytes 04 00 00 00 give 4, which matches
	 * QUOTAMSG_ACK. The buffer must be array-backed with at least four bytes.
	 */
	private boolean checkControlQuotaMsg(ByteBuffer bf, int type){
		boolean check = true;
		byte[] typebf = new byte[4];
		typebf[3] = bf.array()[0];
		typebf[2] = bf.array()[1];
		typebf[1] = bf.array()[2];
		typebf[0] = bf.array()[3];
		int bf_type = 0;
		for (int i=0; i<4;i++)
	    {
			bf_type = (bf_type<<8)+ typebf[i];
	    }
		if(bf_type!=type){
			check = false;
		}
		return check;
	}
	
	/**
	 * Everything after the four-byte type is copied into a 64-byte array, so the backing array
	 * must not exceed 68 bytes. The text must hold two comma-separated numbers, the second ending
	 * at the first NUL: "100, 40" followed by NULs gives a quota of 100 and 40 used. Non-numeric
	 * text throws NumberFormatException; any other field count leaves both values unchanged.
	 */
	private void checkQuotaUsed(ByteBuffer bf){
		byte[] quotamsg = new byte[64];
		for(int i=0; i<(bf.array().length-4);i++){
			quotamsg[i] = (byte) bf.array()[i+4];
		}
		String quotamsg_string = new String(quotamsg);
		String[] quota_list = quotamsg_string.split("\\s*,\\s*");
		if(quota_list.length==2){
			i_quota = Integer.valueOf(quota_list[0]).intValue();
			String quota_used = quota_list[1];
			String[] used = quota_used.split("\0");
			i_used = Integer.valueOf(used[0]).intValue();
		}
	}
	
	/**
	 * Appends the ASCII digits of the used-time value at the buffer position: "5" for relay
	 * connections, "0" otherwise.
	 */
	private void p2pUsedTime(ByteBuffer bf){
		int time = 0;
		if(Toolkit.nattype.compareTo("relay")==0){
			time = 5;
		}
		String time_string = String.valueOf(time);
		byte sendData[] = time_string.getBytes();
        
		for(int i=0;i<sendData.length;i++){
			bf.put((byte)sendData[i]);
		}
	}
	
	/**
	 * For Crystal servers only the config update, offline and connection-lost codes are kept and
	 * other codes are dropped; other server types store every code for the event thread.
	 */
	public void setServerEvent(int evnetId, long noticeDeviceID, long eventID){
				
		if(this.getServerType()== ServerTypeIsCrystal){
			if((evnetId==Np_EVENT_CONFIG_UPDATE_setServerList)   ||(evnetId==Np_EVENT_CONFIG_UPDATE_removeServerList)||
		    	(evnetId==Np_EVENT_CONFIG_UPDATE_addUnitDevices) ||(evnetId==Np_EVENT_CONFIG_UPDATE_modifyUnitDevices) ||
		    	(evnetId==Np_EVENT_CONFIG_UPDATE_removeUnitDevices)||(evnetId==Np_EVENT_CONFIG_UPDATE_modifyDeviceBasicInfo) ||
		    	(evnetId==Np_EVENT_CONFIG_UPDATE_setCameraAssociateList) || (evnetId==Np_EVENT_SERVER_OFFLINE) || (evnetId==Np_EVENT_SERVER_CONNECTION_LOST)
		    	)
			{
					// A lost or offline recording server, with a non-zero device ID while an
					// activity is shown, is handled here and never reaches the event thread. The
					// server with that central ID triggers a dialog message and, when it is the
					// recording server in use, disconnects all cameras. If no listed server
					// matches, the event is dropped as well.
					if((noticeDeviceID != 0)&&(evnetId==Np_EVENT_SERVER_CONNECTION_LOST || evnetId==Np_EVENT_SERVER_OFFLINE)&&(Toolkit.currentActivity != null))
					{
						NpServerList recordServerList = new NpServerList();
						if(Toolkit.loginFromMyView){
							app.serverManagerList.get(loginSequenceIndex).GetRecordingServerList(recordServerList);
							}
						else{
							app.serverManager.GetRecordingServerList(recordServerList);
						}
						
						// i tracks the list position, which is compared with recordingServerIndex.
						int i = 0;
						for (final NpServer iter : recordServerList.m_list) {
							if(iter.m_id.centralID ==noticeDeviceID){
	
								Message message = new Message();
								Toolkit.alertDialogDisconnectMsg =  app.getString(R.string.my_view_recording_server_disconnect, iter.m_name);
								message.what = 1;	
								Toolkit.retryLoginMsgTypeList.add(1);
								if(Toolkit.alertDialogHandler!=null){
									Toolkit.alertDialogHandler.sendMessage(message);
								}
									
								serveEvnetId = 0;
								if(this.recordingServerIndex==i){
									this.disconnectAllCamera();
								}
								return;
							}
							i++;
						}
						return;
					}
					serveEvnetId = evnetId;
			}
		}
		else{
			serveEvnetId = evnetId;
		}

	}
	
	
	public void setServerManagerIndex(int index){
		serverManagerIndex = index;
	}
	
	public int getServerManagerIndex()
	{
		return serverManagerIndex;
	}
	
	public void setLoginSequenceIndex(int index){
		loginSequenceIndex = index;
	}
	
	public int getLoginSequenceIndex()
	{
		return loginSequenceIndex;
	}
	
	public void setCameraStartIndex(int index){
		cameraStartIndex = index;
	}
	
	public int getCameraStartIndex()
	{
		return cameraStartIndex;
	}
 
	/**
	 * Starts a thread that wakes every 500 ms while Toolkit.islogin holds and acts on
	 * serveEvnetId. Codes outside the handled set, 0 included, are skipped and left in place.
	 */
	public void eventListen() {
		final RemoteServer server = this;
		this.eventlistenThread = new Thread (new Runnable()
		{
		    int autoLogoutTimer = 0;
			  public void run()
				  {
				  while( Toolkit.islogin )
				  {
					  try {
						Thread.sleep(500);
			    		if ((serveEvnetId != Np_EVENT_SERVER_CONNECTION_LOST)   &&
			    			(serveEvnetId != Np_EVENT_PHYSICAL_DEVICE_TREELIST_UPDATED) &&
			    			(serveEvnetId != Np_EVENT_LOGICAL_DEVICE_TREELIST_UPDATED) &&
			    			(serveEvnetId != Np_EVENT_DEVICE_TREELIST_UPDATED) &&
			    			(serveEvnetId != Np_EVENT_PRIVILEGE_ACCESS_RIGHT_UPDATED) &&
			    			(serveEvnetId != Np_EVENT_PASSWORD_CHANGED) &&
			    			(serveEvnetId != Np_EVENT_ACCOUNT_DELETE) &&
			    			(serveEvnetId != Np_EVENT_SERVICE_NETWORK_SETTING_CHANGED) &&
			    			(serveEvnetId != Np_EVENT_CONFIG_UPDATE_setServerList)   &&
			    			(serveEvnetId != Np_EVENT_CONFIG_UPDATE_removeServerList)&&
			    			(serveEvnetId != Np_EVENT_CONFIG_UPDATE_addUnitDevices) &&
			    			(serveEvnetId != Np_EVENT_CONFIG_UPDATE_modifyUnitDevices) &&
			    			(serveEvnetId != Np_EVENT_CONFIG_UPDATE_removeUnitDevices)&&
			    			(serveEvnetId != Np_EVENT_CONFIG_UPDATE_modifyDeviceBasicInfo) &&
			    			(serveEvnetId != Np_EVENT_CONFIG_UPDATE_setCameraAssociateList)&&
			    			(serveEvnetId != Np_EVENT_SERVER_OFFLINE)    
	                        ) {
			    			continue;
			    		} 

		    		    // A device tree update on Mini or Solo only refreshes the IO lists,
		    		    // without logout.
		    		    if (serveEvnetId == Np_EVENT_DEVICE_TREELIST_UPDATED && 
		    		        (getServerType() == ServerTypeIsMini || getServerType() == ServerTypeIsSolo)) {
		    		        updateDIDOOutputDeviceList();
		    		    }
		    		    else if (!Toolkit.loginFromPushNotification) {
			    			// If server offline or connect lost
			    			// add to my view unlogin list
			    			if(Toolkit.loginFromMyView && (serveEvnetId ==  Np_EVENT_SERVER_OFFLINE || serveEvnetId ==  Np_EVENT_SERVER_CONNECTION_LOST)){
			    				
			    				// Only a server still logged in as part of the view is queued for
			    				// retry and announced; the dialog uses the P2P name for connection
			    				// type 1 and the plain name otherwise.
			    				if(loginMyView){

			    					String serverName;
			    					if(getConnectionType() == 1) { 
										serverName = getP2pServerName();
									}
									else{
										serverName = getName();
									}
			    					
	                                Toolkit.myViewUnLoginServerList.add(server);
									Toolkit.retryUnLoginServer();
			    					
			    					Toolkit.alertDialogDisconnectMsg =  app.getString(R.string.my_view_server_disconnect, serverName);
					    			Message message = new Message();
					    			message.what = 1;	
					    			Toolkit.retryLoginMsgTypeList.add(1);
			    					if(Toolkit.alertDialogHandler!=null){
					    				Toolkit.alertDialogHandler.sendMessage(message);
					    			}
			    				}
			    				loginMyView = false;
				    			serveEvnetId = 0;
			    			}
			    			else{
				        		// Every other handled code logs out, through Toolkit for my-view
				        		// logins or through logout here for single-server logins.
				        		try {
				        			if(Toolkit.loginFromMyView){
				        				Toolkit.logoutMyViewFromEvent();
				        				
				        			}
				        			else{
				        				logout(app);
				        			}
								} catch (IOException e) {
									e.printStackTrace();
								}
				        		
			    			}

			    			// After logout, navigation returns to the root activity with an error
			    			// code chosen by the event.
			    			switch(serveEvnetId)
			    			{
			    				case Np_EVENT_SERVER_CONNECTION_LOST:
			    					NuApplication.popToRootActivity(NuApplication.Errorcode_Server_Connection_Lost);
			    					break;
			    				case Np_EVENT_PHYSICAL_DEVICE_TREELIST_UPDATED:
			    				case Np_EVENT_LOGICAL_DEVICE_TREELIST_UPDATED:
			    				case Np_EVENT_DEVICE_TREELIST_UPDATED:
			    				case Np_EVENT_CONFIG_UPDATE_setServerList:
			    				case Np_EVENT_CONFIG_UPDATE_removeServerList:
			    				case Np_EVENT_CONFIG_UPDATE_addUnitDevices:
			    				case Np_EVENT_CONFIG_UPDATE_modifyUnitDevices:
			    				case Np_EVENT_CONFIG_UPDATE_removeUnitDevices:
			    				case Np_EVENT_CONFIG_UPDATE_modifyDeviceBasicInfo:
			    				case Np_EVENT_CONFIG_UPDATE_setCameraAssociateList:
			    				case Np_EVENT_SERVER_OFFLINE:
									// Within this group, config updates and offline get the
									// Crystal update code, while the three device tree codes get
									// the camera-list code.
									if(serveEvnetId ==  Np_EVENT_CONFIG_UPDATE_setServerList ||
											serveEvnetId ==  Np_EVENT_CONFIG_UPDATE_removeServerList ||
											serveEvnetId ==  Np_EVENT_CONFIG_UPDATE_addUnitDevices ||
											serveEvnetId ==  Np_EVENT_CONFIG_UPDATE_modifyUnitDevices ||
											serveEvnetId ==  Np_EVENT_CONFIG_UPDATE_removeUnitDevices ||
											serveEvnetId ==  Np_EVENT_CONFIG_UPDATE_modifyDeviceBasicInfo ||
											serveEvnetId ==  Np_EVENT_CONFIG_UPDATE_setCameraAssociateList ||
											serveEvnetId ==  Np_EVENT_SERVER_OFFLINE ){
										NuApplication.popToRootActivity(NuApplication.Errorcode_CrystalServerUpdated);
									}
									else{
										NuApplication.popToRootActivity(NuApplication.Errorcode_Camera_List_Updated);
									}
	                                
			    					break;
			    				case Np_EVENT_PRIVILEGE_ACCESS_RIGHT_UPDATED:
			    				case Np_EVENT_PASSWORD_CHANGED:
			    				case Np_EVENT_ACCOUNT_DELETE:
			    					NuApplication.popToRootActivity(NuApplication.Errorcode_Account_Modified);
			    					break;
			    				case Np_EVENT_SERVICE_NETWORK_SETTING_CHANGED:
			    					NuApplication.popToRootActivity(NuApplication.Errorcode_SERVICE_NETWORK_SETTING_CHANGED);
			    					break;
			    				default:
			    					break;
			    			}
		    		    }
		    		    // Cleared after handling so the same code is not acted on at the next
		    		    // tick.
		    		    serveEvnetId = 0; 
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				  }
				  }
		});
		this.eventlistenThread.start();
		
	}
}
