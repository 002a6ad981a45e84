package com.ralleto.sdk;

/**
 * Event handler given to a video export.
 */
public interface NpExportEventHandle {
}
