/*
 * Decodes device capability flags. SetValue stores two 64-bit words, and IsSupported maps a public
 * PTZ_Capability_* number from 1 to 4 onto one bit of the low word.
 */
package com.ralleto.sdk;

public class NpDeviceCapability {
	
	/**
	 * Public query numbers start at 1, unlike the bit masks below.
	 */
	public static final int PTZ_Capability_Audio = 1;
	public static final int PTZ_Capability_Talk  = 2;
	public static final int PTZ_Capability_PTZ   = 3;
	public static final int PTZ_Capability_DIO   = 4;
	
	/**
	 * Bit masks for the low word. None is what the AND yields when the bit is clear.
	 */
	private static final long SDK_Device_Capability_None  =  0;
	private static final long SDK_Device_Capability_Audio =  1;
	private static final long SDK_Device_Capability_Talk  =  2;
	private static final long SDK_Device_Capability_PTZ   =  4;
	private static final long SDK_Device_Capability_DIO   =  8;
	
	private long m_vauleLow = SDK_Device_Capability_None;
	private long m_vauleHigh = SDK_Device_Capability_None;
	
	/**
	 * Arguments come high word first, the reverse of the field order.
	 */
	public void SetValue(long vauleHigh, long vauleLow) {
		m_vauleLow = vauleLow;
		m_vauleHigh = vauleHigh;
	}
	
	/**
	 * Example: a low word of 5 (binary 101) makes Audio and PTZ true and Talk and DIO false. Any
	 * number outside 1 to 4 gives false.
	 */
	public boolean IsSupported(int capability) {
		
		boolean result = false;
		
		switch (capability) {
		case PTZ_Capability_Audio:
		{
			if (SDK_Device_Capability_None != (m_vauleLow & SDK_Device_Capability_Audio))
				result = true;
		}
			break;
		case PTZ_Capability_Talk:
		{
			if (SDK_Device_Capability_None != (m_vauleLow & SDK_Device_Capability_Talk))
				result = true;
		}
			break;
		case PTZ_Capability_PTZ:
		{
			if (SDK_Device_Capability_None != (m_vauleLow & SDK_Device_Capability_PTZ))
				result = true;
		}
			break;
		case PTZ_Capability_DIO:
		{
			if (SDK_Device_Capability_None != (m_vauleLow & SDK_Device_Capability_DIO))
				result = true;
		}
			break;
		default:
			break;
		}
		
		return result;
	}
}
