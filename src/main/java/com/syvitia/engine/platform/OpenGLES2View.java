/*
 * Provides the GLES 2.0 surface the engine draws into and moves events between threads. Touch,
 * key, lifecycle and text events arrive on the UI thread, are copied into final locals, and are
 * posted with queueEvent so GameRenderer calls AppEntry on the GL thread. The other direction,
 * showing or hiding the soft keyboard, goes through static openIMEKeyboard and closeIMEKeyboard,
 * which post to a Handler that configures the MainEditText. Static fields hold the latest view,
 * handler and text wrapper, so initView must run before those statics are used.
 */
package com.syvitia.engine.platform;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class OpenGLES2View extends GLSurfaceView {
    /**
     * Passed to setRenderer in the constructor; GLSurfaceView then calls it on its own render
     * thread.
     */
    public GameRenderer mRenderer = new GameRenderer();
	public GameActivity mActivity;
	private MainEditText mMainEditText;
	/**
	 * Created in initView on that thread's looper; openIMEKeyboard and closeIMEKeyboard throw
	 * NullPointerException if called before initView.
	 */
	private static Handler msHandler;
	private static final int HANDLER_OPEN_IME_KEYBOARD = 2;
	private static final int HANDLER_CLOSE_IME_KEYBOARD = 3;
	private static TextInputWraper msTextInputWraper;
	private static OpenGLES2View msOpenGLESSurfaceView;
	
	@SuppressLint("NewApi")
	public OpenGLES2View(GameActivity activity, Context context) {
		super(context);

		// Client version and config chooser have to be set before setRenderer, as GLSurfaceView
		// requires.
		setEGLContextClientVersion(2);
        setEGLConfigChooser(new MyConfigChooser());
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
        	// Keeps the EGL context across pause where the API allows, so a later
        	// onSurfaceCreated, and with it a reload, may not be needed.
        	setPreserveEGLContextOnPause(true);
        }
        this.setRenderer(mRenderer);
        
        mActivity = activity;
	}
	
    public void initView(){
        setFocusableInTouchMode(true);
        // A second initView replaces these statics, so they always refer to the most recent view.
        msOpenGLESSurfaceView = this;
        msTextInputWraper = new TextInputWraper(this);
        
        msHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                        switch(msg.what){
                        case HANDLER_OPEN_IME_KEYBOARD:
                                if (null != mMainEditText) {
                                        // Proceeds only if the edit text actually takes focus;
                                        // otherwise the request is dropped silently.
                                        if(mMainEditText.requestFocus()){
                                                // The wrapper is detached while the field is cleared
                                                // and refilled, so it does not see these
                                                // programmatic changes, and reattached once setup is
                                                // done.
                                                mMainEditText.removeTextChangedListener(msTextInputWraper);
                                                mMainEditText.setText("");
                                                String text = (String)msg.obj;
                                                // Example: state 4 (NUMBER) gives TYPE_CLASS_NUMBER;
                                                // state 16 (MULTI_LINE) gives TYPE_CLASS_TEXT with
                                                // TYPE_TEXT_FLAG_MULTI_LINE; state 20 gives number
                                                // with the multi-line flag.
                                                int editBoxState = getEditBoxState();
                                                int editBoxType = 0;
                                                if((editBoxState & InputDefine.EDITBOX_STATE_NUMBER) != 0){
                                                	editBoxType |= InputType.TYPE_CLASS_NUMBER;
                                            	}
                                                else {
                                                	editBoxType |= InputType.TYPE_CLASS_TEXT;
                                            	}
                                                if((editBoxState & InputDefine.EDITBOX_STATE_MULTI_LINE) != 0) {
                                                    editBoxType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                                                }
                                                mMainEditText.setInputType(editBoxType);
                                                mMainEditText.append(text);
                                                // The same engine text is given to the wrapper as
                                                // its starting text before its listener goes back
                                                // on.
                                                msTextInputWraper.setOriginText(text);
                                                // Height comes from the engine while open; closing
                                                // sets it back to 0.
                                                mMainEditText.setHeight(getEditBoxHeight());
                                                mMainEditText.addTextChangedListener(msTextInputWraper);
                                                InputMethodManager imm = (InputMethodManager)msOpenGLESSurfaceView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                imm.showSoftInput(mMainEditText, 0);
                                                Log.d("GLSurfaceView", "showSoftInput");
                                        }
                                }
                                break;

                        case HANDLER_CLOSE_IME_KEYBOARD:
                                if (null != mMainEditText) {
                                        // Collapses the field and detaches the wrapper before
                                        // hiding the keyboard, so later edits are no longer
                                        // forwarded.
                                        mMainEditText.setHeight(0);
                                        mMainEditText.removeTextChangedListener(msTextInputWraper);
                                        InputMethodManager imm = (InputMethodManager)msOpenGLESSurfaceView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(mMainEditText.getWindowToken(), 0);
                                        Log.d("GLSurfaceView", "HideSoftInput");
                                        
                                        // Hiding the keyboard can bring the system bars back, so
                                        // the bar flags and GL view focus are applied again.
                                        mActivity.hideVirtualKeyboard();
                                }
                                break;

                        default:
                                break;
                        }
                }
        };
    }
    
    /**
     * Used by openIMEKeyboard, whose result becomes the message payload.
     */
    private String getContentText() {
        return mRenderer.getContentText();
    }
    
    public int getEditBoxHeight() {
        return this.mRenderer.getEditBoxHeight();
    }


    public int getEditBoxState() {
        return this.mRenderer.getEditBoxState();
    }
	
    public MainEditText getMainEditText() {
        return mMainEditText;
    }
    
    /**
     * IME options ask for an inline, non-fullscreen editor with a Done action. The editor-action
     * listener and back-reference are attached only when initView has already created
     * msTextInputWraper, so initView must come first, as GameActivity.onCreateView does.
     */
    public void setMainEditText(MainEditText pMainEditText) {
        mMainEditText = pMainEditText;
        if (null != mMainEditText) {
            mMainEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
            mMainEditText.setGravity(Gravity.BOTTOM);
        }
        if (null != mMainEditText && null != msTextInputWraper) {
            mMainEditText.setOnEditorActionListener(msTextInputWraper);
            
            mMainEditText.setOpenGLES2SurfaceView(this);
            requestFocus();
        }
    }
    
	@Override
    public void onResume() {
        super.onResume();

        // Resume is queued after super.onResume so the engine call runs on the GL thread.
        this.queueEvent(new Runnable(){
            @Override
            public void run() {
                mRenderer.handlerResume();
            }
        });
    }

    @Override
    public void onPause() {
        // Pause is queued before super.onPause pauses the render thread; handlerPause also makes
        // the next frame step by zero.
        this.queueEvent(new Runnable(){
            @Override
            public void run() {
                 mRenderer.handlerPause();
            }
       });

       super.onPause();
    }
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
        boolean bHandled;
        // Back and Menu are always consumed and forwarded to the engine, and returning true
        // keeps the activity from acting on them too. Other keys reach the engine only when the
        // default handling consumes them.
        switch( keyCode ) {
        	case KeyEvent.KEYCODE_BACK:
        		bHandled = true;
    		    break;
        	case KeyEvent.KEYCODE_MENU:
        	    bHandled = true;
        	    break;
        	default:
        		bHandled = super.onKeyDown( keyCode, event );
        }

        if (bHandled) {
            // Key is forwarded on the GL thread, while the returned flag tells Android whether the
            // key was consumed.
            queueEvent( new Runnable() {
                @Override
                public void run() {
                    mRenderer.handleKeyDown( keyCode );
                }
            });
        }
		
		return bHandled;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent pMotionEvent) {
		// these data are used in order to have same attributes
		// for all kind of events
		// ( x, y, pointerID )
		
		final int pointerNumber = pMotionEvent.getPointerCount();
		// Every pointer is snapshotted here because the MotionEvent can be recycled after this
		// returns, while the queued Runnables run later. Each event allocates fresh arrays, so
		// queued moves never share them.
		final int[] ids = new int[pointerNumber];
		final float[] xs = new float[pointerNumber];
		final float[] ys = new float[pointerNumber];

		for (int i = 0; i < pointerNumber; i++) {
			ids[i] = pMotionEvent.getPointerId(i);
			xs[i] = pMotionEvent.getX(i);
			ys[i] = pMotionEvent.getY(i);
		}

		// ACTION_MASK strips the pointer index bits, so POINTER_DOWN and POINTER_UP match
		// whichever finger caused them.
		switch (pMotionEvent.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		    // ACTION_DOWN is the first finger, always at index 0.
		    final int idDown = pMotionEvent.getPointerId(0);
			final float xDown = xs[0];
			final float yDown = ys[0];

			this.queueEvent(new Runnable() {
				@Override
				public void run() {
					OpenGLES2View.this.mRenderer.handleActionDown(
							idDown, xDown, yDown);
				}
			});
			break;

		case MotionEvent.ACTION_UP:
			final int idUp = pMotionEvent.getPointerId(0);
			final float xUp = xs[0];
			final float yUp = ys[0];

			this.queueEvent(new Runnable() {
				@Override
				public void run() {
					OpenGLES2View.this.mRenderer.handleActionUp(idUp,
							xUp, yUp);
				}
			});
			break;

		case MotionEvent.ACTION_MOVE:
			// Move and cancel send every pointer in one call, unlike down and up, which send a
			// single pointer.
			this.queueEvent(new Runnable() {
				@Override
				public void run() {
					OpenGLES2View.this
							.mRenderer.handleActionMove(ids, xs, ys);
				}
			});
			break;

		case MotionEvent.ACTION_CANCEL:
			this.queueEvent(new Runnable() {
				@Override
				public void run() {
					OpenGLES2View.this
							.mRenderer.handleActionCancel(ids, xs,
									ys);
				}
			});
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
	        // The pointer index sits in the action's upper bits. Example: action 0x0105 shifted by
	        // 8 gives index 1, the second finger.
	        final int indexPointerDown = pMotionEvent.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	        final int idPointerDown = pMotionEvent.getPointerId(indexPointerDown);
	        final float xPointerDown = pMotionEvent.getX(indexPointerDown);
	        final float yPointerDown = pMotionEvent.getY(indexPointerDown);

	        this.queueEvent(new Runnable() {
	            @Override
	            public void run() {
	                OpenGLES2View.this.mRenderer.handleActionDown(
	                        idPointerDown, xPointerDown, yPointerDown);
	            }
	        });
			break;		
		// Extra fingers use the same engine begin and end calls as the first, told apart only by
		// pointer ID.
		case MotionEvent.ACTION_POINTER_UP:
		    final int indexPointUp = pMotionEvent.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            final int idPointerUp = pMotionEvent.getPointerId(indexPointUp);
            final float xPointerUp = pMotionEvent.getX(indexPointUp);
            final float yPointerUp = pMotionEvent.getY(indexPointUp);

            this.queueEvent(new Runnable() {
                @Override
                public void run() {
                    OpenGLES2View.this.mRenderer.handleActionUp(
                            idPointerUp, xPointerUp, yPointerUp);
                }
            });
			break;
		}

		// Every touch is reported as consumed, including action types not handled above.
		return true;
	}
	
	public static void openIMEKeyboard() {
		Message msg = new Message();
		msg.what = HANDLER_OPEN_IME_KEYBOARD;
		// Engine text is read on the caller's thread and handed to the Handler as msg.obj.
		msg.obj = msOpenGLESSurfaceView.getContentText();
		msHandler.sendMessage( msg );
	}

	public static void closeIMEKeyboard() {
		Message msg = new Message();
		msg.what = HANDLER_CLOSE_IME_KEYBOARD;
		msHandler.sendMessage( msg );
	}
    
    //-----------------------------------------------------------------------------------------------
    // let renderer insert text
    public void insertText(final String pText) {
        // Queued so the native insert runs on the GL thread, in order with touch and key events
        // already queued.
        this.queueEvent( new Runnable() {
            @Override
            public void run() {
                mRenderer.handleInsertText( pText );
            }
        });
    }
    
    public void deleteBackward() {
            this.queueEvent( new Runnable() {
                @Override
                public void run() {
                    mRenderer.handleDeleteBackward();
                }
            });
    }
    
	/**
	 * Chooses an RGB888 ES2 config without alpha, with 16-bit depth and 8-bit stencil, preferring
	 * 4x multisampling.
	 */
	class MyConfigChooser implements GLSurfaceView.EGLConfigChooser {
	    /**
	     * EGL10 has no ES2 renderable-type constant, so the EGL 1.4 bit value is declared here.
	     */
	    private static final int EGL_OPENGL_ES2_BIT = 4;

	    /**
	     * Queries twice: first for the count only, then fetches that many configs and takes the
	     * first match. Returns null when nothing matches.
	     */
	    protected EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, int[] attribs) {
	        EGLConfig config = null;
	        int[] num_config = new int[1];

	        egl.eglChooseConfig(display, attribs, null, 0, num_config);
	        if (num_config[0] != 0) {
	            EGLConfig[] configs = new EGLConfig[num_config[0]];
	            egl.eglChooseConfig(display, attribs, configs, num_config[0], num_config);
	            config = configs[0];
	        }
	        return config;
	    }

	    @Override
	    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
	        // try with multisampling first, then without
	        EGLConfig config = chooseConfig(egl, display, new int[] {
	                EGL10.EGL_LEVEL, 0,
	                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
	                EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
	                EGL10.EGL_RED_SIZE, 8,
	                EGL10.EGL_GREEN_SIZE, 8,
	                EGL10.EGL_BLUE_SIZE, 8,
	                EGL10.EGL_ALPHA_SIZE, 0,
	                EGL10.EGL_DEPTH_SIZE, 16,
	                EGL10.EGL_STENCIL_SIZE, 8,
	                EGL10.EGL_SAMPLE_BUFFERS, 1,
	                EGL10.EGL_SAMPLES, 4,
	                EGL10.EGL_NONE });
	        // The fallback drops the two sample-buffer attributes; if this also fails, null is
	        // returned to GLSurfaceView.
	        if( config == null ) {
	            config = chooseConfig(egl, display, new int[] {
	               EGL10.EGL_LEVEL, 0,
	               EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
	               EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
	               EGL10.EGL_RED_SIZE, 8,
	               EGL10.EGL_GREEN_SIZE, 8,
	               EGL10.EGL_BLUE_SIZE, 8,
	               EGL10.EGL_ALPHA_SIZE, 0,
	               EGL10.EGL_DEPTH_SIZE, 16,
	               EGL10.EGL_STENCIL_SIZE, 8,
	               EGL10.EGL_NONE });
	        }		
	        return config;
	    }
	}
}
