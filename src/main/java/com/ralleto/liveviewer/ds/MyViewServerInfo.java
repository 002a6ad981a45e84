/*
 * A serializable saved view: a display name, the list of manage server IDs it draws on, and its
 * camera entries. The fields are public and the getters return the live lists. The copy
 * constructor reuses the source's lists, so both views see later additions.
 */
package com.ralleto.liveviewer.ds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyViewServerInfo implements Serializable
{
	// display name of view
    public String m_viewName;
	// list of manage server id
	public List<String> m_manageServerIdList;
	// list of camera
    public List<MyViewCameraInfo> m_cameraList;
    
    /**
     * The lists start empty, but the view name stays null until setName is called.
     */
    public MyViewServerInfo()
    {
    	m_manageServerIdList = new ArrayList<String>();
    	m_cameraList = new ArrayList<MyViewCameraInfo>();
    }
    
    /**
     * Keeps the caller's lists themselves rather than copies.
     */
    public MyViewServerInfo(String viewName, List<String> serverIdList, List<MyViewCameraInfo> cameraList)
    {
    	m_viewName = viewName;
    	m_manageServerIdList = serverIdList;
    	m_cameraList = cameraList;
    }
    
    /**
     * Shares the source's lists, so adding a camera to one view also adds it to the other.
     */
    public MyViewServerInfo(MyViewServerInfo server)
    {
    	m_viewName = server.getName();
    	m_manageServerIdList = server.getServerIdList();
    	m_cameraList = server.getCameraList();
    }
	
    public final String getName(){
    	return m_viewName;
    }
    
	public void setName(String viewName){
		m_viewName = viewName;
	}
	
    public final List<String> getServerIdList(){
    	return m_manageServerIdList;
    }
	
    public List<MyViewCameraInfo> getCameraList(){
    	return m_cameraList;
    }
}
