/*
 * Exercises the message handlers that open views, intents and system services. showView sends
 * message 123 with a URL, a title and the external flag, and returns the next started activity, if
 * any. logged searches the Android log of one tag for a text. The tests cover the in-app web
 * dialog, URLs handed to other apps or offer walls, vibration (300), mail (310, answered on 313),
 * update (314), settings panels (317) and exit (185).
 */
package com.syvitia.poker2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.Vibrator;
import android.webkit.WebView;
import android.widget.TextView;

import com.syvitia.android.texasholdempokerdeluxe2.R;
import com.syvitia.engine.platform.GameActivity;
import com.syvitia.libmsg.localmsg.Client;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

public class MiscTest extends AppTestBase {
	private Intent showView(String url, boolean external) {
		deliver(123, Client.MsgLocShowView.newBuilder().setStrUrl(url).setStrTitle("T").setBOpenWithExternalApp(external).build());
		// Null means the URL was shown inside the app, or was handled without starting an
		// activity.
		return shadowOf(activity).getNextStartedActivity();
	}

	private boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void showPage() throws Exception {
		// An http URL without the external flag opens the web dialog rather than sending an
		// intent.
		assertNull(showView("http://127.0.0.1/a", false));
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		assertEquals("T", ((TextView) dlg.findViewById(R.id.lblTitle)).getText().toString());
		WebView web = (WebView) dlg.findViewById(R.id.webViewSop);
		assertEquals("http://127.0.0.1/a", shadowOf(web).getLastLoadedUrl());
		// Closing with the return button also asks the engine, on message 322, to play the
		// close-button click sound.
		dlg.findViewById(R.id.btnReturn).performClick();
		assertFalse(dlg.isShowing());
		assertEquals("sound/effect/click_close_button.mp3", Client.MsgLocPlaySfx.parseFrom(waitFor(322)).getStrId());

		// showWeb reuses the same dialog and WebView, changing only the URL and the title.
		GameActivity.getCurActivity().showWeb("http://127.0.0.1/b", "U");
		assertTrue(dlg.isShowing());
		assertEquals("http://127.0.0.1/b", shadowOf(web).getLastLoadedUrl());
		assertEquals("U", ((TextView) dlg.findViewById(R.id.lblTitle)).getText().toString());
		GameActivity.getCurActivity().closeWeb();
		assertFalse(dlg.isShowing());
	}

	@Test
	public void showPageOutside() {
		// A market: URL goes to the package com.android.vending, while an http URL with the
		// external flag sets no package.
		Intent market = showView("market://details?id=x", false);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("com.android.vending", market.getPackage());
		Intent ext = showView("http://127.0.0.1/c", true);
		assertEquals("http://127.0.0.1/c", ext.getDataString());
		assertNull(ext.getPackage());
		assertEquals(Intent.ACTION_SENDTO, showView("mailto:a@b.c", false).getAction());
		assertNull(showView("native://tapjoy", false));
		assertTrue(logged("TapjoyConnect", "showOffersWithCurrencyID"));
		assertNull(showView("native://fyber", false));
		assertTrue(logged("OfferWallRequester", "no ad available"));
		// None of the URLs above opened the web dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void vibrate() {
		Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		deliver(300, Client.MsgLocVibrator.newBuilder().setType(Client.MsgLocVibrator.VIBRATOR_TYPE.E_SHORT).build());
		// E_SHORT vibrates for 500 ms and E_LONG for 3000 ms.
		assertEquals(500, shadowOf(vib).getMilliseconds());
		deliver(300, Client.MsgLocVibrator.newBuilder().setType(Client.MsgLocVibrator.VIBRATOR_TYPE.E_LONG).build());
		assertEquals(3000, shadowOf(vib).getMilliseconds());
	}

	@Test
	public void sendMail() throws Exception {
		deliver(310, Client.MsgLocSendMail.newBuilder().setStrAddressTo("a@b.c").setStrTitle("S").setStrMsg("M").setSendType(7).build());
		ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
		// Request code 1008 ties the mail activity's result to a 313 reply, which carries back the
		// send type 7 from the request.
		assertEquals(1008, sent.requestCode);
		assertEquals(Intent.ACTION_SENDTO, sent.intent.getAction());
		assertEquals("mailto:a@b.c", sent.intent.getDataString());
		assertEquals("S", sent.intent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("M", sent.intent.getStringExtra(Intent.EXTRA_TEXT));
		activity.onActivityResult(1008, Activity.RESULT_OK, null);
		Client.MsgLocSendMailRet ok = Client.MsgLocSendMailRet.parseFrom(waitFor(313));
		assertTrue(ok.getSuccess());
		assertEquals(7, ok.getSendType());
		// A cancelled mail gives success false in the second 313 reply.
		activity.onActivityResult(1008, Activity.RESULT_CANCELED, null);
		assertFalse(Client.MsgLocSendMailRet.parseFrom(waitFor(313, 2)).getSuccess());
	}

	@Test
	public void update() {
		deliver(314, Client.MsgLocUpdateRequest.newBuilder().setStrUrl("http://127.0.0.1/apk").build());
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/apk", view.getDataString());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// With isExit set, the handler starts no activity and kills the process, which
		// ShadowProcess records.
		deliver(314, Client.MsgLocUpdateRequest.newBuilder().setIsExit(true).build());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void systemSettings() {
		deliver(317, Client.MsgLocOpenSystemSettingPanel.newBuilder().setSettingType(Client.MsgLocOpenSystemSettingPanel.SETTING_TYPE.NETWORK_SETTING).build());
		// NETWORK_SETTING opens the general settings screen.
		assertEquals("android.settings.SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
		deliver(317, Client.MsgLocOpenSystemSettingPanel.newBuilder().setSettingType(Client.MsgLocOpenSystemSettingPanel.SETTING_TYPE.ADD_GOOGLE_ACCOUNT).build());
		Intent add = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.settings.ADD_ACCOUNT_SETTINGS", add.getAction());
		// The add-account panel is limited to the com.google account type.
		assertArrayEquals(new String[] {"com.google"}, add.getStringArrayExtra("account_types"));
	}

	@Test
	public void exit() {
		// An empty message is enough to kill the process.
		deliver(185, Client.MsgLocShowView.getDefaultInstance());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
