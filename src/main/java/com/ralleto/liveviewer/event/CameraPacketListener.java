package com.ralleto.liveviewer.event;

import com.ralleto.liveviewer.ds.CameraStreamingHandle;

/**
 * Receives each decoded frame, or a status text, of a stream.
 */
public interface CameraPacketListener {
    public void PacketReceive(CameraStreamingHandle stream, PacketEvent event);
}
