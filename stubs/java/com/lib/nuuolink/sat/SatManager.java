/*
 * Stand-in for SatManager of the outside P2P/network library com.lib.nuuolink, which can't be had.
 * The real library opens tunnels to a recorder through its P2P service only with a valid licence.
 * No licence is shipped with the app and none can be made, so this stand-in, like the service
 * without a licence, always refuses: startCaller never succeeds and no tunnel is ever opened.
 * Only the members the app calls are here, written from its callers.
 */
package com.lib.nuuolink.sat;

import java.io.File;

public class SatManager {

	/** startCaller: there is no licence file at the path given. */
	public static final int ERROR_NO_LICENSE = -1;
	/** startCaller: the licence file is not one the P2P service accepts. */
	public static final int ERROR_INVALID_LICENSE = -2;
	/** createTunnel: the caller is not started, or has been stopped or destroyed. */
	public static final int ERROR_NOT_STARTED = -3;

	private final String envPath;
	private final String user;
	private final String password;
	private final String uuid;
	private boolean destroyed = false;

	/**
	 * @param envPath path of the P2P licence file
	 * @param user user name on the recorder
	 * @param password its password
	 * @param uuid the recorder's P2P id
	 */
	public SatManager(String envPath, String user, String password, String uuid) {
		this.envPath = envPath;
		this.user = user;
		this.password = password;
		this.uuid = uuid;
	}

	/**
	 * Starts the caller side of the P2P session. Returns 0 when started, otherwise an error code.
	 * Without a licence the P2P service refuses every session: ERROR_NO_LICENSE when the path
	 * names no file, ERROR_INVALID_LICENSE for any file (none passes the check).
	 */
	public int startCaller() {
		if (destroyed || envPath == null || !new File(envPath).isFile()) {
			return ERROR_NO_LICENSE;
		}
		return ERROR_INVALID_LICENSE;
	}

	/**
	 * Opens a tunnel to a service of the recorder and returns the local port that leads to it, or
	 * a negative error code. Needs a started caller.
	 */
	public int createTunnel(int service) {
		// No caller ever starts here (see startCaller), so no tunnel opens.
		return ERROR_NOT_STARTED;
	}

	/**
	 * How the session reached the recorder ("host", "srflx", "prflx" or "relay"); "" while no
	 * session is up.
	 */
	public String getNatType() {
		return "";
	}

	public void stopCaller() {
	}

	public void destroySat() {
		stopCaller();
		destroyed = true;
	}
}
