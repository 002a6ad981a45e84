/*
 * Handles the EventHandleExt callback, whose flag words are long. While Toolkit.islogin is set, it
 * forwards the event type and both flags unchanged to the RemoteServer. Events that arrive
 * otherwise are dropped.
 */
package com.ralleto.liveviewer.ds;

import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.sdk.EventHandleExt;
import com.ralleto.util.Toolkit;

public class ServerEventHandleExt implements EventHandleExt {
    private RemoteServer server;
    private NuApplication app;

    public ServerEventHandleExt(RemoteServer remoteServer, NuApplication app) {
        super();
        this.server = remoteServer;
        this.app = app;
    }

    @Override
    public void onEventArrival(int idx, int idy, int idcx, int idcy, int rule, int camstart, int camend, int eventType, long flags1, long flags2, String key, String value) {

        if (Toolkit.islogin) {
            server.setServerEvent(eventType, flags1, flags2);
        }

    }

}
