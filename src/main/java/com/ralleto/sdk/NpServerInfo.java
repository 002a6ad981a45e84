/*
 * Holds one public string field, non-null from construction.
 */
package com.ralleto.sdk;

/**
 * The server's model name, for example "NVRmini". Empty until GetServerInfo fills it.
 */
public class NpServerInfo {
	public String serverType = new String("");
}
