/*
 * Shared constants: stream profile and pixel format enums, whose GetCode gives the numeric code,
 * and the integer result codes returned by SDK calls.
 */
package com.ralleto.sdk;

public class NpDefine 
{
	public 
	enum NpStreamProfile
	{
		NORMAL(0),
		ORIGINAL(1),
	    LOW(2),
	    MINIMUM(3);
	    
	    private int code = 0;
	    
	    private 
	    NpStreamProfile(int value) 
	    {
	        code = value;
	    }
	    
	    public int 
	    GetCode()
	    {
	        return code;
	    }
	 }
	
	public
	enum NpPixelFormat
	{
		YUV420P(0),
		RGB24(1),
		BGR24(2);
		
		private int code = 0;
		
		private
		NpPixelFormat(int value)
		{
			code = value;
		}
		
		public int
		GetCode()
		{
			return code;
		}
	}	
	
	//////////////////////////////////////// 
	//Error Code
	//////////////////////////////////////// 
	public static final int RESULT_OK = 0;	
	/**
	 * Every nonzero value is a failure. LiveViewPlayer treats anything but RESULT_OK as a failed
	 * attach and returns RESULT_FAILED when no session matches an ID.
	 */
	public static final int RESULT_CLI_FAULT = 1;
	public static final int RESULT_SVR_FAULT = 2;	
	public static final int RESULT_USER_ERROR = 3;	
	public static final int RESULT_FAILED = 4;
	public static final int RESULT_NO_METHOD = 5;
	public static final int RESULT_NO_DATA = 6;
	public static final int RESULT_SOCKET_ERROR = 7;
	public static final int RESULT_INVALID_ARGUMENT = 8;
	public static final int RESULT_FATAL_ERROR = 9;
}
