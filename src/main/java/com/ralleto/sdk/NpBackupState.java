/*
 * Holds a backup state, which is PROGRESSING until set, as one of three enum values with codes 0,
 * 1 and 2.
 */
package com.ralleto.sdk;

public class NpBackupState
{
	private NpBackupStateType type = NpBackupStateType.PROGRESSING;
	
	public void
	setType(NpBackupStateType value)
	{
		type = value;
	}
	
	public NpBackupStateType
	getType()
	{
		return type;
	}
	
	public
	enum NpBackupStateType
	{
		PROGRESSING(0),
		SUCCESS(1),
		FAILED(2);
		
		/**
		 * Each constant's constructor overwrites the initial 0.
		 */
		private int code = 0;
		
		private
		NpBackupStateType(int value)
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
