/*
 * Export event wrapper carrying one NpExportEventType, whose codes 0 to 10 follow declaration
 * order. convertExportEventType maps a raw code back to a constant.
 */
package com.ralleto.sdk;

public
class NpExportEvent
{
	public
	NpExportEvent(NpExportEventType type)
	{
		this.type = type;
	}
	
	/**
	 * Public and mutable; the constructor sets it.
	 */
	public NpExportEventType type;
	
	public enum NpExportEventType
	{
		SUCCESS(0),
		UPDATE_PROGRESS(1),
		CALLBACK_ERROR(2),
		CHANNEL_EMPTY(3),
		CUE_TIME_ERROR(4),
		DIMESION_ERROR(5),
		FAIL(6),
		NO_DATA(7),
		MOTION_JPEG_MAC(8),
		SONY_FORMAT_MAC(9),
		FORMAT_CHANGED(10);
		
		/**
		 * These separate static finals exist because switch case labels must be compile-time
		 * constants, which an enum's code field is not. Each mirrors the code of the constant with
		 * the same meaning.
		 */
		private final static int success = 0;
		private final static int updateProgress = 1;
		private final static int callbackError = 2;
		private final static int channelEmpty = 3;
		private final static int cueTimeError = 4;
		private final static int dimensionError = 5;
		private final static int fail = 6;
		private final static int noData = 7;
		private final static int motionJpegMAC = 8;
		private final static int sonyFormatMAC = 9;
		private final static int formatChanged = 10;

		/**
		 * Always overwritten by the constructor, so the initial 1 is never seen.
		 */
		private int code = 1;
		
		private
		NpExportEventType(int code)
		{
			this.code = code;
		}
		
		public int
		GetCode()
		{
			return code;
		}
		

		/**
		 * Example: 5 gives DIMESION_ERROR. Any code outside 0 to 10, such as 11 or -1, returns
		 * null, so callers must check the result before use.
		 */
		public
		static NpExportEventType convertExportEventType(int code)
		{
			NpExportEventType result = null;
			
			switch(code)
			{
				case success:
					result = SUCCESS;
					break;
				case updateProgress:
					result = UPDATE_PROGRESS;
					break;
				case callbackError:
					result = CALLBACK_ERROR;
					break;
				case channelEmpty:
					result = CHANNEL_EMPTY;
					break;
				case cueTimeError:
					result = CUE_TIME_ERROR;
					break;
				case dimensionError:
					result = DIMESION_ERROR;
					break;
				case fail:
					result = FAIL;
					break;
				case noData:
					result = NO_DATA;
					break;
				case motionJpegMAC:
					result = MOTION_JPEG_MAC;
					break;
				case sonyFormatMAC:
					result = SONY_FORMAT_MAC;
					break;
				case formatChanged:
					result = FORMAT_CHANGED;
					break;
				default:
					break;
			}
			
			return result;
		}
	}
}
