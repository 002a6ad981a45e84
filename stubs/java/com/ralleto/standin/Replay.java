/*
 * Stand-in for the recorder SDK's native library and the recorders behind it, which can't be had
 * here. A playback player of a login: a record opened on a time range plays at a speed (5 frames
 * a second of the stand-in's clock, each moving the time on by 200 ms times the speed), pauses,
 * steps a frame, seeks, and stops at the range's end. Each attached camera session gets the
 * recorded picture of the time reached.
 */
package com.ralleto.standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class Replay {
	// player states as NpPlayerState.NpPlayerStateType codes
	static final int STOP = 0;
	static final int PAUSE = 1;
	static final int RUNNING = 2;

	final NpSdk.Login login;
	final List<Stream> streams = new CopyOnWriteArrayList<Stream>();
	private boolean open;
	private long start, end, time;
	private int state = STOP;
	private float speed = 1f;
	private ScheduledFuture<?> clock;

	Replay(NpSdk.Login login) {
		this.login = login;
	}

	int open(long from, long to) {
		synchronized (this) {
			if (to <= from)
				return NpSdk.RESULT_INVALID_ARGUMENT;
			stopClock();
			open = true;
			start = from;
			end = to;
			time = from;
			state = PAUSE;
		}
		// the recorder answers a frame later, on the stand-in's clock, not on the caller's thread
		NpSdk.CLOCK.schedule(new Runnable() {
			public void run() {
				for (Stream stream : streams) {
					if (stream.camera.recordedWithin(from, to))
						show(stream, from, false);
					else
						stream.error(NpSdk.ERROR_SESSION_NODATA);
				}
			}
		}, Stream.FRAME_MILLIS, TimeUnit.MILLISECONDS);
		return NpSdk.RESULT_OK;
	}

	synchronized int play() {
		if (!open)
			return NpSdk.RESULT_FAILED;
		if (state == STOP)
			time = start;
		if (state != RUNNING) {
			state = RUNNING;
			clock = NpSdk.CLOCK.scheduleAtFixedRate(new Runnable() {
				public void run() {
					tick();
				}
			}, Stream.FRAME_MILLIS, Stream.FRAME_MILLIS, TimeUnit.MILLISECONDS);
		}
		return NpSdk.RESULT_OK;
	}

	int pause() {
		long at;
		synchronized (this) {
			if (!open)
				return NpSdk.RESULT_FAILED;
			stopClock();
			state = PAUSE;
			at = time;
		}
		showAll(at, false);
		return NpSdk.RESULT_OK;
	}

	int step(int frames) {
		long at;
		synchronized (this) {
			if (!open)
				return NpSdk.RESULT_FAILED;
			stopClock();
			state = PAUSE;
			time = clamp(time + frames * Stream.FRAME_MILLIS);
			at = time;
		}
		showAll(at, false);
		return NpSdk.RESULT_OK;
	}

	int seek(long to) {
		long at;
		synchronized (this) {
			if (!open)
				return NpSdk.RESULT_FAILED;
			time = clamp(to);
			if (state == STOP)
				state = PAUSE;
			if (state == RUNNING)
				return NpSdk.RESULT_OK;
			at = time;
		}
		showAll(at, false);
		return NpSdk.RESULT_OK;
	}

	synchronized int setSpeed(float value) {
		if (!(value > 0 && value <= 16))
			return NpSdk.RESULT_INVALID_ARGUMENT;
		speed = value;
		return NpSdk.RESULT_OK;
	}

	synchronized float speed() {
		return speed;
	}

	synchronized int state() {
		return state;
	}

	/** The time reached, or -1 before a record was opened. */
	synchronized long time() {
		return open ? time : -1;
	}

	void showFrame(Stream stream) {
		long at = time();
		if (at >= 0 && state() != STOP)
			show(stream, at, false);
	}

	void close() {
		synchronized (this) {
			stopClock();
			open = false;
			state = STOP;
		}
		streams.clear();
	}

	private void tick() {
		long at;
		synchronized (this) {
			if (state != RUNNING)
				return;
			time = Math.min(end, time + (long)(Stream.FRAME_MILLIS * speed));
			at = time;
			if (time >= end) {
				state = STOP;
				stopClock();
			}
		}
		showAll(at, true);
	}

	private long clamp(long t) {
		return Math.max(start, Math.min(end, t));
	}

	private void stopClock() {
		if (clock != null)
			clock.cancel(false);
		clock = null;
	}

	private void showAll(long at, boolean sound) {
		for (Stream stream : streams)
			show(stream, at, sound);
	}

	private void show(Stream stream, long at, boolean sound) {
		if (stream.camera.recordedAt(at))
			stream.send(Picture.recorded(stream.camera, stream.sensor, at, stream.width, stream.height), sound);
	}
}
