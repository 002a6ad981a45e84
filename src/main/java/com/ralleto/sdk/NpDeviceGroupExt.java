/*
 * Same shape as NpDeviceGroup, with camera and IOBox lists of NpDeviceExt that start empty, and
 * name and description null.
 */
package com.ralleto.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * NpDeviceGroup holding NpDeviceExt entries.
 */
public class NpDeviceGroupExt {
	public String name;
	public String description;
	public List<NpDeviceExt> camera = new ArrayList<NpDeviceExt>();
	public List<NpDeviceExt> IOBox = new ArrayList<NpDeviceExt>();
}
