/*
 * Mutable box for one long handle; SetHandleValue overwrites it and GetHandleValue returns the
 * latest value.
 */
package com.ralleto.sdk;

/**
 * Holds the native live view player handle, 0 until set.
 */
public class LVPlayerInfo {
	private long m_Handle = 0;
	public void SetHandleValue(long handle) { m_Handle = handle; }
	public long GetHandleValue() { return m_Handle; }
}
