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
 * Web dialog for binding a platform account. It reuses DialogWebView's layout and window set-up.
 * Each startLoad gets exactly one result: 0 when the page reaches the return URL, 2 when the user
 * closes the dialog, 1 when the page fails to load. The dialog hides after the result.
 */
public class DialogPlatformBind extends DialogWebView {

	// path of the return URL that HandlerAccount names in the bind request
	public static final String RETURN_PATH = "/account/return/bind_account.php";
	// query parameters of the return URL
	public static final String PARAM_VENDOR_ID = "vendor_id";
	public static final String PARAM_TOKEN = "token";

	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FAILED = 1;
	public static final int RESULT_USER_CANCEL = 2;

	private final String m_returnPath;
	private WebView m_webView = null;
	private OnDialogPlatformBindListener m_listener = null;

	public interface OnDialogPlatformBindListener {
		void onResult(int code, String cookie, String vendorId, String token);
	}

	public DialogPlatformBind(Context context) {
		this(context, RETURN_PATH);
	}

	protected DialogPlatformBind(Context context, String returnPath) {
		super(context);
		m_returnPath = returnPath;
		// The back key (and cancel()) closes the dialog as the return button does.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish(RESULT_USER_CANCEL, null, null, null);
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
				finish(RESULT_FAILED, null, null, null);
			}
		});

		ImageButton btnReturn = (ImageButton)findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish(RESULT_USER_CANCEL, null, null, null);
				HandlerMisc.getInstance().playCloseSfx();
			}
		});
	}

	/**
	 * Needs the dialog to have been created (shown once) first, as DialogWebView.startLoad does.
	 */
	public void startLoad(String url, String title, OnDialogPlatformBindListener listener, boolean clearCache) {
		m_listener = listener;
		if (clearCache) {
			m_webView.clearCache(true);
			CookieManager.getInstance().removeAllCookies(null);
		}
		startLoad(url, title);
	}

	/**
	 * Returns true when url is the return URL; the result is then reported from it.
	 */
	private boolean checkReturnUrl(String url) {
		Uri uri = Uri.parse(url);
		if (!m_returnPath.equals(uri.getPath())) {
			return false;
		}
		onReturnUrl(url, uri);
		return true;
	}

	/**
	 * Reports the vendor id and token of the return URL's query and the cookie kept for it.
	 */
	protected void onReturnUrl(String url, Uri uri) {
		String cookie = CookieManager.getInstance().getCookie(url);
		finish(RESULT_SUCCESS, cookie, uri.getQueryParameter(PARAM_VENDOR_ID), uri.getQueryParameter(PARAM_TOKEN));
	}

	/**
	 * Stops the page and hides the dialog; only the first result after startLoad reaches the
	 * listener.
	 */
	protected void finish(int code, String cookie, String vendorId, String token) {
		m_webView.stopLoading();
		m_webView.clearHistory();
		hide();
		if (m_listener != null) {
			OnDialogPlatformBindListener listener = m_listener;
			m_listener = null;
			listener.onResult(code, cookie, vendorId, token);
		}
	}
}
