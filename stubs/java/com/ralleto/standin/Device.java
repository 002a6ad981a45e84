/*
 * Stand-in for the recorder SDK's native library and the recorders behind it, which can't be had
 * here. One camera or IO box of a recorder: its sub-devices (sensors, PTZ, inputs, outputs,
 * audio), its stream profiles, where its PTZ head points, and when it recorded.
 */
package com.ralleto.standin;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

final class Device {
	static final int SENSOR = 0;
	static final int PTZ = 1;
	static final int INPUT = 2;
	static final int OUTPUT = 3;
	static final int AUDIO = 4;

	/** A sensor, PTZ head, digital input or output, or microphone of a device. */
	static final class Sub {
		final Device device;
		final int kind;
		final int index;
		final String name;
		final long central, local;
		/** inputs and outputs: on or off */
		volatile boolean on;

		Sub(Device device, int kind, int index, String name, long central, long local) {
			this.device = device;
			this.kind = kind;
			this.index = index;
			this.name = name;
			this.central = central;
			this.local = local;
		}
	}

	static final class Preset {
		final String name;
		final int number;

		Preset(String name, int number) {
			this.name = name;
			this.number = number;
		}
	}

	/** Stream profiles: name, code (NpDefine.NpStreamProfile), frame rate, bit rate, size, codec, quality. */
	static final String[][] PROFILES = {
		{"Normal", "0", "15", "2048", "480x360", "H264", "Normal"},
		{"Original", "1", "25", "4096", "640x480", "H264", "High"},
		{"Low", "2", "10", "512", "320x240", "H264", "Low"},
		{"Minimal", "3", "5", "128", "240x180", "MJPEG", "Low"},
	};

	final Recorder recorder;
	final Recorder.Server server;
	final boolean camera;
	final String name;
	final long central, local;
	final int[] colour;
	final List<String[]> profiles = new ArrayList<String[]>();
	final List<Sub> sensors = new ArrayList<Sub>();
	final List<Sub> ptz = new ArrayList<Sub>();
	final List<Sub> inputs = new ArrayList<Sub>();
	final List<Sub> outputs = new ArrayList<Sub>();
	final List<Sub> audio = new ArrayList<Sub>();
	final List<Preset> presets = new ArrayList<Preset>();
	/** recorded ranges of each kept day, in minutes of the day: {start, end} */
	final List<int[]> recorded = new ArrayList<int[]>();
	final int scheduleType;

	// PTZ head: pan and tilt in degrees, zoom as a factor; each moves at its speed while its
	// direction (-1, 0, 1) is set, and one step (STEP seconds at its speed) on each move command,
	// as a real head moves for the time the stop takes to arrive.
	private static final double STEP = 0.25;
	private double pan, tilt, zoom = 1;
	private int panDirection, tiltDirection, zoomDirection;
	private long movedAt = System.currentTimeMillis();

	Device(Recorder recorder, Recorder.Server server, boolean camera, String name, long central, long local,
			int[] colour, int scheduleType) {
		this.recorder = recorder;
		this.server = server;
		this.camera = camera;
		this.name = name;
		this.central = central;
		this.local = local;
		this.colour = colour;
		this.scheduleType = scheduleType;
	}

	List<Sub> subs() {
		List<Sub> all = new ArrayList<Sub>();
		all.addAll(sensors);
		all.addAll(ptz);
		all.addAll(inputs);
		all.addAll(outputs);
		all.addAll(audio);
		return all;
	}

	/** The profile of this code, or the camera's first one when it lacks it. */
	String[] profile(int code) {
		for (String[] profile : profiles) {
			if (Integer.parseInt(profile[1]) == code)
				return profile;
		}
		return profiles.get(0);
	}

	static int[] size(String[] profile) {
		String[] wh = profile[4].split("x");
		return new int[] {Integer.parseInt(wh[0]), Integer.parseInt(wh[1])};
	}

	// --- PTZ ---

	private void settle() {
		long now = System.currentTimeMillis();
		double seconds = (now - movedAt) / 1000.0;
		movedAt = now;
		turn(panDirection * seconds, tiltDirection * seconds, zoomDirection * seconds);
	}

