/*
 * One callback per arriving event; every field comes as a separate argument, with int flags.
 */
package com.ralleto.sdk;

/**
 * Receives the server events of an EventSubscribe session.
 */
public interface EventHandle {
	public void onEventArrival(int idx, int idy, int idcx, int idcy, int rule, int camstart, int camend,
			int eventType, int flags1, int flags2, String key, String value);
}
