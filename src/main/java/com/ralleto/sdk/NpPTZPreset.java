/*
 * A PTZ preset that pairs a name with a number.
 */
package com.ralleto.sdk;

public class NpPTZPreset{
	
	public NpPTZPreset(String preset_name, int preset_number){
		set(preset_name, preset_number);
	}
	
	/**
	 * Copies the name into a new String; a null name throws NullPointerException.
	 */
	public void set(String preset_name, int preset_number)
	{
		m_preset_name = new String(preset_name);
		m_preset_number = preset_number;
	}
	
	public String m_preset_name = new String("");
	public int m_preset_number;	
}
