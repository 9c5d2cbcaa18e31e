/*
 * Drives role-info, billing and action messages through the running activity and checks their
 * effects in Robolectric's log, the shared preferences and the started intents. role sends game
 * data and then role info. buy sends a billing request, answers the purchase activity it starts
 * and returns the parsed 312 response. logs counts matching log lines. Sign-up and day-2 retention
 * are tracked once across repeats, while SDK set-up repeats with each role-info message; purchase
 * results map onto billing result codes, and device registration posts to a local HTTPS server.
 */
package com.syvitia.poker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.syvitia.engine.platform.utils.PreferencesMgr;
import com.syvitia.engine.platform.utils.SystemUtil;
import com.syvitia.libmsg.localmsg.Client;
import com.syvitia.libmsg.localmsg.Client.MsgLocAction.ACTION;
import com.syvitia.libmsg.localmsg.Client.MsgLocBillingResponse.RESULT_BILLING;
import com.syvitia.sdk.payment.google.IGGPayment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class RoleTest extends AppTestBase {
	private void role(long iggId) {
		deliver(110, Client.MsgLocSyncGameData.newBuilder().setGameid("G1").build());
		deliver(189, Client.MsgLocRoleInfo.newBuilder().setAccessToken("tok").setIggId(iggId).setGameId("G1").setAndroidPaymentKey("K").build());
	}

	/**
	 * Substring match: a line counts once if part occurs anywhere in its message, which lets tests
	 * check one field inside a longer logged map or bundle.
	 */
	private static int logs(String tag, String part) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			n += item.msg.contains(part) ? 1 : 0;
		}
		return n;
	}

	private Client.MsgLocBillingResponse buy(int resultCode, String failureType) throws Exception {
		deliver(311, Client.MsgLocBillingRequest.newBuilder().setStrItemId("gold").setPriceEn(2.5f).build());
		ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(IGGPayment.ACTION_PURCHASE, r.intent.getAction());
		assertEquals("gold", r.intent.getStringExtra(IGGPayment.EXTRA_ITEM_ID));
		// A null failure type sends no data intent at all, so plain RESULT_OK is tested apart from
		// results that carry a failure extra.
		Intent data = failureType == null ? null : new Intent().putExtra(IGGPayment.EXTRA_FAILURE_TYPE, failureType);
		// One more than the 312 answers already received, so waitFor returns the response to this
		// purchase and not an earlier one.
		int n = answers(312).size() + 1;
		// The request code is the one the purchase was started with;
		// IabHelper.handleActivityResult passes on only results with
		// IGGPayment.REQUEST_CODE_PURCHASE.
		activity.onActivityResult(r.requestCode, resultCode, data);
		return Client.MsgLocBillingResponse.parseFrom(waitFor(312, n));
	}

	@Test
	public void roleInfoSetsUpBillingSdkAndSignUpOnce() throws Exception {
		role(12345);
		role(12345);
		// Two role-info messages for the same user give one SIGN_UP event, recorded by the
		// af_signup_event preference, while IGG SDK set-up and the Fyber user are logged each
		// time.
		assertEquals(1, logs("AppsFlyerLib", "trackEvent SIGN_UP {userid=12345}"));
		assertTrue(PreferencesMgr.getInstance().getBoolean("af_signup_event", false));
		assertEquals(2, logs("IGGSDK", "initialize game G1"));
		assertEquals(2, logs("Fyber", "user 12345"));
		// A cancelled purchase is enough to reach the pay log, which carries the game and user
		// taken from the role info.
		buy(Activity.RESULT_CANCELED, null);
		assertEquals(1, logs("IGGPayment", "pay gold game G1 user 12345"));
	}

	@Test
	public void purchaseAnswers() throws Exception {
		role(12345);
		// Without allowPurchasesForTest, a RESULT_OK purchase is not accepted and reports the
		// IAB_PURCHASE failure.
		Client.MsgLocBillingResponse res = buy(Activity.RESULT_OK, null);
		assertEquals(RESULT_BILLING.RESULT_RREVIOUS_RESUBMIT_FAIL, res.getResult());
		assertEquals("2 IAB_PURCHASE", res.getStrResult());
		IGGPayment.allowPurchasesForTest(true);
		try {
			res = buy(Activity.RESULT_OK, null);
		} finally {
			IGGPayment.allowPurchasesForTest(false);
		}
		assertEquals(RESULT_BILLING.RESULT_SUCCESS, res.getResult());
		assertEquals("0", res.getStrResult());
		assertTrue(res.getStrPcId().length() > 0);
		// Only the successful purchase logs 2.5 USD, the price sent by buy.
		assertEquals(1, logs("AppEventsLogger", "purchase 2.5 USD"));
		res = buy(Activity.RESULT_CANCELED, null);
		assertEquals(RESULT_BILLING.RESULT_CANCELED, res.getResult());
		// On cancel, the purchase id field carries the item id.
		assertEquals("gold", res.getStrPcId());
		res = buy(Activity.RESULT_OK, "IGG_GATEWAY");
		assertEquals(RESULT_BILLING.RESULT_FAILED, res.getResult());
		assertEquals("2 IGG_GATEWAY", res.getStrResult());
		// The IAB_SETUP failure type maps to RESULT_UNSUPPORT instead of RESULT_FAILED.
		assertEquals(RESULT_BILLING.RESULT_UNSUPPORT, buy(Activity.RESULT_OK, "IAB_SETUP").getResult());
	}

	@Test
	public void pushRegistrationPostsDeviceAndKeepsId() throws Exception {
		BlockingQueue<String> posts = new ArrayBlockingQueue<String>(10);
		// Each request queues its path and form body joined by '?', and is answered with 200 and
		// the two-byte body ok.
		routeHttps(startServer(ex -> {
			posts.add(ex.getRequestURI().getPath() + "?" + new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("ok".getBytes());
			ex.close();
		}));
		role(777);
		String post;
		// Other posts may arrive first, so they are skipped until the one for this role's iggid
		// appears; each wait lasts at most 10 seconds.
		do {
			post = posts.poll(10, TimeUnit.SECONDS);
		} while (!post.contains("iggid=777&"));
		assertTrue(post, post.startsWith("/api/register_device.php?iggid=777&g_id=G1&d_type=3&d_regid="));
		String regId = post.replaceAll(".*d_regid=([^&]+).*", "$1");
		// The adid is 36 lowercase hex digits and dashes, the UUID text form; the country may be
		// empty but the language may not.
		assertTrue(post, post.matches(".*&tz_timezone=[-0-9.]+&d_country=\\w*&d_language=\\w+&d_adid=[-0-9a-f]{36}&d_serial_id=.+"));
		// The registration id may be stored after the post, so this polls up to 100 × 50 ms = 5 s
		// before the final check.
		for (int i = 0; i < 100 && !regId.equals(PreferencesMgr.getInstance().getString("registration_id", null)); i++) {
			Thread.sleep(50);
		}
		assertEquals(regId, PreferencesMgr.getInstance().getString("registration_id", null));
	}

	@Test
	public void actionsTrackRetentionOnceRefreshAccountsAndLogEvents() throws Exception {
		role(12345);
		// Accounts are read anew on each action: a@x alone after the first DAY2_RETENTION, a@x|b@y
		// after the second.
		shadowOf(AccountManager.get(activity)).addAccount(new Account("a@x", "com.google"));
		deliver(318, Client.MsgLocAction.newBuilder().setNAction(ACTION.ACTION_DAY2_RETENTION).build());
		assertEquals("a@x", SystemUtil.getAccounts());
		shadowOf(AccountManager.get(activity)).addAccount(new Account("b@y", "com.google"));
		deliver(318, Client.MsgLocAction.newBuilder().setNAction(ACTION.ACTION_DAY2_RETENTION).build());
		assertEquals("a@x|b@y", SystemUtil.getAccounts());
		// Retention is tracked once despite two actions, and the af_day2_retention preference
		// records it.
		assertEquals(1, logs("AppsFlyerLib", "trackEvent DAY2_RETENTION"));
		assertEquals(1, logs("AppsFlyerLib", "g_id=G1"));
		assertTrue(PreferencesMgr.getInstance().getBoolean("af_day2_retention", false));
		// Level 7 becomes an fb_level bundle entry, and a coins change of 900 is logged as spent
		// credits with content id 900.
		deliver(318, Client.MsgLocAction.newBuilder().setNAction(ACTION.ACTION_LEVEL).setParamInt(7).build());
		deliver(318, Client.MsgLocAction.newBuilder().setNAction(ACTION.ACTION_COINS_CHANGE).setParamInt64(900L).build());
		assertEquals(1, logs("AppEventsLogger", "fb_mobile_level_achieved Bundle[{fb_level=7}]"));
		assertEquals(1, logs("AppEventsLogger", "fb_mobile_spent_credits"));
		assertEquals(1, logs("AppEventsLogger", "fb_content_id=900"));
	}
}
