/*
 * Stand-in for WifiUtils of the outside P2P/network library com.lib.nuuolink, which can't be had.
 * Only what the app calls is here, written from its callers.
 */
package com.lib.nuuolink.android.network;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiUtils {

	/**
	 * The Wi-Fi MAC address Android reports for this device, or "" when the device has no Wi-Fi
	 * or reports no address.
	 */
	public static String getMacAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return "";
		}
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info == null || info.getMacAddress() == null) {
			return "";
		}
		return info.getMacAddress();
	}
}
