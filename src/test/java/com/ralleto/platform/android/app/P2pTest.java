/*
 * Checks a P2P recorder entry under Robolectric: the add form saves it, a reload reads it back,
 * and tapping it ends at a refusal dialog with no login. The other tests skip the login:
 * relaySession writes the static Toolkit flags a relay session leaves behind, then quotaControl,
 * P2pAlertService and its countdown dialog are driven while the test advances the main looper by
 * hand. Every test depends on those shared statics, so setUp clears loginInProgress and tearDown
 * returns the login and quota fields to logged-out values.
 */
package com.ralleto.platform.android.app;

import static com.ralleto.platform.android.app.Screens.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.net.nusp.NuspError;
import com.ralleto.platform.android.AndroidPlatform;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.util.Toolkit;
import com.selnobex.surveillance.R;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * P2P recorders (J17). No licence for the P2P library is shipped, so a P2P login is refused; the
 * relay quota countdown is tried behind that check, from the state a relay tunnel would have left.
 */
@RunWith(RobolectricTestRunner.class)
public class P2pTest {
	private NuApplication app;
	private ServerListActivity list;

	@Before
	public void setUp() {
		app = (NuApplication) RuntimeEnvironment.getApplication();
		// Cleared first because Toolkit's fields are static, and a value left by another test
		// would make the login wait loop exit early or spin on a stale flag.
		Toolkit.loginInProgress = false;
		// setup() takes the list through create, start and resume, so its menu and list view are
		// ready to be clicked.
		list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Static flags outlive each test, so the ones relaySession and the login path set are put
		// back to logged-out values here.
		Toolkit.islogin = false;
		Toolkit.isP2pConnection = false;
		Toolkit.nattype = "";
		Toolkit.p2pLoginTime = 0;
		Toolkit.p2pTotalLoginTime = 0;
	}

