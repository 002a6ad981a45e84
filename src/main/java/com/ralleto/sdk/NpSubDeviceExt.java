/*
 * Same fields as NpSubDevice, with the id held as an NpIDExt.
 */
package com.ralleto.sdk;

/**
 * NpSubDevice with a 64-bit id pair.
 */
public class NpSubDeviceExt {
	public NpIDExt id = new NpIDExt();
	public String name;
	public String description;
}
