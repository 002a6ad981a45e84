/*
 * Plain mutable date and time; the empty constructor leaves all seven fields 0 and the other
 * copies its arguments without range checks.
 */
package com.ralleto.sdk;

/**
 * A local date and time. m_month counts from 0 like Calendar.MONTH, so the fields can go straight
 * into Calendar.set.
 */
public class NpDateTime {
	public NpDateTime()
	{
	}
	
	public NpDateTime(int year, int month, int day, int hour, int minute, int second, int milliSecond)
	{
		m_year = year;
		// Stored as given, so March goes in as 2.
		m_month = month;
		m_day = day;
		m_hour = hour;
		m_minute = minute;
		m_second = second;
		m_milliSecond = milliSecond;
	}
	
	public int m_year = 0;
	public int m_month = 0;
	public int m_day = 0;
	public int m_hour = 0;
	public int m_minute = 0;
	public int m_second = 0;
	public int m_milliSecond = 0;
}
