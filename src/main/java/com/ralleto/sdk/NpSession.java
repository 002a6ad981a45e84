/*
 * Records one attached playback session. It copies the two parts of the device ID into a new NpID,
 * keeps the channel index and streaming handle, and compares by ID or by channel.
 */
package com.ralleto.sdk;

public class NpSession {
	public long m_Handle = 0;
	public NpID m_ID;
	public int  m_ChannelID;
	public StreamingHandle m_StreamingHandle;
	
	public NpSession(NpID id, int channelID, StreamingHandle StreamingHandle) {
		m_ID = new NpID();
		m_ID.centralID = id.centralID;
		m_ID.localID = id.localID;
		m_ChannelID = channelID;
		m_StreamingHandle = StreamingHandle;
	}
	
	boolean IsEqualID(NpID id) {
		return m_ID.centralID == id.centralID && m_ID.localID == id.localID;
	}
	
	boolean IsEqualChannel(int channelID) {
		return m_ChannelID == channelID;
	}
}
