/*
 * Pairs one NpBackupWorkerInfo with a JniInterface; init and uninit pass that same info, plus the
 * server handle given to each call, to the native side and return its int result unchanged.
 */
package com.ralleto.sdk;

/**
 * One backup job on a server. init starts it with the job's settings, uninit releases it.
 */
public class PlaybackBackupWorker {
	private JniInterface m_Protocol;
	private NpBackupWorkerInfo m_Info;
	
	protected PlaybackBackupWorker(JniInterface protocol, NpBackupWorkerInfo info)
	{
		m_Protocol = protocol;
		m_Info = info;
	}
	
	protected int init(long serverHandle, NpBackupHandle backupHandler)
	{
		return m_Protocol.BackupInitial(serverHandle, m_Info, backupHandler);
	}
	
	protected int uninit(long serverHandle)
	{
		return m_Protocol.BackupUninit(serverHandle, m_Info);
	}
}
