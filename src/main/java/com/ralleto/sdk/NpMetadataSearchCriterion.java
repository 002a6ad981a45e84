/*
 * Metadata search filter: time range, device ID, keyword bytes, and whether the keyword is a
 * regular expression.
 */
package com.ralleto.sdk;

public class NpMetadataSearchCriterion 
{
	public NpDateTime m_startTime;
	public NpDateTime m_endTime;
	public NpID m_metadataDeviceID;
	public byte m_keyWord[];
	public boolean m_usingRE;
	
	/**
	 * The keyword stays null here.
	 */
	public
	NpMetadataSearchCriterion()
	{
		m_startTime = new NpDateTime();
		m_endTime = new NpDateTime();
		m_metadataDeviceID = new NpID();
		m_usingRE = false;
	}
	
	/**
	 * Stores the given references directly. The keyword array is not copied, so later changes by
	 * the caller show through.
	 */
	public
	NpMetadataSearchCriterion(NpDateTime startTime, 
							  NpDateTime endTime,
							  NpID metadataDeviceID, 
							  byte[] keyWord, 
							  boolean usingRE)
	{
		m_startTime = startTime;
		m_endTime = endTime;
		m_metadataDeviceID = metadataDeviceID;
		m_keyWord = keyWord;
		m_usingRE = usingRE;
	}
}
