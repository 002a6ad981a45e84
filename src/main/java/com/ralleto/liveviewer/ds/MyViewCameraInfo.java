/*
 * A serializable entry placing one camera in a saved view: the managing server's ID string,
 * recording-server and camera IDs as serializable ID pairs, and an order index. The copy
 * constructor copies references, so the copy and the original share the same ID objects.
 */
package com.ralleto.liveviewer.ds;

import java.io.Serializable;

public class MyViewCameraInfo implements Serializable
{
	// manage server id
	private String m_manageServerID;
	// recording server id
	private NpIDExtSerializable m_recordingServerID;
	// camera id
	private NpIDExtSerializable m_cameraID;
	// camera order index
	private int m_order;
    
    /**
     * Starts with an empty server ID, zero IDs and order 0.
     */
    public MyViewCameraInfo()
    {
    	m_manageServerID = new String();
    	m_recordingServerID = new NpIDExtSerializable();
    	m_cameraID = new NpIDExtSerializable();
    	m_order = 0;
    }
    
    public MyViewCameraInfo(String manageServerID, NpIDExtSerializable recordingServerID, 
    							NpIDExtSerializable cameraID, int order)
    {
    	m_manageServerID = manageServerID;
    	m_recordingServerID = recordingServerID;
    	m_cameraID = cameraID;
    	m_order = order;
    }
    
    /**
     * The ID pair objects are shared, not duplicated; changing centralID through one entry changes
     * it in the other.
     */
    public MyViewCameraInfo(MyViewCameraInfo camera)
    {
    	m_manageServerID = camera.getManageServerID();
    	m_recordingServerID = camera.getRecordingServerID();
    	m_cameraID = camera.getCameraID();
    	m_order = camera.getCameraOrder();
    }
	
    public final String getManageServerID(){
    	return m_manageServerID;
    }
	
    public void setManageServerID(String manageServerID){
    	m_manageServerID = manageServerID;
    }
    
    /**
     * Returns the stored object itself, so changes to it affect this entry.
     */
    public final NpIDExtSerializable getRecordingServerID(){
    	return m_recordingServerID;
    }
	
    public void setRecordingServerID(NpIDExtSerializable recordingServerID){
    	m_recordingServerID = recordingServerID;
    }
	
    public NpIDExtSerializable getCameraID(){
    	return m_cameraID;
    }
	
    public void setCameraID(NpIDExtSerializable cameraID){
    	m_cameraID = cameraID;
    }
    
    public int getCameraOrder(){
    	return m_order;
    }
    
    /**
     * The order index is stored as given, with no check against other entries.
     */
    public void setCameraOrder(int order){
    	m_order = order;
    }
}
