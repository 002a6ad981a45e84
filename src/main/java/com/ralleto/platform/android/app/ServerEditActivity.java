/*
 * Shows a form for adding or editing one remote server entry, reached either by network address
 * and ports or by peer-to-peer server ID, and hands the entered values back to the calling screen
 * as an activity result. onCreate fills the form from the launch extras, shows the rows for the
 * chosen connection type, and wires up the save and cancel buttons and the type radio group.
 * Saving reads the visible fields, normalizes a dotted numeric address and runs checkInput. That
 * check validates the fields and rejects matches with other entries in the application's server
 * list, and only a passing check sets the result and finishes. A failure shows a warning dialog
 * and leaves the form open, while the options menu offers a version dialog and a delete
 * confirmation that returns the edited position.
 */
package com.ralleto.platform.android.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.util.Toolkit;
import com.selnobex.surveillance.R;

import java.util.regex.Pattern;

public class ServerEditActivity extends SherlockActivity
{		
	/**
	 * These values double as result codes. SAVE and CONNECT return the form data, and delete
	 * returns BTN_CANCEL with a "ServerIndex" extra, so the receiving activity must keep the same
	 * numbers.
	 */
	private static final int BTN_SAVE		= 1;
	private static final int BTN_CONNECT	= 2;
	private static final int BTN_CANCEL		= 3;
	/**
	 * Application object. Its serverList is scanned by checkInput for duplicates, and list
	 * positions there are compared with the "SelectedServerIndex" extra.
	 */
	private NuApplication app	=	null;
	/**
	 * True only when the launch extras contain the "ServerEdit" key. It selects the edit menu
	 * instead of the add menu and makes the duplicate scan skip the edited entry.
	 */
	private boolean serverEdit	=	false;
	/**
	 * Position of the edited entry in app.serverList. It stays -1 when adding and is returned as
	 * "ServerIndex" when deletion is confirmed.
	 */
	private int serverIndex		=	-1;
	/**
	 * Launch extras, kept so the radio-group listener can refill the form when the connection type
	 * changes. Null when the activity was started without extras.
	 */
	private Bundle bundle		=	null;
	/**
	 * Kept for the resource-identifier lookup in showSwInfo.
	 */
	private Context context		= 	null;	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// ACCELEROMETER_ROTATION is 0 when auto-rotate is off, and the 0 default covers a missing
		// setting. The screen is then pinned to portrait, and onConfigurationChanged repeats this
		// check.
		int get_auto_rotate = Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		if(get_auto_rotate == 0){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.server_edit);	
		context = this;
		TextView element;
		app = (NuApplication) getApplication();

		
		// Package type 9 uses black text on its labels and buttons, which pairs with the white
		// action bar set in onCreateOptionsMenu.
		if(NuApplication.packageType == 9) {
			element = (TextView)findViewById(R.id.site_text_server_name);
			element.setTextColor(Color.parseColor("#000000"));
			
			element = (TextView)findViewById(R.id.site_text_server_address);
			element.setTextColor(Color.parseColor("#000000"));
			
			element = (TextView)findViewById(R.id.site_text_server_port);
			element.setTextColor(Color.parseColor("#000000"));
			
			element = (TextView)findViewById(R.id.site_text_playback_server_port);
			element.setTextColor(Color.parseColor("#000000"));
			
			element = (TextView)findViewById(R.id.site_text_username);
			element.setTextColor(Color.parseColor("#000000"));
			
			element = (TextView)findViewById(R.id.site_text_password);
			element.setTextColor(Color.parseColor("#000000"));
			
			element = (TextView)findViewById(R.id.site_button_save);
			element.setTextColor(Color.parseColor("#000000"));
			
			element = (TextView)findViewById(R.id.site_button_cancel);
			element.setTextColor(Color.parseColor("#000000"));
		}
		
		bundle = this.getIntent().getExtras();
		Button savebutton = (Button)this.findViewById(R.id.site_button_save);
        Button cancelbutton = (Button)this.findViewById(R.id.site_button_cancel);
        final RadioButton ipRadioBox = (RadioButton)findViewById(R.id.ip_checkbox);
        RadioGroup radioButtonGroup = (RadioGroup)findViewById(R.id.ip_checkbox_group);
        final RadioButton nuuoRadioBox = (RadioButton)findViewById(R.id.nuuo_checkbox);
        // Only package types 1 and 2 offer the choice between address and peer-to-peer, each with
        // its own label on the second button. Other types hide the whole group, but the checked
        // state of the hidden buttons still decides the connection type at save.
        if (NuApplication.packageType == 1) {
        	nuuoRadioBox.setText("ezNUUO");
        } else if (NuApplication.packageType == 2) {
        	nuuoRadioBox.setText("findNVR");
        } else {
        	radioButtonGroup.setVisibility(View.GONE);
        	nuuoRadioBox.setVisibility(View.GONE);
        	ipRadioBox.setVisibility(View.GONE);
        }
                
