/*
 * Stand-in for the recorder SDK's native library and the recorders behind it, which can't be had
 * here. One camera session attached to a live-view or playback player: the camera's sensor, the
 * picture size asked for, and the app's StreamingHandle that gets the pictures and the sound.
 */
package com.ralleto.standin;

import com.ralleto.sdk.StreamingHandle;

final class Stream {
	/** Live and playback both send 5 frames a second. */
	static final int FRAME_MILLIS = 200;

	final Device camera;
	final int sensor;
	final int width, height;
	final StreamingHandle handler;
	volatile boolean audio;
	private long samples;
	private boolean failed;

	Stream(Device camera, int sensor, int width, int height, StreamingHandle handler) {
		this.camera = camera;
		this.sensor = sensor;
		this.width = width;
		this.height = height;
		this.handler = handler;
	}

	/** Hands a picture and, with audio on and a microphone there, a frame's sound to the app. */
	void send(byte[] bgr, boolean sound) {
		try {
			handler.onImageArrival(bgr, bgr.length, width, height);
			if (sound && audio && !camera.audio.isEmpty()) {
				byte[] pcm = Picture.tone(samples, FRAME_MILLIS);
				samples += pcm.length / 2;
				handler.onSoundArrival(pcm, pcm.length, Picture.SAMPLE_RATE, 1, 16);
			}
		} catch (RuntimeException e) {
			// the SDK's threads survive what the app's handler throws; say it once
			if (!failed)
				e.printStackTrace();
			failed = true;
		}
	}

	void error(int code) {
		try {
			handler.onErrorArrival(code);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
}
