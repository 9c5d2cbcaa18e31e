package com.syvitia.poker2;

import android.content.Context;
import android.net.Uri;

/**
 * Web dialog for logging in through another platform: the bind dialog with the login return URL.
 * Each startLoad gets exactly one result: 0 with the signed key when the page reaches the return
 * URL, 2 when the user closes the dialog, 1 when the page fails to load.
 */
public class DialogOtherPlatformLogin extends DialogPlatformBind {

	// path of the return URL that HandlerAccount names in the login request
	public static final String RETURN_PATH = "/account/login/return.php";
	// query parameter of the return URL
	public static final String PARAM_SIGNED_KEY = "signed_key";

	public interface OnDialogOtherPlatformLoginListener {
		void onResult(String signedKey, int code, String text);
	}

	public DialogOtherPlatformLogin(Context context) {
		super(context, RETURN_PATH);
	}

	/**
	 * The bind result's vendor id slot carries the signed key.
	 */
	public void startLoad(String url, String title, final OnDialogOtherPlatformLoginListener listener, boolean clearCache) {
		startLoad(url, title, new OnDialogPlatformBindListener() {
			public void onResult(int code, String cookie, String signedKey, String token) {
				listener.onResult(signedKey, code, null);
			}
		}, clearCache);
	}

	@Override
	protected void onReturnUrl(String url, Uri uri) {
		finish(RESULT_SUCCESS, null, uri.getQueryParameter(PARAM_SIGNED_KEY), null);
	}
}
