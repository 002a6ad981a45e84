/*
 * Plain server entry with an NpIDExt, non-null from the start, and a name.
 */
package com.ralleto.sdk;

/**
 * A recording server of a Crystal system.
 */
public class NpServer {
	public NpIDExt m_id = new NpIDExt();
	public String m_name;
}
