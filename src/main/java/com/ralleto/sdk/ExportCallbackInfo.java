/*
 * Holds two long values that set always replaces together; each getter returns whatever the last
 * set call stored for its value.
 */
package com.ralleto.sdk;

/**
 * The two native export callback values of a playback player, both 0 until set.
 */
public class ExportCallbackInfo {
	private long m_event_callback = 0;
	private long m_osd_callback = 0;
	
	public void set(long event_callback, long osd_callback)
	{
		m_event_callback = event_callback;
		m_osd_callback = osd_callback;
	}
	
	public long getEventCallback() {
		return m_event_callback;
	}
	
	public long getOsdCallback() {
		return m_osd_callback;
	}
}