        if(bundle != null) 
        {           
        	// Only the presence of the key marks edit mode; its value is never read.
        	if (bundle.containsKey("ServerEdit")) {
        		serverEdit = true;
        		serverIndex = bundle.getInt("SelectedServerIndex");
        	}
        	// ConnectionType 0 means address-based and any other value means peer-to-peer. Each
        	// field is filled only when its key is present, so a partial bundle leaves the other
        	// fields as laid out.
        	if (bundle.containsKey("ConnectionType")) {
        		if(bundle.getInt("ConnectionType") == 0) {
        			ipRadioBox.setChecked(true);
        			
        			if(bundle.containsKey("ServerName"))
            		{
            			EditText edit = (EditText)this.findViewById(R.id.site_edit_server_name);
                    	edit.setText(bundle.getString("ServerName"));
            		}
            		
            		if(bundle.containsKey("ServerAddress"))
            		{
            			EditText edit = (EditText)this.findViewById(R.id.site_edit_server_address);
                    	edit.setText(bundle.getString("ServerAddress"));
            		}
            		
            		if(bundle.containsKey("Port"))
            		{
            			EditText edit = (EditText)this.findViewById(R.id.site_edit_server_port);
                    	// Ports travel as ints and are shown as decimal text, so 8000 becomes
                    	// "8000".
                    	edit.setText(String.valueOf(bundle.getInt("Port")));
            		}
            		
            		if(bundle.containsKey("PlaybackPort"))
            		{
            			EditText edit = (EditText)this.findViewById(R.id.site_edit_playback_server_port);
                    	edit.setText(String.valueOf(bundle.getInt("PlaybackPort")));
            		}
            		
            		if(bundle.containsKey("UserName"))
            		{
            			EditText edit = (EditText)this.findViewById(R.id.site_edit_username);
            			// A user name key that is present but null is skipped, leaving the field
            			// as laid out.
            			if(bundle.getString("UserName") != null)
            				edit.setText(bundle.getString("UserName"));
            		}
            		
            		if(bundle.containsKey("Password"))
            		{
            			EditText edit = (EditText)this.findViewById(R.id.site_edit_password);
                    	edit.setText(bundle.getString("Password"));
            		} 
        		} else {
        			nuuoRadioBox.setChecked(true);
        			
        			// Peer-to-peer entries reuse the name, user name and password boxes, but their
        			// values come from separate P2p keys. The two sets stay apart in the extras.
        			if(bundle.containsKey("P2pServerName"))
            		{
            			EditText edit = (EditText)this.findViewById(R.id.site_edit_server_name);
                    	edit.setText(bundle.getString("P2pServerName"));
            		}
        			
        			if(bundle.containsKey("P2pServerId"))
            		{
            			EditText edit = (EditText)this.findViewById(R.id.site_edit_server_id);
                    	edit.setText(bundle.getString("P2pServerId"));
            		}
        			
        			if(bundle.containsKey("P2pUserName"))
            		{
            			EditText edit = (EditText)this.findViewById(R.id.site_edit_username);
                    	edit.setText(bundle.getString("P2pUserName"));
            		}
        			
        			if(bundle.containsKey("P2pUserPasswd"))
            		{
            			EditText edit = (EditText)this.findViewById(R.id.site_edit_password);
                    	edit.setText(bundle.getString("P2pUserPasswd"));
            		} 
        		}	
        	}
        	
    		// Bundle.getInt returns 0 for a missing key, so extras without ConnectionType get the
    		// address layout. The new LayoutParams replace every rule the username label had in
    		// the layout file and keep only BELOW. The label therefore sits under the
    		// playback-port field in address mode and under the server-id field in peer-to-peer
    		// mode.
    		if (bundle.getInt("ConnectionType") == 0) {
    			this.findViewById(R.id.site_text_server_id).setVisibility(View.INVISIBLE);
    	        this.findViewById(R.id.site_edit_server_id).setVisibility(View.INVISIBLE);
    	        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
    	        p.addRule(RelativeLayout.BELOW, R.id.site_edit_playback_server_port);
    	        this.findViewById(R.id.site_text_username).setLayoutParams(p);
    		} else {
    			// Hidden rows use INVISIBLE, so they keep their space in the layout instead of
    			// collapsing.
    			this.findViewById(R.id.site_text_server_address).setVisibility(View.INVISIBLE);
    	        this.findViewById(R.id.site_edit_server_address).setVisibility(View.INVISIBLE);
    	        this.findViewById(R.id.site_edit_server_port).setVisibility(View.INVISIBLE);
    	        this.findViewById(R.id.site_text_server_port).setVisibility(View.INVISIBLE);
    	        this.findViewById(R.id.site_edit_playback_server_port).setVisibility(View.INVISIBLE);
    	        this.findViewById(R.id.site_text_playback_server_port).setVisibility(View.INVISIBLE);
    	        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
    	        p.addRule(RelativeLayout.BELOW, R.id.site_edit_server_id);
    	        this.findViewById(R.id.site_text_username).setLayoutParams(p);
    		}
    		
		}
		else
		{
			// Without extras the form opens as a new address-based entry with the server-id row
			// hidden.
			ipRadioBox.setChecked(true);
			this.findViewById(R.id.site_edit_server_id).setVisibility(View.INVISIBLE);
			this.findViewById(R.id.site_text_server_id).setVisibility(View.INVISIBLE);
			EditText edit;
			edit = (EditText)this.findViewById(R.id.site_edit_server_port);
		}
		