	/** Moves each axis for that many seconds at its speed, the sign giving the direction. */
	private void turn(double panSeconds, double tiltSeconds, double zoomSeconds) {
		pan = clamp(pan + 30 * panSeconds, -180, 180);
		tilt = clamp(tilt + 30 * tiltSeconds, -90, 30);
		zoom = clamp(zoom + 2 * zoomSeconds, 1, 10);
	}

	private static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}

	/** Codes as JniInterface's PTZ_* constants: pan 1 left 2 right, tilt 1 up 2 down, zoom 1 in 2 out. */
	synchronized void move(int panCode, int tiltCode, int zoomCode) {
		settle();
		if (panCode != 0)
			panDirection = panCode == 1 ? -1 : 1;
		if (tiltCode != 0)
			tiltDirection = tiltCode == 1 ? 1 : -1;
		if (zoomCode != 0)
			zoomDirection = zoomCode == 1 ? 1 : -1;
		turn(panCode != 0 ? panDirection * STEP : 0, tiltCode != 0 ? tiltDirection * STEP : 0,
				zoomCode != 0 ? zoomDirection * STEP : 0);
	}

	/** Stops the axes whose code is set. */
	synchronized void stop(int panCode, int tiltCode, int zoomCode) {
		settle();
		if (panCode != 0)
			panDirection = 0;
		if (tiltCode != 0)
			tiltDirection = 0;
		if (zoomCode != 0)
			zoomDirection = 0;
	}

	synchronized void home() {
		go(0, 0, 1);
	}

	/** Preset n points the head at a spot of its own: 60 degrees apart, a little lower, nearer. */
	synchronized void go(Preset preset) {
		int n = preset.number;
		go(((n * 60 + 180) % 360) - 180, -5 * (n % 6), 1 + (n % 4));
	}

	private void go(double pan, double tilt, double zoom) {
		settle();
		panDirection = tiltDirection = zoomDirection = 0;
		this.pan = pan;
		this.tilt = tilt;
		this.zoom = zoom;
	}

	/** {pan, tilt, zoom} now. */
	synchronized double[] position() {
		settle();
		return new double[] {pan, tilt, zoom};
	}

	// --- recordings ---

	/** The recorded ranges of that day, as {start, end} in milliseconds, in start order. */
	List<long[]> recordings(LocalDate day) {
		List<long[]> ranges = new ArrayList<long[]>();
		ZoneId zone = ZoneId.systemDefault();
		LocalDate today = LocalDate.now(zone);
		if (day.isAfter(today) || !day.isAfter(today.minusDays(recorder.days)))
			return ranges;
		long now = System.currentTimeMillis();
		for (int[] minutes : recorded) {
			long start = at(day, minutes[0], zone);
			long end = at(day, minutes[1], zone);
			// today's recording goes on up to now
			if (start >= now)
				continue;
			ranges.add(new long[] {start, Math.min(end, now)});
		}
		return ranges;
	}

	/** The day's recording plan (whether or not that day was kept), as {start, end}. */
	List<long[]> schedule(LocalDate day) {
		List<long[]> ranges = new ArrayList<long[]>();
		ZoneId zone = ZoneId.systemDefault();
		for (int[] minutes : recorded)
			ranges.add(new long[] {at(day, minutes[0], zone), at(day, minutes[1], zone)});
		return ranges;
	}

	boolean recordedAt(long millis) {
		LocalDate day = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
		for (long[] range : recordings(day)) {
			if (millis >= range[0] && millis <= range[1])
				return true;
		}
		return false;
	}

	boolean recordedWithin(long start, long end) {
		ZoneId zone = ZoneId.systemDefault();
		LocalDate day = Instant.ofEpochMilli(start).atZone(zone).toLocalDate();
		LocalDate last = Instant.ofEpochMilli(end).atZone(zone).toLocalDate();
		for (; !day.isAfter(last); day = day.plusDays(1)) {
			for (long[] range : recordings(day)) {
				if (range[0] <= end && range[1] >= start)
					return true;
			}
		}
		return false;
	}

	private static long at(LocalDate day, int minuteOfDay, ZoneId zone) {
		ZonedDateTime time = day.atStartOfDay(zone).plusMinutes(minuteOfDay);
		return time.toInstant().toEpochMilli();
	}
}
