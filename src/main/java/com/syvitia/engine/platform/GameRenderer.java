/*
 * Bridges GLSurfaceView's render-thread callbacks to the native engine in AppEntry. The first
 * surface size initializes the engine, later surface creations reload it, and each frame steps it
 * by elapsed milliseconds. The static flags m_bAppInited and m_bUpdateFrame are shared by all
 * instances and outlive activity recreation, so initialize runs once per loaded class. Input and
 * text methods are plain forwards that callers queue onto the GL thread.
 */
package com.syvitia.engine.platform;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer{
	static boolean m_bAppInited = false;
	static boolean m_bUpdateFrame = false;
	static public long FPS_MAX_INTERVAL = 1000000000L;
	/**
	 * Timestamp of the previous frame, in System.nanoTime nanoseconds.
	 */
	private static long time = 0L;	
	boolean m_bInitialize = false;	
	
	@Override
	public void onDrawFrame(GL10 gl) {
		if( m_bAppInited ) {
            long timeNow = System.nanoTime();
            long dt = timeNow - time;
            // After a resize or pause the stored time is stale and would give a huge delta, so
            // that first frame steps by zero. Example: a dt of 16,666,667 ns scales to 16.67 and
            // truncates to 16 ms.
            if (!m_bUpdateFrame) {
            	dt = 0; 
            	m_bUpdateFrame = true;
            }
            time = timeNow;
            // nanoseconds to milliseconds
            AppEntry.step((long)(dt * 0.000001 ) );
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if( !m_bAppInited ) {
			// Initialization uses the first reported size only; resize still runs right after with
			// the same size.
			AppEntry.initialize( width, height );
			m_bAppInited = true;
		}
		AppEntry.resize(width, height);
		m_bUpdateFrame = false;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// The first creation does nothing because initialize waits for a size from
		// onSurfaceChanged; creations after that call reload.
		if(m_bAppInited) {
			AppEntry.reload();
		}
	}
	
	public void handlerPause() {
		AppEntry.pause();
		// Makes the first frame after resuming step by zero.
		m_bUpdateFrame = false;
	}
	
	public void handlerResume() {
		AppEntry.resume();
	}
	
	public void handleKeyDown( int pKeyCode ) {
		AppEntry.keyDown( pKeyCode );
	}
	
    public void handleActionDown( int pID, float pX, float pY) {
    	AppEntry.touchesBegin( pID, pX, pY );
	}
    
    public void handleActionUp( int pID, float pX, float pY) {
    	AppEntry.touchesEnd( pID, pX, pY );
	}
    
    public void handleActionCancel( int []pIDs, float []pXs, float[] pYs ) {
    	AppEntry.touchesCancel( pIDs, pXs, pYs );
	}
    
    public void handleActionMove( int []pIDs, float []pXs, float[] pYs ) {
    	AppEntry.touchesMove( pIDs, pXs, pYs );
	}
    
    //-----------------------------------------------------------------------------------------
    // these methods must run in GLThread, so I call them in OpenGLES2View with queueEvent
    public void handleInsertText( String pText ) {
    	AppEntry.insertText(pText);
    }
    
    public void handleDeleteBackward() {
    	AppEntry.deleteBackward();
    }

    public String getContentText() {
        return AppEntry.getContentText();
    }
    
    public int getEditBoxHeight() {
    	return AppEntry.getEditBoxHeight();
    }

    public int getEditBoxState() {
        return AppEntry.getEditBoxState();
    }
    //-----------------------------------------------------------------------------------------
}
