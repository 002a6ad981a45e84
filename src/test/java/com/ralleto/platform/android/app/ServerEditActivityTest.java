/*
 * Drives the server list and its edit form together under Robolectric. openList puts recorders
 * into app.serverList, saves the config and starts the list. addFromMenu or editFromLongPress then
 * captures the form intent the list started for a result, and form builds that form. fill,
 * saveAndReturn or assertRejected exercise the form, with saveAndReturn handing the result back
 * through receiveResult by hand. row and reloadSaved check both what the list shows and what
 * loadConfig reads back from the saved file, so every test must call openList before any other
 * helper.
 */
package com.ralleto.platform.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.platform.android.AndroidPlatform;
import com.ralleto.platform.android.NuApplication;
import com.selnobex.surveillance.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Recorders added (J2), edited (J3) and deleted (J4) through the server form itself, from the
 * server list's menu and long press, with the form's result handed back to the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerEditActivityTest {
	/**
	 * The Robolectric application, whose serverList and saveConfig/loadConfig are used by the
	 * list, the form and these helpers alike.
	 */
	private NuApplication app;
	/**
	 * Set only by openList, so clicks, row reads and receiveResult all need openList to have run
	 * first.
	 */
	private ServerListActivity list;

	@Before
	public void setUp() {
		app = (NuApplication) RuntimeEnvironment.getApplication();
	}

	private void openList(String... names) {
		for (int i = 0; i < names.length; i++) {
			RemoteServer server = new RemoteServer(AndroidPlatform.getInstance());
			server.setServerInfo(names[i], "127.0.0." + (5 + i), 80, 81, "admin", "pw", 0, null, null, null, null, false, null, 0);
			server.setNuApplication(app);
			app.serverList.add(server);
		}
		// Saved before the list starts, so the list and later reloadSaved calls see the same
		// recorders.
		app.saveConfig();
		// setup() takes the list through create, start and resume, so its menu and list view exist
		// for the helpers.
		list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
	}

	/**
	 * The returned intent is later passed back to receiveResult, so the form's result is matched
	 * to this request.
	 */
	private ShadowActivity.IntentForResult addFromMenu() {
		shadowOf(list).clickMenuItem(R.id.menu_add_server_btn);
		return shadowOf(list).getNextStartedActivityForResult();
	}

	private ShadowActivity.IntentForResult editFromLongPress(int row) {
		ListView rows = (ListView) list.findViewById(R.id.server_list_view);
		// Calls the listener directly with a null view, passing the row as both position and id.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, row, row);
		return shadowOf(list).getNextStartedActivityForResult();
	}

	private static ServerEditActivity form(ShadowActivity.IntentForResult started) {
		// Fails at once if the list started anything other than the edit form.
		assertEquals(ServerEditActivity.class.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(ServerEditActivity.class, started.intent).setup().get();
	}

	private static EditText field(Activity form, int id) {
		return (EditText) form.findViewById(id);
	}

	/**
	 * Overwrites all six fields, including anything the form prefilled, so validation sees exactly
	 * these texts.
	 */
	private static void fill(Activity form, String name, String address, String port, String playbackPort, String user, String password) {
		field(form, R.id.site_edit_server_name).setText(name);
		field(form, R.id.site_edit_server_address).setText(address);
		field(form, R.id.site_edit_server_port).setText(port);
		field(form, R.id.site_edit_playback_server_port).setText(playbackPort);
		field(form, R.id.site_edit_username).setText(user);
		field(form, R.id.site_edit_password).setText(password);
	}

	/** Saves the form and hands its result to the list, as Android does when the form closes. */
	private Intent saveAndReturn(ShadowActivity.IntentForResult started, ServerEditActivity form) {
		// A valid save must finish the form with result code 1; these asserts fail the test if
		// validation refused the input.
		form.findViewById(R.id.site_button_save).performClick();
		assertTrue(form.isFinishing());
		assertEquals(1, shadowOf(form).getResultCode());
		Intent result = shadowOf(form).getResultIntent();
		// The list gets the same code 1 and result intent, which makes it apply the add or the
		// edit.
		shadowOf(list).receiveResult(started.intent, 1, result);
		return result;
	}

	/**
	 * Asks the adapter for a fresh view of the position, so the text reflects the list's current
	 * data without a layout pass.
	 */
	private String row(int position) {
		ListView rows = (ListView) list.findViewById(R.id.server_list_view);
		return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.item)).getText().toString();
	}

	/** The saved config read back into a fresh list. */
	private int reloadSaved() {
		// Clearing first makes the count come only from what loadConfig reads, not from entries
		// still in memory.
		app.serverList.clear();
		app.loadConfig();
		return app.serverList.size();
	}

	@Test
	public void addedRecorderIsListedAndSaved() {
		openList();
		ShadowActivity.IntentForResult add = addFromMenu();
		ServerEditActivity form = form(add);
		// the address's leading zeros are dropped
		fill(form, "Front door", "127.000.000.05", "8000", "8001", "admin", "secret");
		saveAndReturn(add, form);

		// The row shows the typed name, and the reload proves the entry reached the saved config
		// with the shortened host.
		assertEquals("Front door", row(0));
		assertEquals(1, reloadSaved());
		RemoteServer saved = app.serverList.get(0);
		assertEquals("127.0.0.5", saved.getHost());
		assertEquals(8000, saved.getPort());
		assertEquals(8001, saved.getPlaybackPort());
		assertEquals("admin", saved.getUserName());
		assertEquals("secret", saved.getPassword());
	}

	/** Breaks one field of a valid form, saves, and expects the form's warning and no result. */
	private static void assertRejected(ServerEditActivity form, int fieldId, String text, int message) {
		// Starts from the same valid values on every call, so only the one broken field can raise
		// the warning.
		fill(form, "Front door", "127.0.0.5", "80", "81", "admin", "secret");
		field(form, fieldId).setText(text);
		form.findViewById(R.id.site_button_save).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		assertEquals(form.getString(message), shadowOf(alert).getMessage().toString());
		alert.dismiss();
		// The form stays open and keeps the default RESULT_CANCELED, so nothing would reach the
		// list.
		assertFalse(form.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
	}

	@Test
	public void invalidFieldsAreRejectedWithTheirWarning() {
		openList();
		ShadowActivity.IntentForResult add = addFromMenu();
		ServerEditActivity form = form(add);

		assertRejected(form, R.id.site_edit_username, "", R.string.msg_empty_input_alert);
		assertRejected(form, R.id.site_edit_password, "sec ret", R.string.msg_special_char_alert);
		assertRejected(form, R.id.site_edit_server_port, "", R.string.msg_empty_input_alert);
		assertRejected(form, R.id.site_edit_server_port, "80a", R.string.msg_port_numeric_alert);
		// 65536 is one past 65535, the highest value a 16-bit port can hold.
		assertRejected(form, R.id.site_edit_server_port, "65536", R.string.msg_port_not_in_range_alert);
		// The playback port has its own empty-field message, unlike the other fields.
		assertRejected(form, R.id.site_edit_playback_server_port, "", R.string.msg_empty_playport_alert);
		assertRejected(form, R.id.site_edit_playback_server_port, "-81", R.string.msg_port_not_in_range_alert);
		assertRejected(form, R.id.site_edit_server_address, "", R.string.msg_empty_input_alert);

		// cancel closes the form with no result, whatever it holds
		form.findViewById(R.id.site_button_cancel).performClick();
		assertTrue(form.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
	}

	@Test
	public void sameAddressUserAndPortAsAnotherRecorderIsRejected() {
		openList("Front door");
		ShadowActivity.IntentForResult add = addFromMenu();
		ServerEditActivity form = form(add);
		// the port is compared as a number
		assertRejected(form, R.id.site_edit_server_port, "0080", R.string.msg_duplicated_account_alert);

		// another port is another account
		fill(form, "", "127.0.0.5", "8080", "81", "admin", "pw");
		// The name is left empty and still accepted; the list then shows the address in its row.
		saveAndReturn(add, form);
		assertEquals("127.0.0.5", row(1));
		// Two recorders now share address and user but not port, and both are saved.
		assertEquals(2, reloadSaved());
	}

	@Test
	public void editShowsTheRecorderAndReturnsTheChangedValues() {
		openList("Front door", "Back door");
		ShadowActivity.IntentForResult edit = editFromLongPress(1);
		ServerEditActivity form = form(edit);
		assertEquals("Back door", field(form, R.id.site_edit_server_name).getText().toString());
		assertEquals("127.0.0.6", field(form, R.id.site_edit_server_address).getText().toString());
		assertEquals("80", field(form, R.id.site_edit_server_port).getText().toString());
		assertEquals("81", field(form, R.id.site_edit_playback_server_port).getText().toString());
		assertEquals("admin", field(form, R.id.site_edit_username).getText().toString());
		assertEquals("pw", field(form, R.id.site_edit_password).getText().toString());

		// unchanged address, user and port are not a duplicate of the entry itself
		field(form, R.id.site_edit_server_name).setText("Garage");
		field(form, R.id.site_edit_playback_server_port).setText("8081");
		// The result carries the changed values as the extras ServerName and PlaybackPort.
		Intent result = saveAndReturn(edit, form);
		assertEquals("Garage", result.getStringExtra("ServerName"));
		assertEquals(8081, result.getIntExtra("PlaybackPort", 0));

		// Row 0 is untouched and row 1 is replaced in place rather than a new row being appended.
		assertEquals("Front door", row(0));
		assertEquals("Garage", row(1));
		assertEquals(2, reloadSaved());
		assertEquals("Garage", app.serverList.get(1).getName());
		assertEquals(8081, app.serverList.get(1).getPlaybackPort());
	}

	@Test
	public void deleteAsksThenDropsTheRecorder() {
		openList("Front door", "Back door");
		ShadowActivity.IntentForResult edit = editFromLongPress(1);
		ServerEditActivity form = form(edit);

		// Delete sits on the form's menu and first asks for confirmation, leaving the form open
		// until it is answered.
		shadowOf(form).clickMenuItem(R.id.menu_delete_btn);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(form.getString(R.string.alert_delete_server), shadowOf(confirm).getTitle().toString());
		assertFalse(form.isFinishing());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button posted on the main looper, which the asserts below
		// need to have happened.
		ShadowLooper.idleMainLooper();

		assertTrue(form.isFinishing());
		// Result code 3 with ServerIndex 1 names the row to drop; once handed to the list, only
		// "Front door" remains on screen and in the saved config.
		assertEquals(3, shadowOf(form).getResultCode());
		assertEquals(1, shadowOf(form).getResultIntent().getIntExtra("ServerIndex", -1));
		shadowOf(list).receiveResult(edit.intent, 3, shadowOf(form).getResultIntent());

		assertEquals(1, ((ListView) list.findViewById(R.id.server_list_view)).getAdapter().getCount());
		assertEquals("Front door", row(0));
		assertEquals(1, reloadSaved());
		assertEquals("Front door", app.serverList.get(0).getName());
	}

	@Test
	public void dottedAddressWithAPartTooLongForAnIntIsSavedAsTyped() {
		openList();
		ShadowActivity.IntentForResult add = addFromMenu();
		ServerEditActivity form = form(add);
		// 99999999999 is larger than Integer.MAX_VALUE (2147483647), so that part cannot be read
		// as an int; the form still saves and returns the address as typed.
		fill(form, "Front door", "10.0.0.99999999999", "8000", "8001", "admin", "secret");
		Intent result = saveAndReturn(add, form);
		assertEquals("10.0.0.99999999999", result.getStringExtra("ServerAddress"));
		assertEquals("Front door", row(0));
	}
}
