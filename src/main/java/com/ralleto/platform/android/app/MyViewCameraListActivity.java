/*
 * Lets the user choose which cameras of one server, or of one recording server under it, belong to
 * the view being edited in app.newMyViewInfo, and writes the choice back into that shared
 * application state. onCreate builds the rows and the per-row lists of names, IDs and checked
 * flags from the application's camera lists, and marks the rows already in the view. The item
 * listener keeps a running count and refuses any change that would push the view past the camera
 * limit. The menu's add button calls saveMyViewInfo, which adds or removes view entries, keeps the
 * manage-server list in step, renumbers camera order and leaves the screen. listShow is shared by
 * the listener, the adapter and the save step, and its index 0 is reserved for the header row.
 */
package com.ralleto.platform.android.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.liveviewer.ds.MyViewCameraInfo;
import com.ralleto.liveviewer.ds.NpIDExtSerializable;
import com.ralleto.liveviewer.ds.ServerInfo;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.sdk.NpDefine;
import com.ralleto.sdk.NpDeviceGroupExt;
import com.ralleto.sdk.NpID;
import com.ralleto.sdk.NpIDExt;
import com.ralleto.sdk.NpSensorProfile;
import com.selnobex.surveillance.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

public class MyViewCameraListActivity extends SherlockActivity {
	private NuApplication app;
	/**
	 * Position of the server in the application's lists (serverList, serverManagerList,
	 * cameraListInServer), taken from the ServerIndex extra.
	 */
	private int serverIndex = -1;
	/**
	 * -1 means the rows list the server's own cameras. Any other value picks a recording server
	 * under that server: its sensors become the rows, and its ID is stored with each saved entry.
	 */
	private int recordingServerIndex = -1;
	/**
	 * Holds one handle per data row, in row order. In recording-server mode the handles are sorted
	 * by device order.
	 */
	private Vector<CameraStreamingHandle> cameraStreamingHandle;
	/**
	 * Checked flag per list row. Index 0 is the header, and index i is the row whose ID is
	 * cameraIDExtList key i-1 and whose name is cameraNameList entry i-1.
	 */
	private List<Boolean> listShow;
	private ListView lv;
	private String myViewName = null;
	private List<String> cameraNameList = new ArrayList<String>();
	/**
	 * Row ID keyed by the zero-based row index without the header, so each key is one less than
	 * the matching listShow index.
	 */
	private Map<Integer, NpIDExt> cameraIDExtList = new HashMap<Integer,NpIDExt>();
	/**
	 * Device order fetched per sensor in reorderCameraSequence; the array is sized to the total
	 * sensor count.
	 */
	private int[] camOrder ;
	private NpDeviceGroupExt cameraList;
	/**
	 * Number of rows in this list that are currently checked; together with cameraNumInOtherServer
	 * it is tested against MyViewMaxCameraNum on every toggle.
	 */
	private int cameraNumInThisServer = 0;
	/**
	 * Number of view entries that match no row here, set at the end of onCreate as the view size
	 * minus the rows found checked.
	 */
	private int cameraNumInOtherServer = 0;
	private String username = null;
	private int myViewUserNameOfServer = 0;
	/**
	 * Upper limit on the cameras in one view, counted across all servers.
	 */
	private static final int MyViewMaxCameraNum = 64;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the system auto-rotate setting is off, the screen is pinned to portrait;
		// onConfigurationChanged repeats this and onPause releases it.
		if(Settings.System.getInt(this.getContentResolver(),Settings.System.ACCELEROMETER_ROTATION, 0) == 0){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		setContentView(R.layout.camera_listview);
		
		lv = (ListView) findViewById(R.id.list_view);
		
		// Without extras, both indices stay -1 and myViewName stays null.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			serverIndex = bundle.getInt("ServerIndex");
			recordingServerIndex = bundle.getInt("RecordingServerIndex");
			myViewName =  bundle.getString("MyViewName");
		}		
		lv.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				if (position == 0) {
			        // header toggles all cameras
					CheckedTextView chkItemAll = (CheckedTextView) v.findViewById(R.id.checkedText);
					// isChecked gives the state before this click, so true means the click clears
					// all rows and false means it checks them all.
					boolean selectAll = chkItemAll.isChecked();
					int cameraNumBeforeSelectAll = cameraNumInThisServer;
					// check count number
					for (int i=1; i < lv.getCount(); i++) {
						if (selectAll != true) {
							if (cameraNumInThisServer < lv.getCount()-1)
								cameraNumInThisServer ++;
						}else if (cameraNumInThisServer > 0) {
							cameraNumInThisServer--;
						}
					}
					// The test includes entries of other servers; e.g. 10 rows plus 60 elsewhere
					// gives 70 > 64, so the warning shows, the count is restored from
					// cameraNumBeforeSelectAll and no row changes.
					if (cameraNumInThisServer + cameraNumInOtherServer > MyViewMaxCameraNum) {
						AlertDialog.Builder alert = new AlertDialog.Builder(MyViewCameraListActivity.this);
					        alert.setTitle("Warning Message");
					        alert.setMessage(cameraNumInThisServer + cameraNumInOtherServer + getResources().getString(R.string.my_view_camera_num_exceed));

					        alert.setNegativeButton("OK",
					                new DialogInterface.OnClickListener() {

					                        @Override
					                        public void onClick(DialogInterface dialog,
					                                        int whichButton) {
					                        }
					                });
							cameraNumInThisServer = cameraNumBeforeSelectAll;
					        alert.show();
					}else {
				
						// Updates only the row views now on screen, then the listShow flag of
						// every data row; rows scrolled off screen take their state from listShow
						// when the adapter rebuilds them.
						for (int i=1; i < lv.getCount(); i++) {
							for (int j=0; j< lv.getChildCount(); j++) {
								RelativeLayout rowView = (RelativeLayout) lv.getChildAt(j);
								CheckedTextView chkItem = ((CheckedTextView) rowView.findViewById(R.id.checkedText));
								if (selectAll != true) {
									chkItem.setChecked(true);
								}else {
									chkItem.setChecked(false);
								}
							}
							if (selectAll != true) {
						        listShow.set(i, true);	// header shall be excluded
							}else {
						        listShow.set(i, false);	// header shall be excluded
							}
						}
					}

			    } else {
					// The count is moved before the limit test, so the test sees the state after
					// this click.
					CheckedTextView chkItem = (CheckedTextView) v.findViewById(R.id.checkedText);
					if (chkItem.isChecked()) {
						cameraNumInThisServer--;
					}else {
						cameraNumInThisServer++;
					}
						
					// Only an increment can cross the limit, so the extra decrement returns the
					// count to its value before the click and the row stays unchecked; e.g. with 4
					// here and 60 elsewhere, a fifth check gives 65, warns, and returns to 4.
					if (cameraNumInThisServer + cameraNumInOtherServer > MyViewMaxCameraNum) {
						AlertDialog.Builder alert = new AlertDialog.Builder(MyViewCameraListActivity.this);
					        alert.setTitle("Warning");
					        alert.setMessage("The maximum camera number of my view is " + MyViewMaxCameraNum);

					        alert.setNegativeButton("OK",
					                new DialogInterface.OnClickListener() {

					                        @Override
					                        public void onClick(DialogInterface dialog,
					                                        int whichButton) {
					                        }
					                });
							cameraNumInThisServer --;
					        alert.show();
					}else {
				        // position counts the header, so list position i maps to entry i-1 of the
				        // ID and name lists.
				        chkItem.setChecked(!chkItem.isChecked());
				        listShow.set(position, chkItem.isChecked());	// header shall be excluded
				    }
				}
			}
		});
	    	
	    listShow = new ArrayList<Boolean>();	// store checked state
	    
		List<String> items = new ArrayList<String>();
		
		app = (NuApplication)this.getApplication();
		StringBuilder serverIdFromServer = new StringBuilder();
		app.serverManagerList.get(serverIndex).GetServerIdentification(serverIdFromServer);
		
		// The header is entry 0 of both items and listShow, and it starts unchecked.
		items.add("All camera"); // header of list
		listShow.add(false);
		
		// Connection type 1 uses the P2P user name. The name chosen here is the one view entries
		// are matched against and stored with.
		if (app.serverList.get(serverIndex).getConnectionType() == 1) {
			username = app.serverList.get(serverIndex).getP2pUserName();
		} else {
			username = app.serverList.get(serverIndex).getUserName();
	}
		
		if (recordingServerIndex == -1) {
			cameraStreamingHandle = new Vector<CameraStreamingHandle>();
			int cameraNum = 0;
			for (int cameraIndex = 0; cameraIndex < app.cameraListInServer.get(serverIndex).camera.size(); cameraIndex++) {
				List<NpSensorProfile> sensorProfile = new ArrayList<NpSensorProfile>();
				app.serverManagerList.get(serverIndex).GetSensorProfile(sensorProfile, 
					app.cameraListInServer.get(serverIndex).camera.get(cameraIndex).sensorList.get(0).id);
				// On Mini and Solo servers, a camera is listed only when its first sensor has an
				// ORIGINAL stream profile with a non-empty codec. A skipped camera adds no row,
				// handle or ID, so cameraNum counts only listed cameras while cameraIndex counts
				// all cameras.
				if (app.serverList.get(serverIndex).getServerType() == ServerInfo.ServerTypeIsMini || app.serverList.get(serverIndex).getServerType() == ServerInfo.ServerTypeIsSolo) {
					int i=0;
					while (i < sensorProfile.size() && sensorProfile.get(i).profile != NpDefine.NpStreamProfile.ORIGINAL)
							i++;	
					if (sensorProfile.size() == i) continue;
					if (sensorProfile.get(i).codec.length() == 0)
						continue;
				}
				
				items.add(app.cameraListInServer.get(serverIndex).camera.get(cameraIndex).name);
				cameraNameList.add(app.cameraListInServer.get(serverIndex).camera.get(cameraIndex).name);
				// add new camera
				CameraStreamingHandle newCameraStreamingHandle = new CameraStreamingHandle(
						cameraIndex, app.cameraListInServer.get(serverIndex).camera.get(
								cameraIndex).name);
				newCameraStreamingHandle.setCameraNpID(app.cameraListInServer.get(serverIndex).camera
						.get(cameraIndex).id);
				cameraStreamingHandle.addElement(newCameraStreamingHandle);
				NpID cameraId = new NpID();
				
				// add checked item in List view
				int k = -1;
				// k stays -1 when the view is empty and ends equal to the view size when no entry
				// matches; any other value is the index of the matching entry. An entry matches
				// when its camera ID equals this camera's, its manage server ID equals this
				// server's, and the user name stored at the same index equals username.
				if (app.newMyViewInfo.getCameraList().size() !=0) {
					for (k = 0; k < app.newMyViewInfo.getCameraList().size(); k++) {
						boolean userAccountFind = false;
						boolean serverIDFind = false;
						if (app.serverList.get(serverIndex).getServerId().compareTo(app.newMyViewInfo.getCameraList().get(k).getManageServerID()) == 0) {
							serverIDFind = true;
							if (username.compareTo(app.newMyViewUserNameOfServerList.get(k)) == 0) {
								userAccountFind = true;
							}
						}
						cameraId.centralID = (int) app.newMyViewInfo.getCameraList().get(k).getCameraID().centralID;
						cameraId.localID = (int) app.newMyViewInfo.getCameraList().get(k).getCameraID().localID;
						if ((cameraStreamingHandle.get(cameraNum).getCameraNpID().centralID == cameraId.centralID) &&
								(cameraStreamingHandle.get(cameraNum).getCameraNpID().localID == cameraId.localID) && 
								 serverIDFind == true && userAccountFind == true) {
							break;
						}
					}
				}
				if (( k != app.newMyViewInfo.getCameraList().size()) && k != -1) { // find camera
					listShow.add(true);
					cameraNumInThisServer++;
				}else {
					listShow.add(false);
				}
	
				NpIDExt newCameraID = new NpIDExt();
				newCameraID.centralID =  cameraStreamingHandle.get(cameraNum).getCameraNpID().centralID;
				newCameraID.localID =  cameraStreamingHandle.get(cameraNum).getCameraNpID().localID;
				// Key cameraNum is the row index without the header, so it pairs with listShow
				// position cameraNum+1.
				cameraIDExtList.put(cameraNum, newCameraID);
				cameraNum++;
			}
		}else {
			// Builds cameraStreamingHandle from the recording server's sensors. When that server
			// has no cameras, it returns false and onCreate stops before setting an adapter, which
			// leaves the list empty.
			if (!reorderCameraSequence())
				return;

			Iterator<CameraStreamingHandle> itC = cameraStreamingHandle
					.iterator();
			int cameraIndex = 0;
			// Each handle here is one sensor, already sorted by device order, so the rows follow
			// that order.
			while (itC.hasNext()) {		
				NpIDExtSerializable cameraId = new NpIDExtSerializable();

				// add checked item in List view
				int k = -1;
				if (app.newMyViewInfo.getCameraList().size() != 0) {
					for (k = 0; k < app.newMyViewInfo.getCameraList().size(); k++) {						
						boolean userAccountFind = false;
						if (app.serverList.get(serverIndex).getServerId()
								.compareTo(
										app.newMyViewInfo.getCameraList().get(k)
												.getManageServerID()) == 0) {
							if (username.compareTo(app.newMyViewUserNameOfServerList.get(k)) == 0) {
								userAccountFind = true;
							}
						}

						cameraId = app.newMyViewInfo.getCameraList().get(k).getCameraID();
						// A view entry matches by camera ID, server ID and the user name at k.
						if ((cameraStreamingHandle.get(cameraIndex)
								.getCameraNpIDExt().centralID == cameraId.centralID)
								&& (cameraStreamingHandle.get(cameraIndex)
										.getCameraNpIDExt().localID == cameraId.localID) && userAccountFind == true) {
							break;
						}
					}
				}
				if (((k != app.newMyViewInfo.getCameraList().size()) && k != -1)) { // find camera
					listShow.add(true);
					cameraNumInThisServer++;
				} else {
					listShow.add(false);
				}

				NpIDExt newCameraID = new NpIDExt();
				newCameraID.centralID = cameraStreamingHandle.get(cameraIndex).getCameraNpIDExt().centralID;
				newCameraID.localID = cameraStreamingHandle.get(cameraIndex).getCameraNpIDExt().localID;
				cameraIDExtList.put(cameraIndex, newCameraID);

				// cameraIndex is advanced before next(), but every get(cameraIndex) above runs
				// first, so the handle, ID and name stay on the same row.
				cameraIndex++;
				String cameraName = itC.next().getName();
				items.add(cameraName);
				cameraNameList.add(cameraName);
			}
		}

		ListAdapter adapter = new ListAdapter(this, items);
		lv.setAdapter(adapter);
		// init camera num in other server
		cameraNumInOtherServer = app.newMyViewInfo.getCameraList().size()-cameraNumInThisServer;
	}
	
	/**
	 * Draws each row from items and from the listShow flag at the same position, so listShow needs
	 * an entry for every item.
	 */
	public class ListAdapter extends BaseAdapter {
		private List<String> items;
		private LayoutInflater inflater;
		private Context context;

		public ListAdapter(Context context, List<String> items) {
			inflater = LayoutInflater.from(context);
			this.context = context;
			this.items = items;
		}
		
		public void setItems(List<String> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String item = items.get(position);
			View v = null; // dynamic row
			// Recycled rows are reused as they are. Every attribute that varies by row is set
			// again below, so no state carries over from the row the view showed before.
			if (convertView != null) {
				v = convertView;
			} else {
				v = inflater.inflate(R.layout.camera_listview_item, parent,
						false);
			}
			
			TextView view = (TextView) v.findViewById(R.id.item);
			CheckedTextView checkedText = (CheckedTextView) v
					.findViewById(R.id.checkedText);
			if (listShow.get(position)) {
				checkedText.setChecked(true);
			} else {
				checkedText.setChecked(false);
			}
			
			// The header gets a gray background; other rows use a light or a dark background
			// depending on whether packageType is 9.
			if (position == 0) {
				checkedText.setBackgroundColor(Color.parseColor("#AAAAAA"));	// gray
			}else {
				
				if (NuApplication.packageType == 9) {
					checkedText.setBackgroundColor(Color.parseColor("#EEEEEE"));
				} else {
					checkedText.setBackgroundColor(Color.parseColor("#333333"));
				}
			}
			
			if (NuApplication.packageType == 9) {
				checkedText.setTextColor(Color.parseColor("#696969"));
			}
			checkedText.setPadding(0, 10, 0, 10);
			checkedText.setTextSize(22);
						
			checkedText.setText(item);
			
			return v;
		}
	}
		
	/**
	 * Merges the checked flags into app.newMyViewInfo. The camera list, newMyViewCameraNameList
	 * and newMyViewUserNameOfServerList run in parallel: each add and each remove below touches
	 * all three at the same index, and the lookups by index rely on that. The method ends by
	 * leaving the screen through onBackPressed.
	 */
	public void saveMyViewInfo() {
		int cameraIndex = 0;
		boolean needNewCamera = false;
		app.newMyViewInfo.setName(myViewName);
		String serverIDIter = new String();
		String serverId = app.serverList.get(serverIndex).getServerId();
		for (int i = 1; i < listShow.size(); i++) {	// header shall be excluded
			NpIDExtSerializable cameraNpId = new NpIDExtSerializable();
			NpIDExtSerializable serverNpId = new NpIDExtSerializable();
			// Server mode stores a zero recording server ID; recording-server mode stores the ID
			// of the chosen recording server.
			if (recordingServerIndex == -1) {
				serverNpId.centralID = 0;
				serverNpId.localID = 0;
			}else {
				serverNpId.centralID = app.recordServerList.get(serverIndex).m_list.get(recordingServerIndex).m_id.centralID;
				serverNpId.localID = app.recordServerList.get(serverIndex).m_list.get(recordingServerIndex).m_id.localID;
			}
			cameraNpId.centralID = cameraIDExtList.get(i-1).centralID;
			cameraNpId.localID = cameraIDExtList.get(i-1).localID;
		
			// Built for every row but added only when the row is checked and absent from the view;
			// its last argument is the current view size.
			MyViewCameraInfo myViewCameraInfo = new MyViewCameraInfo(
					serverId, serverNpId, cameraNpId, app.newMyViewInfo.getCameraList().size());
			// Both searches leave cameraIndex at the matching entry, or at the list size when none
			// matches. Recording-server mode also requires the stored recording server ID to
			// match, so the same camera under two recording servers gives two entries.
			if (recordingServerIndex == -1) {
				for (cameraIndex = 0; cameraIndex < app.newMyViewInfo.m_cameraList.size(); cameraIndex++) {	
					boolean userAccountFind = false;
					boolean serverIDFind = false;
					if (app.serverList.get(serverIndex).getServerId().compareTo(app.newMyViewInfo.getCameraList().get(cameraIndex).getManageServerID()) == 0) {
						serverIDFind = true;
						if (username.compareTo(app.newMyViewUserNameOfServerList.get(cameraIndex)) == 0) {
							userAccountFind = true;
						}
					}
					if ((app.newMyViewInfo.m_cameraList.get(cameraIndex).getCameraID().centralID == cameraNpId.centralID) &&
					    (app.newMyViewInfo.m_cameraList.get(cameraIndex).getCameraID().localID == cameraNpId.localID) && 
					    (app.newMyViewInfo.m_cameraList.get(cameraIndex).getManageServerID().compareTo(serverId) == 0) && serverIDFind == true && userAccountFind == true) {
						break;
					}
				}
			}else {
				for (cameraIndex = 0; cameraIndex < app.newMyViewInfo.m_cameraList.size(); cameraIndex++) {	
					boolean userAccountFind = false;
					if (username.compareTo(app.newMyViewUserNameOfServerList.get(cameraIndex)) == 0) {
						userAccountFind = true;
					}
					if ((app.newMyViewInfo.m_cameraList.get(cameraIndex).getCameraID().centralID == cameraNpId.centralID) &&
					    (app.newMyViewInfo.m_cameraList.get(cameraIndex).getCameraID().localID == cameraNpId.localID) && 
					    (app.newMyViewInfo.m_cameraList.get(cameraIndex).getRecordingServerID().centralID == serverNpId.centralID) &&
					    (app.newMyViewInfo.m_cameraList.get(cameraIndex).getRecordingServerID().localID == serverNpId.localID) &&
					    (app.newMyViewInfo.m_cameraList.get(cameraIndex).getManageServerID().compareTo(serverId) == 0) && userAccountFind == true) {
						break;
					}
				}
			}
			// A checked row that is absent is appended to all three lists, and an unchecked row
			// that is present is removed from all three; any other case leaves the view as it is.
			if (listShow.get(i) == true) {
				if (cameraIndex == app.newMyViewInfo.m_cameraList.size()) {
					// need new camera
					app.newMyViewCameraNameList.add(cameraNameList.get(i-1));
					app.newMyViewUserNameOfServerList.add(username);
					app.newMyViewInfo.m_cameraList.add(myViewCameraInfo);
					needNewCamera = true;
				}else {
					needNewCamera = true;
				} 
			}else {
				// Removing an entry shifts later entries down, but the next row searches again
				// from zero, so no index is carried from one row to the next.
				if (cameraIndex < app.newMyViewInfo.m_cameraList.size()) {
					app.newMyViewCameraNameList.remove(cameraIndex);
					app.newMyViewInfo.m_cameraList.remove(cameraIndex);
					app.newMyViewUserNameOfServerList.remove(cameraIndex); 
				}
			}
		}
		// The view may keep other cameras of this server and user name, e.g. of another of its
		// recording servers; the server then stays listed as well.
		for (cameraIndex = 0; cameraIndex < app.newMyViewInfo.m_cameraList.size(); cameraIndex++) {
			if (app.newMyViewInfo.m_cameraList.get(cameraIndex).getManageServerID().compareTo(serverId) == 0 && username.compareTo(app.newMyViewUserNameOfServerList.get(cameraIndex)) == 0)
				needNewCamera = true;
		}
		// needNewCamera is true when any row is checked or the view keeps a camera of this server
		// and user name. The server and its user name are then added once if absent.
		if (needNewCamera) {
			int k;
			for (k = 0; k < app.newMyViewInfo.m_manageServerIdList.size(); k++) {
				if ((app.newMyViewInfo.m_manageServerIdList.get(k).compareTo(serverId) == 0) && username.compareTo(app.newMyViewUserNameOfManageServerList.get(k)) == 0) {
					break;		
				}
			}
			if (k == app.newMyViewInfo.m_manageServerIdList.size()) {
				app.newMyViewInfo.m_manageServerIdList.add(serverId); // new server and new camera
				if (app.serverList.get(serverIndex).getConnectionType() == 1) {
					app.newMyViewUserNameOfManageServerList.add(app.serverList.get(serverIndex).getP2pUserName()); // new server and new camera
				} else {
					app.newMyViewUserNameOfManageServerList.add(app.serverList.get(serverIndex).getUserName()); // new server and new camera
				}
			}
		}else {
			// No camera of this server and user name is left, so their entry is dropped; other
			// accounts of the same server keep theirs. Both lists must have equal length.
			Iterator<String> myViewUserNameOfManageServerIt = app.newMyViewUserNameOfManageServerList.iterator();
			Iterator<String> serverIDIt = app.newMyViewInfo.m_manageServerIdList.iterator();		
			while (serverIDIt.hasNext()) {
				serverIDIter = serverIDIt.next();
				String userNameOfManageServer = myViewUserNameOfManageServerIt.next();
				if (serverId != null && serverIDIter.compareTo(serverId) == 0 && username.compareTo(userNameOfManageServer) == 0) {
					System.out.println("remove=====>>>>>serverIDIter="+serverIDIter);
					myViewUserNameOfManageServerIt.remove();
					serverIDIt.remove(); // remove server
				}
			}
		}
	
		// Camera order is rewritten as the list position, so gaps left by removals close; e.g.
		// removing entry 1 of orders 0,1,2 leaves orders 0,1.
		for (cameraIndex = 0; cameraIndex < app.newMyViewInfo.m_cameraList.size(); cameraIndex++) {
			app.newMyViewInfo.m_cameraList.get(cameraIndex).setCameraOrder(cameraIndex);
		}
		
		// onBackPressed only calls the superclass, which finishes this activity and returns to the
		// previous screen.
		this.onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();   
	}
	
	/**
	 * Inflates the menu that holds the add button and colors the action bar: white when
	 * packageType is 9, dark gray otherwise.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.layout.menu_myview_camera_list, menu);
		if (NuApplication.packageType == 9) {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
		} else {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#333333")));
		}
		return true;
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bReturn = false;
		
		// Only the add button is handled; it saves and closes the screen. Any other item returns
		// false and is left to the framework.
		switch(item.getItemId()){
		case R.id.menu_add_btn:
			saveMyViewInfo();
			bReturn = true;
			break;
		}
		
		return bReturn;
	}

	@Override 
	public void onResume() { 
		super.onResume(); 
	}
	
	@Override 
	public void onPause() { 
		super.onPause();
		// Releases the portrait lock set in onCreate and clears the application's event list
		// activity reference, which onDestroy clears again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); 
		NuApplication.setEventlistActivity(null);
	} 
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		NuApplication.setEventlistActivity(null);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the portrait lock after a configuration change whenever auto-rotate is off.
		int auto_rotate = Settings.System.getInt(this.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0);
		if (auto_rotate == 0) {
			super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Creates one handle per sensor of every camera on the chosen recording server. Each handle is
	 * named camera name, hyphen, sensor name, and is indexed by its camera's device order from the
	 * server manager; the handles are then sorted by that order. All sensors of one camera share
	 * that order, and Collections.sort is stable, so they stay together in sensor order. Returns
	 * false only when the recording server has no cameras.
	 */
	private boolean reorderCameraSequence(){
		cameraStreamingHandle = new Vector<CameraStreamingHandle>();		
		if (app.cameraListInRecordServer.get(serverIndex).get(recordingServerIndex).camera.size() == 0) {
			return false;
		}
		int camCount = 0;

		// camCount is the total number of sensors and sets the size of camOrder.
		for(int j = 0; j < app.cameraListInRecordServer.get(serverIndex).get(recordingServerIndex).camera.size(); j++) {
			for(int k = 0; k < app.cameraListInRecordServer.get(serverIndex).get(recordingServerIndex).camera.get(j).sensorList.size(); k++)
				camCount++;
		}
		camOrder = new int[camCount];
		int cameraNum = 0;
		for (int i = 0; i < app.cameraListInRecordServer.get(serverIndex).get(recordingServerIndex).camera.size(); i++) {
			for (int j = 0; j < app.cameraListInRecordServer.get(serverIndex).get(recordingServerIndex).camera.get(i).sensorList.size(); j++) {
				AtomicReference<Integer> order = new AtomicReference<Integer>();
				// The order is requested once per sensor but always with the camera's ID, so every
				// sensor of a camera gets the same value.
				app.serverManagerList.get(serverIndex).GetDeviceOrder(order, app.cameraListInRecordServer.get(serverIndex).get(recordingServerIndex).camera.get(i).id);			
				camOrder[cameraNum] = order.get();
				CameraStreamingHandle newCameraStreamingHandle = new CameraStreamingHandle(
						camOrder[cameraNum], app.cameraListInRecordServer.get(serverIndex).get(recordingServerIndex).camera.get(
							i).name+"-"+app.cameraListInRecordServer.get(serverIndex).get(recordingServerIndex).camera.get(
									i).sensorList.get(j).name);
				newCameraStreamingHandle.setCameraNpIDExt(app.cameraListInRecordServer.get(serverIndex).get(recordingServerIndex).camera.get(i).sensorList.get(j).id);		
				cameraStreamingHandle.addElement(newCameraStreamingHandle);
				cameraNum++;
			}
		}
		Collections.sort(cameraStreamingHandle, new Comparator<CameraStreamingHandle>()
		{
			public int compare(CameraStreamingHandle o1, CameraStreamingHandle o2) {
				return o1.getCameraIndex() - o2. getCameraIndex();
			}
		});
		
		return true;
	}
}
