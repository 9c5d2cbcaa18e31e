package com.syvitia.poker2;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.syvitia.android.texasholdempokerdeluxe2.R;

/**
 * Web dialog for logging in through another platform. It reuses DialogWebView's layout and window
 * set-up. Each startLoad gets exactly one result: 0 with the signed key when the page reaches the
 * return URL, 2 when the user closes the dialog, 1 when the page fails to load. The dialog hides
 * after the result.
 */
public class DialogOtherPlatformLogin extends DialogWebView {

	// path of the return URL that HandlerAccount names in the login request
	public static final String RETURN_PATH = "/account/login/return.php";
	// query parameter of the return URL
	public static final String PARAM_SIGNED_KEY = "signed_key";

	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FAILED = 1;
	public static final int RESULT_USER_CANCEL = 2;

	private WebView m_webView = null;
	private OnDialogOtherPlatformLoginListener m_listener = null;

	public interface OnDialogOtherPlatformLoginListener {
		void onResult(String signedKey, int code, String text);
	}

	public DialogOtherPlatformLogin(Context context) {
		super(context);
		// The back key (and cancel()) closes the dialog as the return button does.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish(null, RESULT_USER_CANCEL, "user cancel");
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the client and the return button listener that DialogWebView set.
		m_webView = (WebView)findViewById(R.id.webViewSop);
		m_webView.setWebViewClient(new MyWebViewClient(){
			public boolean shouldOverrideUrlLoading(WebView v, String url) {
				return checkReturnUrl(url);
			}
			public void onPageStarted(WebView v, String url, Bitmap favicon) {
				super.onPageStarted(v, url, favicon);
				checkReturnUrl(url);
			}
			public void onPageFinished(WebView v, String url) {
				findViewById(R.id.SoplayoutLoadBar).setVisibility(View.GONE);
				findViewById(R.id.Soploading).clearAnimation();
				super.onPageFinished(v, url);
			}
			public void onReceivedError(WebView v, int errorCode, String description, String failingUrl) {
				finish(null, RESULT_FAILED, description);
			}
		});

		ImageButton btnReturn = (ImageButton)findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish(null, RESULT_USER_CANCEL, "user cancel");
				HandlerMisc.getInstance().playCloseSfx();
			}
		});
	}

	/**
	 * Needs the dialog to have been created (shown once) first, as DialogWebView.startLoad does.
	 */
	public void startLoad(String url, String title, OnDialogOtherPlatformLoginListener listener, boolean clearCache) {
		m_listener = listener;
		if (clearCache) {
			m_webView.clearCache(true);
			CookieManager.getInstance().removeAllCookies(null);
		}
		startLoad(url, title);
	}

	/**
	 * Returns true when url is the return URL; the result is then reported with the signed key of
	 * its query.
	 */
	private boolean checkReturnUrl(String url) {
		Uri uri = Uri.parse(url);
		if (!RETURN_PATH.equals(uri.getPath())) {
			return false;
		}
		finish(uri.getQueryParameter(PARAM_SIGNED_KEY), RESULT_SUCCESS, "success");
		return true;
	}

	/**
	 * Stops the page and hides the dialog; only the first result after startLoad reaches the
	 * listener.
	 */
	private void finish(String signedKey, int code, String text) {
		m_webView.stopLoading();
		m_webView.clearHistory();
		hide();
		if (m_listener != null) {
			OnDialogOtherPlatformLoginListener listener = m_listener;
			m_listener = null;
			listener.onResult(signedKey, code, text);
		}
	}
}
