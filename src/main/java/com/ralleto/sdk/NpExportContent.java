/*
 * Plain export request whose id, start and end are non-null all-zero objects, with audio included
 * until excludeAudio is set.
 */
package com.ralleto.sdk;

/**
 * What to export: the device, the time span and whether to leave out audio.
 */
public class NpExportContent {
	public NpID id = new NpID();
	public NpDateTime start = new NpDateTime();
	public NpDateTime end = new NpDateTime();
	public boolean excludeAudio = false;
}
