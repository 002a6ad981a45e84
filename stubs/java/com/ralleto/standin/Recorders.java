/*
 * Stand-in for the recorder SDK's native library and the recorders behind it, which can't be had
 * here. Reads the recorders from the data file recorders.txt beside this class (its head tells the
 * format) and finds them by address. Ids: on a 32-bit recorder device d (counted from 1) is
 * (d, d), and its only sensor shares that id; on a Crystal recorder recording server s is
 * (7000 + s, 0), and device d of it is (7000 + s, d) with sensor j at (7000 + s, 500 + 10d + j).
 * Sub-devices of device d: PTZ (c, 1000 + 10d), input j (c, 2000 + 10d + j), output j
 * (c, 3000 + 10d + j), audio (c, 4000 + 10d), c being the device's central id.
 */
package com.ralleto.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Recorders {
	private static List<Recorder> all;

	static synchronized List<Recorder> all() {
		if (all == null)
			all = Collections.unmodifiableList(load());
		return all;
	}

	/** The recorder answering at that address (its live or its playback port), or null. */
	static Recorder at(String host, long port) {
		if (host == null)
			return null;
		for (Recorder recorder : all()) {
			if (recorder.answersAt(host, port))
				return recorder;
		}
		return null;
	}

	private static List<Recorder> load() {
		List<Recorder> recorders = new ArrayList<Recorder>();
		InputStream in = Recorders.class.getResourceAsStream("recorders.txt");
		if (in == null)
			throw new IllegalStateException("recorders.txt is not on the class path");
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			Recorder recorder = null;
			Recorder.Server server = null;
			int d = 0;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				int colon = line.indexOf(':');
				String kind = line.substring(0, colon).trim();
				Map<String, String> v = values(line.substring(colon + 1));
				if (kind.equals("recorder")) {
					recorder = new Recorder(Integer.parseInt(v.get("type")), v.get("host"),
						Integer.parseInt(v.get("port")), number(v.get("playbackPort")), v.get("model"),
						v.get("id"), Integer.parseInt(v.get("days")));
					recorders.add(recorder);
					server = null;
					d = 0;
				} else if (kind.equals("user")) {
					recorder.passwords.put(v.get("name"), v.get("password"));
					if ("denied".equals(v.get("outputs")))
						recorder.outputsDenied.add(v.get("name"));
				} else if (kind.equals("server")) {
					server = new Recorder.Server(v.get("name"), 7000 + recorder.servers.size() + 1);
					recorder.servers.add(server);
				} else if (kind.equals("camera") || kind.equals("iobox")) {
					d++;
					recorder.add(device(recorder, server, kind.equals("camera"), d, v));
				} else {
					throw new IllegalStateException("recorders.txt: unknown line " + line);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return recorders;
	}

	private static Device device(Recorder recorder, Recorder.Server server, boolean camera, int d,
			Map<String, String> v) {
		long central = recorder.ext() ? server.central : d;
		int[] colour = {128, 128, 128};
		if (v.containsKey("colour")) {
			String[] rgb = v.get("colour").split(",");
			for (int i = 0; i < 3; i++)
				colour[i] = Integer.parseInt(rgb[i].trim());
		}
		Device device = new Device(recorder, server, camera, v.get("name"), central, d, colour,
			v.containsKey("schedule") ? Integer.parseInt(v.get("schedule")) : 1);
		for (String name : list(v.get("profiles"))) {
			for (String[] profile : Device.PROFILES) {
				if (profile[0].equals(name))
					device.profiles.add(profile);
			}
		}
		if (camera) {
			if (recorder.ext()) {
				List<String> sensors = list(v.get("sensors"));
				for (int j = 0; j < sensors.size(); j++)
					device.sensors.add(new Device.Sub(device, Device.SENSOR, j, sensors.get(j), central, 500 + 10 * d + j));
			} else {
				device.sensors.add(new Device.Sub(device, Device.SENSOR, 0, v.get("name"), central, d));
			}
		}
		if (v.containsKey("ptz")) {
			device.ptz.add(new Device.Sub(device, Device.PTZ, 0, v.get("name") + " PTZ", central, 1000 + 10 * d));
			for (String preset : list(v.get("ptz"))) {
				int at = preset.lastIndexOf(':');
				device.presets.add(new Device.Preset(preset.substring(0, at), Integer.parseInt(preset.substring(at + 1))));
			}
		}
		List<String> inputs = list(v.get("inputs"));
		for (int j = 0; j < inputs.size(); j++)
			device.inputs.add(new Device.Sub(device, Device.INPUT, j, inputs.get(j), central, 2000 + 10 * d + j));
		List<String> outputs = list(v.get("outputs"));
		for (int j = 0; j < outputs.size(); j++)
			device.outputs.add(new Device.Sub(device, Device.OUTPUT, j, outputs.get(j), central, 3000 + 10 * d + j));
		if (v.containsKey("audio"))
			device.audio.add(new Device.Sub(device, Device.AUDIO, 0, v.get("audio"), central, 4000 + 10 * d));
		for (String range : list(v.get("recorded"))) {
			String[] ends = range.split("-");
			device.recorded.add(new int[] {minutes(ends[0]), minutes(ends[1])});
		}
		return device;
	}

	private static Map<String, String> values(String text) {
		Map<String, String> values = new HashMap<String, String>();
		for (String part : text.split(";")) {
			int eq = part.indexOf('=');
			if (eq > 0)
				values.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
		}
		return values;
	}

	private static List<String> list(String text) {
		List<String> items = new ArrayList<String>();
		if (text != null) {
			for (String item : text.split(","))
				if (!item.trim().isEmpty())
					items.add(item.trim());
		}
		return items;
	}

	private static int number(String text) {
		return text == null ? 0 : Integer.parseInt(text);
	}

	private static int minutes(String hhmm) {
		String[] parts = hhmm.trim().split(":");
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}
}
