/*
 * Plain export format record: format defaults to 0, description to null, profiles to an empty list
 * callers append to.
 */
package com.ralleto.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * A video export format with its profiles. The profile list starts empty.
 */
public class NpExportFormat {
	public int format = 0;
	public String description;
	public List<NpExportProfile> profiles = new ArrayList<NpExportProfile>();
}
