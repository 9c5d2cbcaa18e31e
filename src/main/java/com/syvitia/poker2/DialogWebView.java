/*
 * Shows web pages in a full-screen dialog with a title, a spinning loading indicator and a return
 * button. The constructor hides the system bars. onCreate wires the WebView, the indicator and the
 * button from the layout, and onStart stretches the window to fill its parent. Callers then use
 * startLoad, which shows and animates the indicator and loads the URL, and the WebView client
 * hides the indicator when the page finishes. startLoad relies on onCreate having run, because the
 * view fields stay null until then.
 */
package com.syvitia.poker2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.texasholdempokerdeluxe2.R;

public class DialogWebView extends Dialog {

	private WebView m_webView 					= null;
	private TextView		m_lblTitle		= null;
	private RelativeLayout m_progressBar = null;
	private ImageView m_loading = null;
	
	public DialogWebView(Context context) {
		super(context,R.style.myDialogTheme);
		// requestFeature must be called before any content is set, so it runs here, ahead of the
		// setContentView call in onCreate.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);   
		setCanceledOnTouchOutside(false);
		hideVirtualKeyboard();
	}
	
	/**
	 * On an SSL certificate error this client calls handler.cancel(), so that page load is
	 * cancelled instead of going on.
	 */
	public class MyWebViewClient extends WebViewClient {
	    public static final String TAG = "MyWebViewClient";
	    @Override
	    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) 
	    {
	        handler.cancel();
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_web_view);
        // 设置窗口特征： 居中
        final Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        
        
        //设置全屏 -----begin-----
        Display d = dialogWindow.getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高  
        // The window is first sized to the display in pixels, and onStart later replaces these
        // sizes with MATCH_PARENT.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = d.getHeight();   
        p.width = d.getWidth();    
        dialogWindow.setAttributes(p);
        
        m_webView = (WebView)findViewById(R.id.webViewSop);
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.getSettings().setDefaultTextEncodingName("utf-8");
        // A fixed desktop browser user agent is sent instead of the WebView default one.
        m_webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
		m_progressBar = (RelativeLayout)findViewById(R.id.SoplayoutLoadBar);
		m_loading = (ImageView)findViewById(R.id.Soploading);
        // Each finished page hides the indicator and stops its rotation, whether or not the load
        // succeeded.
        m_webView.setWebViewClient(new MyWebViewClient(){
			public void onPageFinished(WebView v, String url) {
				Log.d(MyWebViewClient.TAG, url);
				m_progressBar.setVisibility(View.GONE);
				m_loading.clearAnimation();
				super.onPageFinished(v, url);
			}
		});
        
        m_lblTitle = (TextView)findViewById(R.id.lblTitle);
        
        ImageButton btnReturn = (ImageButton) this
				.findViewById(R.id.btnReturn);
		// Loading is stopped and the back history cleared so that the next startLoad begins fresh;
		// hide keeps the dialog and its WebView for reuse, and then the close sound plays.
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_webView.stopLoading();
				m_webView.clearHistory();
				DialogWebView.this.hide();
				HandlerMisc.getInstance().playCloseSfx();
			}
		});
    }
	
	protected void onStart() {
		super.onStart();

        // This runs on every start, so each showing fills the parent window and overrides the
        // pixel sizes set in onCreate.
        WindowManager.LayoutParams p = getWindow().getAttributes();

        p.height =  WindowManager.LayoutParams.MATCH_PARENT;   
        p.width = WindowManager.LayoutParams.MATCH_PARENT;    
        getWindow().setAttributes(p);
	}
	
	public void startLoad(String url) {
		// Passing an empty title clears any title left over from an earlier load.
		startLoad(url, "");
	}
	
	public void startLoad(String url , String title) {
		// The rotation is loaded and attached again on each call because onPageFinished clears the
		// animation.
		Animation rotation = AnimationUtils.loadAnimation(m_loading.getContext(), R.anim.loading);
		m_loading.setAnimation(rotation);
		m_progressBar.setVisibility(View.VISIBLE);
		// clearView blanks the old page so that it isn't shown while the new URL loads.
		m_webView.clearView();
        m_webView.loadUrl(url);
        
        m_lblTitle.setText(title);
	}
	
	@SuppressLint("InlinedApi")
	public void hideVirtualKeyboard(){
		 // Below KitKat only FLAG_FULLSCREEN is set, which hides the status bar; from KitKat on,
		 // the immersive sticky flags hide both the status and navigation bars.
		 if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
		        DialogWebView.this.getWindow().setFlags(
		                WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    } else {
		        DialogWebView.this.getWindow().getDecorView().setSystemUiVisibility(
		                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		                | View.SYSTEM_UI_FLAG_FULLSCREEN
		                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
		                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		        // re-apply immersive mode whenever the system bars come back
		        final View decorView = DialogWebView.this.getWindow().getDecorView();
		        decorView
		                .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
		                    @Override
		                    public void onSystemUiVisibilityChange(int visibility) {
		                        // For example, if the bars reappear and visibility becomes 0, then
		                        // 0 & SYSTEM_UI_FLAG_FULLSCREEN is 0, so the full flag set is
		                        // applied again; while the bit is still set, nothing is done.
		                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
		                            decorView.setSystemUiVisibility(
		                                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
		                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
		                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		                        }
		                    }
		                });
		    }
		
	}
}
