/*
 * Callback that receives a camera's CameraInfo when PTZ information arrives.
 */
package com.ralleto.liveviewer.event;

import com.ralleto.liveviewer.ds.CameraInfo;

public interface CameraPTZListener {
    public void PTZInfoReceive(CameraInfo info);
}
