/*
 * Three callbacks; image and sound arrive as byte arrays with their valid length passed separately
 * in size.
 */
package com.ralleto.sdk;

/**
 * Receives what an attached session delivers: errors, decoded frames and sound.
 */
public interface StreamingHandle {
	public void onErrorArrival(int error);
	public void onImageArrival(byte[] image, int size, int width, int height);
	public void onSoundArrival(byte[] buffer, int size, int samplesPerSec, int channels, int bitsPerSample);
}
