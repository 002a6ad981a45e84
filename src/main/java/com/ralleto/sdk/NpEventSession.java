/*
 * Mutable public holder of one long handle value, initially 0.
 */
package com.ralleto.sdk;

/**
 * The native handle of one event subscription, 0 until subscribed.
 */
public class NpEventSession {
	public long m_handleValue = 0;
}
