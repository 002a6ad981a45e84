/*
 * Int profile paired with its description; both are set by the constructor and stay public.
 */
package com.ralleto.sdk;

/**
 * A profile of an export format.
 */
public class NpExportProfile {
	public int profile;
	public String description;
	
	public NpExportProfile(int profile, String description) {
		this.profile = profile;
		this.description = description;
	}
}
