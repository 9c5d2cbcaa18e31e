package com.syvitia.engine.platform;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Passes what is typed into the edit text on to the engine through the GL view: characters
 * removed from the text it had become one deleteBackward each, then the new characters one
 * insertText, so the engine's text follows the field in order.
 */
public class TextInputWraper implements TextWatcher, TextView.OnEditorActionListener {
	private OpenGLES2View mOpenGLES2View;
	private String mText = "";

	public TextInputWraper(OpenGLES2View pOpenGLES2View) {
		mOpenGLES2View = pOpenGLES2View;
	}

	public void setOriginText(String pOriginText) {
		mText = pOriginText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		// Length of the part both texts share, not splitting a surrogate pair, so each
		// deleteBackward removes one whole character.
		int same = 0;
		while (same < mText.length() && same < text.length() && mText.charAt(same) == text.charAt(same)) {
			same++;
		}
		if (same > 0 && Character.isHighSurrogate(mText.charAt(same - 1))) {
			same--;
		}
		int deleted = mText.codePointCount(same, mText.length());
		for (int i = 0; i < deleted; i++) {
			mOpenGLES2View.deleteBackward();
		}
		if (same < text.length()) {
			mOpenGLES2View.insertText(text.substring(same));
		}
		mText = text;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Done, or enter: enter comes as a down and an up event, and the keyboard is closed on
		// the down one.
		if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
				OpenGLES2View.closeIMEKeyboard();
			}
			return true;
		}
		return false;
	}
}
