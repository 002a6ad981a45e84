/*
 * Decodes PTZ capability flags. SetValue stores two words, and IsSupported checks one capability,
 * given as PTZ_Capability_* 0 to 5, against the low word.
 */
package com.ralleto.sdk;

public
class NpPTZCapability {
	
	/**
	 * Query numbers start at 0 here, unlike NpDeviceCapability's, which start at 1.
	 */
	public static final int PTZ_Capability_Pane   = 0;
	public static final int PTZ_Capability_Tilt   = 1;
	public static final int PTZ_Capability_Zoom   = 2;
	public static final int PTZ_Capability_Focus  = 3;
	public static final int PTZ_Capability_Preset = 4;
	public static final int PTZ_Capability_Home = 5;
	
	private static final long SDK_PTZ_Capability_None   = 0;
	private static final long SDK_PTZ_Capability_Enable = 1;
	private static final long SDK_PTZ_Capability_Builtin= 2;
	/**
	 * Pan, tilt, zoom, focus and preset use bits 2 to 6, which are the values 4 to 64.
	 */
	private static final long SDK_PTZ_Capability_Pane   = 1<<2;
	private static final long SDK_PTZ_Capability_Tilt   = 1<<3;
	private static final long SDK_PTZ_Capability_Zoom   = 1<<4;
	private static final long SDK_PTZ_Capability_Focus  = 1<<5;
	private static final long SDK_PTZ_Capability_Preset = 1<<6;
	
	private long m_vauleLow = SDK_PTZ_Capability_None;
	private long m_vauleHigh = SDK_PTZ_Capability_None;

	public 
	void SetValue(long vauleHigh, long vauleLow) {
		m_vauleLow = vauleLow;
		m_vauleHigh = vauleHigh;
	}
	
	
	/**
	 * Example: a low word of 20 (16 + 4) makes Pane and Zoom true and Tilt, Focus and Preset
	 * false. Unknown numbers give false.
	 */
	public 
	boolean IsSupported(int capability) {
		
		boolean result = false;
		
		switch (capability) {
		case PTZ_Capability_Pane:
		{
			if (SDK_PTZ_Capability_None != (m_vauleLow & SDK_PTZ_Capability_Pane))
				result = true;
		}
			break;
		case PTZ_Capability_Tilt:{	
			if (SDK_PTZ_Capability_None != (m_vauleLow & SDK_PTZ_Capability_Tilt))
				result = true;
		}
		break;
		case PTZ_Capability_Zoom:{
			if (SDK_PTZ_Capability_None != (m_vauleLow & SDK_PTZ_Capability_Zoom))
				result = true;
		}
		break;
		case PTZ_Capability_Focus:{
			if (SDK_PTZ_Capability_None != (m_vauleLow & SDK_PTZ_Capability_Focus))
				result = true;
		}
		break;
		case PTZ_Capability_Preset:{
			if (SDK_PTZ_Capability_None != (m_vauleLow & SDK_PTZ_Capability_Preset))
				result = true;
		}
		break;
		// Home has no bit of its own: any nonzero low word, even 1, reports it supported.
		case PTZ_Capability_Home:{
			if (SDK_PTZ_Capability_None != m_vauleLow)
						result = true;
		}
		break;
		default:
			break;
		}
		
		return result;
	}
}
