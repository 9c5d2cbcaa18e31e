/*
 * Connects the game's local message bus to platform sign-in. It listens for login and bind
 * requests, runs the matching Facebook SDK, Google token or web-dialog flow, and answers with
 * login responses of type 137 or bind responses of type 140. One instance is created when the
 * class loads, and its constructor registers the two request handlers with MsgMgr. initialize must
 * run first, because it stores the Poker2 activity that every flow opens dialogs or activities on,
 * and it publishes the device's Google account names. The last requested account name is kept so
 * that a Google authorization screen launched under request code 1001 can retry the token fetch
 * when its activity result arrives.
 */
package com.syvitia.poker2;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.syvitia.engine.platform.GameActivity;
import com.syvitia.engine.platform.network.IMsgHandler;
import com.syvitia.engine.platform.network.MsgMgr;
import com.syvitia.engine.platform.network.ProtocolMsg;
import com.syvitia.engine.platform.utils.RawDataInputStream;
import com.syvitia.engine.platform.utils.SystemUtil;
import com.syvitia.libmsg.localmsg.Client;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HandlerAccount extends IMsgHandler {
	public static final String TAG = "HandlerAccount";

	public static final int ACCOUNT_PICKER_REQUEST_CODE = 384763892;

	/**
	 * Eagerly created singleton. Constructing it registers the message handlers, so registration
	 * happens as soon as the class is first used.
	 */
	private static HandlerAccount s_Instance = new HandlerAccount();

	/**
	 * Set by initialize and called on by each flow below, so a request handled before initialize
	 * would find it null.
	 */
	private Poker2 m_Activity = null;
	private String m_strAccountType = null;
	/**
	 * Written by every login request and read back when the Google authorization activity returns,
	 * so a newer request replaces the account that a pending retry will use.
	 */
	private String m_LastLoginAccount;

	public static HandlerAccount getInstance() {
		return s_Instance;
	}

	/**
	 * Casts to Poker2, so passing any other GameActivity throws ClassCastException. Returns true
	 * in all cases, including when the signature lookup fails.
	 */
	public boolean initialize(GameActivity activity) {

		m_Activity = (Poker2)activity;

		refreshAccountList();

		// log the hash key of the signing certificate
		try {
			// Computes a Base64 SHA digest of each signing certificate of the package and writes
			// it to the debug log. Lookup or digest errors are swallowed and do not change the
			// return value.
			PackageInfo info = activity.getPackageManager().getPackageInfo("com.syvitia.poker2", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("Hash Key:", "Hash Key " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e){
		} catch (NoSuchAlgorithmException e) {
		}

		return true;
	}

	public void terminate() {
	}

	/**
	 * Handlers are registered by method name, so renaming onLoginAccountRequest or
	 * onRequestPlatformBind without updating these strings detaches them from messages 136 and
	 * 139.
	 */
	public HandlerAccount() {
		MsgMgr.getInstance().registerMessage(136, this, "onLoginAccountRequest");
		MsgMgr.getInstance().registerMessage(139, this, "onRequestPlatformBind");
	}

	/**
	 * Re-reads the Google accounts and hands the joined list to SystemUtil. Call it again after
	 * the device's accounts change.
	 */
	public void refreshAccountList() {
		String strAccounts = getAccounts(m_Activity);
		SystemUtil.setAccounts(strAccounts);
	}

	/**
	 * Parses the request, remembers its account and dispatches by platform. A parse error only
	 * prints a stack trace, and no response is sent.
	 */
	public void onLoginAccountRequest(int wMsgType, RawDataInputStream cStream) {
		try {
			final Client.MsgLocPlatformLoginRequest msg = Client.MsgLocPlatformLoginRequest.parseFrom(cStream.getData());
			m_LastLoginAccount = msg.getStrAccount();
			// Bit 0x02 of the login flag asks the Facebook login to clear its cache. Flag 3 gives
			// 3 & 2 = 2, which is true, while flag 1 gives 0, which is false.
			boolean bClearCache = ((msg.getLoginFlag() & 0x02) == 0x02);
			// Facebook uses the Facebook SDK and Google the web login dialog. Any other value
			// sends no response at all.
			switch (msg.getEPlatform()) {
			case LoginPlatforms.LOGIN_PLATFORM_FACEBOOK:
					FacebookMgr.getInstance().login(new FacebookMgr.LoginResultHandler() {
						@Override
						public void onSuccess(AccessToken accessToken, Profile profile) {
							// Only a non-null profile and token produce the two outgoing messages
							// below; otherwise an error is logged.
							if (profile != null && accessToken != null) {
								String strId = profile.getId();
								String strUserId = accessToken.getUserId();
								Log.e("facebook", "Id:" + strId);
								Log.e("facebook", "UserId:" + strUserId);
								// The picture URL is built from the profile id at 128 by 128
								// pixels.
								String strUrl = String.format("https://graph.facebook.com/%s/picture?width=128&height=128", profile.getId());
								final Client.MsgLocPlatformLoginResponse.Builder builder = Client.MsgLocPlatformLoginResponse.newBuilder();
								builder.setResult(Client.MsgLocPlatformLoginResponse.LOGIN_RESULT.RESULT_SUCCESS);
								builder.setEPlatform(msg.getEPlatform());
								builder.setVendorId(profile.getId());
								builder.setStrToken(accessToken.getToken());
								builder.setStrPicUrl(strUrl);
								// The name comes from the SDK's current profile rather than from
								// the profile argument.
								builder.setStrAccountName(Profile.getCurrentProfile().getName());

								Client.MsgLocPlatformLoginResponse out_msg = builder.build();
								MsgMgr.getInstance().sendMessage(new ProtocolMsg(137, out_msg));

								// A second message, type 323, follows the login response. Its only
								// field set is isMale, always true.
								Client.MsgLocSyncFbInfo.Builder syncFbBuilder = Client.MsgLocSyncFbInfo.newBuilder();
								syncFbBuilder.setIsMale(true);

								Client.MsgLocSyncFbInfo real_out_msg = syncFbBuilder.build();
								MsgMgr.getInstance().sendMessage(new ProtocolMsg(323, real_out_msg));
							} else {
								Log.e("facebook", "profile or access token is null");
							}
						}

						@Override
						public void onError(FacebookException exception) {
							final Client.MsgLocPlatformLoginResponse.Builder builder = Client.MsgLocPlatformLoginResponse.newBuilder();
							// valueOf maps the listener's error number onto the response enum
							// entry with that number, here 3.
							builder.setResult(Client.MsgLocPlatformLoginResponse.LOGIN_RESULT.valueOf(OnOtherPlatformLoginListener.ERROR_LOGIN_FAILED));
							builder.setEPlatform(msg.getEPlatform());

							Client.MsgLocPlatformLoginResponse out_msg = builder.build();
							MsgMgr.getInstance().sendMessage(new ProtocolMsg(137, out_msg));
						}

						@Override
						public void onCancel() {
							final Client.MsgLocPlatformLoginResponse.Builder builder = Client.MsgLocPlatformLoginResponse.newBuilder();
							// Same mapping as the error case, using the user-cancel number 2.
							builder.setResult(Client.MsgLocPlatformLoginResponse.LOGIN_RESULT.valueOf(OnOtherPlatformLoginListener.ERROR_USER_CANCEL));
							builder.setEPlatform(msg.getEPlatform());

							Client.MsgLocPlatformLoginResponse out_msg = builder.build();
							MsgMgr.getInstance().sendMessage(new ProtocolMsg(137, out_msg));
						}
					}, bClearCache);
				
				break;

			case LoginPlatforms.LOGIN_PLATFORM_GOOGLE:
				doOtherPlatformLogin(msg.getEPlatform(), msg.getStrTitle());
				break;

			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}


	/**
	 * Returns true only for request code 1001, the code used to launch the Google authorization
	 * screen, so the caller knows the result was consumed. Every other code is left to the caller.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean bRet = false;

		switch (requestCode) {
			case 1001:
				if (resultCode == Activity.RESULT_OK) {
					// On approval the token fetch is retried with the account saved by the last
					// login request.
					doBackgroundLogin(m_LastLoginAccount);
				} else {
					// Declining answers with a failed login, an empty name and an empty token. No
					// platform field is set on this reply.
					final Client.MsgLocPlatformLoginResponse.Builder builder = Client.MsgLocPlatformLoginResponse.newBuilder();
					builder.setResult(Client.MsgLocPlatformLoginResponse.LOGIN_RESULT.RESULT_FAILED);
					builder.setStrAccountName("");
					builder.setStrToken("");
					builder.setStrErrorString("activity result failed");

					Client.MsgLocPlatformLoginResponse out_msg = builder.build();
					MsgMgr.getInstance().sendMessage(new ProtocolMsg(137, out_msg));
				}
				bRet = true;
				break;
			default:
				break;
		}

		return bRet;

	}

	/**
	 * Joins Google account names with '|'. Accounts a and b give "a|b", one account gives just its
	 * name, and no accounts give the empty string, because the separator goes before every name
	 * but the first.
	 */
	public String getAccounts(Activity a) {
		Account[] accounts = AccountManager.get(a).getAccountsByType("com.google");
		String strAccounts = "";
		String strSplitter = "";
		for (int i = 0; i < accounts.length; i++) {
			strAccounts = strAccounts + strSplitter;
			strAccounts = strAccounts + accounts[i].name;
			strSplitter = "|";
		}

		return strAccounts;
	}


	/**
	 * OAuth2 scope passed to GoogleAuthUtil.getToken, requesting basic profile access.
	 */
	private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";

	/**
	 * Fetches a Google OAuth token for the named account on an AsyncTask worker thread, since
	 * getToken blocks. The outcome is reported as a login response from the finally block.
	 */
	private void doBackgroundLogin(final String accountName) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Any failure path reports ERROR_LOGIN_FAILED. Only a token fetch that returns sets
				// 1.
				int result = OnOtherPlatformLoginListener.ERROR_LOGIN_FAILED;
				String errorString = "unknown";
				String token = "";

				boolean isUserRecoverableAuthException = false;
				try {
					Log.d(TAG, "account :" + accountName);
					// An empty name skips the token call and reports failure with a reason string.
					if ("".equals(accountName)) {
						errorString = "empty account name";
						result = OnOtherPlatformLoginListener.ERROR_LOGIN_FAILED;
					} else {
						token = GoogleAuthUtil.getToken(m_Activity, accountName, SCOPE);
						// 1 is the success number handed to LOGIN_RESULT.valueOf below.
						result = 1;
						errorString = "success";
					}
				} catch (GooglePlayServicesAvailabilityException e) {
					// The Google Play services APK is old, disabled, or not present.
					Log.d(TAG, "GooglePlayServicesAvailabilityException error " + e.getMessage());
					e.printStackTrace();
					errorString = e.getMessage();
				} catch (UserRecoverableAuthException e) {
					// Unable to authenticate, such as when the user has not yet granted
					// the app access to the account, but the user can fix this.
					// Forward the user to an activity in Google Play services.
					isUserRecoverableAuthException = true;
					// Opens the Google Play services screen that lets the user grant access. Its
					// result returns through onActivityResult under code 1001, which either
					// retries the fetch or reports failure.
					m_Activity.startActivityForResult(e.getIntent(), 1001);
					e.printStackTrace();
				} catch (GoogleAuthException e) {
					// Failure. The call is not expected to ever succeed so it should not be
					// retried.
					Log.d(TAG, "GoogleAuthException error " + e.getMessage());
					e.printStackTrace();
					errorString = e.getMessage();
				} catch (IllegalArgumentException e) {
					Log.d(TAG, "IllegalArgumentException error ");
					e.printStackTrace();
					errorString = e.getMessage();
				} catch (IOException e) {
					Log.d(TAG, "IOException");
					e.printStackTrace();
					errorString = e.getMessage();
				} finally {
					Log.d(TAG, "GooglePlusLoginActivity finish result=" + result);
					// No reply is sent here; the answer comes from onActivityResult once the
					// authorization screen closes.
					if (isUserRecoverableAuthException) {
						Log.d(TAG, "GooglePlusLoginActivity finish, user cancel");
					} else {
						final Client.MsgLocPlatformLoginResponse.Builder builder = Client.MsgLocPlatformLoginResponse.newBuilder();
						builder.setResult(Client.MsgLocPlatformLoginResponse.LOGIN_RESULT.valueOf(result));
						builder.setStrAccountName(accountName);
						builder.setStrToken(token);
						// Exception messages may be null, and the generated protobuf setter
						// rejects null, so "unknown" is substituted.
						builder.setStrErrorString(errorString != null ? errorString : "unknown");

						Client.MsgLocPlatformLoginResponse out_msg = builder.build();
						MsgMgr.getInstance().sendMessage(new ProtocolMsg(137, out_msg));
					}
				}
				return null;
			}
		};
		// execute passes a single null parameter, which doInBackground ignores.
		task.execute((Void) null);
	}

	// For other platform bind
	public void onRequestPlatformBind(int wMsgType, RawDataInputStream cStream) throws IOException {
		final Client.MsgPlatformBindRequest msg = Client.MsgPlatformBindRequest.parseFrom(cStream.getData());

		switch (msg.getEPlatform()) {
		case LoginPlatforms.LOGIN_PLATFORM_FACEBOOK:
		{
			String strReturnUrl = "http://passport.vendor.example/account/return/bind_account.php";
			String strEncodedReturnUrl = "";
			try {
				// Percent-encodes the return address so it travels as one query parameter. If
				// encoding threw, the parameter would stay empty.
				strEncodedReturnUrl = URLEncoder.encode(strReturnUrl, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			String strFormat = "https://passport.vendor.example/account/bind_account.php?get_fbtoken=1&provider=facebook&return=%s&showmsg=0&access_key=%s";
			// Fills the encoded return address and the request's access key into the two
			// placeholders, in that order.
			strFormat = String.format(strFormat, strEncodedReturnUrl, msg.getIggAccessToken());

			m_Activity.startPlatformBind(strFormat, msg.getStrTitle(), true, new DialogPlatformBind.OnDialogPlatformBindListener() {
				@Override
				public void onResult(int nResultCode, String cookie, String vendorId, String token) {
					// Dialog values may be null, and generated protobuf setters reject null, so
					// both default to empty.
					if (vendorId == null) {
						vendorId = "";
					}
					if (token == null) {
						token = "";
					}

					Client.MsgPlatformBindResponse.Builder builder = Client.MsgPlatformBindResponse.newBuilder();
					builder.setEPlatform(msg.getEPlatform());
					builder.setVendorId(vendorId);
					builder.setStrtoken(token);
					// The profile picture URL is derived from the returned vendor id at 128 by 128
					// pixels.
					String strUrl = "https://graph.facebook.com/%s/picture?width=128&height=128";
					strUrl = String.format(strUrl, vendorId);
					builder.setStrPicUrl(strUrl);

					// Dialog success and user cancel map onto the matching bind results. Any other
					// code becomes a failed bind.
					if (nResultCode == DialogPlatformBind.RESULT_SUCCESS) {
						builder.setEResult(Client.MsgPlatformBindResponse.BIND_RESULT.RESULT_SUCCESS);
					} else if (nResultCode == DialogPlatformBind.RESULT_USER_CANCEL) {
						builder.setEResult(Client.MsgPlatformBindResponse.BIND_RESULT.RESULT_USER_CANCEL);
					} else {
						builder.setEResult(Client.MsgPlatformBindResponse.BIND_RESULT.RESULT_FAILED);
					}

					Client.MsgPlatformBindResponse out_msg = builder.build();
					MsgMgr.getInstance().sendMessage(new ProtocolMsg(140, out_msg));
				}
			}, true);
		}
			break;

		// MSN, Twitter and Yahoo reach this branch, but only Google has a bind page. The others
		// answer RESULT_FAILED at once, without opening a dialog.
		case LoginPlatforms.LOGIN_PLATFORM_GOOGLE:
		case LoginPlatforms.LOGIN_PLATFORM_MSN:
		case LoginPlatforms.LOGIN_PLATFORM_TWITTER:
		case LoginPlatforms.LOGIN_PLATFORM_YAHOO: {
			String strFormat = null;

			// only the Google bind page is available
			switch (msg.getEPlatform()) {
			case LoginPlatforms.LOGIN_PLATFORM_GOOGLE:
				strFormat = "https://passport.vendor.example/account/bind_account.php?provider=google&return=%s&showmsg=0&access_key=%s";
				break;
			}

			if (strFormat == null) {
				Client.MsgPlatformBindResponse.Builder builder = Client.MsgPlatformBindResponse.newBuilder();
				builder.setEPlatform(msg.getEPlatform());
				builder.setEResult(Client.MsgPlatformBindResponse.BIND_RESULT.RESULT_FAILED);
				Client.MsgPlatformBindResponse out_msg = builder.build();
				MsgMgr.getInstance().sendMessage(new ProtocolMsg(140, out_msg));
			} else {
				String strEncodedReturnUrl = "";
				try {
					strEncodedReturnUrl = URLEncoder.encode("http://passport.vendor.example/account/return/bind_account.php", "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Same substitution as the Facebook branch: the encoded return address, then the
				// access key.
				strFormat = String.format(strFormat, strEncodedReturnUrl, msg.getIggAccessToken());

				m_Activity.startPlatformBind(strFormat, msg.getStrTitle(), true, new DialogPlatformBind.OnDialogPlatformBindListener() {
					@Override
					public void onResult(int nResultCode, String cookie, String vendorId, String token) {
						if (vendorId == null) {
							vendorId = "";
						}
						if (token == null) {
							token = "";
						}

						// Unlike the Facebook branch, no picture URL is set for a Google bind.
						Client.MsgPlatformBindResponse.Builder builder = Client.MsgPlatformBindResponse.newBuilder();
						builder.setEPlatform(msg.getEPlatform());
						builder.setVendorId(vendorId);
						builder.setStrtoken(token);

						if (nResultCode == DialogPlatformBind.RESULT_SUCCESS) {
							builder.setEResult(Client.MsgPlatformBindResponse.BIND_RESULT.RESULT_SUCCESS);
						} else if (nResultCode == DialogPlatformBind.RESULT_USER_CANCEL) {
							builder.setEResult(Client.MsgPlatformBindResponse.BIND_RESULT.RESULT_USER_CANCEL);
						} else {
							builder.setEResult(Client.MsgPlatformBindResponse.BIND_RESULT.RESULT_FAILED);
						}

						Client.MsgPlatformBindResponse out_msg = builder.build();
						MsgMgr.getInstance().sendMessage(new ProtocolMsg(140, out_msg));
					}
				}, true);
			}
		}
			break;
		}
	}

	/**
	 * Opens the web login dialog with auto-login enabled and turns its callback into a login
	 * response of type 137. On success the signed key is carried as the token.
	 */
	public void doOtherPlatformLogin(int platform, String title) {
		requestOtherPlatformLogin(platform, title, new OnOtherPlatformLoginListener() {
			@Override
			public void onSuccess(int platformId, String iggAccessToken) {
				final Client.MsgLocPlatformLoginResponse.Builder builder = Client.MsgLocPlatformLoginResponse.newBuilder();
				builder.setResult(Client.MsgLocPlatformLoginResponse.LOGIN_RESULT.RESULT_SUCCESS);
				builder.setEPlatform(platformId);
				builder.setStrToken(iggAccessToken);

				Client.MsgLocPlatformLoginResponse out_msg = builder.build();
				MsgMgr.getInstance().sendMessage(new ProtocolMsg(137, out_msg));
			}

			@Override
			public void onFailed(int platformId, int reason, String errorStr) {
				final Client.MsgLocPlatformLoginResponse.Builder builder = Client.MsgLocPlatformLoginResponse.newBuilder();
				builder.setEPlatform(platformId);
				// A user cancel stays a user cancel. Every other reason, including
				// ERROR_CONNECTION_FAILED, is reported as a login failure.
				if (reason == OnOtherPlatformLoginListener.ERROR_USER_CANCEL)
					builder.setResult(Client.MsgLocPlatformLoginResponse.LOGIN_RESULT.valueOf(OnOtherPlatformLoginListener.ERROR_USER_CANCEL));
				else
					builder.setResult(Client.MsgLocPlatformLoginResponse.LOGIN_RESULT.valueOf(OnOtherPlatformLoginListener.ERROR_LOGIN_FAILED));

				Client.MsgLocPlatformLoginResponse out_msg = builder.build();
				MsgMgr.getInstance().sendMessage(new ProtocolMsg(137, out_msg));
			}
		}, true);
	}

	/**
	 * Chooses the connect page for the platform. An unknown platform fails at once through the
	 * listener without opening a dialog. tryAutoLogin is passed to the activity unchanged.
	 */
	private void requestOtherPlatformLogin(int platform, String title, final OnOtherPlatformLoginListener listener, boolean tryAutoLogin) {
		String strFormat = null;
		switch (platform) {
		case LoginPlatforms.LOGIN_PLATFORM_GOOGLE:
			strFormat = "https://passport.vendor.example/account/connect.php?url=http%3A%2F%2Fpassport.vendor.example%2Faccount%2Flogin%2Freturn.php&provider=google";
			break;

		case LoginPlatforms.LOGIN_PLATFORM_TWITTER:
			strFormat = "https://passport.vendor.example/account/connect.php?url=http%3A%2F%2Fpassport.vendor.example%2Faccount%2Flogin%2Freturn.php&provider=twitter";
			break;

		case LoginPlatforms.LOGIN_PLATFORM_MSN:
			strFormat = "https://passport.vendor.example/account/connect.php?url=http%3A%2F%2Fpassport.vendor.example%2Faccount%2Flogin%2Freturn.php&provider=msn";
			break;

		case LoginPlatforms.LOGIN_PLATFORM_YAHOO:
			strFormat = "https://passport.vendor.example/account/connect.php?url=http%3A%2F%2Fpassport.vendor.example%2Faccount%2Flogin%2Freturn.php&provider=yahoo";
			break;
		}

		if (strFormat == null) {
			listener.onFailed(platform, OnOtherPlatformLoginListener.ERROR_LOGIN_FAILED, "unknown platform");
		} else {
			m_Activity.startOtherPlatformLogin(strFormat, title, new DialogOtherPlatformLogin.OnDialogOtherPlatformLoginListener() {
				@Override
				public void onResult(String strSignedKey, int nResultCode, String text) {
					// These results are read with DialogPlatformBind's constants, so the login
					// dialog's codes are expected to use the same values.
					if (nResultCode == DialogPlatformBind.RESULT_SUCCESS) {
						// A success without a signed key counts as a failed login, since the key
						// is the token passed on.
						if (strSignedKey == null || strSignedKey.length() <= 0)
							listener.onFailed(platform, OnOtherPlatformLoginListener.ERROR_LOGIN_FAILED, "login failed");
						else
							listener.onSuccess(platform, strSignedKey);
					} else if (nResultCode == DialogPlatformBind.RESULT_USER_CANCEL) {
						listener.onFailed(platform, OnOtherPlatformLoginListener.ERROR_USER_CANCEL, text);
					} else {
						listener.onFailed(platform, OnOtherPlatformLoginListener.ERROR_LOGIN_FAILED, text);
					}
				}
			}, tryAutoLogin);
		}
	}

	/**
	 * Values 2 and 3 also serve as LOGIN_RESULT enum numbers through valueOf, so changing them
	 * changes what the login response carries.
	 */
	public static interface OnOtherPlatformLoginListener {
		static int ERROR_CONNECTION_FAILED = 1;
		static int ERROR_USER_CANCEL = 2;
		static int ERROR_LOGIN_FAILED = 3;

		public void onSuccess(int platform, String iggAccessToken);
		public void onFailed(int platform, int nErrorCode, String error);
	}
}
