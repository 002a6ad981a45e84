/*
 * Record built in one constructor call; it keeps the passed NpID and NpDateTime objects
 * themselves, so later changes to them show through.
 */
package com.ralleto.sdk;

/**
 * A recorded span of a device together with its first and last sequence numbers.
 */
public class NpSequencedRecord {
	public NpID m_ID;
	public NpDateTime m_StartTime;
	public NpDateTime m_EndTime;
	public int m_StartSequence;
	public int m_EndSequence;
	
	public NpSequencedRecord(NpID id, NpDateTime startTime, NpDateTime endTime, int startSequence, int endSequence) {
		m_ID = id;
		m_StartTime = startTime;
		m_EndTime = endTime;
		m_StartSequence = startSequence;
		m_EndSequence = endSequence;
	}
}
