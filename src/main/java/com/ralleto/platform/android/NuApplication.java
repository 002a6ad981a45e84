/*
 * Holds the app-wide state that activities share: four ServerManager instances, the server list,
 * push-notification events and the my-view lists, all created in onCreate and then filled from
 * files in app-private storage. Each file holds one Java-serialized List, read by a load method
 * and rewritten whole by the matching save method, so callers change the public lists and then
 * call the save themselves. Three name lists are seeded to match myViewServerInfoList, which is
 * why loadMyViewConfig runs before their loaders. A static current-activity reference lets
 * popToRootActivity send the user back to ServerListActivity with an error code.
 */
package com.ralleto.platform.android;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lib.nuuolink.android.network.WifiUtils;
import com.lib.nuuolink.android.storage.StorageUtils;
import com.ralleto.liveviewer.MyViewServerHelper;
import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ServerHelper;
import com.ralleto.liveviewer.ds.EventInfo;
import com.ralleto.liveviewer.ds.MyViewServerInfo;
import com.ralleto.liveviewer.ds.ServerInfo;
import com.ralleto.platform.android.app.P2pAlertService;
import com.ralleto.platform.android.app.PushNotificationEventsActivity;
import com.ralleto.platform.android.app.ServerListActivity;
import com.ralleto.sdk.NpDeviceGroup;
import com.ralleto.sdk.NpDeviceGroupExt;
import com.ralleto.sdk.NpServerList;
import com.ralleto.sdk.ServerManager;
import com.ralleto.util.Toolkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NuApplication extends Application {
	public ServerManager serverManager;
	public ServerManager pushNotifyServerManager;
	public ServerManager playbackServerManager;
	public ServerManager serverCheckServerManager;
	public List<ServerManager> serverManagerList;
	/**
	 * Filled by loadConfig with RemoteServer objects linked back to this application; saveConfig
	 * writes them out as ServerInfo copies.
	 */
	public List<RemoteServer> serverList;
	/**
	 * Holds RemoteServer objects in a ServerInfo-typed list, so RemoteServer is a ServerInfo
	 * subtype; loadPushNotifyUnRegCfg fills it and savePushNotifyUnRegCfg writes ServerInfo copies
	 * of it.
	 */
	public List<ServerInfo> pushNotifyUnRegServerList;
	/**
	 * Kept newest first by insertPushNotifyEventList, which keeps at most 20 events per server ID.
	 */
	public List<EventInfo> pushNotifyEventList;
	/**
	 * When the loaders seed the three name lists, they add one inner list per entry here, so index
	 * i of each name list lines up with entry i of this list.
	 */
	public List<MyViewServerInfo> myViewServerInfoList;
	public List<NpServerList> recordServerList;
	public List<List<NpDeviceGroupExt>> cameraListInRecordServer;
	public List<NpDeviceGroup> cameraListInServer;
	public MyViewServerInfo newMyViewInfo;
	public List<List<String>> myViewCameraNameList;
	public List<String> newMyViewCameraNameList;
	public List<List<String>> myViewUserNameOfServerList;
	public List<String> newMyViewUserNameOfServerList;
	public List<String> myViewCameraUserNameOfServer;
	public List<String> newMyViewUserNameOfManageServerList;
	public List<List<String>> myViewUserNameOfManageServerList;
	public ProgressDialog progressDialog;
	/**
	 * Names resolved by openFileInput and openFileOutput inside the app's private files directory;
	 * each file holds one serialized List.
	 */
	private String configFile = "config.txt";
	private String pushNotifyUnRegCfgFile = "pushNotifyUnRegCfgFile.txt";
	private String myViewCfgFile = "myViewCfgFile.txt";
	private String pushNotifyEventFile = "pushNotifyEventFile.txt";
	private String myViewCameraNameFile = "myViewCameraNameFile.txt";
	private String myViewUserNameOfServerFile = "myViewUserNameOfServerFile.txt";
	private String myViewUserNameOfManageServerFile = "myViewUserNameOfManageServerFile.txt";
	/**
	 * Passed to popToRootActivity and sent as the "Errorcode" extra; they must stay above zero,
	 * because popToRootActivity adds the extra only for a code greater than 0.
	 */
	public static final int Errorcode_OutOfQuota = 1;
	public static final int Errorcode_Server_Connection_Lost = 2;
	public static final int Errorcode_Camera_List_Updated = 3;
	public static final int Errorcode_Account_Modified = 4;
	public static final int Errorcode_SERVICE_NETWORK_SETTING_CHANGED = 5;
	public static final int Errorcode_ConnectionIsTimeout = 6;
	public static final int Errorcode_CrystalServerUpdated = 7;
	public static final int Errorcode_Crystal_RecordingServer_Connection_Lost = 8;

	/**
	 * One of these is written to packageType by onCreate, chosen by matching the package name
	 * exactly.
	 */
	public static final int NUUO_IVIEWER = 1;
	public static final int NOLOGO_ISECURITY = 2;
	public static final int DLINK_DVIEWCAM = 3;
	public static final int NETGEAR_READYNAS_SURVEILANCE = 4;
	public static final int EZWATCH_EZWATCH = 5;
	public static final int EVERFOCUS_NEVIOREMOTE = 6;
	public static final int LEVELONE_ICAMSECURE = 7;
	public static final int ZAVIO_CAMGRABA = 8;
	public static final int SEAGATE_SURVEILLANCE = 9;

	private ServerHelper serverHelperThread;
	private MyViewServerHelper myViewServerHelperThread;
	/**
	 * Stays at this default when the package name in onCreate matches none of the listed ids.
	 */
	public static int packageType = NUUO_IVIEWER;
	/**
	 * Set to true by popToRootActivity and never cleared in this class.
	 */
	public static boolean popToRootView;
	/**
	 * Static so that the static popToRootActivity and popAlertdialog can reach it without an
	 * application instance.
	 */
	private static Activity currentActivity = null;
	private static PushNotificationEventsActivity eventlistActivity = null;

	@Override
	public void onCreate() {
		// All collections must exist before the load calls below, because every loader appends to
		// them rather than assigning them.
		serverManager = new ServerManager();
		pushNotifyServerManager = new ServerManager();
		playbackServerManager = new ServerManager();
		serverCheckServerManager = new ServerManager();
		serverList = new ArrayList<RemoteServer>();
		pushNotifyUnRegServerList = new ArrayList<ServerInfo>();
		pushNotifyEventList = new ArrayList<EventInfo>();
		serverManagerList = new ArrayList<ServerManager>();
		myViewServerInfoList = new ArrayList<MyViewServerInfo>();
		recordServerList = new ArrayList<NpServerList>();
		cameraListInRecordServer = new ArrayList<List<NpDeviceGroupExt>>();
		cameraListInServer = new ArrayList<NpDeviceGroup>();

		newMyViewInfo = new MyViewServerInfo();
		myViewCameraNameList = new ArrayList<List<String>>();
		newMyViewCameraNameList = new ArrayList<String>();
		myViewUserNameOfServerList = new ArrayList<List<String>>();
		newMyViewUserNameOfServerList = new ArrayList<String>();
		newMyViewUserNameOfManageServerList = new ArrayList<String>();
		myViewUserNameOfManageServerList = new ArrayList<List<String>>();
		myViewCameraUserNameOfServer = new ArrayList<String>();

		// Order matters: loadMyViewConfig fills myViewServerInfoList, whose size the three name
		// loaders after it use to decide whether to seed empty lists. loadMyViewConfig may also
		// clear those name lists and rewrite their files.
		loadConfig();
		loadPushNotifyUnRegCfg();
		loadPushNotifyEventList();
		loadMyViewConfig();
		loadMyViewCameraNameConfig();
		loadMyViewUserNameOfServerConfig();
		loadMyViewUserNameOfManageServerConfig();

		// compareTo(...) == 0 is an exact string match. Only the first four branches assign
		// SENDER_ID; the others leave it at its previous value, which is null when nothing else
		// has set it.
		String packageName = this.getApplicationContext().getPackageName();
		if (packageName.compareTo("com.ralleto.platform.android") == 0) {
			PushNotificationCommonUtilities.SENDER_ID = "SENDER_ID_PLACEHOLDER_1";
			packageType = NUUO_IVIEWER;
		}
		else if (packageName
				.compareTo("com.surveillancesystem.isecurity") == 0) {
			PushNotificationCommonUtilities.SENDER_ID = "SENDER_ID_PLACEHOLDER_2";
			packageType = NOLOGO_ISECURITY;
		}
		else if (packageName.compareTo("com.dlink.dviewcam") == 0) {
			PushNotificationCommonUtilities.SENDER_ID = "SENDER_ID_PLACEHOLDER_3";
			packageType = DLINK_DVIEWCAM;
		}
		else if (packageName.compareTo("com.netgear.surveillance") == 0) {
			PushNotificationCommonUtilities.SENDER_ID = "SENDER_ID_PLACEHOLDER_4";
			packageType = NETGEAR_READYNAS_SURVEILANCE;
		}
		else if (packageName.compareTo("com.ezwatch.ezwatch") == 0) {
			packageType = EZWATCH_EZWATCH;
		}
		else if (packageName.compareTo("com.everfocus.NevioRemote") == 0) {
			packageType = EVERFOCUS_NEVIOREMOTE;
		}
		else if (packageName.compareTo("com.levelone.icamsecure") == 0) {
			packageType = LEVELONE_ICAMSECURE;
		}
		else if (packageName.compareTo("com.zavio.camgraba") == 0) {
			packageType = ZAVIO_CAMGRABA;
		}
		else if (packageName.compareTo("com.selnobex.surveillance") == 0) {
			packageType = SEAGATE_SURVEILLANCE;
		}
		// Stores this device's Wi-Fi MAC address in Toolkit for other code to read.
		Toolkit.deviceWifiMac = WifiUtils.getMacAddress(getApplicationContext());
		try {
			// If the asset named license cannot be written, the exception is printed,
			// p2pLicensePath keeps its old value and startup carries on.
			Toolkit.p2pLicensePath = StorageUtils.writeAssetsFile(getApplicationContext(), "license");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Static fields last as long as the process, so clearing them here means a new Application
		// starts with no tracked activity.
		currentActivity = null;
		eventlistActivity = null;
	}

	@Override
	public void onTerminate() {
	}

	/**
	 * Rebuilds each stored ServerInfo as a RemoteServer bound to AndroidPlatform.getInstance() and
	 * appends it to serverList without clearing the list first. Any failure, such as a missing
	 * file on first run, is printed, and only the entries added before the failure remain.
	 */
	public void loadConfig() {
		FileInputStream fis = null;
		try {
			fis = openFileInput(configFile);
			ObjectInputStream in = new ObjectInputStream(fis);
			@SuppressWarnings("unchecked")
			List<ServerInfo> list = (List<ServerInfo>) in.readObject();
			ServerInfo si;
			RemoteServer server;
			// Every entry has already been read into list, so the stream can be closed before the
			// loop.
			in.close();
			Iterator<ServerInfo> it = list.iterator();
			while (it.hasNext()) {
				si = it.next();
				server = new RemoteServer(AndroidPlatform.getInstance());
				server.setServerInfo(si.getName(), si.getHost(), si.getPort(),
						si.getPlaybackPort(), si.getUserName(),
						si.getPassword(), si.getConnectionType(),
						si.getP2pServerName(), si.getP2pServerId(),
						si.getP2pUserName(), si.getP2pUserPasswd(),
						si.getPushNotificationEnable(), si.getServerId(), 
						si.getServerType());
				// Links each server back to this application; loadPushNotifyUnRegCfg does not make
				// this call for its servers.
				server.setNuApplication(this);
				serverList.add(server);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// the header or readObject threw before the stream was closed
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e1) {
				}
			}
		}
	}

	/**
	 * Converts each RemoteServer into a new ServerInfo and writes the whole list. MODE_PRIVATE
	 * replaces the earlier contents of the file instead of appending to them.
	 */
	public void saveConfig() {
		FileOutputStream fos;
		try {
			List<ServerInfo> list = new ArrayList<ServerInfo>();
			fos = openFileOutput(configFile, Context.MODE_PRIVATE);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			Iterator<RemoteServer> it = serverList.iterator();
			while (it.hasNext()) {
				RemoteServer rs = it.next();
				ServerInfo server = new ServerInfo(rs);
				list.add(server);
			}
			out.writeObject(list);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears myViewServerInfoList and rebuilds each entry from its name, server ID list and camera
	 * list. If the file is missing, the exception is thrown before the empty-list check, so the
	 * name files below are not reset.
	 */
	public void loadMyViewConfig() {
		FileInputStream fis = null;
		try {
			fis = openFileInput(myViewCfgFile);
			ObjectInputStream in = new ObjectInputStream(fis);
			@SuppressWarnings("unchecked")
			List<MyViewServerInfo> myViewList = (List<MyViewServerInfo>) in
			.readObject();

			MyViewServerInfo si;
			MyViewServerInfo server;
			in.close();
			myViewServerInfoList.clear();
			Iterator<MyViewServerInfo> it = myViewList.iterator();
			while (it.hasNext()) {
				si = it.next();
				server = new MyViewServerInfo(si.getName(),
						si.getServerIdList(), si.getCameraList());
				myViewServerInfoList.add(server);
			}
			// A stored list that reads back empty means no my views exist. The three name lists
			// are emptied and their files rewritten empty, so old names cannot line up with views
			// created later.
			if(myViewServerInfoList.size()==0){
				System.out.println("1111nuapp=====>>>loadMyViewConfig()");
				System.out.println("1111nuapp=====>>>loadMyViewConfig()");
				myViewCameraNameList.clear();
				myViewServerInfoList.clear();
				myViewUserNameOfManageServerList.clear();
				myViewUserNameOfServerList.clear();	
				saveMyViewCameraNameConfig();
				saveMyViewUserNameOfServerConfig();
				saveMyViewUserNameOfManageServerConfig();
			}
			System.out.println("loadMyViewConfig====>>myViewServerInfoList size="+myViewServerInfoList.size());
		} catch (Exception e) {
			e.printStackTrace();
			// the header or readObject threw before the stream was closed
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e1) {
				}
			}
		}
	}

	/**
	 * Writes a copy of each entry made with the MyViewServerInfo copy constructor, replacing the
	 * file's contents.
	 */
	public void saveMyViewConfig() {
		System.out.println("nuapp=====>>>saveMyViewConfig()");
		System.out.println("nuapp=====>>>saveMyViewConfig()");
		FileOutputStream fos;
		try {
			List<MyViewServerInfo> myViewList = new ArrayList<MyViewServerInfo>();
			fos = openFileOutput(myViewCfgFile, Context.MODE_PRIVATE);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			for (MyViewServerInfo myViewServerInfo : myViewServerInfoList) {
				MyViewServerInfo server = new MyViewServerInfo(myViewServerInfo);
				myViewList.add(server);
			}
			out.writeObject(myViewList);
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the "SetCameraName" flag in the "Preference" shared preferences. The first time views
	 * exist and the flag is false, it seeds one empty name list per view, saves them and sets the
	 * flag. For example, 3 stored views give 3 empty lists. In every other case it sets the flag
	 * and then reads the file.
	 */
	public void loadMyViewCameraNameConfig() {
		try {
			SharedPreferences settings = getSharedPreferences("Preference",MODE_PRIVATE);
			boolean setCameraName = settings.getBoolean("SetCameraName", false);

			if(myViewServerInfoList.size()!=0&&!setCameraName){
				List<String> cameraName;
			        for (int i = 0; i < myViewServerInfoList.size(); i++) {
				         cameraName = new ArrayList<String>();
				         myViewCameraNameList.add(cameraName);
			        }
				saveMyViewCameraNameConfig();
				settings.edit().putBoolean("SetCameraName", true).commit();
			}
			else{
				// The flag is committed before the read, so a missing file on this path is only
				// printed, and later starts will still take this read path.
				settings.edit().putBoolean("SetCameraName", true).commit();
				FileInputStream fis = openFileInput(myViewCameraNameFile);
				ObjectInputStream in = new ObjectInputStream(fis);
				@SuppressWarnings("unchecked")
				List<List<String>> myViewCameraNameListNonvol = (List<List<String>>) in.readObject();
				List<String> si;
				in.close();
			    Iterator<List<String>> it = myViewCameraNameListNonvol.iterator();
			    while (it.hasNext()) {
				    si = it.next();
                                    // Appends to the existing list without clearing it first.
                                    myViewCameraNameList.add(si);
			    }
			}
			System.out.println("loadMyViewCameraNameConfig====>>myViewCameraNameList size="+myViewCameraNameList.size());

		}  catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the inner list references into a new outer list and writes it whole, so the file ends
	 * up matching myViewCameraNameList at the time of the call.
	 */
	public void saveMyViewCameraNameConfig() {
		FileOutputStream fos;
		try {
			List<List<String>> myViewCameraNameListNonvol = new ArrayList<List<String>>();
			fos = openFileOutput(myViewCameraNameFile, Context.MODE_PRIVATE);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			for (List<String> myViewCamera : myViewCameraNameList) {
				myViewCameraNameListNonvol.add(myViewCamera);
			}
			out.writeObject(myViewCameraNameListNonvol);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like loadMyViewCameraNameConfig but uses the "SetMyViewServerName" flag and
	 * myViewUserNameOfServerFile. It clears the list before seeding, though not before reading.
	 */
	public void loadMyViewUserNameOfServerConfig() {
		try {
			SharedPreferences settings = getSharedPreferences("Preference",MODE_PRIVATE);
			boolean setMyViewServerName = settings.getBoolean("SetMyViewServerName", false);

			if(myViewServerInfoList.size()!=0&&!setMyViewServerName){
				myViewUserNameOfServerList.clear();
				List<String> userName;
			    for (int i = 0; i < myViewServerInfoList.size(); i++) {
			    	userName = new ArrayList<String>();
					myViewUserNameOfServerList.add(userName);
			    }
				saveMyViewUserNameOfServerConfig();
				settings.edit().putBoolean("SetMyViewServerName", true).commit();
			}
			else{
				settings.edit().putBoolean("SetMyViewServerName", true).commit();
			    FileInputStream fis = openFileInput(myViewUserNameOfServerFile);
				ObjectInputStream in = new ObjectInputStream(fis);
			    @SuppressWarnings("unchecked")
                            List<List<String>> myViewUserNameOfServerListNonvol = (List<List<String>>) in.readObject();
			    List<String> si;
			    in.close();
			    Iterator<List<String>> it = myViewUserNameOfServerListNonvol.iterator();
			    while (it.hasNext()) {
				    si = it.next();
				    myViewUserNameOfServerList.add(si);
			    }
			}

			System.out.println("loadMyViewUserNameOfServerConfig====>>myViewUserNameOfServerList size="+myViewUserNameOfServerList.size());
		}  catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes myViewUserNameOfServerList as a new outer list holding the same inner lists,
	 * replacing the file's contents.
	 */
	public void saveMyViewUserNameOfServerConfig(){
		FileOutputStream fos;
        try {
			List<List<String>> myViewUserNameOfServerListNonvol = new ArrayList<List<String>>();
			fos = openFileOutput(myViewUserNameOfServerFile, Context.MODE_PRIVATE);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			for (List<String> myViewUserName : myViewUserNameOfServerList) {
			myViewUserNameOfServerListNonvol.add(myViewUserName);
			}
			out.writeObject(myViewUserNameOfServerListNonvol);
			out.close();
        } catch (IOException e) {
			e.printStackTrace();
        }
	}

	/**
	 * Works like loadMyViewUserNameOfServerConfig but uses the "SetMyViewManageServerName" flag
	 * and myViewUserNameOfManageServerFile, and fills myViewUserNameOfManageServerList.
	 */
	public void loadMyViewUserNameOfManageServerConfig() {
		try {
			SharedPreferences settings = getSharedPreferences("Preference",MODE_PRIVATE);
			boolean setMyViewManageServerName = settings.getBoolean("SetMyViewManageServerName", false);

			if(myViewServerInfoList.size()!=0&&!setMyViewManageServerName){
				myViewUserNameOfManageServerList.clear();
				List<String> userName;
			    for (int i = 0; i < myViewServerInfoList.size(); i++) {
			    	userName = new ArrayList<String>();
					myViewUserNameOfManageServerList.add(userName);
			    }
				saveMyViewUserNameOfManageServerConfig();
				settings.edit().putBoolean("SetMyViewManageServerName", true).commit();
			}
			else{
				settings.edit().putBoolean("SetMyViewManageServerName", true).commit();
			    FileInputStream fis = openFileInput(myViewUserNameOfManageServerFile);
			    ObjectInputStream in = new ObjectInputStream(fis);
			    @SuppressWarnings("unchecked")
                            List<List<String>> myViewUserNameOfServerListNonvol = (List<List<String>>) in.readObject();
			    List<String> si;
			    in.close();
			    Iterator<List<String>> it = myViewUserNameOfServerListNonvol.iterator();
			    while (it.hasNext()) {
				    si = it.next();
				    myViewUserNameOfManageServerList.add(si);
			    }
			}

			System.out.println("loadMyViewUserNameOfManage====>>loadMyViewUserNameOfManage size="+myViewUserNameOfManageServerList.size());
		}  catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes myViewUserNameOfManageServerList to myViewUserNameOfManageServerFile; the local
	 * variable name is shared with the method above, but this list is a different one.
	 */
	public void saveMyViewUserNameOfManageServerConfig(){
		FileOutputStream fos;
        try {
			List<List<String>> myViewUserNameOfServerListNonvol = new ArrayList<List<String>>();
			fos = openFileOutput(myViewUserNameOfManageServerFile, Context.MODE_PRIVATE);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			for (List<String> myViewUserName : myViewUserNameOfManageServerList) {
			myViewUserNameOfServerListNonvol.add(myViewUserName);
			}
			out.writeObject(myViewUserNameOfServerListNonvol);
			out.close();
        } catch (IOException e) {
			e.printStackTrace();
        }
	}
	
	/**
	 * Checks that the file exists first, so on first run nothing is read and nothing is printed.
	 * Each stored entry is rebuilt as a RemoteServer with the same fourteen settings loadConfig
	 * uses.
	 */
	public void loadPushNotifyUnRegCfg() {
		try {
			File file = this.getBaseContext().getFileStreamPath(
					pushNotifyUnRegCfgFile);
			if (file.exists()) {
				FileInputStream fis = openFileInput(pushNotifyUnRegCfgFile);
				ObjectInputStream in = new ObjectInputStream(fis);
				@SuppressWarnings("unchecked")
				List<ServerInfo> list = (List<ServerInfo>) in.readObject();
				ServerInfo si;
				RemoteServer server;
				in.close();
				Iterator<ServerInfo> it = list.iterator();
				while (it.hasNext()) {
					si = it.next();
					server = new RemoteServer(AndroidPlatform.getInstance());
					server.setServerInfo(si.getName(), si.getHost(),
							si.getPort(), si.getPlaybackPort(),
							si.getUserName(), si.getPassword(),
							si.getConnectionType(), si.getP2pServerName(),
							si.getP2pServerId(), si.getP2pUserName(),
							si.getP2pUserPasswd(), si.getPushNotificationEnable(),
							si.getServerId(), si.getServerType());
					pushNotifyUnRegServerList.add(server);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes a ServerInfo copy of each entry, so the file holds plain ServerInfo objects even
	 * though the list holds RemoteServer objects.
	 */
	public void savePushNotifyUnRegCfg() {
		FileOutputStream fos;
		try {
			List<ServerInfo> list = new ArrayList<ServerInfo>();
			fos = openFileOutput(pushNotifyUnRegCfgFile, Context.MODE_PRIVATE);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			Iterator<ServerInfo> it = pushNotifyUnRegServerList.iterator();
			while (it.hasNext()) {
				ServerInfo rs = it.next();
				ServerInfo server = new ServerInfo(rs);
				list.add(server);
			}
			out.writeObject(list);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the stored EventInfo objects exactly as read, keeping their order, which is newest
	 * first if they were saved from insertPushNotifyEventList.
	 */
	@SuppressWarnings("unchecked")
	public void loadPushNotifyEventList() {
		try {
			File file = this.getBaseContext().getFileStreamPath(pushNotifyEventFile);
			if(!file.exists()) 
				System.out.println("====================>file does not exist");
			else {
				FileInputStream fis = openFileInput(pushNotifyEventFile);
				ObjectInputStream in = new ObjectInputStream(fis);
				List<EventInfo> list = (List<EventInfo>) in.readObject();
				EventInfo ei;
				in.close();
				Iterator<EventInfo> it = list.iterator();
				while(it.hasNext()) {
					ei = it.next();
					pushNotifyEventList.add(ei);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes an EventInfo copy of each event in list order, replacing the file's contents.
	 */
	public void savePushNotifyEventList() {
		FileOutputStream fos;
		try {
			List<EventInfo> list = new ArrayList<EventInfo>();
			fos = openFileOutput(pushNotifyEventFile, Context.MODE_PRIVATE);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			Iterator<EventInfo> it = pushNotifyEventList.iterator();
			while (it.hasNext()) {
				EventInfo ei = it.next();
				EventInfo event = new EventInfo(ei);
				list.add(event);
			}
			out.writeObject(list);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new list in which events from other servers keep their place. It returns false,
	 * leaving the list unchanged, when an event from the same server matches on camera, type,
	 * name, time and date. It does not save; callers must call savePushNotifyEventList to keep the
	 * change.
	 */
	public boolean insertPushNotifyEventList(String Msg, String name, String sID, String cID, String eTime, String eDate, String eType) {
		List<EventInfo> list = new ArrayList<EventInfo>();
		EventInfo event;
		int count = 0;

		Iterator<EventInfo> it = pushNotifyEventList.iterator();
		while (it.hasNext()) {
			EventInfo ei = it.next();
			// events of other servers, and those without a server ID, are kept
			if(ei.getServerID() == null || sID == null || ei.getServerID().compareTo(sID) != 0) {
				list.add(ei);
			} else {
				// same event > return false
				if(ei.getCameraID().compareTo(cID) == 0 && ei.getEventType().compareTo(eType) == 0
						&& ei.getNamelist().compareTo(name) == 0 && ei.getEventTime().compareTo(eTime) == 0
						&& ei.getEventDate().compareTo(eDate) == 0)
					return false;

				// same server: keep at most 19 older events, 20 with the new one
				if(count < 19) {
					// Example: server A already has 20 events, newest first. The first 19 are kept
					// and the oldest is dropped, then the new event brings the count back to 20.
					list.add(ei);
					count++;
				}
			}
		}

		event = new EventInfo();
		event.setEventInfo(Msg, name, sID, cID, eTime, eDate, eType, false);
		// Putting the new event at index 0 keeps the list newest first, which the count limit
		// above depends on to drop the oldest events.
		list.add(0, event);
		// The contents are replaced in place, so any caller holding pushNotifyEventList sees the
		// new order.
		pushNotifyEventList.clear();
		pushNotifyEventList.addAll(list);

		return true;
	}
	
	/**
	 * Returns true when the type starts with one of the four prefixes and the camera ID is not
	 * "-1". For example, "CameraEvent" with camera "2" gives true, while "IOEvent2" gives false
	 * because only "IOEvent1" matches. Both arguments must be non-null.
	 */
	public boolean isNeedWriteEventList(String eventType, String cameraId) {
		if((eventType.startsWith("CameraEvent") || eventType.startsWith("PosEvent")
			|| eventType.startsWith("IvsEvent") || eventType.startsWith("IOEvent1")) &&
			cameraId.compareTo("-1") != 0)
			return true;
		else
			return false;
	}	

	/**
	 * Always sets popToRootView and clears Toolkit.isSingleView. It starts a new screen only when
	 * a tracked activity exists and is not already ServerListActivity; afterwards tracking is
	 * cleared until the next activity registers.
	 */
	public static void popToRootActivity(int errorcode) {
		popToRootView = true;
		Toolkit.isSingleView = false;
		if(!(currentActivity instanceof ServerListActivity) && currentActivity != null) {
			Intent intent = new Intent(currentActivity, ServerListActivity.class);
			// clear all activities above ServerListActivity
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(errorcode > 0)
				intent.putExtra("Errorcode", errorcode);
			currentActivity.startActivity(intent);
			setCurrentActivity(null);
		}
	}

	public static void setCurrentActivity(Activity activity){
		currentActivity = activity;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}
	
	/**
	 * Clears the tracked activity only when it is the one passed in, so a call from an activity
	 * that is no longer current leaves the newer registration in place.
	 */
	public void resetCurrentActivity(Activity activity) {
		if(currentActivity != null && currentActivity.equals(activity)) {
			setCurrentActivity(null);
		}
	}
	
	/**
	 * Starts P2pAlertService from the tracked activity, so an activity must be registered through
	 * setCurrentActivity before this is called.
	 */
	public static void popAlertdialog() {
		Intent intent = new Intent(currentActivity, P2pAlertService.class);
		currentActivity.startService(intent);
	}

	public static void setEventlistActivity(PushNotificationEventsActivity activity) {
		eventlistActivity = activity;
	}

	public PushNotificationEventsActivity getEventlistActivity() {
		return eventlistActivity;
	}

	/**
	 * These accessors synchronize on the application instance, so a thread that reads a helper
	 * reference sees what the last setter on another thread stored.
	 */
	public final synchronized ServerHelper getServerHelper() {
		return serverHelperThread;
	}

	public final synchronized void setServerHelper(ServerHelper temp) {
		serverHelperThread = temp;
	}

	public final synchronized MyViewServerHelper getMyViewServerHelper() {
		return myViewServerHelperThread;
	}

	public final synchronized void setMyViewServerHelper(MyViewServerHelper temp) {
		myViewServerHelperThread = temp;
	}
}
