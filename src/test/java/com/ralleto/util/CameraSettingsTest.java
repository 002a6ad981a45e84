/*
 * Checks three settings records. A MyViewCameraInfo built by copying another must report the same
 * manage server id, camera local id and order. Preset names added to the Vector that getPresetName
 * returns, then set back, must all be kept in order. StreamProfile.equals must give true for equal
 * fields and false, without throwing, for null, another type or different fields.
 */
package com.ralleto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import com.ralleto.liveviewer.ds.MyViewCameraInfo;
import com.ralleto.liveviewer.ds.NpIDExtSerializable;
import com.ralleto.liveviewer.ds.PTZSetting;
import com.ralleto.liveviewer.ds.StreamProfile;

import org.junit.Test;

/**
 * The small records a camera's settings are kept in: a My View camera entry, PTZ presets and a
 * stream profile.
 */
public class CameraSettingsTest {

	@Test
	public void aCopiedMyViewCameraKeepsItsRecorder() {
		NpIDExtSerializable server = new NpIDExtSerializable();
		NpIDExtSerializable camera = new NpIDExtSerializable();
		camera.centralID = 1;
		camera.localID = 2;
		// The inner entry is never kept, so every value asserted below can only come from what the
		// copy constructor took over.
		MyViewCameraInfo copy = new MyViewCameraInfo(new MyViewCameraInfo("MC-15101", server, camera, 3));
		assertEquals("MC-15101", copy.getManageServerID());
		assertEquals(2, copy.getCameraID().localID);
		assertEquals(3, copy.getCameraOrder());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void presetNamesEditedInTheirOwnListAreKept() {
		PTZSetting ptz = new PTZSetting();
		ptz.setPresetName(new Vector<String>(Arrays.asList("Entrance", "Cash desk")));
		// Held as a raw Vector, so adding a String is the unchecked call the annotation above
		// silences.
		Vector names = ptz.getPresetName();
		names.addElement("Stairs");
		ptz.setPresetName(names);
		assertEquals(Arrays.asList("Entrance", "Cash desk", "Stairs"), ptz.getPresetName());
	}

	@Test
	public void profilesCompareWithoutThrowing() {
		assertTrue(new StreamProfile().equals(new StreamProfile()));
		assertFalse(new StreamProfile().equals(null));
		assertFalse(new StreamProfile().equals("Minimum"));
		StreamProfile low = new StreamProfile(1, StreamProfile.LOW, StreamProfile.H264, "15", StreamProfile.CIF,
				StreamProfile.NORMAL, "512");
		assertFalse(new StreamProfile().equals(low));
		assertTrue(low.equals(new StreamProfile(1, StreamProfile.LOW, StreamProfile.H264, "15", StreamProfile.CIF,
				StreamProfile.NORMAL, "512")));
	}
}
