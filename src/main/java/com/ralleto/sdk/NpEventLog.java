/*
 * Event log record holding source ID, time, event number and text. The getters for the ID, time
 * and text return new objects built from the stored ones.
 */
package com.ralleto.sdk;

import java.util.Calendar;
import java.util.Date;

public class NpEventLog
{
	public NpID m_SourceID;
	public Date m_OccurTime;
	public int m_EvenID;
	public String m_Description;
	
	public NpEventLog(NpID source, Date occurTime, int eventID, String description) 
	{
		m_OccurTime = occurTime;
		m_SourceID = source;
		m_EvenID = eventID;
		m_Description = description;
	}	
	
	public NpID
	getSourceID()
	{
		return new NpID(m_SourceID);
	}
	
	public Date
	getOccurTime()
	{
		// The round trip through Calendar yields a new Date with the same instant, so a caller who
		// changes it leaves the record's time alone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(m_OccurTime);		
		return calendar.getTime();
	}
	
	public int
	getEventID()
	{
		return m_EvenID;
	}
	
	public String
	getDescription()
	{
		// A null description throws NullPointerException here.
		return new String(m_Description);
	}
}
