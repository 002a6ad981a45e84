/*
 * Drives Toolkit's static alertDialogHandler on Robolectric's main looper. Each test binds the
 * handler to an activity with showConfirmAlert, sets the static text fields, posts a message whose
 * what is the alert type and idles the looper so the dialog gets built. It then reads the dialog
 * ShadowAlertDialog saw last. The second test also checks that a pending auto login notice is not
 * shown twice and that another activity gets a dialog of its own.
 */
package com.ralleto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the shared alert handler shows for the messages its senders post right after
 * showConfirmAlert: 1 the lost-server text, 2 the My View auto login notice (once, until
 * confirmed), 3 the relay text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToolkitAlertTest {

	@After
	public void tearDown() {
		// Toolkit's fields are static and outlive a test, so a type left in the list or the flag
		// left set would change what the next test sees.
		Toolkit.retryLoginMsgTypeList.clear();
		Toolkit.autoLoginMyView = false;
	}

	private static void send(int what) {
		Message message = new Message();
		message.what = what;
		Toolkit.alertDialogHandler.sendMessage(message);
		// sendMessage only queues the message; idling the main looper runs the handler, so the
		// dialog exists before the caller asks for it.
		ShadowLooper.idleMainLooper();
	}

	private static String shownText(AlertDialog dialog) {
		return Shadows.shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void disconnectAndRelayShowTheirTexts() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Toolkit.showConfirmAlert(activity);
		Toolkit.alertDialogDisconnectMsg = "Server Lobby disconnected";
		Toolkit.retryLoginMsgTypeList.add(1);
		send(1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Server Lobby disconnected", shownText(dialog));

		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(Toolkit.retryLoginMsgTypeList.contains(1));

		Toolkit.alertDialogMsg = "relay notice";
		send(3);
		assertEquals("relay notice", shownText(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void autoLoginNoticeShowsOnceUntilConfirmed() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Toolkit.autoLoginMyView = true;
		Toolkit.retryLoginMsgTypeList.add(2);
		Toolkit.showConfirmAlert(activity);
		send(2);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(first.isShowing());

		// onResume sends 2 again while autoLoginMyView is set: no second dialog
		Toolkit.showConfirmAlert(activity);
		send(2);
		// getLatestAlertDialog moves on with every dialog shown, so getting the same instance back
		// proves the second type 2 message built none.
		assertSame(first, ShadowAlertDialog.getLatestAlertDialog());

		first.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(Toolkit.autoLoginMyView);
		assertFalse(Toolkit.retryLoginMsgTypeList.contains(2));

		// another screen shows its own alerts
		Activity next = Robolectric.buildActivity(Activity.class).setup().get();
		// Binding the handler to a new activity means type 1 must build a new dialog there rather
		// than reuse first.
		Toolkit.showConfirmAlert(next);
		Toolkit.alertDialogDisconnectMsg = "Server Gate disconnected";
		send(1);
		AlertDialog onNext = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, onNext);
		assertTrue(onNext.isShowing());
		assertEquals("Server Gate disconnected", shownText(onNext));
	}
}
