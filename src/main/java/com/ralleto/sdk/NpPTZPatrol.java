/*
 * PTZ patrol setup: flags and indexes plus an ordered list of groups, each with its own preset
 * list. set deep-copies another patrol, clear resets this one, and insertGroup and insertPreset
 * build it up step by step.
 */
package com.ralleto.sdk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NpPTZPatrol{
	
	public NpPTZPatrol(){}

	public
	void set(NpPTZPatrol ptz_patrol)
	{
		// Replaces rather than merges. The attributes are copied, the own groups are cleared, and
		// each source group is copied with the group copy constructor, so the two patrols share no
		// group objects.
		setAttribute(ptz_patrol.m_is_patrol_start_enable, ptz_patrol.m_is_patrol_stop_enable, ptz_patrol.m_is_patrol_enable,
					 ptz_patrol.m_active_group_index, ptz_patrol.m_event_trigger_group_index, ptz_patrol.m_max_patrol_group_amount);
		m_group.clear();

		Iterator<NpPTZPatrolGroup> iter = ptz_patrol.m_group.iterator();
		while(iter.hasNext())
		{
			m_group.add(new NpPTZPatrolGroup(iter.next()));
		}
	}
	
	public
	void clear()
	{
		// Back to all-false flags and zero indexes and counts.
		setAttribute(false, false, false, 0, 0, 0);
		m_group.clear();
	}
	
	public
	void setAttribute(boolean is_patrol_start_enable, boolean is_patrol_stop_enable, boolean is_patrol_enable,
					  int active_group_index, int event_trigger_group_index, int max_patrol_group_amount)
	{		
		m_is_patrol_start_enable = is_patrol_start_enable;
		m_is_patrol_stop_enable = is_patrol_stop_enable;
		m_is_patrol_enable = is_patrol_enable;
		m_active_group_index = active_group_index;
		m_event_trigger_group_index = event_trigger_group_index;
		m_max_patrol_group_amount = max_patrol_group_amount;
	}
	
	/**
	 * Appends at the end, so the new group's index for insertPreset is the list size before the
	 * call.
	 */
	public
	void insertGroup(int period, int time, int next_point, String name)
	{
		NpPTZPatrolGroup group = new NpPTZPatrolGroup();
		group.m_period = period;
		group.m_time = time;
		group.m_next_point = next_point;
		group.m_name = name;
		m_group.add(group);
	}
	
	public
	void insertPreset(int group_index, int preset_id)
	{
		// An index outside the list is ignored without error. With 2 groups, for example, index 2
		// does nothing.
		if(group_index >= 0 && group_index < m_group.size())
		{
			m_group.get(group_index).m_preset_point.add(preset_id);
		}
	}
	
	/**
	 * The indexes are stored as given and never checked against m_group's size.
	 */
	public int m_active_group_index;
	public int m_event_trigger_group_index;	
	public boolean m_is_patrol_start_enable;
	public boolean m_is_patrol_stop_enable;
	public boolean m_is_patrol_enable;
	public int m_max_patrol_group_amount;	
	public List<NpPTZPatrolGroup> m_group = new ArrayList<NpPTZPatrolGroup>();
}