		savebutton.setOnClickListener(new View.OnClickListener()
		{			
			public void onClick(View v)
			{
				onClickEditFinish(v, BTN_SAVE);
			}
		});
		
		// Cancel passes BTN_CANCEL to onClickEditFinish, which skips reading and checking the
		// fields and just finishes.
		cancelbutton.setOnClickListener(new View.OnClickListener()
		{	
			public void onClick(View v)
			{
				onClickEditFinish(v, BTN_CANCEL);
			}
		});
		
		// Registered after the initial setChecked calls, so it runs only on later type changes. It
		// hides every warning label, refills the fields for the newly chosen type from the launch
		// extras, and swaps which rows are visible.
		radioButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
		      // checkedId is the RadioButton selected
				ServerEditActivity.this.findViewById(R.id.site_text_server_address_warn).setVisibility(View.INVISIBLE);
				ServerEditActivity.this.findViewById(R.id.site_text_server_name_warn).setVisibility(View.INVISIBLE);
				ServerEditActivity.this.findViewById(R.id.site_text_server_id_warn).setVisibility(View.INVISIBLE);
				ServerEditActivity.this.findViewById(R.id.site_text_server_port_warn).setVisibility(View.INVISIBLE);
				ServerEditActivity.this.findViewById(R.id.site_text_username_warn).setVisibility(View.INVISIBLE);
				ServerEditActivity.this.findViewById(R.id.site_text_playback_server_port_warn).setVisibility(View.INVISIBLE);
				
