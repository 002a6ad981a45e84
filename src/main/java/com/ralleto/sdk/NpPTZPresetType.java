/*
 * Holds three preset capabilities that set always writes together; before the first set both flags
 * are false and the maximum is 0.
 */
package com.ralleto.sdk;

/**
 * How a camera handles presets: whether they are set by index, whether all can be cleared at
 * once, and how many it holds.
 */
public class NpPTZPresetType {
	public void set(boolean is_set_preset_by_index, boolean is_clear_all_preset, long max_preset_number)
	{
		m_is_set_preset_by_index = is_set_preset_by_index;
		m_is_clear_all_preset = is_clear_all_preset;
		m_max_preset_number = max_preset_number;
	}
	
	public boolean m_is_set_preset_by_index = false;
	public boolean m_is_clear_all_preset = false;
	public long m_max_preset_number = 0;
}
