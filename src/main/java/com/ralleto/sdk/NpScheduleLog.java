/*
 * Holds one schedule entry for a device: its ID, start and end times, and a schedule type. All
 * four are set in the constructor, and there are no setters. The nested enum gives each type a
 * fixed code from 0 to 7, and convertScheduleType maps a raw code back to its constant.
 */
package com.ralleto.sdk;

import java.util.Calendar;
import java.util.Date;

public class NpScheduleLog {

	private NpID m_DeviceID;
	private Date m_StartTime;
	private Date m_EndTime;
	private NpScheduleType m_Type;
	
	public NpScheduleLog(NpID deviceID, Date startTime, Date endTime, NpScheduleType type) {
		m_DeviceID = deviceID;
		m_StartTime = startTime;
		m_EndTime = endTime;
		m_Type = type;
	}
	
	public NpID getDeviceID() {
		return new NpID(m_DeviceID);
	}
	
	/**
	 * Calendar.getTime builds a new Date for the stored instant, so changing the returned Date
	 * leaves m_StartTime untouched; getEndTime works the same way.
	 */
	public Date getStartTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(m_StartTime);
		return calendar.getTime();
	}
	
	public Date getEndTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(m_EndTime);
		return calendar.getTime();
	}
		
	public NpScheduleType getScheduleType() {
		return m_Type;
	}
	
	public enum NpScheduleType {
		NONE(0), RECORD_ONLY(1), MOTION_DETECT_ONLY(2), RECORD_AND_MOTION_DETECT(3),
		MOVING_ONLY(4), RECORD_ON_EVENT(5), UNDEFINED(6), RECORD_BOOST(7);
		
		NpScheduleType(int value)
		{
			this.code = value;
		}
		
		public int GetCode()
		{
			return code;
		}
		
		private int code = 0;
		
		/**
		 * Switch labels need compile-time constants, and the enum's code field is not one, so the
		 * codes are repeated here and must match the constructor arguments above.
		 */
		static private final int none = 0;
		static private final int recordOnly = 1;
		static private final int motionDetectOnly = 2;
		static private final int recordAndMotionDetect = 3;
		static private final int movingOnly = 4;
		static private final int recordOnEvent = 5;
		static private final int undefined = 6;
		static private final int recordBoost = 7;
		
		/**
		 * Codes 0 to 7 map to their constant, so 5 gives RECORD_ON_EVENT; any other value, such as
		 * -1 or 8, returns null.
		 */
		static NpScheduleType convertScheduleType(int code) {
			NpScheduleType result = null;
			switch (code) {
			case none:
				result = NONE;
				break;
			case recordOnly:
				result = RECORD_ONLY;
				break;
			case motionDetectOnly:
				result = MOTION_DETECT_ONLY;
				break;
			case recordAndMotionDetect:
				result = RECORD_AND_MOTION_DETECT;
				break;
			case movingOnly:
				result = MOVING_ONLY;
				break;
			case recordOnEvent:
				result = RECORD_ON_EVENT;
				break;
			case undefined:
				result = UNDEFINED;
				break;
			case recordBoost:
				result  = RECORD_BOOST;
				break;
			}
			
			return result;
		}
	}
}
