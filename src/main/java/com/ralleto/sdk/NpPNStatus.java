/*
 * Int holder for a status value, 0 until set stores a new one.
 */
package com.ralleto.sdk;

/**
 * Push notification registration status reported by CheckPushNotificationReg.
 */
public class NpPNStatus {
	public void set(int status)
	{
		m_status = status;
	}
	
	public int m_status = 0;
}
