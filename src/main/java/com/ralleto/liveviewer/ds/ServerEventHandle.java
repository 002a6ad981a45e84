/*
 * Passes each event from the EventHandle callback to the RemoteServer as its event type, but only
 * while Toolkit.islogin is set; other arguments and the stored application are not used.
 */
package com.ralleto.liveviewer.ds;

import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.sdk.EventHandle;
import com.ralleto.util.Toolkit;

public class ServerEventHandle implements EventHandle {

    private RemoteServer server;
    private NuApplication app;

    public ServerEventHandle(RemoteServer remoteServer, NuApplication app) {
        super();
        this.server = remoteServer;
        this.app = app;
    }

    @Override
    public void onEventArrival(int idx, int idy, int idcx, int idcy, int rule, int camstart, int camend,
            int eventType, int flags1, int flags2, String key, String value) {

        if (Toolkit.islogin) {
            // The int flag words are not forwarded; the server gets zero for both.
            server.setServerEvent(eventType, 0L, 0L);
        }
    }
}
