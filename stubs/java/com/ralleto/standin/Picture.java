/*
 * Stand-in for the recorder SDK's native library and the recorders behind it, which can't be had
 * here. Paints what a camera sends: packed B,G,R bytes, rows top-down, in the camera's own colour
 * (each further sensor a shade darker). Live frames show where the PTZ head points (a white
 * square, larger when zoomed in); recorded frames show the second of the minute played (a white
 * line moving across). Also the microphone's sound (a quiet tone) and JPEG snapshots.
 */
package com.ralleto.standin;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import javax.imageio.ImageIO;

final class Picture {
	static final int SAMPLE_RATE = 8000;

	private static byte[] fill(Device camera, int sensor, int width, int height, double shade) {
		byte[] bgr = new byte[width * height * 3];
		double factor = shade * Math.pow(0.7, sensor);
		byte b = (byte)(camera.colour[2] * factor), g = (byte)(camera.colour[1] * factor), r = (byte)(camera.colour[0] * factor);
		for (int i = 0; i < bgr.length; i += 3) {
			bgr[i] = b;
			bgr[i + 1] = g;
			bgr[i + 2] = r;
		}
		return bgr;
	}

	private static void box(byte[] bgr, int width, int height, int x0, int y0, int x1, int y1) {
		for (int y = Math.max(0, y0); y < Math.min(height, y1); y++) {
			for (int x = Math.max(0, x0); x < Math.min(width, x1); x++) {
				int i = (y * width + x) * 3;
				bgr[i] = bgr[i + 1] = bgr[i + 2] = (byte)255;
			}
		}
	}

	/** A live frame of the camera's sensor. */
	static byte[] live(Device camera, int sensor, int width, int height) {
		byte[] bgr = fill(camera, sensor, width, height, 1.0);
		if (!camera.ptz.isEmpty()) {
			double[] at = camera.position();
			int x = (int)((at[0] + 180) / 360 * width);
			int y = (int)((30 - at[1]) / 120 * height);
			int half = Math.max(1, (int)(at[2] * Math.min(width, height) / 60));
			box(bgr, width, height, x - half, y - half, x + half, y + half);
		}
		return bgr;
	}

	/** A recorded frame of that moment; black where nothing was recorded. */
	static byte[] recorded(Device camera, int sensor, long millis, int width, int height) {
		if (!camera.recordedAt(millis))
			return new byte[width * height * 3];
		byte[] bgr = fill(camera, sensor, width, height, 0.8);
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(millis);
		int x = (int)((time.get(Calendar.SECOND) * 1000 + time.get(Calendar.MILLISECOND)) / 60000.0 * width);
		box(bgr, width, height, x, 0, x + Math.max(1, width / 80), height);
		return bgr;
	}

	/** millis of 16-bit mono sound from sample number 'from' on: a quiet 440 Hz tone. */
	static byte[] tone(long from, int millis) {
		int samples = SAMPLE_RATE * millis / 1000;
		byte[] pcm = new byte[samples * 2];
		for (int i = 0; i < samples; i++) {
			short s = (short)(1200 * Math.sin(2 * Math.PI * 440 * (from + i) / SAMPLE_RATE));
			pcm[2 * i] = (byte)s;
			pcm[2 * i + 1] = (byte)(s >> 8);
		}
		return pcm;
	}

	/** Copies the frame into a caller's buffer; false when it does not fit. */
	static boolean copy(byte[] bgr, byte[] buffer) {
		if (buffer == null || buffer.length < bgr.length)
			return false;
		System.arraycopy(bgr, 0, buffer, 0, bgr.length);
		return true;
	}

	static void writeJpeg(byte[] bgr, int width, int height, String path) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
		// TYPE_3BYTE_BGR keeps each pixel as B, G, R bytes, the frames' own layout
		byte[] pixels = ((DataBufferByte)image.getRaster().getDataBuffer()).getData();
		System.arraycopy(bgr, 0, pixels, 0, pixels.length);
		if (!ImageIO.write(image, "jpg", new File(path)))
			throw new IOException("no JPEG writer");
	}
}
