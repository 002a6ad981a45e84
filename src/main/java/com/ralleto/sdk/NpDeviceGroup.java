/*
 * Two device lists, camera and IOBox, whose membership alone gives a device's role; name and
 * description start null.
 */
package com.ralleto.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices of one server: its cameras and its IO boxes. Both lists start empty.
 */
public class NpDeviceGroup {
	public String name;
	public String description;
	public List<NpDevice> camera = new ArrayList<NpDevice>();
	public List<NpDevice> IOBox = new ArrayList<NpDevice>();
}
