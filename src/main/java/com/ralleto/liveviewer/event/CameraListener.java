/*
 * Callbacks for the connection life cycle of a camera stream: connecting, connected, failed with
 * an error code, and disconnected.
 */
package com.ralleto.liveviewer.event;

import com.ralleto.liveviewer.ds.CameraStreamingHandle;

public interface CameraListener {
    public void CameraConnecting(CameraStreamingHandle stream);
    public void CameraConnected(CameraStreamingHandle stream);
    public void CameraConnectFail(CameraStreamingHandle stream, int errorCode);
    public void CameraDisconnect(CameraStreamingHandle stream);
}
