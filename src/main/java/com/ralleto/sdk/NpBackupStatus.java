/*
 * Holds a backup status, which is eBackupStart until set, as one of six enum values numbered 0 to
 * 5 in declaration order.
 */
package com.ralleto.sdk;

public class NpBackupStatus
{
	private NpBackupStatusType type = NpBackupStatusType.eBackupStart;
	
	public void
	setType(NpBackupStatusType value)
	{
		type = value;
	}
	
	public NpBackupStatusType
	getType()
	{
		return type;
	}
	
	public
	enum NpBackupStatusType
	{
		eBackupStart(0),
		eBackupSuccess(1),
		eBackupUpdateFilePayload(2),
		eBackupCreateNewFile(3),
		eBackupNetworkError(4),
		eBackupFail(5);
		
		/**
		 * Each code equals the constant's position, e.g. eBackupNetworkError is 4.
		 */
		private int code = 0;
		
		private
		NpBackupStatusType(int value)
		{
			code = value;
		}
		
		public int
		GetCode()
		{
			return code;
		}
	}
}
