/*
 * Single callback, UpdateUi, for refreshing a listener's user interface.
 */
package com.ralleto.liveviewer.event;

public interface ServerListener {
    public void UpdateUi();
}
