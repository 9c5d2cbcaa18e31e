package com.syvitia.engine.platform;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The edit text the IME types into. Keys it does not take (back) go back to the GL view, which
 * hands them to the engine.
 */
public class MainEditText extends EditText {
	private OpenGLES2View mOpenGLES2View;

	public MainEditText(Context context) {
		super(context);
	}

	public void setOpenGLES2SurfaceView(OpenGLES2View pOpenGLES2View) {
		mOpenGLES2View = pOpenGLES2View;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return mOpenGLES2View.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
}
