/*
 * Checks that Toolkit.p2pConnection refuses a P2P login in two cases: when no licence path is set,
 * and when the licence file holds anything at all. In both cases the call must throw IOException
 * and leave Toolkit's and the server's state as a failed login expects. assertRefused clears the
 * static isP2pConnection first, so the check after the call tests what p2pConnection did, not a
 * value left by an earlier test.
 */
package com.ralleto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.platform.android.AndroidPlatform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A P2P login without a licence is refused: p2pConnection throws (MyViewEditActivity then fails
 * the login), sets no ports, leaves isP2pConnection false and drops the SatManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToolkitP2pTest {

	private static RemoteServer p2pServer() {
		RemoteServer server = new RemoteServer(AndroidPlatform.getInstance());
		// Only the name, the id and the account strings carry values here; the other fields are
		// empty, zero, false or null.
		server.setServerInfo("", "", 0, 0, "", "", 1, "Shop", "ABC123DEF456", "admin", "secret", false, null, 0);
		return server;
	}

	private static void assertRefused(RemoteServer server) {
		Toolkit.isP2pConnection = false;
		try {
			Toolkit.p2pConnection(server);
			// fail throws an AssertionError, which the IOException catch below does not take, so
			// an opened tunnel fails the test.
			fail("the P2P tunnel opened without a licence");
		} catch (IOException expected) {
		}
		assertFalse(Toolkit.isP2pConnection);
		assertEquals(0, server.p2pLiveviewport);
		assertEquals(0, server.p2pPlaybackport);
		assertEquals("", Toolkit.nattype);
		assertNull(server.getSatManager());
	}

	@Test
	public void noLicenceAssetIsRefused() {
		Toolkit.p2pLicensePath = null; // NuApplication found no "license" asset
		assertRefused(p2pServer());
	}

	@Test
	public void anyLicenceFileIsRefused() throws IOException {
		// A real file with text that is no licence, so the refusal comes from the file's content
		// rather than from a missing file.
		File file = File.createTempFile("license", null);
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write("not a licence".getBytes("UTF-8"));
		out.close();
		Toolkit.p2pLicensePath = file.getAbsolutePath();
		try {
			assertRefused(p2pServer());
		} finally {
			// p2pLicensePath is static, so it is reset even when an assertion fails, keeping the
			// temp path out of later tests.
			Toolkit.p2pLicensePath = null;
		}
	}
}