				// Only the address keys are used here. A stored port of 0 is not written, so the
				// port field keeps what it shows, and fields whose keys are absent keep any typed
				// text across the switch.
				if(checkedId == ipRadioBox.getId()) {
					if(bundle != null) {
						if(bundle.containsKey("ServerName"))
	            		{
							EditText edit = (EditText)ServerEditActivity.this.findViewById(R.id.site_edit_server_name);
							if(bundle.getString("ServerName") != null)
								edit.setText(String.valueOf(bundle.getString("ServerName")));
							else
								edit.setText(null);
	            		}
	            		
	            		if(bundle.containsKey("ServerAddress"))
	            		{
	            			EditText edit = (EditText)ServerEditActivity.this.findViewById(R.id.site_edit_server_address);
	                    	edit.setText(bundle.getString("ServerAddress"));
	            		}
	            		
	            		if(bundle.containsKey("Port"))
	            		{
	            			EditText edit = (EditText)ServerEditActivity.this.findViewById(R.id.site_edit_server_port);
	            			if(bundle.getInt("Port") != 0)
	            				edit.setText(String.valueOf(bundle.getInt("Port")));
	            		}
	            		
	            		if(bundle.containsKey("PlaybackPort"))
	            		{
	            			EditText edit = (EditText)ServerEditActivity.this.findViewById(R.id.site_edit_playback_server_port);
	            			if(bundle.getInt("PlaybackPort") != 0)
	            				edit.setText(String.valueOf(bundle.getInt("PlaybackPort")));
	            		}
	            		
	            		if(bundle.containsKey("UserName"))
	            		{
	            			EditText edit = (EditText)ServerEditActivity.this.findViewById(R.id.site_edit_username);
	            			if(bundle.getString("UserName") != null)
	            				edit.setText(String.valueOf(bundle.getString("UserName")));
	            			else
	            				edit.setText(null);
	            		}
	            		
	            		if(bundle.containsKey("Password"))
	            		{
	            			EditText edit = (EditText)ServerEditActivity.this.findViewById(R.id.site_edit_password);
	            			if(bundle.getString("Password") != null)
	            				edit.setText(String.valueOf(bundle.getString("Password")));
	            			else
	            				edit.setText(null);
	            		}
					}
					
					// Same visibility and label anchoring as the address case in onCreate.
					ServerEditActivity.this.findViewById(R.id.site_edit_server_id).setVisibility(View.INVISIBLE);
					ServerEditActivity.this.findViewById(R.id.site_text_server_id).setVisibility(View.INVISIBLE);
					ServerEditActivity.this.findViewById(R.id.site_edit_server_address).setVisibility(View.VISIBLE);
					ServerEditActivity.this.findViewById(R.id.site_text_server_address).setVisibility(View.VISIBLE);
					ServerEditActivity.this.findViewById(R.id.site_edit_server_port).setVisibility(View.VISIBLE);
					ServerEditActivity.this.findViewById(R.id.site_text_server_port).setVisibility(View.VISIBLE);
					ServerEditActivity.this.findViewById(R.id.site_edit_playback_server_port).setVisibility(View.VISIBLE);
					ServerEditActivity.this.findViewById(R.id.site_text_playback_server_port).setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
	                        RelativeLayout.LayoutParams.WRAP_CONTENT,
	                        RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	        p.addRule(RelativeLayout.BELOW, R.id.site_edit_playback_server_port);
	    	        ServerEditActivity.this.findViewById(R.id.site_text_username).setLayoutParams(p);
				} else {
					
					// The peer-to-peer keys overwrite the shared name, user and password boxes
					// only when the key is present in the extras.
					if(bundle != null) {
						ServerEditActivity.this.findViewById(R.id.site_edit_server_id).setVisibility(View.VISIBLE);
						ServerEditActivity.this.findViewById(R.id.site_text_server_id).setVisibility(View.VISIBLE);
						ServerEditActivity.this.findViewById(R.id.site_edit_server_address).setVisibility(View.INVISIBLE);
						ServerEditActivity.this.findViewById(R.id.site_text_server_address).setVisibility(View.INVISIBLE);
						ServerEditActivity.this.findViewById(R.id.site_edit_server_port).setVisibility(View.INVISIBLE);
						ServerEditActivity.this.findViewById(R.id.site_text_server_port).setVisibility(View.INVISIBLE);
						ServerEditActivity.this.findViewById(R.id.site_edit_playback_server_port).setVisibility(View.INVISIBLE);
						ServerEditActivity.this.findViewById(R.id.site_text_playback_server_port).setVisibility(View.INVISIBLE);
						RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
		                        RelativeLayout.LayoutParams.WRAP_CONTENT,
		                        RelativeLayout.LayoutParams.WRAP_CONTENT);
		    	        p.addRule(RelativeLayout.BELOW, R.id.site_edit_server_id);
		    	        ServerEditActivity.this.findViewById(R.id.site_text_username).setLayoutParams(p);
		    	        
	    	        	if(bundle.containsKey("P2pServerId"))
	            		{
	            			EditText edit = (EditText)ServerEditActivity.this.findViewById(R.id.site_edit_server_id);
	            			edit.setText(bundle.getString("P2pServerId"));
	            		}
		    	        
		    	        if(bundle.containsKey("P2pServerName"))
	            		{
		    	        	EditText edit = (EditText)ServerEditActivity.this.findViewById(R.id.site_edit_server_name);
	                    	edit.setText(bundle.getString("P2pServerName"));
	            		}
			        	
	    	        	if(bundle.containsKey("P2pUserName"))
	            		{
	            			EditText edit = (EditText)ServerEditActivity.this.findViewById(R.id.site_edit_username);
	            			edit.setText(bundle.getString("P2pUserName"));
	            		}
			        	
			        	if(bundle.containsKey("P2pUserPasswd"))
	            		{
	            			EditText edit = (EditText)ServerEditActivity.this.findViewById(R.id.site_edit_password);
	            			if(bundle.getString("P2pUserPasswd") != null)
	            				edit.setText(bundle.getString("P2pUserPasswd"));
	            			else
	            				edit.setText(null);
	            		}
					}
					
