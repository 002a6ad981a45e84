/*
 * A digital output pin. To the shared pin record it adds privilege and real-index strings, which
 * start empty and are trimmed on set.
 */
package com.ralleto.liveviewer.ds;

public class DigitalOutput extends DigitalIOBase
{
	private String PinPrivilege;
	private String PinRealIndex;
	
	public DigitalOutput() {
		super();
		PinPrivilege = "";
		PinRealIndex = "";
	}
	
	public DigitalOutput(String ID, String Name) {
		super(ID, Name);
		PinPrivilege = "";
		PinRealIndex = "";
	}
	
	public final String getPinPrivilege()
	{
		return this.PinPrivilege;
	}
	
	public final String getPinRealIndex()
	{
		return this.PinRealIndex;
	}
	
	/**
	 * Leading and trailing spaces are dropped; a null argument throws NullPointerException.
	 */
	public void setPinPrivilege(String pinPrivilege)
	{
		PinPrivilege = pinPrivilege.trim();
	}
	
	public void setPinRealIndex(String pinRealIndex)
	{
		PinRealIndex = pinRealIndex.trim();
	}
}
