/*
 * A serializable record of one event: message, name list, server and camera IDs, time, date, type
 * as strings, and a read flag. Fields are set all at once through setEventInfo or copied from
 * another instance. Only the read flag can be changed alone afterwards.
 */
package com.ralleto.liveviewer.ds;

import java.io.Serializable;

public class EventInfo implements Serializable
{
	protected String eventMsg;
	protected String namelist;
    protected String serverID;
    protected String cameraID;
    protected String eventTime;
    protected String eventDate;
    protected String eventType;
    protected boolean isRead;
	
    /**
     * The string fields stay null until setEventInfo or the copy constructor fills them.
     */
    public EventInfo()
    {
    	isRead = false;
    }
    
    /**
     * Copies every field from the source. The strings are immutable, so sharing them keeps the two
     * records independent.
     */
    public EventInfo(EventInfo event)
    {
    	eventMsg = event.eventMsg;
    	namelist = event.namelist;
    	serverID = event.serverID;
    	cameraID = event.cameraID;
    	eventTime = event.eventTime;
    	eventDate = event.eventDate;
    	eventType = event.eventType;
    	isRead = event.isRead;
    }
    
    public final void setEventInfo(
			String Msg, String name, String sID, 
			String cID, String eTime, String eDate, String eType, boolean ir)
    {
    	eventMsg = Msg;
    	namelist = name;
    	serverID = sID;
    	cameraID = cID;
    	eventTime = eTime;
    	eventDate = eDate;
    	eventType = eType;
    	isRead = ir;
	}
	
    public final String getEventMsg(){
    	return eventMsg;
    }
	   
    public final String getNamelist(){
    	return namelist;
    }
	   
    public final String getServerID(){
    	return serverID;
    }
	   
    public final String getCameraID(){
    	return cameraID;
    }
	 
    public final String getEventTime(){
    	return eventTime;
    }
	    
    public final String getEventDate(){
    	return eventDate;
    }
	
    public final String getEventType(){
    	return eventType;
    }
	
    public final boolean getIsRead(){
    	return isRead;
    }
    
    /**
     * The only field that can be changed on its own after setEventInfo.
     */
    public final void setIsRead(boolean flag){
    	isRead = flag;
    }
}