					// Applied whether or not extras exist, so a new entry also shows the server-id
					// row after switching.
					ServerEditActivity.this.findViewById(R.id.site_edit_server_id).setVisibility(View.VISIBLE);
					ServerEditActivity.this.findViewById(R.id.site_text_server_id).setVisibility(View.VISIBLE);
					ServerEditActivity.this.findViewById(R.id.site_edit_server_address).setVisibility(View.INVISIBLE);
					ServerEditActivity.this.findViewById(R.id.site_text_server_address).setVisibility(View.INVISIBLE);
					ServerEditActivity.this.findViewById(R.id.site_edit_server_port).setVisibility(View.INVISIBLE);
					ServerEditActivity.this.findViewById(R.id.site_text_server_port).setVisibility(View.INVISIBLE);
					ServerEditActivity.this.findViewById(R.id.site_edit_playback_server_port).setVisibility(View.INVISIBLE);
					ServerEditActivity.this.findViewById(R.id.site_text_playback_server_port).setVisibility(View.INVISIBLE);
					RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
	                        RelativeLayout.LayoutParams.WRAP_CONTENT,
	                        RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	        p.addRule(RelativeLayout.BELOW, R.id.site_edit_server_id);
	    	        ServerEditActivity.this.findViewById(R.id.site_text_username).setLayoutParams(p);
				}
		    }
		});	
	}
	
	/**
	 * Common end point for save, connect and cancel. For save or connect it gathers the fields of
	 * the checked type, normalizes them and, if checkInput passes, stores them under the same keys
	 * onCreate reads. A failed check returns early and keeps the activity open. Cancel goes
	 * straight to finish without setResult, so the caller sees the default canceled result.
	 */
	private final void onClickEditFinish(View v, int identification)
	{
		int connectionType = 0;
		String serverName = null;
		String serverAddress = null;
		String port = null;
		String playbackport = null;
		String username = null;
		String password = null;
		String serverId = null;
		String p2pServerName = null;
		String p2pUserName = null;
		String p2pUserPasswd = null;
		final RadioButton nuuoRadioBox = (RadioButton)findViewById(R.id.nuuo_checkbox);
 	        
		if (identification == BTN_SAVE || identification == BTN_CONNECT)
		{	
			// A checked second button gives type 1 and otherwise 0, matching the ConnectionType
			// values that onCreate reads.
			if (nuuoRadioBox.isChecked()) {
				connectionType = 1;
    		} else {
    			connectionType = 0;
    		}		
			if(connectionType == 0)
			{		
				serverName = ((EditText)findViewById(R.id.site_edit_server_name)).getText().toString();
				serverAddress = ((EditText)findViewById(R.id.site_edit_server_address)).getText().toString();
				port = ((EditText)findViewById(R.id.site_edit_server_port)).getText().toString();
				username = ((EditText)findViewById(R.id.site_edit_username)).getText().toString();
				password =  ((EditText)findViewById(R.id.site_edit_password)).getText().toString();
				playbackport = ((EditText)findViewById(R.id.site_edit_playback_server_port)).getText().toString();
				if(playbackport.length() == 0) {
					playbackport = new String();
				}
				
				serverAddress = getIpAddress(serverAddress);
				
				if(port.length() == 0) {
					port = new String();
				}
				if( serverName.length() == 0 ) {
					serverName = serverAddress;
				}
			} else {
				serverId = ((EditText)findViewById(R.id.site_edit_server_id)).getText().toString();
				p2pServerName = ((EditText)findViewById(R.id.site_edit_server_name)).getText().toString();
				p2pUserName = ((EditText)findViewById(R.id.site_edit_username)).getText().toString();
				p2pUserPasswd = ((EditText)findViewById(R.id.site_edit_password)).getText().toString();
				// An empty peer-to-peer name falls back to the server ID.
				if( p2pServerName.length() == 0 ) {
					p2pServerName = serverId;
				}
			} 
			
			// Values of the other connection type stay null. checkInput reads only the values for
			// connectionType, so those nulls are never used.
			if(checkInput(serverName, serverAddress, port, playbackport, username, password, connectionType, serverId, p2pUserName, p2pUserPasswd)) {
				Intent intent = new Intent(ServerEditActivity.this, ServerListActivity.class);
				Bundle bundle = new Bundle();
				
				bundle.putInt("ConnectionType", connectionType);
				if(connectionType == 0) {
					bundle.putString("ServerName", serverName);
					bundle.putString("ServerAddress", serverAddress);		
					// parseInt cannot throw here, because checkInput has already accepted both
					// ports as digits in 1 to 65535.
					bundle.putInt("Port", Integer.parseInt(port));
					bundle.putInt("PlaybackPort", Integer.parseInt(playbackport));
					bundle.putString("UserName", username);
					bundle.putString("Password", password);
				} else {
					bundle.putString("P2pServerId", serverId);
					bundle.putString("P2pServerName", p2pServerName);
					bundle.putString("P2pUserName", p2pUserName);
					bundle.putString("P2pUserPasswd", p2pUserPasswd);
				}
				// The intent names the list screen but only carries data back through setResult;
				// it is not started here.
				intent.putExtras(bundle);
				
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				// The button code doubles as the result code, so the caller tells save from
				// connect by resultCode alone.
				if (identification == BTN_SAVE)
				{
					this.setResult(BTN_SAVE, intent);
				}
				else if (identification == BTN_CONNECT)
				{
					this.setResult(BTN_CONNECT, intent);
				}
			} else {
				return;
			}			
		}
		finish();
	}
	
	/**
	 * Validates in a fixed order and stops at the first problem: it shows one warning dialog,
	 * moves focus where set and returns false. Address entries need a user name, both ports in
	 * range and a non-empty address. Peer-to-peer entries need a server ID and a user name. Both
	 * kinds test user name and password with Toolkit.findWhitespace before anything else, and
	 * finally no other stored entry may match.
	 */
	private final boolean checkInput(String serverName, String serverAddress, String port, String playbackport, String username, String password, 
									 int connectionType, String serverId, String p2pUserName, String p2pUserPasswd)
	{
		 boolean ret = true;
		
		 if(connectionType == 0) {
			 // Checked before the empty-field tests, so when both apply this check decides which
			 // message the user sees.
			 if(Toolkit.findWhitespace(username)||Toolkit.findWhitespace(password)) {
				 ServerEditFail(getResources().getString(R.string.msg_special_char_alert));
				 return false;
			 }
			 
			 if (username.length() == 0)
			 {
				 findViewById(R.id.site_edit_username).requestFocus();
				 ServerEditFail(getResources().getString(R.string.msg_empty_input_alert));
				 return false;
			 }
			 else {
				 findViewById(R.id.site_text_username_warn).setVisibility(View.INVISIBLE);
			 }
			 
			 // The parse flags separate text that is not a number at all from a number that parses
			 // but is out of range. That difference selects between the empty, numeric and range
			 // messages below.
			 boolean isLvPortInteger = true;
			 boolean isPbPortInteger = true;
			 try {
			   Integer.parseInt(port);
			 } catch(Exception e) {
				isLvPortInteger = false;
			}
			 try {
			   Integer.parseInt(playbackport);
			 } catch(Exception e) {
				isPbPortInteger = false;
			}
			 // Accepted: digits only, 1 to 65535. "8080" passes, while "", "-1", "+80" and "80 "
			 // fail the pattern. An empty field gets the empty-input message and other unparsable
			 // text gets the numeric message; 0 gets the empty-input message too.
			 if (!Pattern.matches("\\d+", port) || !isLvPortInteger || Integer.parseInt(port) >= 65536 || Integer.parseInt(port) <= 0)
			 {
				 findViewById(R.id.site_edit_server_port).requestFocus();
				 if ( !isLvPortInteger ) {
					 if (port.length() == 0) {
						 ServerEditFail(getResources().getString(R.string.msg_empty_input_alert));
					 } else {
						 ServerEditFail(getResources().getString(R.string.msg_port_numeric_alert));
					 }
				 } else {
					 if (Integer.parseInt(port) == 0) {
						 ServerEditFail(getResources().getString(R.string.msg_empty_input_alert));
					 } else {
						 ServerEditFail(getResources().getString(R.string.msg_port_not_in_range_alert));
					 }
				 }
				 return false;
			 } else {
				 findViewById(R.id.site_text_server_port_warn).setVisibility(View.INVISIBLE);
			 }
			 
			 // Same rules as the live port, except that an empty or 0 value gets its own
			 // playback-port message.
			 if (!Pattern.matches("\\d+", playbackport) || !isPbPortInteger || Integer.parseInt(playbackport) >= 65536 || Integer.parseInt(playbackport) <= 0)
			 {
				 findViewById(R.id.site_edit_playback_server_port).requestFocus();
				 if ( !isPbPortInteger ) {
					 if (playbackport.length() == 0) {
						 ServerEditFail(getResources().getString(R.string.msg_empty_playport_alert));
					 } else {
						 ServerEditFail(getResources().getString(R.string.msg_port_numeric_alert));
					 }
				 } else {
					 if (Integer.parseInt(playbackport) == 0) {
						 ServerEditFail(getResources().getString(R.string.msg_empty_playport_alert));
					 } else {
						 ServerEditFail(getResources().getString(R.string.msg_port_not_in_range_alert));
					 }
				 }
				 
				 return false;
			 } else {
				 findViewById(R.id.site_text_playback_server_port_warn).setVisibility(View.INVISIBLE);
			 }
			 
			 // The address is checked only after both ports have passed.
			 if (serverAddress.length() == 0)
			 {
				 findViewById(R.id.site_edit_server_port).requestFocus();
				 ServerEditFail(getResources().getString(R.string.msg_empty_input_alert));
				 return false;
			 } 
			 else {
				 findViewById(R.id.site_text_server_address_warn).setVisibility(View.INVISIBLE);
			 }
		 } else {
			 
			 if(Toolkit.findWhitespace(p2pUserName)||Toolkit.findWhitespace(p2pUserPasswd)) {
				 ServerEditFail(getResources().getString(R.string.msg_special_char_alert));
				 return false;
			 }
			 
			 if (serverId.length() == 0)
			 {
				 findViewById(R.id.site_edit_server_id).requestFocus();
				 ServerEditFail(getResources().getString(R.string.msg_p2p_empty_input_alert));
				 return false;
			 }
			 else {
				 findViewById(R.id.site_text_server_id_warn).setVisibility(View.INVISIBLE);
			 }
			 
			 if (p2pUserName.length() == 0)
			 {
				 findViewById(R.id.site_edit_username).requestFocus();
				 ServerEditFail(getResources().getString(R.string.msg_p2p_empty_input_alert));
				 return false;
			 } 
			 else {
				 findViewById(R.id.site_text_server_port_warn).setVisibility(View.INVISIBLE);
			 }
		 }
		 
		 // serverCount tracks the list position so the entry being edited can be skipped. Editing
		 // index 1 of three entries compares only against entries 0 and 2, so saving unchanged
		 // values is not reported as a duplicate.
		 int serverCount = 0;
					
		 for(RemoteServer rs : app.serverList) {
			 if (serverEdit && serverIndex == serverCount) {
				 ++serverCount;
				 continue;
			 }	
			 
			 if(connectionType == 0) {
				 // Entries lacking the compared fields cannot match and are skipped. The position
				 // counter still advances so later indexes stay aligned.
				 if(rs.getHost() == null || rs.getUserName() == null ) {
					 ++serverCount;
					 continue;
				 }
				 if ( (rs.getHost().compareTo(serverAddress) == 0) && (rs.getUserName().compareTo(username)== 0) && ( rs.getPort() == Integer.parseInt(port) )) {					
					ServerEditFail(getResources().getString(R.string.msg_duplicated_account_alert));
					ret = false;
					break;
				 }
			 } else {
				 if(rs.getP2pServerId() == null || rs.getP2pUserName() == null ) {
					 ++serverCount;
					 continue;
				 }
				 // A peer-to-peer duplicate needs server ID and user name equal, and the warning
				 // text depends on the package type.
				 if ( (rs.getP2pServerId().compareTo(serverId) == 0) && (rs.getP2pUserName().compareTo(p2pUserName)== 0) ) {
					if ( NuApplication.packageType == 1 ) {
						ServerEditFail(getResources().getString(R.string.msg_p2p_eznuuo_duplicated_id_alert));
					} else {
						ServerEditFail(getResources().getString(R.string.msg_p2p_findnvr_duplicated_id_alert));
					}					
					ret = false;
					break;
				 }
			 }
			 ++serverCount;
		 }
		
		// ret stays true unless the scan hit a duplicate.
		return ret;
	}
	
	/**
	 * Posts the dialog to the UI thread and returns at once, so checkInput returns its result
	 * without waiting for the user. The OK button only closes the dialog.
	 */
	public void ServerEditFail(final String msg) {
	    runOnUiThread(new Runnable() {
	    	@Override
	        public void run() {
	    		getApplicationContext();
	            AlertDialog.Builder alert = new AlertDialog.Builder(ServerEditActivity.this);
				alert.setTitle(R.string.msg_warning);
				alert.setMessage(msg);
				alert.setNegativeButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {					
					}
				});
		        alert.show();
	        }
	    });
	}
	
	@Override
	public void onPause() { 	
		super.onPause();
		// Clears the portrait lock when the activity is paused. onCreate and
		// onConfigurationChanged set it again from the auto-rotate setting.
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// The setting is read again on each configuration change, so turning auto-rotate off while
		// the form is open pins portrait at the next change.
		int auto_rotate = Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		if(auto_rotate == 0){
			super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Edit and add modes inflate different menu resources, and onOptionsItemSelected handles
		// the items of both.
		if (serverEdit) {			
			MenuInflater inflater = getSupportMenuInflater();
			inflater.inflate(R.layout.menu_server_edit, menu);
		} else {
			MenuInflater inflater = getSupportMenuInflater();
			inflater.inflate(R.layout.menu_server_add, menu);
		}
		
		// White bar for package type 9 and dark grey otherwise, pairing with the text colours set
		// in onCreate.
		if(NuApplication.packageType == 9) {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
		} else {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#333333")));
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
	    // Handle item selection
	    switch (item.getItemId()) {
	        // A missing package record only prints a stack trace; the item still counts as
	        // handled.
	        case R.id.menu_info_btn:
	        	try {
					showSwInfo();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				} 
	            return true;
	        case R.id.menu_delete_btn:
	        	try {
					showDeleteAlert();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				} 
	        	return true;
	        default:
	            // Returning false lets other handlers process items this switch does not know.
	            return false;
	    }
	}
	
	protected void showSwInfo() throws PackageManager.NameNotFoundException {    
		android.content.DialogInterface.OnClickListener OkClick = null;
	    AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
	    myAlertDialog.setCancelable(false);
	    myAlertDialog.setTitle(R.string.msg_about);
	    PackageInfo pinfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
	    String versionName = pinfo.versionName;
	    if(NuApplication.packageType == 9) {
	    	myAlertDialog.setMessage(getResources().getString(R.string.msg_version) + " " + versionName +"\n"+ "\u00a9"+"2014 Example Vendor Inc.");
	    } else {
	    	myAlertDialog.setMessage(getResources().getString(R.string.msg_version) + " " + versionName );
	    }
	    OkClick = new DialogInterface.OnClickListener() {
	     public void onClick(DialogInterface dialog, int which) {  
	     }
	    };
	    myAlertDialog.setNeutralButton(R.string.msg_ok, OkClick);
	    AlertDialog dialog = myAlertDialog.show();
	    // The dialog's views exist only after show(), so centering has to come after it.
	    TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
	    messageView.setGravity(Gravity.CENTER);
	    int titleId = context.getResources().getIdentifier("alertTitle", "id", "android");
	    TextView titleView = (TextView)dialog.findViewById(titleId);
	    if (titleView != null) {
	        titleView.setGravity(Gravity.CENTER);
	    }
	}
	
	/**
	 * On Yes it returns BTN_CANCEL with the edited position under "ServerIndex" and closes the
	 * form; No just dismisses. Back press cannot dismiss the dialog.
	 */
	protected void showDeleteAlert() throws PackageManager.NameNotFoundException {    
	    AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
	    myAlertDialog.setCancelable(false);
	    myAlertDialog.setTitle(R.string.alert_delete_server);
	    myAlertDialog.setPositiveButton( R.string.msg_yes,
                  new DialogInterface.OnClickListener() 
                  {
                      public void onClick(DialogInterface dialog, int whichButton) 
                      {
                    	  Intent intent = new Intent(ServerEditActivity.this, ServerListActivity.class);
		
                    	  Bundle bundle = new Bundle();
                    	  bundle.putInt("ServerIndex", serverIndex);
                    	  intent.putExtras(bundle);
                    	  
                    	  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    	  
                    	  ServerEditActivity.this.setResult(BTN_CANCEL, intent);
                    	  finish();
                      }
                  }).setNegativeButton(R.string.msg_no, null);
	    
	    myAlertDialog.show();
	}
	
	// Rebuilds an all-numeric dotted quad from its parsed parts (e.g. drops leading zeros); other input is returned unchanged.
	private String getIpAddress(String serverIp) {
		String serverAddress = serverIp;
		// String.split drops trailing empty parts, so "1.2.3." yields three parts and is returned
		// unchanged, as is any text without exactly four parts.
		String[] ipArray = serverIp.split("\\.");
		int[] ipArrayNum = new int[4];
		Boolean ipIsAllNumeric = true;
		if(ipArray.length == 4) {
			int arrayIndex = 0;
			for(arrayIndex = 0; arrayIndex < ipArray.length; ++arrayIndex) {
				if (!Pattern.matches("\\d+", ipArray[arrayIndex])) {
					ipIsAllNumeric = false;
				} else {
					// A part too long for an int, for example "99999999999", is kept as typed
					// like a non-digit part.
					try {
						ipArrayNum[arrayIndex] = Integer.valueOf(ipArray[arrayIndex]);
					} catch (NumberFormatException e) {
						ipIsAllNumeric = false;
					}
				}
			}
			if(ipIsAllNumeric) {
				serverAddress = Integer.toString(ipArrayNum[0]) + '.' + Integer.toString(ipArrayNum[1]) + '.' + Integer.toString(ipArrayNum[2]) + '.' + Integer.toString(ipArrayNum[3]);
			}
		}
		return serverAddress;
	}
}
