/*
 * Lists stored push notification events from app.pushNotifyEventList and opens
 * PushNotificationPlayActivity for the tapped one. When opened with LoginFromPush, every event is
 * listed. Otherwise it lists only events whose server ID equals that of serverList at serverIndex
 * and whose comma-separated name list contains that server's account name. The adapter holds only
 * message strings, so the click handler and getView map a row back to its event by repeating that
 * filter and counting matches. While resumed, the activity registers itself with NuApplication as
 * the event list activity, and reloadEventList rebuilds the rows with the same filter.
 */
package com.ralleto.platform.android.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import com.actionbarsherlock.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.ralleto.liveviewer.ds.EventInfo;
import com.ralleto.platform.android.NuApplication;
import com.selnobex.surveillance.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PushNotificationEventsActivity extends SherlockActivity {
	private NuApplication app;
	/**
	 * Used as an index into app.serverList whenever loginFromPush is false, so it must then hold a
	 * valid index.
	 */
	private int serverIndex = -1;
	private String username = null;
	/**
	 * Set when the extras contain the LoginFromPush key, whatever its value.
	 */
	private boolean loginFromPush = false;
	// The account whose events the list shows (not set when opened from a push).
	private String userNameInServer = null;
	ListView lv;

	 
	@Override
	public void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		if(Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.push_notification_event_listview);

		lv = (ListView)findViewById(R.id.list_view);
		// getIdentifier returns 0 when the platform has no native action bar title, and the
		// ActionBarSherlock title id is then used.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		if (titleId == 0) {
			titleId = R.id.abs__action_bar_title;
		}
		TextView title = (TextView)findViewById(titleId);
		title.setTextColor(0xffffffff);

	    Bundle bundle = getIntent().getExtras();
	    if (bundle != null) {
	    	// getInt returns 0 when the extras exist but hold no ServerIndex.
	    	serverIndex = bundle.getInt("ServerIndex");
	    	username = bundle.getString("UserName");
	    	if (bundle.containsKey("LoginFromPush")) {
	    		loginFromPush = true;
			}
	 	}

	    // The listener reads app, which is only assigned further down in onCreate; it runs on
	    // taps, after onCreate has finished.
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	         @Override
	         public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	  
	          
	           int i = 0;

	           int position = 0;
	           if(!loginFromPush)
	           {
	        	   
	        	   // Maps list row arg2 to an index in pushNotifyEventList by counting events
	        	   // listed: server ID and user name match. For example, with events for servers
	        	   // A, B, A and A selected, row 1 maps to index 2. With no match, the index stays 0.
	        	   for(int j=0;j<app.pushNotifyEventList.size();j++)
	        	   {
	        		   if(app.serverList.get(serverIndex).getServerId() != null && app.pushNotifyEventList.get(j).getServerID() != null && app.serverList.get(serverIndex).getServerId().compareTo(app.pushNotifyEventList.get(j).getServerID()) == 0 && Arrays.asList(app.pushNotifyEventList.get(j).getNamelist().split(",")).contains(userNameInServer))
	        		   {	
		        		   
	        			   if(i == arg2)
		            	   {
	        				   position = j;
		            		   break;
		            	   }
		        		   i++;
	        		   }
	        	   }
	           }
	           else
	           {
	        	   
	        	   // With LoginFromPush every event is listed in order, so the row number is the
	        	   // event index.
	        	   position = arg2;
	           }

		       int serverIdx = 0;
	           // Looks up the event's server in serverList. The index is -1 when none matches,
	           // as for an event without a server ID.
	           for(serverIdx = 0;serverIdx < app.serverList.size();serverIdx++)
	           {
	              if(app.serverList.get(serverIdx).getServerId() != null && app.pushNotifyEventList.get(position).getServerID() != null && app.serverList.get(serverIdx).getServerId().compareTo(app.pushNotifyEventList.get(position).getServerID()) == 0 )
	              {
	            	  break;
	              }
	           }
	           if(serverIdx == app.serverList.size())
	           {
	        	   serverIdx = -1;
	           }
	           
          	   // Only the first name of the event's list is passed on as UserName.
          	   String[] userName = app.pushNotifyEventList.get(position).getNamelist().split(",");
          	   
	           Bundle bundle = new Bundle();
	           Intent notificationIntent = new Intent(getBaseContext(), PushNotificationPlayActivity.class);
	           // The event is marked read and the list saved before playback opens, so the next
	           // getView for this row colors it black.
	           app.pushNotifyEventList.get(position).setIsRead(true);
	           app.savePushNotifyEventList();
	           // The event's camera ID must be a decimal integer, or parseInt throws
	           // NumberFormatException.
	           bundle.putInt("CameraId", Integer.parseInt(app.pushNotifyEventList.get(position).getCameraID()));
	           bundle.putString("Date", app.pushNotifyEventList.get(position).getEventDate());
	           bundle.putString("Time", app.pushNotifyEventList.get(position).getEventTime());
	           bundle.putInt("ServerIndex", serverIdx);
	           bundle.putString("ServerId", app.pushNotifyEventList.get(position).getServerID());
	           bundle.putString("UserName", userName[0]);
	           bundle.putBoolean("LoginFromPush", loginFromPush);
	           // REORDER_TO_FRONT brings an existing PushNotificationPlayActivity in the task to
	           // the front instead of stacking a new one.
	           notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	           notificationIntent.putExtras(bundle);
	           startActivity(notificationIntent);

	         }
	       });
	    
	    ArrayList<String> items = new ArrayList<String>();

	    app = (NuApplication)getApplication();
	    
	    for (EventInfo ei : app.pushNotifyEventList) {
	    	if (!loginFromPush) {

		    	//The server ID of the server or of the event can be null
		    	if(app.serverList.get(serverIndex).getServerId() != null && ei.getServerID() != null )
		    	{
			    	// The name matched against each event's name list depends on the server's
			    	// connection type: type 0 uses the login user name, any other type the P2P
			    	// user name.
			    	if (app.serverList.get(serverIndex).getConnectionType() == 0) {
			    		userNameInServer = app.serverList.get(serverIndex).getUserName();
			    	}else{
			    		userNameInServer = app.serverList.get(serverIndex).getP2pUserName();
			    	}
			    	
			    	String[] userName = ei.getNamelist().split(",");
			    	
	    			if (Arrays.asList(userName).contains(userNameInServer)&& app.serverList.get(serverIndex).getServerId().compareTo(ei.getServerID()) == 0) {
	    				items.add(ei.getEventMsg());
	    			}
		    	}
	    	}else{
	    		items.add(ei.getEventMsg());
	    	}
	    }

	    // The inner ListAdapter class shares its name with the Android interface, hence the fully
	    // qualified type here.
	    android.widget.ListAdapter adapter = new ListAdapter(this, items);
	    lv.setAdapter(adapter);
	    

	    
	}
	
	public void onResume() {
	    super.onResume();	

		// NuApplication holds this activity only between onResume and onPause or onDestroy.
		NuApplication.setEventlistActivity(this);
		       
	}
	
	public void onPause() {
	    super.onPause();	
	    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		NuApplication.setEventlistActivity(null);
	}
	
	public void onDestroy (){
	    	super.onDestroy();	
			NuApplication.setEventlistActivity(null);
	}
		
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		int auto_rotate = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		if(auto_rotate==0)
			{
				super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//only portrait
			}

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// The options menu callback is used to color the action bar dark grey; returning true lets
		// the menu show.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#333333"))); 
		return true;
	}

	/**
	 * Maps message strings to rows. getView also reads the activity's serverIndex, loginFromPush
	 * and userNameInServer to find each row's event and color it by read state.
	 */
	public class ListAdapter extends BaseAdapter {
	    private Context    context;
	    private List<String> items;
	    private LayoutInflater inflater;

	    public ListAdapter(Context context, List<String> items) {
	        inflater = LayoutInflater.from(context);
	        this.context = context;
	        this.items = items;
	    }

	    /**
	     * setItems does not notify the ListView; reloadEventList calls notifyDataSetChanged right
	     * after it.
	     */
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
			View v = null;
			int i = 0;
			// A recycled row view is reused as is, and only its TextView is updated below.
			if (convertView != null) {
				v = convertView;
			}else {
				v = inflater.inflate(R.layout.activity_pushnotification_events_item, parent, false);
			}

			TextView itemTV = (TextView) v.findViewById(R.id.item);

			int j = 0;
			int eventIndex = 0;
			// Same row-to-event mapping as the click handler. For example, with events for servers
			// A, B, A and A selected, row 2 maps to event index 3. Without a match, index 0 is
			// used.
			if(!loginFromPush)
			{
				   for( j=0;j<app.pushNotifyEventList.size();j++)
		        	   {
		        		   if(app.serverList.get(serverIndex).getServerId() != null && app.pushNotifyEventList.get(j).getServerID() != null && app.serverList.get(serverIndex).getServerId().compareTo(app.pushNotifyEventList.get(j).getServerID()) == 0 && Arrays.asList(app.pushNotifyEventList.get(j).getNamelist().split(",")).contains(userNameInServer))	
		        		   {
		        			   if(i == position)
			            	   {
		        				   eventIndex = j;
			            		   break;
			            	   }
			        		   i++;
		        		   }
		        	   }
			}
			else
			{
				eventIndex = position;
			}
		       	
			
      	  {
				// Unread events are shown in red and read ones in black.
				if (!app.pushNotifyEventList.get(eventIndex).getIsRead()) {
					itemTV.setTextColor(0xffff0000);
				}else{
					itemTV.setTextColor(0xff000000);
				}
				itemTV.setBackgroundColor(0xffffffff);
				itemTV.setPadding(0, 10, 0, 10);
				itemTV.setText(item);
				
      	  }
			return v;
	    } 
	}

	/**
	 * Rebuilds the list with the filter of onCreate: every event when opened from a push, else the
	 * server's events for its account. It runs on the UI thread because the adapter and ListView
	 * may only be changed there.
	 */
	public void reloadEventList(){
		this.runOnUiThread(new Runnable() {
			public void run() {
			    ArrayList<String> items = new ArrayList<String>();
			    // onCreate reads the account only when there were events, so it is read here too.
			    if (!loginFromPush)
			    	userNameInServer = app.serverList.get(serverIndex).getConnectionType() == 0 ? app.serverList.get(serverIndex).getUserName() : app.serverList.get(serverIndex).getP2pUserName();
			    
			    for (EventInfo ei : app.pushNotifyEventList) {
			    	
			    	if (loginFromPush || (app.serverList.get(serverIndex).getServerId() != null && ei.getServerID() != null && Arrays.asList(ei.getNamelist().split(",")).contains(userNameInServer) && app.serverList.get(serverIndex).getServerId().compareTo(ei.getServerID()) == 0))
				    	items.add(ei.getEventMsg());
				    
			    }

			    // The cast holds because onCreate always sets an instance of the inner ListAdapter
			    // on lv.
			    android.widget.ListAdapter adapter = lv.getAdapter();
			    ((ListAdapter)adapter).setItems(items);
			    ((ListAdapter)adapter).notifyDataSetChanged();
			    lv.invalidate();
			    lv.scrollBy(0, 0);
			}
		});

	}
}
