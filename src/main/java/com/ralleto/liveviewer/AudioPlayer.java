package com.ralleto.liveviewer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays PCM sound through an AudioTrack in stream mode. One channel plays mono and any other
 * count stereo; 8 bits per sample plays 8-bit PCM and any other size 16-bit PCM.
 */
public class AudioPlayer {
	private int sampleRate;
	private int channels;
	private int bitsPerSample;
	private AudioTrack audioTrack = null;
	
	public AudioPlayer(int sampleRate, int channels, int bitsPerSample) {
		this.sampleRate = sampleRate;
		this.channels = channels;
		this.bitsPerSample = bitsPerSample;
	}
	
	/**
	 * Creates the track with the smallest buffer the format allows and starts playing.
	 */
	public void init() {
		int channelConfig = (channels == 1) ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
		int encoding = (bitsPerSample == 8) ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
		int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding);
		
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, encoding,
				bufferSize, AudioTrack.MODE_STREAM);
		audioTrack.play();
	}
	
	public void release() {
		if (audioTrack != null) {
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
		}
	}
	
	/**
	 * Writes size bytes from offset; the call blocks until the track has taken them.
	 */
	public void playAudioTrack(byte[] buffer, int offset, int size) {
		audioTrack.write(buffer, offset, size);
	}
}
