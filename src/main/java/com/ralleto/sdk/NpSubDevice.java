/*
 * Plain record: an NpID created with the object, and name and description starting null.
 */
package com.ralleto.sdk;

/**
 * A part of a device: a sensor, PTZ unit, digital input or output, or audio source.
 */
public class NpSubDevice {
	public NpID id = new NpID();
	public String name;
	public String description;
}
