/*
 * Int-to-boolean holder that starts off; set(5) and set(-1) both turn it on, set(0) off.
 */
package com.ralleto.sdk;

/**
 * State of one digital input or output. Any nonzero status means on.
 */
public class NpDIOStatus {
	public void set(int status)
	{
		m_is_on = (status != 0);
	}
	
	public boolean m_is_on = false;
}