	@Test
	public void p2pRecorderIsSavedAndItsLoginRefusedAtTheLicenceCheck() throws Exception {
		// The add-server menu item opens the edit form for a result, and the form is then built
		// from that same intent.
		shadowOf(list).clickMenuItem(R.id.menu_add_server_btn);
		ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
		ServerEditActivity form = Robolectric.buildActivity(ServerEditActivity.class, add.intent).setup().get();
		((RadioButton) form.findViewById(R.id.nuuo_checkbox)).setChecked(true);
		((EditText) form.findViewById(R.id.site_edit_server_id)).setText("ABCD1234EFGH");
		((EditText) form.findViewById(R.id.site_edit_server_name)).setText("Shop");
		((EditText) form.findViewById(R.id.site_edit_username)).setText("admin");
		((EditText) form.findViewById(R.id.site_edit_password)).setText("secret");
		// Saving must finish the form; its result code and data are then passed back to the list
		// through receiveResult.
		form.findViewById(R.id.site_button_save).performClick();
		assertTrue(form.isFinishing());
		shadowOf(list).receiveResult(add.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

		// Clearing the in-memory list and reloading from the saved config proves that the entry
		// was written out and not only kept in memory.
		app.serverList.clear();
		app.loadConfig();
		RemoteServer shop = app.serverList.get(0);
		// 1 is the same connection type relaySession passes to setServerInfo for its P2P entry,
		// and such an entry keeps no host.
		assertEquals(1, shop.getConnectionType());
		assertEquals("ABCD1234EFGH", shop.getP2pServerId());
		assertEquals("Shop", shop.getP2pServerName());
		assertEquals("admin", shop.getP2pUserName());
		assertEquals("secret", shop.getP2pUserPasswd());
		assertNull(shop.getHost());

		// The reloaded entry needs the application before a login can use it.
		shop.setNuApplication(app);
		// Emptied so that the final check sees only activities started by the tap.
		shadowOf(list).clearNextStartedActivities();
		ListView rows = (ListView) list.findViewById(R.id.server_list_view);
		assertEquals("Shop", rows.getAdapter().getItem(0));
		// Calls the row's click listener directly, as a tap on row 0 would.
		rows.getOnItemClickListener().onItemClick(rows, null, 0, 0);
		// Polls while the login is flagged as in progress, for at most WAIT, and runs queued
		// main-thread tasks on each 50 ms pass so that posted results are delivered.
		for (long end = System.currentTimeMillis() + WAIT; Toolkit.loginInProgress && System.currentTimeMillis() < end; Thread.sleep(50))
			ShadowLooper.idleMainLooper();
		// One more pass runs whatever the login posted as it ended, such as the dialog.
		ShadowLooper.idleMainLooper();
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(NuspError.getMessage(NuspError.SERVER_NOT_CONNECT), shadowOf(refused).getMessage().toString());
		// A refused login leaves both flags false and opens no next screen.
		assertFalse(Toolkit.islogin);
		assertFalse(Toolkit.isP2pConnection);
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	/** A P2P entry logged in (as server list entry 0) through a relay tunnel. */
	private RemoteServer relaySession(long loginTime) {
		// Built directly rather than through the form, and added to the list so that
		// loginServerIndex 0 points at it.
		RemoteServer shop = new RemoteServer(AndroidPlatform.getInstance());
		shop.setServerInfo(null, null, 0, 0, null, null, 1, "Shop", "ABCD1234EFGH", "admin", "secret", false, "NM-15301", 4);
		shop.setNuApplication(app);
		app.serverList.add(shop);
		Toolkit.islogin = true;
		Toolkit.isP2pConnection = true;
		Toolkit.loginFromMyView = false;
		Toolkit.nattype = RemoteServer.NAT_RELAY;
		Toolkit.loginServerIndex = 0;
		Toolkit.p2pTotalLoginTime = 0;
		// loginTime is the time already used in the current slice; the total starts at 0, so after
		// one slice the total holds that slice alone.
		Toolkit.p2pLoginTime = loginTime;
		return shop;
	}

	private ServiceController<P2pAlertService> startAlert(Intent intent) {
		// startCommand(0, 1) runs onStartCommand with flags 0 and start ID 1, the call the system
		// makes after create.
		return Robolectric.buildService(P2pAlertService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void relayQuotaRunsOutAsksAndReconnectGoesOn() throws Exception {
		RemoteServer shop = relaySession(569000); // 1.5 s before the 570 s quota
		// Starts the quota clock on its own thread, quotacontrolthread, so the loop below polls
		// for the alert service that the thread starts.
		shop.quotaControl(0);
		Intent alert = null;
		for (long end = System.currentTimeMillis() + WAIT; alert == null && System.currentTimeMillis() < end; Thread.sleep(50))
			alert = shadowOf(list).getNextStartedService();
		assertNotNull(alert);
		assertEquals(P2pAlertService.class.getName(), alert.getComponent().getClassName());
		// 569000 plus the 1500 ms still left before the quota gives the 570500 total that the test
		// expects once the alert is raised.
		assertEquals(570500, Toolkit.p2pTotalLoginTime);
		// stop the quota clock before reading the times
		Toolkit.isP2pConnection = false;
		((Thread) ReflectionHelpers.getField(shop, "quotacontrolthread")).join(2000);
		// Read after the join so the value cannot move, because the neutral button folds this
		// value into the total below.
		long slice = Toolkit.p2pLoginTime;

		ServiceController<P2pAlertService> service = startAlert(alert);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The dialog opens at 29 seconds and counts down on the main looper, so advancing the
		// looper by 5 s moves it to 24.
		assertTrue(shadowOf(dialog).getMessage().toString().contains(" 29 second"));
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertTrue(shadowOf(dialog).getMessage().toString().contains(" 24 second"));

		// The neutral button keeps the session: the current slice is added to the total and the
		// slice restarts at 0, as the two assertions after it check.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertEquals(570500 + slice, Toolkit.p2pTotalLoginTime);
		assertEquals(0, Toolkit.p2pLoginTime);
		// Idling well past where the countdown would end shows that the choice held: still logged
		// in, and no screen started.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertTrue(Toolkit.islogin);
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void countdownEndLogsOutAndReturnsToTheServerList() throws Exception {
		// Slice time 0, since only the countdown matters here.
		relaySession(0);
		ServerEditActivity screen = Robolectric.buildActivity(ServerEditActivity.class).setup().get();
		NuApplication.setCurrentActivity(screen); // the screen in front when the time runs out
		ServiceController<P2pAlertService> service = startAlert(new Intent(app, P2pAlertService.class));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

		// At 28 s the dialog is still up and the session is held. Two more seconds reach the 30 s
		// end, which dismisses the dialog, logs out, stops the service and starts
		// ServerListActivity from the screen in front.
		ShadowLooper.idleMainLooper(28, TimeUnit.SECONDS);
		assertTrue(dialog.isShowing());
		assertTrue(Toolkit.islogin);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertFalse(dialog.isShowing());
		assertFalse(Toolkit.islogin);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		Intent root = shadowOf(screen).getNextStartedActivity();
		assertEquals(ServerListActivity.class.getName(), root.getComponent().getClassName());
	}

	@Test
	public void countdownStoppedFromOutsideEndsWithItsDialog() throws Exception {
		relaySession(0);
		ServerEditActivity screen = Robolectric.buildActivity(ServerEditActivity.class).setup().get();
		NuApplication.setCurrentActivity(screen);
		ServiceController<P2pAlertService> service = startAlert(new Intent(app, P2pAlertService.class));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Five seconds in, the dialog shows 24 seconds.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

		// Destroying the service from outside dismisses its dialog and freezes the count: 30 more
		// seconds of idling leave the text at 24, the session logged in and no screen started.
		service.destroy();
		assertFalse(dialog.isShowing());
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertTrue(shadowOf(dialog).getMessage().toString().contains(" 24 second"));
		assertTrue(Toolkit.islogin);
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
