/*
 * Mutable list of NpPTZPreset entries: addPreset appends one, clear empties the list, and set
 * replaces the contents with copies of another list.
 */
package com.ralleto.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The presets of a PTZ camera.
 */
public class NpPTZPresetList {
	public void addPreset(String preset_name, int preset_number)
	{
		m_preset.add(new NpPTZPreset(preset_name, preset_number));
	}
	
	public void clear()
	{
		m_preset.clear();
	}
	
	/**
	 * Replaces this list's presets with copies of the given list's, so clearing or changing the
	 * source later leaves this list as it is.
	 */
	public void set(NpPTZPresetList list)
	{
		// The copies are built before the clear, so set(this) still ends with the same presets
		// rather than an empty list.
		List<NpPTZPreset> presets = new ArrayList<NpPTZPreset>();
		for (NpPTZPreset p : list.m_preset) {
			presets.add(new NpPTZPreset(p.m_preset_name, p.m_preset_number));
		}
		m_preset.clear();
		m_preset.addAll(presets);
	}
	
	public List<NpPTZPreset> m_preset = new ArrayList<NpPTZPreset>();
}
