/*
 * Wraps one public list of NpServer entries, empty and non-null from construction, for callers to
 * fill.
 */
package com.ralleto.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The recording servers reported by GetRecordingServerList. The list starts empty.
 */
public class NpServerList {
	public List<NpServer> m_list = new ArrayList<NpServer>();
}
