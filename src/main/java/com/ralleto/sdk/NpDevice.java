/*
 * Plain device record whose sub-devices sit in five separate lists, so the list holding an entry
 * is what marks its kind.
 */
package com.ralleto.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera or IO box with its sub-devices. All lists start empty.
 */
public class NpDevice {
	public NpID id = new NpID();
	/**
	 * name and description start null.
	 */
	public String name;
	public String description;
	public List<NpSubDevice> sensorList = new ArrayList<NpSubDevice>();
	public List<NpSubDevice> ptzList = new ArrayList<NpSubDevice>();
	public List<NpSubDevice> digitalInputs = new ArrayList<NpSubDevice>();
	public List<NpSubDevice> digitalOutputs = new ArrayList<NpSubDevice>();
	public List<NpSubDevice> audioList = new ArrayList<NpSubDevice>();
}
