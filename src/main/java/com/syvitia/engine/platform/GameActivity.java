/*
 * Builds a full-screen RelativeLayout holding a MainEditText for IME input with an OpenGLES2View
 * on top, and hides the system bars. It publishes itself in a static field so other code can reach
 * the current activity. Resume and pause are forwarded to the GL view, which relays them to the
 * engine on the render thread.
 */
package com.syvitia.engine.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

@SuppressLint("NewApi")
public class GameActivity extends Activity{	
	private static final String TAG = GameActivity.class.getSimpleName();
	private OpenGLES2View mGLSurfaceView;
	private MainEditText mMainEditText;
	private RelativeLayout mRelativeLayout;
	
	/**
	 * Set in onCreate and never cleared, so this is null before the first onCreate and the latest
	 * created instance afterwards.
	 */
	private static GameActivity s_instance = null;
	public static GameActivity getCurActivity()
	{
		return s_instance;
	}

	@Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // Must run before hideVirtualKeyboard, which dereferences mRelativeLayout and
        // mGLSurfaceView.
        mGLSurfaceView = onCreateView();
        s_instance = this;
        hideVirtualKeyboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on each resume so the bar flags are set again when the activity returns.
        hideVirtualKeyboard();
        mGLSurfaceView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLSurfaceView.onPause();
    }
    
    @SuppressLint("NewApi")
	public void hideVirtualKeyboard(){
    	// Below Honeycomb nothing happens, not even the focus request. Flags are OR-ed onto the
    	// current ones, keeping existing bits, and each newer API level adds one more flag.
    	if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            int uiOptions=mRelativeLayout.getSystemUiVisibility();
            int newUiOptions=uiOptions;
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                newUiOptions|=View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
                newUiOptions|=View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
                newUiOptions|=View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            mRelativeLayout.setSystemUiVisibility(newUiOptions);
            // Focus returns to the GL view so key events reach OpenGLES2View.onKeyDown rather than
            // the edit text.
            mGLSurfaceView.requestFocus();
    	}
    }
    
    public OpenGLES2View onCreateView() {
        mRelativeLayout = new RelativeLayout(this);
        ViewGroup.LayoutParams vgParam = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(mRelativeLayout, vgParam);

        // add edit text view for IME input
        mMainEditText = new MainEditText(this);
        // Added first, so the GL view, as the later child, is drawn above it.
        mRelativeLayout.addView(mMainEditText);
        
        //GLView
        OpenGLES2View _view = new OpenGLES2View(this, getApplication());
        RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        _view.setLayoutParams(rlParam);
        _view.initView();
        _view.setMainEditText( mMainEditText );
        mRelativeLayout.addView(_view);
        
        return _view;
    }
    
    public void showWeb( String strUrl ) {
        
    }
    
    public void showWeb( String strUrl, String title ) {
        
    }
    
    public void closeWeb() {
        
    }
    
}
