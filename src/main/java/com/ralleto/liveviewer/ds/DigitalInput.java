/*
 * A digital input pin, adding nothing to the shared pin record.
 */
package com.ralleto.liveviewer.ds;

public class DigitalInput extends DigitalIOBase
{
	public DigitalInput()
	{
		super();
	}
	
	public DigitalInput(String ID, String Name)
	{
		super(ID, Name);
	}
}
