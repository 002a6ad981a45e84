/*
 * Holds a native player handle plus an export event and OSD callback pair, which it forwards into
 * one ExportCallbackInfo created with the object and kept for its lifetime.
 */
package com.ralleto.sdk;

public class NpPlayerInfo {
	private ExportCallbackInfo m_export_callback = new ExportCallbackInfo();
	private long m_Handle = 0;
	public void SetHandleValue(long handle) { m_Handle = handle; }
	public long GetHandleValue() { return m_Handle; }
	
    public void setExportCallback(long event_callback, long osd_callback) {
        m_export_callback.set(event_callback, osd_callback);
    }
    
    public long getExportEventCallback() {
        return m_export_callback.getEventCallback();
    }

    public long getExportOsdCallback() {
        return m_export_callback.getOsdCallback();
    }
}
