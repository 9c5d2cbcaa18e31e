/*
 * Declares the native engine entry points that Java calls for lifecycle, per-frame stepping, key
 * and touch input, and edit-box text. Every method is native, so no Java state is kept here. In
 * the shown code GameRenderer makes these calls, and OpenGLES2View queues them onto the GL thread.
 */
package com.syvitia.engine.platform;

public class AppEntry {
	public static native boolean initialize(int pWidth, int pHeight);
	public static native void reload();
	public static native void terminate();
	public static native void resize(int pWidth, int pHeight);
	/**
	 * Receives whole milliseconds since the previous frame, and 0 on the first frame after a
	 * resize or pause.
	 */
	public static native void step(long pDeltaMS);
	public static native boolean keyDown(int pKeyCode);
	public static native void touchesBegin(int pID, float pX, float pY);
	public static native void touchesMove(int []pIDs, float []pXs, float[] pYs);
	public static native void touchesEnd(int pID, float pX, float pY);
	public static native void touchesCancel(int []pIDs, float []pXs, float[] pYs);
	public static native void pause();
	public static native void resume();
	public static native void insertText(String text);
	public static native void deleteBackward();
	public static native String getContentText();
	public static native int getEditBoxHeight();
	public static native int getEditBoxState();
}
