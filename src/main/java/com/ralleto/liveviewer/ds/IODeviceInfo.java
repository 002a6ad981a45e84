/*
 * Groups one I/O module's ID and name with its vectors of DigitalInput and DigitalOutput pins.
 * Four public _debug values hold the last raw enable and state numbers recorded for the module;
 * they start at -1. The two print methods write those numbers and each pin's enabled and on flags
 * to standard output as PinName=1 or PinName=0.
 */
package com.ralleto.liveviewer.ds;

import java.util.Vector;

public class IODeviceInfo
{
	private String ModuleID;
	private String Name;
	private Vector DIList;
	private Vector DOList;
	public int _debug_ReceviedDIStateValue = -1;
	public int _debug_ReceviedDOStateValue = -1;
	public int _debug_ReceviedDIEnableValue = -1;
	public int _debug_ReceviedDOEnableValue = -1;
	
	/**
	 * The direct assignments are overwritten by the setter calls, which leave empty strings and
	 * two new empty vectors.
	 */
	public IODeviceInfo()
	{
		ModuleID = "";
		Name = "";
		DIList = null;
		DOList = null;
		this.setModuleID("");
		this.setName("");
		this.setDIList(new Vector());
		this.setDOList(new Vector());
	}
	
	/**
	 * Keeps the given vector itself, so later changes to it by the caller show through getDIList.
	 */
	public void setDIList(Vector DIs)
	{
		DIList = DIs;
	}
	
	public Vector getDIList()
	{ 
		return DIList;
	}
	
	public void setDOList(Vector DOs)
	{
		DOList = DOs;
	}
	
	public Vector getDOList()
	{ 
		return DOList;
	}

	/**
	 * Trims the value; a null argument throws NullPointerException.
	 */
	public void setModuleID(String moduleID)
	{ 
		ModuleID = moduleID.trim();
	}
	
	public String getModuleID()
	{
		return ModuleID;
	}
	
	public void setName(String name)
	{ 
		Name = name.trim();
	}
	
	public String getName()
	{
		return Name;
	}
	
	public void printAllDIStatus()
	{
		DigitalInput tmpDI;
		
		// Prints "no DI" for an empty list and then still prints the header and empty pin lines.
		if( (DIList==null) || (DIList.size()==0) )
		{
			System.out.println("no DI");
		}
		
		System.out.println("");
		System.out.println(">> Module Name:"+Name);
		
		System.out.println("   DI enabled value:"+_debug_ReceviedDIEnableValue);
		System.out.print("      ");
		// Each element is cast to DigitalInput, so the vector must hold only that type.
		for(int i=0;i<DIList.size();i++)
		{
			tmpDI = (DigitalInput)DIList.elementAt(i);
			if(tmpDI.isEnabled()==true)
				System.out.print(tmpDI.PinName+"=1 ");
			else System.out.print(tmpDI.PinName+"=0 ");
		}
		System.out.println("");
		System.out.println("   DI triggered value:"+_debug_ReceviedDIStateValue);
		System.out.print("      ");
		// Example: pins A on and B off print "A=1 B=0 ".
		for(int i=0;i<DIList.size();i++)
		{
			tmpDI = (DigitalInput)DIList.elementAt(i);
			if(tmpDI.isOn()==true)
				System.out.print(tmpDI.PinName+"=1 ");
			else System.out.print(tmpDI.PinName+"=0 ");
		}
		System.out.println("");
	}
	
	/**
	 * Unlike the DI output, this prints the module ID as well as the name.
	 */
	public void printAllDOStatus()
	{
		if( (DOList==null) || (DOList.size()==0) )
		{
			System.out.println("no DO");
		}
		
		System.out.println("");
		System.out.println(">> Module ID:"+ModuleID);
		System.out.println(">> Module Name:"+Name);
		
		System.out.println("   DO enabled value:"+_debug_ReceviedDOEnableValue);
		System.out.print("      ");
		
		DigitalOutput tmpDO;
		// Each element is cast to DigitalOutput, so the vector must hold only that type.
		for(int i=0;i<DOList.size();i++)
		{
			tmpDO = (DigitalOutput)DOList.elementAt(i);
			if(tmpDO.isEnabled()==true)
				System.out.print(tmpDO.PinName+"=1 ");
			else System.out.print(tmpDO.PinName+"=0 ");
		}
		
		System.out.println("");
		System.out.println("   DO triggered value:"+_debug_ReceviedDOStateValue);
		System.out.print("      ");
		for(int i=0;i<DOList.size();i++)
		{
			tmpDO = (DigitalOutput)DOList.elementAt(i);
			if(tmpDO.isOn()==true)
				System.out.print(tmpDO.PinName+"=1 ");
			else System.out.print(tmpDO.PinName+"=0 ");
		}
		
		System.out.println("");
	}
}
