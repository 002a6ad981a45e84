package com.ralleto.sdk;

/**
 * On-screen display handler given to a video export.
 */
public interface NpExportOSDHandle {
}
