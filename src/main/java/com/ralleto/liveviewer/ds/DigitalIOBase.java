/*
 * Holds one digital I/O pin: trimmed ID and name strings plus enabled and on flags, both false at
 * construction.
 */
package com.ralleto.liveviewer.ds;

public class DigitalIOBase
{
	protected String PinID;
	protected String PinName;
	protected boolean Enabled;
	protected boolean IsOn;
	
	public DigitalIOBase() {
		Enabled = false;
		IsOn = false;
		setPinID("");
		setPinName("");
	}
	
	/**
	 * The ID and name are trimmed here and again in the setters; a null argument throws
	 * NullPointerException.
	 */
	public DigitalIOBase(String ID, String Name) {
		Enabled = false;
		IsOn = false;
		setPinID(ID.trim());
		setPinName(Name.trim());
	}
	
	public final String getPinID()
	{ 
		return this.PinID;
	}
	
	public final String getPinName()
	{ 
		return this.PinName;
	}
	
	public final boolean isEnabled()
	{ 
		return this.Enabled;
	}
	
	public final boolean isOn()
	{ 
		return this.IsOn;
	}
	
	/**
	 * Stores the trimmed value, so " 3 " becomes "3".
	 */
	public void setPinID(String pinID)
	{ 
		PinID = pinID.trim();
	}
	
	public void setPinName(String pinName)
	{ 
		PinName = pinName.trim();
	}
	
	public void setEnabled(boolean enabled)
	{ 
		Enabled = enabled;
	}
	
	public void setIsOn(boolean trigger)
	{ 
		IsOn = trigger;
	}
}
