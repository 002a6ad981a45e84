/*
 * Mutable long holder; setValue(0) puts it back to the value getValue reports before any set.
 */
package com.ralleto.sdk;

/**
 * Holds a native server handle, 0 while none is open.
 */
public class NpHandle {
	private long m_Handle = 0;
	
	public void setValue(long handle) { m_Handle = handle; }
	public long getValue() { return m_Handle; }
}
