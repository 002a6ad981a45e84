/*
 * Four int format fields, all 0 until a caller assigns them.
 */
package com.ralleto.sdk;

/**
 * The audio format a camera takes for talk: channels, bits per sample, sample rate and the
 * samples it asks for in each packet.
 */
public class NpTalkAudioFormat {
	public int m_channels = 0;
	public int m_bitsPerSample = 0;
	public int m_sampleRate = 0;
	public int m_sampleRequest = 0;
}
