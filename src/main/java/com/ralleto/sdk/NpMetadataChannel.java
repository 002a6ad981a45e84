/*
 * Plain record of a channel's NpID, non-null from the start, and its name, null until set.
 */
package com.ralleto.sdk;

/**
 * A channel of a metadata source.
 */
public class NpMetadataChannel {
	public NpID id = new NpID();
	public String name;
}
