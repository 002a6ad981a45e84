/*
 * One patrol group: name, period, time, next point and an ordered list of preset numbers.
 */
package com.ralleto.sdk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NpPTZPatrolGroup{
	
	public NpPTZPatrolGroup(){}
	
	/**
	 * Copies presets into a fresh list, so changing one group's presets leaves the other
	 * unchanged. A null name throws NullPointerException.
	 */
	public NpPTZPatrolGroup(NpPTZPatrolGroup group)
	{
		m_period = group.m_period;
		m_time = group.m_time;
		m_next_point = group.m_next_point;
		m_name = new String(group.m_name);
		
		Iterator<Integer> iter = group.m_preset_point.iterator();
		while(iter.hasNext())
		{
			m_preset_point.add(new Integer(iter.next()));
		}
	}
	
	public List<Integer> m_preset_point = new ArrayList<Integer>();
	public String m_name = new String("");
	public int m_period;
	public int m_time;
	public int m_next_point;
}
