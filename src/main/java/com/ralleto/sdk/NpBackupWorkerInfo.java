/*
 * Plain settings for a backup job: target IDs, time range, paths, which logs to include, media
 * type and file list. It also holds a native worker handle set through SetBackupWorker.
 */
package com.ralleto.sdk;

import java.util.Vector;

public class NpBackupWorkerInfo 
{
	public static final int eBACKUP_MEDIA_CDROM = 0;
	public static final int eBACKUP_MEDIA_DVD = 1;
	public static final int eBACKUP_MEDIA_HD = 2;
	/**
	 * -1 marks a medium that is not one of the three above.
	 */
	public static final int eBACKUP_MEDIA_UnKnown = -1;
	
	/**
	 * Stays null until the caller assigns an array; m_vFileList likewise.
	 */
	public NpID[] m_id = null;
	public NpDateTime start = new NpDateTime();
	public NpDateTime end = new NpDateTime();
	public long m_uTotalSize = 0;
	public String m_strBKPath;
	public String m_strHDPath;
	public boolean bEventLog = false;
	public boolean bCounterLog = false;
	public boolean bSystemLog = false;
	public boolean bPosRecord = false;
	public boolean bIncludePlayback = false;
	/**
	 * Defaults to hard disk.
	 */
	public int m_eBackupMediaType = eBACKUP_MEDIA_HD;
	public Vector<String> m_vFileList;
	/**
	 * Zero until SetBackupWorker stores a handle.
	 */
	private long m_backupWorker = 0;
	
	public void
	SetBackupWorker(long hBKworker)
	{
		m_backupWorker = hBKworker;
	}
	
	public long
	GetBackupWorker() 
	{
		return m_backupWorker;
	}
}
