/*
 * Stand-in for the recorder SDK's native library and the recorders behind it, which can't be had
 * here. A live-view player of a login: each attached camera session gets live pictures from the
 * stand-in's clock threads until it is detached or the player destroyed. As the SDK's player
 * does, it keeps the last picture it decoded after the session detaches.
 */
package com.ralleto.standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Each attached stream gets a fixed-rate CLOCK task sending live pictures; detach cancels it and
 * stores a profile-1 picture in last and lastSize under the view's lock.
 */
final class LiveView {
	final NpSdk.Login login;
	final List<Stream> streams = new CopyOnWriteArrayList<Stream>();
	private final Map<Stream, ScheduledFuture<?>> clocks = new ConcurrentHashMap<Stream, ScheduledFuture<?>>();
	/** The last picture of a detached session, at its camera's full size (the Original profile's). */
	byte[] last;
	int[] lastSize;

	LiveView(NpSdk.Login login) {
		this.login = login;
	}

	void attach(final Stream stream) {
		streams.add(stream);
		clocks.put(stream, NpSdk.CLOCK.scheduleAtFixedRate(new Runnable() {
			public void run() {
				stream.send(Picture.live(stream.camera, stream.sensor, stream.width, stream.height), true);
			}
		}, 0, Stream.FRAME_MILLIS, TimeUnit.MILLISECONDS));
	}

	void detach(Stream stream) {
		ScheduledFuture<?> clock = clocks.remove(stream);
		if (clock != null)
			clock.cancel(false);
		if (streams.remove(stream))
			keep(stream);
	}

	private synchronized void keep(Stream stream) {
		lastSize = Device.size(stream.camera.profile(1));
		last = Picture.live(stream.camera, stream.sensor, lastSize[0], lastSize[1]);
	}

	void close() {
		for (Stream stream : streams)
			detach(stream);
	}
}
