/*
 * Mutable pair of ints; the copy constructor takes both values, so the copy and its source change
 * independently.
 */
package com.ralleto.sdk;

/**
 * A pair of 32-bit IDs: the central (server side) ID and the local ID of a device.
 */
public class NpID {
	public NpID()
	{
		this.centralID = 0;
		this.localID = 0;
	}
	
	public NpID(int centralID, int localID)
	{
		this.centralID = centralID;
		this.localID = localID;
	}
	
	/**
	 * A null id throws NullPointerException.
	 */
	public NpID(NpID id)
	{
		centralID = id.centralID;
		localID = id.localID;
	}
	
	public int centralID = 0;
	public int localID = 0;
}
