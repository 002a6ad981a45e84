/*
 * Two-part 64-bit ID, central and local. Each part is stored as a signed long and can also be read
 * as an unsigned value in a BigInteger.
 */
package com.ralleto.sdk;

import java.math.BigInteger;

public class NpIDExt {	
	public NpIDExt()
	{
		this.centralID = 0;
		this.localID = 0;
	}
	
	public NpIDExt(long centralID, long localID)
	{
		this.centralID = centralID;
		this.localID = localID;
	}
	
	/**
	 * Copies both parts; a null argument throws NullPointerException.
	 */
	public NpIDExt(NpIDExt id)
	{
		centralID = id.centralID;
		localID = id.localID;
	}
	
	public BigInteger GetRealCentralID()
	{
		return ConvertToBigInteger(centralID);
	}
	
	public BigInteger GetRealLocalID()
	{
		return ConvertToBigInteger(localID);
	}
	
	// Reads the value as an unsigned 64-bit number.
	private BigInteger ConvertToBigInteger(long number)
	{
		BigInteger big_int;
		
		// Non-negative longs already equal their unsigned value.
		if(number >= 0)
		{
			String s = Long.toString(number);			
			big_int = new BigInteger(s);
		}
		else
		{
			// For negative n, n - Long.MIN_VALUE equals n + 2^63 and fits in a long. Adding
			// MAX_VALUE and 1 (2^63 together) then gives n + 2^64. Example: -1 becomes
			// 9223372036854775807, and the final value is 18446744073709551615.
			long exceed_value = number - Long.MIN_VALUE;
			
			String s = Long.toString(exceed_value);
			BigInteger exceed = new BigInteger(s);
			
			s = Long.toString(Long.MAX_VALUE);
			BigInteger max = new BigInteger(s);
			
			big_int =  exceed.add(max).add(BigInteger.ONE);
		}
			
		return big_int;
	}
	
	public long centralID = 0;
	public long localID = 0;
}
