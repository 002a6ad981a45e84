/*
 * Stand-in for the recorder SDK's native library and the recorders behind it, which can't be had
 * here. One recorder as its data file (recorders.txt) describes it: where it answers, its accounts,
 * its recording servers (Crystal) and devices, and what it keeps (outputs, push registrations).
 */
package com.ralleto.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Recorder {
	static final int MAINCONSOLE = 1;
	static final int TITAN = 2;
	static final int NVRMINI = 3;
	static final int CRYSTAL = 5;

	/** A recording server of a Crystal recorder. */
	static final class Server {
		final String name;
		final long central;
		final List<Device> devices = new ArrayList<Device>();

		Server(String name, long central) {
			this.name = name;
			this.central = central;
		}
	}

	final int type;
	final String host;
	final int port;
	final int playbackPort;
	final String model;
	final String id;
	final int days;
	/** user name -> password */
	final Map<String, String> passwords = new LinkedHashMap<String, String>();
	/** user names that may switch no output */
	final List<String> outputsDenied = new ArrayList<String>();
	final List<Server> servers = new ArrayList<Server>();
	final List<Device> devices = new ArrayList<Device>();
	/** push registrations: identifier of the phone -> token */
	final Map<String, String> pushTokens = new LinkedHashMap<String, String>();
	private final Map<String, Object> byId = new HashMap<String, Object>();

	Recorder(int type, String host, int port, int playbackPort, String model, String id, int days) {
		this.type = type;
		this.host = host;
		this.port = port;
		this.playbackPort = playbackPort;
		this.model = model;
		this.id = id;
		this.days = days;
	}

	/** Crystal recorders speak in 64-bit ids (the Ext calls); the others in 32-bit ids. */
	boolean ext() {
		return type == CRYSTAL;
	}

	boolean answersAt(String host, long port) {
		String h = "localhost".equalsIgnoreCase(host) ? "127.0.0.1" : host;
		return this.host.equals(h) && (port == this.port || (playbackPort != 0 && port == playbackPort));
	}

	void add(Device device) {
		devices.add(device);
		if (device.server != null)
			device.server.devices.add(device);
		index(device.central, device.local, device);
		for (Device.Sub sub : device.subs())
			index(sub.central, sub.local, sub);
	}

	private void index(long central, long local, Object what) {
		String key = central + "/" + local;
		if (!byId.containsKey(key))
			byId.put(key, what);
	}

	/** The device or sub-device with this id, or null. */
	Object find(long central, long local) {
		return byId.get(central + "/" + local);
	}

	/** The camera that has this id, or one of whose sub-devices has it; null for anything else. */
	Device camera(long central, long local) {
		Object found = find(central, local);
		Device device = found instanceof Device ? (Device)found
			: found instanceof Device.Sub ? ((Device.Sub)found).device : null;
		return device != null && device.camera ? device : null;
	}

	Device.Sub sub(long central, long local, int kind) {
		Object found = find(central, local);
		if (found instanceof Device.Sub && ((Device.Sub)found).kind == kind)
			return (Device.Sub)found;
		// on 32-bit recorders a camera's only sensor shares the camera's id
		if (found instanceof Device && kind == Device.SENSOR && !((Device)found).sensors.isEmpty())
			return ((Device)found).sensors.get(0);
		return null;
	}

	Server server(long central, long local) {
		for (Server server : servers) {
			if (server.central == central && local == 0)
				return server;
		}
		return null;
	}

	List<Device> cameras() {
		List<Device> cameras = new ArrayList<Device>();
		for (Device device : devices) {
			if (device.camera)
				cameras.add(device);
		}
		return cameras;
	}
}
