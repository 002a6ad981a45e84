/*
 * Describes a metadata source: ID, name, type, address and channels. Its nested enum maps type
 * codes 0 to 3 to NONE, POS, ACCESS_CONTROL and LPR.
 */
package com.ralleto.sdk;

import java.util.ArrayList;
import java.util.List;

public class NpMetadataSource {
	public enum NpMetadataSourceType{
		NONE(0),
		POS(1),
		ACCESS_CONTROL(2),
		LPR(3);
				

		private int code = 1;
		
		private 
		NpMetadataSourceType(int code) 
		{
			this.code = code;
		}		
		
		public int 
		GetCode()
		{
			return code;
		}
		
		/**
		 * Unlike the export-event converter, an unknown code such as 7 falls back to NONE, so the
		 * result is never null.
		 */
		public static NpMetadataSourceType convertToNpMetadataSourceType(int code)
		{
			NpMetadataSourceType result = null;
			switch(code)
			{
				case codeNone:
					result = NONE;
					break;
				case codePOS:
					result = POS;
					break;
				case codeAC:
					result = ACCESS_CONTROL;
					break;
				case codeLPR:
					result = LPR;
					break;
				default:
					result = NONE;
					break;
			}
			
			return result;
		}
		
		/**
		 * Case labels need compile-time constants, hence these fields, which match each constant's
		 * code.
		 */
		private static final int codeNone = 0;
		private static final int codePOS = 1;
		private static final int codeAC = 2;
		private static final int codeLPR = 3;
	}
	
	public NpID id;
	public String name;
	public NpMetadataSourceType type;
	public long port;
	public String ip;
	public List<NpMetadataChannel> channels;
	
	/**
	 * Starts as an empty, NONE-typed source with no channels; ip stays null.
	 */
	public
	NpMetadataSource()
	{
		id = new NpID();
		name = new String();
		type = NpMetadataSourceType.NONE;
		port = 0;
		channels = new ArrayList<NpMetadataChannel>();
	}

}
