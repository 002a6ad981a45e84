/*
 * Lets the user choose, server by server, the cameras for a custom view that is being created or
 * edited, and saves that view into the application-wide view lists. onCreate builds one
 * expandable-list group for each entry in app.serverList. Expanding a group logs in to that server
 * on a worker thread and works out the server type. Crystal servers then get one child per
 * recording server; other types open MyViewCameraListActivity directly. The add menu item copies
 * app.newMyViewInfo and its three name lists into the saved lists and persists them. Leaving by
 * back disconnects every ServerManager in app.serverManagerList and resets the per-server camera
 * lists, asking first when cameras were picked but not saved.
 */
package com.ralleto.platform.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lib.nuuolink.sat.SatManager;
import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ds.MyViewServerInfo;
import com.ralleto.liveviewer.ds.ServerInfo;
import com.ralleto.liveviewer.net.nusp.NuspError;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.sdk.NpDeviceGroup;
import com.ralleto.sdk.NpDeviceGroupExt;
import com.ralleto.sdk.NpID;
import com.ralleto.sdk.NpIDExt;
import com.ralleto.sdk.NpServerInfo;
import com.ralleto.sdk.NpServerList;
import com.ralleto.sdk.ServerManager;
import com.ralleto.util.Toolkit;
import com.selnobex.surveillance.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;

public class MyViewEditActivity extends SherlockActivity {
	/**
	 * RESULT_SAVE is also the request code for every MyViewCameraListActivity launch in this
	 * activity.
	 */
	public static final int RESULT_SAVE = 1;
	public static final int RESULT_SAVE_AND_CONNECT = 2;
	public static final int RESULT_P2P_CONNECT_FAIL = 3;
	
