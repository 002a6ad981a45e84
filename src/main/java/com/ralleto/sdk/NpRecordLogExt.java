/*
 * Like NpRecordLog: the constructor keeps the objects it is given, and getDeviceID and the two
 * time getters return new ones.
 */
package com.ralleto.sdk;

import java.util.Calendar;
import java.util.Date;

/**
 * NpRecordLog with a 64-bit device id pair.
 */
public class NpRecordLogExt {

	private NpIDExt m_DeviceID;
	private Date m_StartTime;
	private Date m_EndTime;
	
	public NpRecordLogExt(NpIDExt deviceID, Date startTime, Date endTime) {
		m_DeviceID = deviceID;
		m_StartTime = startTime;
		m_EndTime = endTime;
	}
	
	public NpIDExt getDeviceID() {
		return new NpIDExt(m_DeviceID);
	}
	
	public Date getStartTime() {
		// A Calendar round trip returns a new Date for the same instant.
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
