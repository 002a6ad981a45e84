/*
 * Plain device record like NpDevice, but every id, its own and its sub-devices', is an NpIDExt;
 * the id and four lists exist from construction, name and description start null.
 */
package com.ralleto.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * NpDevice with 64-bit id pairs. It has no audio list.
 */
public class NpDeviceExt {
	public NpIDExt id = new NpIDExt();
	public String name;
	public String description;
	public List<NpSubDeviceExt> sensorList = new ArrayList<NpSubDeviceExt>();
	public List<NpSubDeviceExt> ptzList = new ArrayList<NpSubDeviceExt>();
	public List<NpSubDeviceExt> digitalInputs = new ArrayList<NpSubDeviceExt>();
	public List<NpSubDeviceExt> digitalOutputs = new ArrayList<NpSubDeviceExt>();
}
