/*
 * Serializable record of one server connection: display name, host, ports, login, peer-to-peer
 * identity and login, push-notification flag, connection type, server ID and a type code from the
 * constants below. The no-argument constructor is protected and leaves every field at its default.
 * Code outside the package and its subclasses must therefore build instances with the copy
 * constructor.
 */
package com.ralleto.liveviewer.ds;

import java.io.Serializable;

public class ServerInfo implements Serializable {
    /**
     * Codes held in serverType, with 0 for an unknown type; setServerType accepts any int without
     * checking it against these.
     */
    public static final int ServerTypeIsNotKnown     = 0;
    public static final int ServerTypeIsMainConsole  = 1;
    public static final int ServerTypeIsTitan        = 2;
    public static final int ServerTypeIsMini         = 3;
    public static final int ServerTypeIsSolo         = 4;
    public static final int ServerTypeIsCrystal      = 5;
    
    /**
     * Fixed, so that serialized instances can still be read after rebuilding, as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = -436347241063462190L;
    protected String name;
    protected String host;
    protected int port;
    protected String userName;
    protected String password;
    protected String p2pServerId;
    protected String p2pServerName;
    protected String p2pUserName;
    protected String p2pUserPasswd;
    protected boolean pushNotificationEnable;
    protected int playBackPort;
    protected int connectionType;
    protected String serverId;
    protected int serverType;
    protected ServerInfo() {
    }

    /**
     * Copies field by field through the getters; b must be non-null, and Strings are shared rather
     * than duplicated, as a String cannot change.
     */
    public ServerInfo( ServerInfo b ) {
        this.name = b.getName();
        this.host = b.getHost();
        this.port = b.getPort();
        this.userName = b.getUserName();
        this.password = b.getPassword();
        this.p2pServerId = b.getP2pServerId();
        this.p2pServerName = b.getP2pServerName();
        this.p2pUserName = b.getP2pUserName();
        this.p2pUserPasswd = b.getP2pUserPasswd();
        this.pushNotificationEnable = b.getPushNotificationEnable();
        this.connectionType = b.getConnectionType();
        this.playBackPort = b.getPlaybackPort();
        this.serverId = b.getServerId();
        this.serverType = b.getServerType();
    }

    /**
     * The getters are final, so a subclass cannot change what the copy constructor reads.
     */
    public final String getName() {
        return name;
    }

    public final String getHost() {
        return host;
    }

    public final int getPort() {
        return port;
    }

    public final String getUserName() {
        return userName;
    }

    public final String getPassword() {
        return password;
    }

    public final boolean getPushNotificationEnable() {
        return pushNotificationEnable;
    }

    public final void setPushNotificationEnable(boolean b){
        pushNotificationEnable = b ;
    }

    public final int getConnectionType() {
        return connectionType;
    }

    public final String getP2pServerId() {
        return p2pServerId;
    }

    public final String getP2pServerName() {
        return p2pServerName;
    }

    public final String getP2pUserName() {
        return p2pUserName;
    }

    public final String getP2pUserPasswd() {
        return p2pUserPasswd;
    }

    public final int getPlaybackPort() {
        return playBackPort;
    }

    public final String getServerId(){
        return serverId;
    }

    public final void setServerId(String serverId){
        this.serverId = serverId;
    }

    public final int getServerType() {
        return serverType;
    }
    
    public void setServerType(int iType) {
        this.serverType = iType;
    }
    
}
