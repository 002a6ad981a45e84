/*
 * Checks the cold-start path: a recorder saved with saveConfig is read back when
 * NuApplication.onCreate runs again, and WelcomePageActivity starts ServerListActivity and then
 * finishes. The list built from that intent must show the saved name. Both waits are bounded by
 * Screens.WAIT.
 */
package com.ralleto.platform.android.app;

import static com.ralleto.platform.android.app.Screens.WAIT;
import static com.ralleto.platform.android.app.Screens.waitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.platform.android.AndroidPlatform;
import com.ralleto.platform.android.NuApplication;
import com.selnobex.surveillance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Start (J1): the application reads the saved recorders, the splash shows and hands over to the
 * server list, which lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomePageActivityTest {

	@Test
	public void startShowsTheSplashThenTheSavedRecorders() throws Exception {
		NuApplication app = (NuApplication) RuntimeEnvironment.getApplication();
		RemoteServer saved = new RemoteServer(AndroidPlatform.getInstance());
		saved.setServerInfo("Warehouse", "127.0.0.7", 80, 81, "admin", "pw", 0, null, null, null, null, false, null, 0);
		app.serverList.add(saved);
		app.saveConfig();
		// a new start of the process: the application begins with empty lists and reads the files
		app.onCreate();

		// setup() shows the splash layout, so its logo view already exists.
		WelcomePageActivity splash = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
		assertNotNull(splash.findViewById(R.id.welcome_page_logo));
		// The hand-over is not immediate, so the test waits for the started intent instead of
		// reading it at once.
		Intent next = waitStarted(splash, WAIT);
		assertNotNull(next);
		assertEquals(ServerListActivity.class.getName(), next.getComponent().getClassName());
		// finish() can come after the start, so isFinishing is polled on its own.
		for (long end = System.currentTimeMillis() + WAIT; !splash.isFinishing() && System.currentTimeMillis() < end; )
			Thread.sleep(20);
		assertTrue(splash.isFinishing());

		ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class, next).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.server_list_view);
		// Exactly one row shows that onCreate replaced the in-memory list with the file's contents
		// instead of adding to it.
		assertEquals(1, rows.getAdapter().getCount());
		TextView row = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.item);
		assertEquals("Warehouse", row.getText().toString());
	}
}