	/**
	 * Ids for the showDialog/onCreateDialog mechanism. DIALOG_LOGINING is shown before each login
	 * thread starts, and that thread closes it through app.progressDialog.
	 */
	private static final int DIALOG_YES_NO_DELETE_SERVER = 1;
	private static final int DIALOG_LOGINING = 2;
	/**
	 * Map keys for the checked state of a group (G_CB, in groupCheckBox) and of a child (C_CB, in
	 * childCheckBox).
	 */
	private static final String G_CB = "G_CB";	
	private static final String C_CB = "C_CB";
	private HttpClient client;
	private HttpResponse response;
	private NuApplication app;
	private Context context;
	private Handler dialoghandler;
	private String myViewName;
	private String macAddress;
	ExpandableAdapter viewAdapter;
	/**
	 * childs and groups line up with app.serverList, so index i holds server i's label and its
	 * children. The adapter holds these same list objects, so entries added here appear after
	 * notifyDataSetChanged.
	 */
	List<List<Pair<String, NpID>>> childs = new ArrayList<List<Pair<String, NpID>>>();
	List<Map<String, String>> groups = new ArrayList<Map<String, String>>();	
	/**
	 * One map per group, seeded true in onCreate. getChildView switches it to false in edit mode
	 * once a child's C_CB is false.
	 */
	private List<Map<String, Boolean>> groupCheckBox = new ArrayList<Map<String, Boolean>>();
	private List<List<Map<String, Boolean>>> childCheckBox = new ArrayList<List<Map<String, Boolean>>>(); 
	private List<List<String>> childArray;
	List<String> ServerIdList =  new ArrayList<String>();
	/**
	 * Set true on the worker thread just before connecting and false once the connect attempts
	 * finish. Child clicks and the add menu item do nothing while it is true.
	 */
	private boolean loginInProgress = false;
	/**
	 * Sized to app.serverList in onCreate. An entry turns true after a successful login and is not
	 * cleared in this class. It decides whether expanding or collapsing a group opens the camera
	 * page without a second login.
	 */
	private boolean[] serverLoginSuccessArray = null;
	private int loginCount = 0;
	private boolean myViewEdit = false;
	/**
	 * Position in the saved view lists that a save overwrites when myViewEdit is true. It comes
	 * from the intent and stays 0 without extras.
	 */
	private int myViewEditIndex = 0;
	private int totalLoginCount = 0;
	/**
	 * Stays true until saveMyViewInfo stores the view. onBackPressed uses it to choose between the
	 * confirm dialog and leaving at once.
	 */
	private boolean leaveWithoutSaving = true;
	private SatManager satManager;
	private String licenseFilePath;
	private int remote_lvport = 0;
	private int remote_pbport = 0;
	private int remote_ctlport = 0;
	private int remote_webport = 0;
	private String replyString = new String();	
	private String username = "YOUR_USERNAME";
	private String password = "YOUR_PASSWORD";
	private int p2pStatus = 1;
	/**
	 * Set on the first add tap and cleared only when a save is refused for having no cameras, so
	 * one activity instance saves a view at most once.
	 */
	private boolean saveInProgress = false;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // auto rotation is off
        if (Settings.System.getInt(getContentResolver(),  
                Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {  
            // force portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
        } 
		setContentView(R.layout.myview_server_list_view);	     
		ExpandableListView elv=(ExpandableListView)findViewById(R.id.mExpandableListView);
		
		// Publishes this activity through the static Toolkit.currentActivity field shared across
		// the app.
		Toolkit.currentActivity = MyViewEditActivity.this;
	    
	    app = (NuApplication)getApplication();
		int serverCount = 0;
		// One group per configured server. Connection type 0 uses the plain server name; any other
		// type is labelled with its P2P server name. Children start empty and are filled only for
		// Crystal servers after login.
		for (int i = 0; i < app.serverList.size(); i++){
		      // first expand entry
		      List<Pair<String, NpID>> groupChildren = new ArrayList<Pair<String, NpID>>(); 
		      Map<String, String> groupEntry = new HashMap<String, String>();
		      
		      // add "   " before groupname
		      if (app.serverList.get(i).getConnectionType() == 0)
		    	  groupEntry.put("group",  "    " + app.serverList.get(i).getName());
		      else
		    	  groupEntry.put("group",  "    " + app.serverList.get(i).getP2pServerName());
		      
		      groups.add(groupEntry);
              childs.add(groupChildren);
              Map<String, Boolean> curGB = new HashMap<String, Boolean>();
              curGB.put(G_CB,  true);//default is checked
              groupCheckBox.add(curGB);
              childCheckBox.add(new ArrayList<Map<String, Boolean>>());
              serverCount++;
		}

		// set all server login fail
		serverLoginSuccessArray = new boolean[serverCount];
		for (int i = 0; i < serverCount; i++)
			serverLoginSuccessArray[i] = false;

		// read data passed by intent
		Bundle bundle = getIntent().getExtras();
		// Without extras, myViewName stays null, so the title shows empty text and myViewEdit
		// stays false. A save then appends a new view instead of replacing one.
		if (bundle != null){
			myViewName = bundle.getString("MyViewName");
			myViewEdit = bundle.getBoolean("MyViewEdit");
			myViewEditIndex = bundle.getInt("MyViewEditIndex");
		}
		
		// set my view name
		TextView myViewname = (TextView)findViewById(R.id.myViewname);
		myViewname.setText(myViewName);
	      
		viewAdapter = new ExpandableAdapter(this, groups, childs);
	    elv.setAdapter(viewAdapter);
	    
	    // get screen parameters
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Stores the display height in a static Toolkit field so other screens can read it.
		Toolkit.deviceHeightResolution = displaymetrics.heightPixels;
	    
	    context = this;

	    elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					// Children exist only under Crystal groups, one per recording server, so
					// childPosition is a recording-server index. Returning false leaves the
					// default click handling in place.
					if (!loginInProgress){
						
						int serverIndex = groupPosition;
						
						NpDeviceGroupExt curGroup = new NpDeviceGroupExt();
						
						// get camera list of selected recording server
						if (app.cameraListInRecordServer.get(serverIndex).get(childPosition).camera.size() == 0){
							NpIDExt[] empty = new NpIDExt[0];
							app.serverManagerList.get(serverIndex).UpdateDeviceInfo(app.recordServerList.get(serverIndex).m_list.get(childPosition).m_id, empty);
							app.serverManagerList.get(serverIndex).GetCameraDeviceList(app.cameraListInRecordServer.get(serverIndex).get(childPosition), app.recordServerList.get(serverIndex).m_list.get(childPosition).m_id);
						}						
						
							Bundle extras = new Bundle();

							Intent intent = new Intent(MyViewEditActivity.this, MyViewCameraListActivity.class);

							// pass data in bundle
							extras.putInt("ServerIndex", serverIndex);
							extras.putInt("RecordingServerIndex", childPosition);
							extras.putString("MyViewName", myViewName);
							extras.putBoolean("MyViewEdit", myViewEdit);
							intent.putExtras(extras);		
							startActivityForResult(intent,RESULT_SAVE);							
					}
					return false;
				}
			});	      
	}	

	@Override
	public void onBackPressed()	{		
		// With unsaved cameras this only shows a dialog and returns. Its "Ok" button, wired as the
		// negative button, tears everything down and unwinds to the root activity. "Cancel" does
		// nothing.
		if (leaveWithoutSaving){
			if (app.newMyViewInfo.getCameraList().size() != 0){
				// show dialog to remind user of saving configuration
				AlertDialog.Builder alert = new AlertDialog.Builder(MyViewEditActivity.this);
				alert.setTitle("Warning");
				alert.setMessage("Do you want to leave without saving this view?");
				alert.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
				alert.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {	
						// Disconnects every open manager, then destroys the SatManager only for
						// Solo servers.
						for (int i = 0; i < app.serverManagerList.size(); i++){					
							app.serverManagerList.get(i).DisconnectServer();	
						}
						
						// destroy SatManager
						for (int i = 0; i < app.serverList.size(); i++){
							if (app.serverList.get(i).getServerType() == ServerInfo.ServerTypeIsSolo)
								app.serverList.get(i).destorySatManager();
						}
						
						// delete camera list in server
						app.cameraListInServer = new ArrayList<NpDeviceGroup>();
						// cameraListInServer is rebuilt with one empty group per server, so index
						// i still matches app.serverList. recordServerList and
						// cameraListInRecordServer get new entries appended rather than replaced.
						for (RemoteServer server : app.serverList) {
							NpServerList newRecordServerlist = new NpServerList();
							NpDeviceGroup newCameralist = new NpDeviceGroup();
							ArrayList<NpDeviceGroupExt> newCameralistInServer = new ArrayList<NpDeviceGroupExt>();
							app.recordServerList.add(newRecordServerlist);
							app.cameraListInServer.add(newCameralist);
							app.cameraListInRecordServer.add(newCameralistInServer);
						}

						// This path also discards the pending view and its name lists before
						// finishing and calling NuApplication.popToRootActivity(-1).
						app.newMyViewInfo = new MyViewServerInfo();
						app.newMyViewCameraNameList = new ArrayList<String>();
						app.newMyViewUserNameOfServerList = new ArrayList<String>();	
						app.serverManagerList = new ArrayList<ServerManager>();
						app.newMyViewUserNameOfManageServerList = new ArrayList<String>();
						MyViewEditActivity.this.finish();
						NuApplication.popToRootActivity(-1);
					}
				});
				alert.show();	
			}
		}

		// Reached after a successful save or when no camera was chosen. It does the same teardown
		// but keeps app.newMyViewInfo and leaves through super.onBackPressed. Right after the
		// dialog is shown this condition is false, so nothing more happens.
		if (!leaveWithoutSaving || app.newMyViewInfo.getCameraList().size() == 0){
			// disconnect server and update new camera list in server
			for (int i = 0; i < app.serverManagerList.size(); i++){					
				app.serverManagerList.get(i).DisconnectServer();								
			}		
			
			// destroy SatManager
			for (int i = 0; i < app.serverList.size(); i++){
				if (app.serverList.get(i).getServerType() == ServerInfo.ServerTypeIsSolo)
					app.serverList.get(i).destorySatManager();
			}

			// delete camera list in server
			app.cameraListInServer = new ArrayList<NpDeviceGroup>();
			for (RemoteServer server : app.serverList) {
				NpServerList newRecordServerlist = new NpServerList();
				NpDeviceGroup newCameralist = new NpDeviceGroup();
				ArrayList<NpDeviceGroupExt> newCameralistInServer = new ArrayList<NpDeviceGroupExt>();
				app.recordServerList.add(newRecordServerlist);
				app.cameraListInServer.add(newCameralist);
				app.cameraListInRecordServer.add(newCameralistInServer);
			}
			
			// clear disconnect server array list
			app.serverManagerList = new ArrayList<ServerManager>();
			super.onBackPressed();	
		}		
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();	
	}
	
	@Override
	public void onResume(){		
		super.onResume();
	}
	
	@Override
	public void onPause(){			
		super.onPause();	
		
		// set auto rotation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);  
	}
	
    @Override  
    public void onConfigurationChanged(Configuration newConfig) {  
        super.onConfigurationChanged(newConfig);  
        // auto rotation is off
        if (Settings.System.getInt(getContentResolver(),  
                Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {  
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
        }  
    }    
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.layout.menu_myview_server_list,menu);
		// packageType 9 gets a white action bar and light group headers; every other value gets
		// dark grey.
		if (NuApplication.packageType == 9)
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
		else
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#333333")));
		return true;
	}
	
	public void ServerKeepAliveTimeout(){

	}

	public void ServerKickByServer(int reason){

	}	
	
	  /**
	   * The delete-server dialog's Yes button does nothing. DIALOG_LOGINING builds an
	   * indeterminate, non-cancelable progress dialog and stores it in app.progressDialog. That
	   * field is the handle the login thread cancels.
	   */
	  @Override
	  protected Dialog onCreateDialog(int id) {
	      Dialog dialog = null;   
	      switch (id) {
		        case DIALOG_YES_NO_DELETE_SERVER:
			    	dialog = new AlertDialog.Builder(this)
				    .setTitle(R.string.alert_delete_server)
				    .setPositiveButton(R.string.msg_yes, new DialogInterface.OnClickListener() {
					    	public void onClick(DialogInterface dialog, int whichButton) {
	
					    	}
					     })
				    .setNegativeButton(R.string.msg_no, null)
				    .create();
					break;
		        
		        case DIALOG_LOGINING:
		            app.progressDialog = new ProgressDialog(this);
		            app.progressDialog.setMessage(getResources().getString(R.string.msg_connecting));
		            app.progressDialog.setIndeterminate(true);
		            app.progressDialog.setCancelable(false);		            
		            dialog = app.progressDialog;
		            break;
		    
			}
	      
		    return dialog;
	 }
	  
	@Override
	  public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()) {         
	         case R.id.menu_add_btn:
	        	 // Saves only when no login is running, and saveInProgress stops repeated taps
	        	 // from saving twice. Returning false during a login leaves the item unhandled.
	        	 if (!loginInProgress) {
	        		 // save my view info
	        		 if (!saveInProgress) {
	        			 saveInProgress = true;
	        			 saveMyViewInfo();
	        		 }
	        		 return true;
	        	 }
	        	 else
	        		 return false;
	               
	         default:
	      	   return false;
	     }
	  }
	 
	  /**
	   * When cameras were picked and myViewEdit is true, the entries at myViewEditIndex in all
	   * four parallel lists are replaced. Otherwise the entries are appended to all four, which
	   * keeps the lists aligned by index. Example: editing view 1 of three overwrites element 1 of
	   * each list, while a new view becomes element 3. After the four configs are persisted,
	   * leaveWithoutSaving is cleared so the onBackPressed call takes the immediate-leave branch.
	   */
	  public void saveMyViewInfo(){	
		  // check if any camera added to my view	
		  if (app.newMyViewInfo.getCameraList().size() != 0){	
			  if (myViewEdit){
				  app.myViewCameraNameList.set(myViewEditIndex, app.newMyViewCameraNameList);
				  app.myViewServerInfoList.set(myViewEditIndex, app.newMyViewInfo);
				  app.myViewUserNameOfServerList.set(myViewEditIndex, app.newMyViewUserNameOfServerList);
				  app.myViewUserNameOfManageServerList.set(myViewEditIndex, app.newMyViewUserNameOfManageServerList);
			  }
			  else{
				  app.myViewCameraNameList.add(app.newMyViewCameraNameList);
				  app.myViewServerInfoList.add(app.newMyViewInfo);
				  app.myViewUserNameOfServerList.add(app.newMyViewUserNameOfServerList);
				  app.myViewUserNameOfManageServerList.add(app.newMyViewUserNameOfManageServerList);  
			  }
			  
			  // save my view config
			  app.saveMyViewConfig();
			  app.saveMyViewCameraNameConfig();
			  app.saveMyViewUserNameOfServerConfig();
			  app.saveMyViewUserNameOfManageServerConfig();
			  
			  // show successful message
			  Toast toast = Toast.makeText(context, myViewName + " was saved successfully", Toast.LENGTH_LONG);
			  toast.show();
			  leaveWithoutSaving = false;
			  
			  // back to my view page
			  onBackPressed();
		  } 
		  else {
			  // allow saving again once cameras are added
			  saveInProgress = false;
			  AlertDialog.Builder alert = new AlertDialog.Builder(MyViewEditActivity.this);
				alert.setTitle("Warning");
				alert.setMessage("You need to add cameras to this view");
				alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {						
					}
				});
				alert.show();	
		  }
	  }
	  
	  /**
	   * Sets C_CB on every child map of one group to isChecked. A group with no child maps is left
	   * untouched.
	   */
	  private void changeChildStates(int groupPosition,Boolean isChecked) 
		{
			for(int i=0; i < childCheckBox.get(groupPosition).size();i++)
			{
				childCheckBox.get(groupPosition).get(i).put(C_CB, isChecked);
			}
		}
	  
	  /**
	   * Clears the static Toolkit.loginInProgress flag, which is separate from this activity's
	   * field. The alert is posted with runOnUiThread, so the login worker thread can call this.
	   * For packageType 3, code 615 gets fixed text; any other code is turned into text by
	   * NuspError.getMessage. The login thread reports every failure as 606.
	   */
	  public void ServerLoginFail(final int errorCode){
		  	Toolkit.loginInProgress = false;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String errorMessage = new String();					
					if (NuApplication.packageType == 3 && errorCode == 615)
						errorMessage = "no camera connected";
					else
						errorMessage = NuspError.getMessage(errorCode);
					
					// show error message
					AlertDialog.Builder alert = new AlertDialog.Builder(MyViewEditActivity.this);						
					alert.setTitle("Warning Message");
					alert.setMessage(errorMessage);

					alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {		
							
						}
					});
					alert.show();
				}
			});
		}

	  /**
	   * Reads the activity's groups and childs lists directly. Ids are plain positions and
	   * hasStableIds is false, so ids can shift when children are added.
	   */
	  class ExpandableAdapter extends BaseExpandableListAdapter{
	        private Context context;
	        List<List<Pair<String, NpID>>> childs;
	        List<Map<String, String>> groups;

	        public ExpandableAdapter(Context context ,List<Map<String, String>> groups,
	                List<List<Pair<String, NpID>>> childs){
	                this.groups = groups;
	                this.childs = childs;
	                this.context = context;
	        }
	        
	        @Override
	        public Object getChild(int groupPosition, int childPosition){
	                return childs.get(groupPosition).get(childPosition);
	        }

	        @Override
	        public long getChildId(int groupPosition, int childPosition){
	                return childPosition;
	        }

	        @Override
	        public View getChildView(int groupPosition, int childPosition,
	                        boolean isLastChild, View convertView, ViewGroup parent) {
	        	// Child rows reuse convertView when one is given. Group rows, below, inflate a new
	        	// layout on every call.
	        	View v;
	        	if (convertView != null)
	        		v = convertView;
	        	else {
	        		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        		v = layoutInflater.inflate(R.layout.my_view_edit_item, parent, false);
	        	}

		        TextView itemTV = (TextView)v.findViewById(R.id.server_name);
		        itemTV.setText(childs.get(groupPosition).get(childPosition).first);
		        itemTV.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
		        itemTV.setTextSize(26);
		        
				//当其中任何一个子项未被选中时，全选框被清空。 
				if(myViewEdit && childCheckBox.get(groupPosition).size()!=0 && childCheckBox.get(groupPosition).get(childPosition).get(C_CB)!= null && childCheckBox.get(groupPosition).get(childPosition).get(C_CB)==false)
				{
                        groupCheckBox.get(groupPosition).put(G_CB, false); 
				}
		        return v;
	        }

	        @Override
	        public int getChildrenCount(int groupPosition) {
	                return childs.get(groupPosition).size();
	        }

	        @Override
	        public Object getGroup(int groupPosition){
	        		
	                return groups.get(groupPosition);
	        }

	        @Override
	        public int getGroupCount(){
	        		
	                return groups.size();
	        }

	        @Override
	        public long getGroupId(int groupPosition){
	                return groupPosition;
	        }

	        @Override
	        public View getGroupView(int groupPosition, boolean isExpanded,
	                        View convertView, ViewGroup parent){
	        		// The label already carries its four leading spaces from onCreate. Colours
	        		// follow the same packageType 9 split as the action bar.
	        		String name = groups.get(groupPosition).get("group");             
		            LayoutInflater flater = (LayoutInflater) context   
		                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		            // get group view's layout   
		            RelativeLayout layout = (RelativeLayout) flater.inflate(R.layout.my_view_edit_group,   
		                    null); 
		               
		            // group title
		            TextView textView = (TextView) layout.findViewById(R.id.group_tv);
		            textView.setText(name);	
		            if (NuApplication.packageType == 9)
		            	textView.setTextColor(Color.parseColor("#696969"));
		            else
		            	textView.setTextColor(Color.WHITE);
		            textView.setTextSize(26);
		            if (NuApplication.packageType == 9)
		            	layout.setBackgroundColor(Color.parseColor("#EEEEEE"));
		            else
		            	layout.setBackgroundColor(Color.parseColor("#333333"));
		   
	                return layout;
	        }

	        @Override
	        public boolean hasStableIds(){
	                return false;
	        }

	        @Override
	        public boolean isChildSelectable(int groupPosition, int childPosition){
	                return true;
	        }
	        
	        /**
	         * when collapsing a group of a logged-in server, opens its camera list
	         */
	        @Override
	        public final void onGroupCollapsed(int groupPosition){
	        		RemoteServer server = app.serverList.get(groupPosition);
		        	if (serverLoginSuccessArray[groupPosition] && server.getServerType() != ServerInfo.ServerTypeIsCrystal){
		        		Bundle extras = new Bundle();
						
						Intent intent = new Intent(MyViewEditActivity.this, MyViewCameraListActivity.class);
						
						// pass data in bundle
						extras.putInt("ServerIndex", groupPosition);
						extras.putInt("RecordingServerIndex", -1);
						extras.putString("MyViewName", myViewName);
						extras.putBoolean("MyViewEdit", myViewEdit);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtras(extras);		
						startActivityForResult(intent,RESULT_SAVE);
		        	} 

		        	notifyDataSetChanged();
	        }
	        
	        /**
	         * when expanding a group, logs in to the selected server and loads its recording servers or cameras
	         */
	        @Override
	        public final void onGroupExpanded(final int groupPosition){
	
	        	// The progress dialog is shown on the UI thread before the network work moves to a
	        	// new thread. Every return path of that thread cancels app.progressDialog.
	        	MyViewEditActivity.this.showDialog(DIALOG_LOGINING);
			    
	        	new Thread(new Runnable(){
	        		
	        		public void run() {
	        			final ServerManager serverManager = new ServerManager();
	        			boolean loginSuccess = false;

        				// selected server
	        			int serverIndex = groupPosition;
	        			RemoteServer server = app.serverList.get(serverIndex);
	        			
	        			// Stops a second concurrent login, and stops a logged-in Crystal server
	        			// from being loaded again, since its recording-server children are already
	        			// listed.
	        			if (loginInProgress || (serverLoginSuccessArray[groupPosition] && server.getServerType() == ServerInfo.ServerTypeIsCrystal)){
	        				app.progressDialog.cancel();
	        				loginInProgress = false;
	        				return;
	        			}
	        			
	        			// already logged in: open the camera list page, with no second login
	        			if (serverLoginSuccessArray[groupPosition]) {
	        				MyViewEditActivity.this.app.progressDialog.cancel();
	        				MyViewEditActivity.this.loginInProgress = false;
	        				Bundle extras = new Bundle();
							Intent intent = new Intent(MyViewEditActivity.this, MyViewCameraListActivity.class);
							// pass data in bundle												
							extras.putInt("ServerIndex", serverIndex);
							extras.putInt("RecordingServerIndex", -1);
							extras.putString("MyViewName", myViewName);
							extras.putBoolean("MyViewEdit", myViewEdit);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.putExtras(extras);		
							startActivityForResult(intent,RESULT_SAVE);
							return;
        				}
	        			
        				loginInProgress = true;
        				
			        		if (server.getConnectionType() != 0){  
        						String serverHost = "127.0.0.1";
        						int serverPort = 0;
	        					
        						boolean p2pError = false;
        						try {
        							server.p2pLiveviewport = Toolkit.p2pConnection(server);
        							serverPort = server.p2pLiveviewport;
        						} catch (Exception e) {
        							p2pError = true;
        						}
        							
	        					// use user name and password of p2p to connect
        						String userName = server.getP2pUserName(); 
        						String userPasswd = server.getP2pUserPasswd();
        												
        						// connect to server
			        			if (!p2pError && (serverManager.ConnectServer(ServerManager.NpServerType.MAINCONSOLE_LIVEVIEWER, serverHost, serverPort, userName, userPasswd) == 0)){
			        				// get server id
			                		if (server.getServerType() == ServerInfo.ServerTypeIsNotKnown){
			                			StringBuilder str = new StringBuilder();
			                			serverManager.GetServerIdentification(str);
			            				server.setServerId(str.toString());		
			            				
			            				// set server type
			            				server.setServerType(4);
			            				app.serverList.set(serverIndex, server);
			            				app.saveConfig();
			                		} 
			                		
			            			loginSuccess = true;
			            		}	
        					} else {
		        				// A direct connection with unknown type is probed in order:
		        				// Crystal (ConnectServerLite), then Main Console
		        				// (ConnectServerLite), then Titan (ConnectServer). The first call
		        				// that returns 0 fixes the type (5, 1/3/4, or 2), and saveConfig
		        				// persists it, so later logins take the switch below.
		        				if (server.getServerType() == ServerInfo.ServerTypeIsNotKnown){
			        				String userName = server.getUserName();
		                			String userPasswd = server.getPassword();		                		    	                			
		                			
		        					// connect to server
				                	if (serverManager.ConnectServerLite(ServerManager.NpServerType.CRYSTAL, server.getHost(), server.getPort(), userName, userPasswd) == 0){
				                		server.resetServer();
				                		loginSuccess = true;
				                		
				                		StringBuilder str = new StringBuilder();
				                		serverManager.GetServerIdentification(str);
				                		server.setServerId(str.toString());
				                		server.setServerType(5);
				                		app.serverList.set(serverIndex, server);
		                				app.saveConfig();
				                	}
				                	else if (serverManager.ConnectServerLite(ServerManager.NpServerType.MAINCONSOLE_LIVEVIEWER, server.getHost(), server.getPort(), userName, userPasswd) == 0){
				                		server.resetServer();
				                		loginSuccess = true;
				                		
				                		// The stored id is kept for packageType 1 with id "1" and
				                		// for packageType 2 with id "0"; otherwise it is read
				                		// again from the server.
				                		if ((NuApplication.packageType == 1 && server.getServerId().compareTo("1") == 0)
		                						|| (NuApplication.packageType == 2 && server.getServerId().compareTo("0") == 0)){
		                					
		                				} else{
					            			StringBuilder str = new StringBuilder();
				            				serverManager.GetServerIdentification(str);
				            				server.setServerId(str.toString());			            				
		                				}

			            				// get server info
                						NpServerInfo npsi = new NpServerInfo();
                						serverManager.GetServerInfo(npsi);
			            				// set server type by server model
			            				if (NuApplication.packageType == 3){
			            					if (npsi.serverType.compareTo("NVRmini") == 0
			            							|| npsi.serverType.compareTo("DLink_DNS-722-4") == 0
			            							|| npsi.serverType.compareTo("DLink_DNS-726-4") == 0)
					                			server.setServerType(3);
			            					else
					                			server.setServerType(1);
			            				}
				                		else{
				                			if (npsi.serverType.compareTo("NVRmini") == 0){
				                				if (server.getP2pServerId() == null)
				                					server.setServerType(3);
				                				else
				                					server.setServerType(4);
				                			}
				                			else
					                			server.setServerType(1);
				                		}
			                			
			                			app.serverList.set(serverIndex, server);
	                					app.saveConfig();
				                	}
				                	else if (serverManager.ConnectServer(ServerManager.NpServerType.TITAN, server.getHost(), server.getPort(), userName, userPasswd) == 0){
				                		server.resetServer();
				                		StringBuilder str = new StringBuilder();
				                		serverManager.GetServerIdentification(str);
				                		server.setServerId(str.toString());
				                		server.setServerType(2);
				                		app.serverList.set(serverIndex, server);
		                				app.saveConfig();
				                	
				                		loginSuccess = true;
				                	}
				                	
				                	else
				                		loginSuccess = false;
		                		} else{
		                			// Known types reconnect with the stored credentials and the
		                			// same protocol as detection; only types 1, 3 and 4 call
		                			// resetServer. A type outside 1 to 5 leaves loginSuccess
		                			// false.
		                			switch (server.getServerType()){
		                				case 5:
		                		        	if (serverManager.ConnectServerLite(ServerManager.NpServerType.CRYSTAL, server.getHost(), server.getPort(), server.getUserName(), server.getPassword()) == 0)
		                		        		loginSuccess = true;
		                		        	else
		                		        		loginSuccess = false;
		                		        	break;
		                				case 2:
		                		        	if (serverManager.ConnectServer(ServerManager.NpServerType.TITAN, server.getHost(), server.getPort(), server.getUserName(), server.getPassword()) == 0)
		                		        		loginSuccess = true;
		                		        	else
		                		        		loginSuccess = false;
		                		        	break;
		                				case 1:
		                				case 3:
		                				case 4:
		                					if (serverManager.ConnectServerLite(ServerManager.NpServerType.MAINCONSOLE_LIVEVIEWER, server.getHost(), server.getPort(), server.getUserName(), server.getPassword()) == 0){
		                						server.resetServer();
		                						loginSuccess = true;
		                					}
		                					else
		                						loginSuccess = false;
		                			}
		                		}
                			}
                			
        				loginInProgress = false;
			        	
	        			// server login success
	                	if (loginSuccess && server.getServerId() != null){
	                		serverLoginSuccessArray[groupPosition] = true;
	                		
		                		// For Crystal, the recording-server list goes into
		                		// app.recordServerList[serverIndex]. Each recording server then
		                		// gets a child named after it and an empty NpDeviceGroupExt in
		                		// app.cameraListInRecordServer. Example: two recording servers
		                		// give children 0 and 1, and tapping child 1 finds an empty group,
		                		// so onChildClick fetches its cameras.
		                		if (server.getServerType() == ServerInfo.ServerTypeIsCrystal){
		                			// get recording server list
		                			serverManager.GetRecordingServerList(app.recordServerList.get(serverIndex));
	        		        		 
		                			List<Map<String, Boolean>> childCB = new ArrayList<Map<String, Boolean>>();
		                			for (int i = 0; i < app.recordServerList.get(serverIndex).m_list.size(); i++){		                				
		                				// get camera list of record severs
		        						NpIDExt[] empty = new NpIDExt[0];
		        						NpDeviceGroupExt group = new NpDeviceGroupExt();
		        						
		        						// fill the device/camera info of camera of record server
		        						serverManager.UpdateDeviceInfo(app.recordServerList.get(serverIndex).m_list.get(i).m_id, empty);	
		        						serverManager.GetCameraDeviceList(group, app.recordServerList.get(serverIndex).m_list.get(i).m_id);
		        						
		        						NpDeviceGroupExt deviceGroup = new NpDeviceGroupExt();
		                				app.cameraListInRecordServer.get(serverIndex).add(deviceGroup);
		        						
		        						// show record server name in expandable listview
		        						Pair<String, NpID> recordServerChild = new Pair<String, NpID>(app.recordServerList.get(serverIndex).m_list.get(i).m_name, null);
		        						childs.get(groupPosition).add(recordServerChild);				
		        					      
		        						Map<String, Boolean> curCB = new HashMap<String, Boolean>();
		        						curCB.put(C_CB,  true);
		        						childCB.add(curCB);
		                			}
		                			
		                			// set remote server manager
	        						app.serverManagerList.set(serverIndex, serverManager);
	        						
	        						// refresh the list on the UI thread
			                    	MyViewEditActivity.this.runOnUiThread(new Runnable() {
       									@Override
       									public void run() {
		    	                    		viewAdapter.notifyDataSetChanged();
		    	                    		viewAdapter.notifyDataSetInvalidated();
       									}
			                    	});       	        			                    	
		                		} else{
		                			// update camera information in profile and IO device
		                			if (server.getServerType() == ServerInfo.ServerTypeIsMainConsole || server.getServerType() == ServerInfo.ServerTypeIsMini ||	server.getServerType() == ServerInfo.ServerTypeIsSolo){
		            				  // update profile info
		                			  serverManager.UpdateProfileInfo();
		                			  serverManager.UpdateIODeviceInfo();
		                			}
		                			
		                			// get camera list of server
		                			NpDeviceGroup cameralist = new NpDeviceGroup();
	        						serverManager.GetCameraDeviceList(cameralist);
	        						int childCount = cameralist.camera.size();
	        						app.cameraListInServer.set(serverIndex, cameralist);
	        						
	        						// set remote server manager
	        						app.serverManagerList.set(serverIndex, serverManager);	        	        						
    	                    		
    	                			// open the camera list page
    	                			Bundle extras = new Bundle();
    							
    								Intent intent = new Intent(MyViewEditActivity.this, MyViewCameraListActivity.class);
    								
    								// pass data in bundle
    								extras.putInt("ServerIndex", serverIndex);
    								extras.putInt("RecordingServerIndex", -1);
    								extras.putString("MyViewName", myViewName);
    								extras.putBoolean("MyViewEdit", myViewEdit);
    								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    								intent.putExtras(extras);		
    								startActivityForResult(intent,RESULT_SAVE);
		                		}
	                		
	                		app.progressDialog.cancel();
	                	} else{
	                		// login fail
	                		app.progressDialog.cancel();
	                		ServerLoginFail(606);
	                    }
	        		}        			
	           }).start();              
	}
}
}
