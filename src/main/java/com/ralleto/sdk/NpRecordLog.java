/*
 * Keeps the objects passed to the constructor themselves; each getter builds a new one, so
 * changing a returned value leaves the record as it is.
 */
package com.ralleto.sdk;

import java.util.Calendar;
import java.util.Date;

/**
 * One recorded span of a device. The getters hand back new objects rather than the stored ones.
 */
public class NpRecordLog {

	private NpID m_DeviceID;
	private Date m_StartTime;
	private Date m_EndTime;
	
	public NpRecordLog(NpID deviceID, Date startTime, Date endTime) {
		m_DeviceID = deviceID;
		m_StartTime = startTime;
		m_EndTime = endTime;
	}
	
	public NpID getDeviceID() {
		return new NpID(m_DeviceID);
	}
	
	public Date getStartTime() {
		// The Calendar round trip yields a new Date for the same instant; a null stored time makes
		// setTime throw.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(m_StartTime);
		return calendar.getTime();
	}
	
	public Date getEndTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(m_EndTime);
		return calendar.getTime();
	}
}
