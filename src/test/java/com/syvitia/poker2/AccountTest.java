/*
 * Robolectric tests for the account flows. Each test delivers a login request (136) or a bind
 * request (139) as the engine would. It then drives the outcome: a Facebook login activity result,
 * the web dialog's WebViewClient or its return button, or an activity result for request code
 * 1001. Finally it parses the reply from the messages answered as 137 or 140. deliver, answers,
 * waitFor and activity are inherited from AppTestBase.
 */
package com.syvitia.poker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.CallbackManager;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.syvitia.android.texasholdempokerdeluxe2.R;
import com.syvitia.libmsg.localmsg.Client;
import com.syvitia.libmsg.localmsg.Client.MsgLocPlatformLoginResponse;
import com.syvitia.libmsg.localmsg.Client.MsgPlatformBindResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends AppTestBase {
	/**
	 * Tests append a vendor_id and token query to this return URL, and DialogPlatformBind reads
	 * both.
	 */
	private static final String BIND_RETURN = "http://passport.vendor.example/account/return/bind_account.php";

	/**
	 * The reply count is taken before delivering, so only a reply produced during deliver is
	 * returned; null means the flow is still waiting on an activity or a web page.
	 */
	private MsgLocPlatformLoginResponse login(int platform, String account, int flag) throws Exception {
		int n = answers(137).size();
		deliver(136, Client.MsgLocPlatformLoginRequest.newBuilder().setEPlatform(platform).setStrAccount(account).setStrTitle("Sign in").setLoginFlag(flag).build());
		return answers(137).size() > n ? MsgLocPlatformLoginResponse.parseFrom(answers(137).get(n)) : null;
	}

	/**
	 * The newest login reply, for flows that answer after login has already returned.
	 */
	private MsgLocPlatformLoginResponse lastLogin() throws Exception {
		return MsgLocPlatformLoginResponse.parseFrom(answers(137).get(answers(137).size() - 1));
	}

	/**
	 * Takes the activity that the Facebook login started for a result, checks that it is the login
	 * action, and feeds resultCode and data back through the activity.
	 */
	private void facebookResult(int resultCode, Intent data) {
		ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginManager.ACTION_LOGIN, r.intent.getAction());
		activity.onActivityResult(r.requestCode, resultCode, data);
	}

	/** The web dialog now showing, with the URL it loads and its client. */
	private WebView page(String urlPart) {
		// The latest dialog is the web dialog just opened; the URL check ties it to the request
		// just sent.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WebView webView = (WebView) dialog.findViewById(R.id.webViewSop);
		assertTrue(shadowOf(webView).getLastLoadedUrl().contains(urlPart));
		return webView;
	}

	private WebViewClient client(WebView webView) {
		return shadowOf(webView).getWebViewClient();
	}

	/**
	 * Same count-before-deliver pattern as login; access token "AT" lets bindPages find it in the
	 * page URL.
	 */
	private MsgPlatformBindResponse bind(int platform) throws Exception {
		int n = answers(140).size();
		deliver(139, Client.MsgPlatformBindRequest.newBuilder().setEPlatform(platform).setIggAccessToken("AT").setStrTitle("Bind").build());
		return answers(140).size() > n ? MsgPlatformBindResponse.parseFrom(answers(140).get(n)) : null;
	}

	@Test
	public void facebookLogin() throws Exception {
		// Flag 2 starts the Facebook login activity, so no reply comes until facebookResult.
		assertNull(login(1, "", 2));
		facebookResult(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_TOKEN, "fbtok").putExtra(LoginManager.EXTRA_USER_ID, "u1")
				.putExtra(LoginManager.EXTRA_PROFILE_ID, "p1").putExtra(LoginManager.EXTRA_PROFILE_NAME, "Ann"));
		MsgLocPlatformLoginResponse res = lastLogin();
		assertEquals(MsgLocPlatformLoginResponse.LOGIN_RESULT.RESULT_SUCCESS, res.getResult());
		assertEquals(1, res.getEPlatform());
		assertEquals("fbtok", res.getStrToken());
		assertEquals("p1", res.getVendorId());
		// The picture URL is built from the profile id p1.
		assertEquals("https://graph.facebook.com/p1/picture?width=128&height=128", res.getStrPicUrl());
		assertEquals("Ann", res.getStrAccountName());
		assertEquals(1, answers(323).size());
	}

	@Test
	public void facebookLoginCacheCancelErrorAndLateProfile() throws Exception {
		// Flag 3 also waits on the login activity; a cancelled result maps to RESULT_USER_CANCEL.
		assertNull(login(1, "", 3));
		facebookResult(Activity.RESULT_CANCELED, null);
		assertEquals(MsgLocPlatformLoginResponse.LOGIN_RESULT.RESULT_USER_CANCEL, lastLogin().getResult());
		assertNull(login(1, "", 2));
		// An OK result that carries an error extra still counts as a failure.
		facebookResult(Activity.RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_ERROR, "denied"));
		assertEquals(MsgLocPlatformLoginResponse.LOGIN_RESULT.RESULT_FAILED, lastLogin().getResult());
		// the profile arrives after the login result
		assertNull(login(1, "", 2));
		facebookResult(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_TOKEN, "t2"));
		// Only the two earlier replies exist here: a token with no profile does not complete the
		// login.
		assertEquals(2, answers(137).size());
		Profile.setCurrentProfile(new Profile("p2", "Bo"));
		assertEquals("p2", lastLogin().getVendorId());
		assertEquals("t2", lastLogin().getStrToken());
		// logged in already: no login screen without the clear-cache bit
		assertEquals("p2", login(1, "", 1).getVendorId());
		// Flag 1 was answered at once, and no new login activity was started.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void webLoginAndOtherPlatforms() throws Exception {
		// Platform 2 with flag 0 opens the web login dialog instead of an activity.
		assertNull(login(2, "", 0));
		WebView webView = page("provider=google");
		// Reaching the return path finishes the dialog: SK1 comes back as the reply's token, and
		// the dialog hides.
		client(webView).shouldOverrideUrlLoading(webView, "http://passport.vendor.example/account/login/return.php?signed_key=SK1");
		MsgLocPlatformLoginResponse res = lastLogin();
		assertEquals(MsgLocPlatformLoginResponse.LOGIN_RESULT.RESULT_SUCCESS, res.getResult());
		assertEquals(2, res.getEPlatform());
		assertEquals("SK1", res.getStrToken());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Later attempts drive the client of the WebView found on the first page, without calling
		// page again.
		login(2, "", 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnReturn).performClick();
		assertEquals(MsgLocPlatformLoginResponse.LOGIN_RESULT.RESULT_USER_CANCEL, lastLogin().getResult());
		login(2, "", 0);
		client(webView).onReceivedError(webView, -2, "host lookup", "https://passport.vendor.example/");
		assertEquals(MsgLocPlatformLoginResponse.LOGIN_RESULT.RESULT_FAILED, lastLogin().getResult());
		login(2, "", 0);
		// A return URL with no signed_key is answered with RESULT_FAILED.
		client(webView).onPageStarted(webView, "http://passport.vendor.example/account/login/return.php", null);
		assertEquals(MsgLocPlatformLoginResponse.LOGIN_RESULT.RESULT_FAILED, lastLogin().getResult());
		// Four web attempts give four replies, one per startLoad.
		assertEquals(4, answers(137).size());

		// Platforms 5 and 0 get no reply, show no dialog and start no activity.
		assertNull(login(5, "", 0));
		assertNull(login(0, "", 0));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void googleTokenRetry() throws Exception {
		// Platform 3 with an account waits for the result of request code 1001; the reply comes
		// later, so waitFor reads it instead of answers.
		assertNull(login(3, "a@x", 0));
		activity.onActivityResult(1001, Activity.RESULT_OK, null);
		MsgLocPlatformLoginResponse res = MsgLocPlatformLoginResponse.parseFrom(waitFor(137));
		assertEquals(MsgLocPlatformLoginResponse.LOGIN_RESULT.RESULT_SUCCESS, res.getResult());
		assertEquals("a@x", res.getStrAccountName());
		assertFalse(res.getStrToken().isEmpty());
		activity.onActivityResult(1001, Activity.RESULT_CANCELED, null);
		// waitFor with a count waits for the second reply 137.
		res = MsgLocPlatformLoginResponse.parseFrom(waitFor(137, 2));
		assertEquals(MsgLocPlatformLoginResponse.LOGIN_RESULT.RESULT_FAILED, res.getResult());
		assertEquals("activity result failed", res.getStrErrorString());
		// With an empty account name, an OK result fails with "empty account name".
		login(3, "", 0);
		activity.onActivityResult(1001, Activity.RESULT_OK, null);
		res = MsgLocPlatformLoginResponse.parseFrom(waitFor(137, 3));
		assertEquals(MsgLocPlatformLoginResponse.LOGIN_RESULT.RESULT_FAILED, res.getResult());
		assertEquals("empty account name", res.getStrErrorString());
	}

	@Test
	public void bindPages() throws Exception {
		// Bind for platform 1 loads a page whose URL carries the provider and the access key.
		assertNull(bind(1));
		WebView webView = page("provider=facebook");
		assertTrue(shadowOf(webView).getLastLoadedUrl().contains("access_key=AT"));
		client(webView).shouldOverrideUrlLoading(webView, BIND_RETURN + "?vendor_id=V1&token=T1");
		MsgPlatformBindResponse res = MsgPlatformBindResponse.parseFrom(answers(140).get(0));
		assertEquals(MsgPlatformBindResponse.BIND_RESULT.RESULT_SUCCESS, res.getEResult());
		assertEquals(1, res.getEPlatform());
		assertEquals("V1", res.getVendorId());
		assertEquals("T1", res.getStrtoken());
		assertEquals("https://graph.facebook.com/V1/picture?width=128&height=128", res.getStrPicUrl());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		assertNull(bind(2));
		page("provider=google");
		// onPageStarted on the return URL reports the result too, not only
		// shouldOverrideUrlLoading.
		client(webView).onPageStarted(webView, BIND_RETURN + "?vendor_id=V2&token=T2", null);
		res = MsgPlatformBindResponse.parseFrom(answers(140).get(1));
		assertEquals(MsgPlatformBindResponse.BIND_RESULT.RESULT_SUCCESS, res.getEResult());
		assertEquals("T2", res.getStrtoken());
	}

	@Test
	public void bindCancelFailureAndUnsupported() throws Exception {
		bind(2);
		// The return button cancels the bind.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnReturn).performClick();
		assertEquals(MsgPlatformBindResponse.BIND_RESULT.RESULT_USER_CANCEL, MsgPlatformBindResponse.parseFrom(answers(140).get(0)).getEResult());
		bind(1);
		WebView webView = page("provider=facebook");
		client(webView).onReceivedError(webView, -2, "host lookup", "https://passport.vendor.example/");
		assertEquals(MsgPlatformBindResponse.BIND_RESULT.RESULT_FAILED, MsgPlatformBindResponse.parseFrom(answers(140).get(1)).getEResult());
		// Platforms 4 to 6 are refused at once with RESULT_FAILED and their platform echoed, and
		// no dialog is shown.
		for (int platform = 4; platform <= 6; platform++) {
			MsgPlatformBindResponse res = bind(platform);
			assertEquals(MsgPlatformBindResponse.BIND_RESULT.RESULT_FAILED, res.getEResult());
			assertEquals(platform, res.getEPlatform());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}
}
