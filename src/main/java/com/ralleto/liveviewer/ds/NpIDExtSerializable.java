/*
 * A serializable pair of long IDs, central and local, both 0 by default.
 */
package com.ralleto.liveviewer.ds;

import java.io.Serializable;

public class NpIDExtSerializable implements Serializable
{
	public  long centralID;
	public  long localID;

	public NpIDExtSerializable(long cID, long lID)
	{
		centralID = cID;
		localID = lID;
	}
	
	public NpIDExtSerializable()
	{
		centralID = 0;
		localID = 0;
	}
}
