/*
 * Same callback as EventHandle except that flags1 and flags2 arrive as long values instead of int.
 */
package com.ralleto.sdk;

/**
 * Receives the server events of an EventSubscribeExt session. The flags are 64-bit.
 */
public interface EventHandleExt {
	public void onEventArrival(int idx, int idy, int idcx, int idcy, int rule, int camstart, int camend,
			int eventType, long flags1, long flags2, String key, String value);
}
