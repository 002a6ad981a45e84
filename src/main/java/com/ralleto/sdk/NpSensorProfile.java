/*
 * Plain record; every setting is kept as a string rather than a number, and all fields start null.
 */
package com.ralleto.sdk;

/**
 * Stream settings of one sensor profile, as the server reports them.
 */
public class NpSensorProfile {
	public NpDefine.NpStreamProfile profile;
	public String frameRate;
	public String bitrate;
	public String resolution;
	public String codec;
	public String quality;
}
