/*
 * The game's main activity. A static block loads the native library, and onCreate runs
 * Initializer's two passes around the base class's onCreate, then builds three dialogs, logs an
 * app-activation event and starts attribution tracking. Activity results are offered to several
 * singleton handlers in turn. Pause, resume and destroy forward to MediaManager, and billing is
 * terminated on destroy. Permission requests turn a request code into a permission list and keep
 * the caller's handler, keyed by that code, until the system answers.
 */
package com.syvitia.poker2;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.syvitia.engine.platform.GameActivity;
import com.syvitia.engine.platform.utils.FileUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Poker2 extends GameActivity
{

	// ===========================================================
	// Constants
	// ===========================================================
    public static final String TAG = "Poker2";

    public static final int REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE = 100;
    public static final int REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE = 101;
    public static final int REQUEST_CODE_PERMISSION_CAMERA = 102;
    public static final int REQUEST_CODE_PERMISSION_RECORD_AUDIO = 103;

    /**
     * Told once whether every permission for a request was granted. It runs either at once from
     * requestPermissionsIfNeed or later from onRequestPermissionsResult.
     */
    public interface PermissionRequestHandler
    {
        void onRequestPermissionsResult(boolean hasGranted);
    }

    static {
		// A load failure is only logged; the class still loads, and any native method called
		// afterwards would throw UnsatisfiedLinkError.
		try{
            // Load the native game library
            System.loadLibrary("game");
		} catch (UnsatisfiedLinkError e) {
			Log.e("JNI", "WARNING: Could not load libgame.so");
		}
	}
    // ===========================================================
    // Fields
    // ===========================================================

    protected InputMethodManager mImManager;
    protected boolean mOnIME = false;
    private DialogWebView m_dlgWebView     = null;
    private DialogPlatformBind m_dlgPlatformBind = null;
    private DialogOtherPlatformLogin m_dlgOtherPlatformLogin = null;
    public AppEventsLogger fbAppEventslogger = null;

    private AssetManager m_mgr = null;
    /**
     * Maps String.valueOf(requestCode) to the waiting handler. It is created in onCreate, so
     * permission requests need onCreate to have run.
     */
    private HashMap<String, PermissionRequestHandler> m_permissionHandler = null;

    // ===========================================================
    // Lifecycle
    // ===========================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	// pre-initialize
        Initializer.getInstance().preInitialize(this);

        // preInitialize has already run, so preferences, device info and the dump directory are
        // set when the base onCreate runs; the full initialize waits until FileUtil has the asset
        // manager.
        super.onCreate(savedInstanceState);

        m_mgr = getApplication().getAssets();
        FileUtil.initNativeAssetsManager(m_mgr);
        FileUtil.initialize(this);

        // keep the screen on
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // initialize
        Initializer.getInstance().initialize(this);

        // create dialog web
        this.m_dlgWebView = new DialogWebView(this);
        this.m_dlgPlatformBind = new DialogPlatformBind(this);
        this.m_dlgOtherPlatformLogin = new DialogOtherPlatformLogin(this);

        fbAppEventslogger = AppEventsLogger.newLogger(this);
        fbAppEventslogger.logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);

        m_permissionHandler = new HashMap<String, PermissionRequestHandler>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

        initAppFlyer();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        // Handlers are tried in this order and the chain stops at the first that returns true, so
        // a request code claimed by an earlier handler never reaches a later one; billing is asked
        // last.
        if (UploadIcon.getInstance().handleActivityResult(requestCode, resultCode, data)) {
        	// do nothing
        } else if (FacebookMgr.getInstance().onActivityResult(requestCode, resultCode, data)) {
            // do nothing
        } else if (HandlerAccount.getInstance().onActivityResult(requestCode, resultCode, data)) {
            // do nothing
        } else if (HandlerMisc.getInstance().onActivityResult(requestCode, resultCode, data)) {
            // do nothing
        } else if (!HandlerBilling.getInstance().onActivityResult(requestCode, resultCode, data)) {
            // do nothing
        }
    }

	@Override
	protected void onStart() {
		super.onStart();
        Log.d(TAG, "Poker2.onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
        Log.d(TAG, "Poker2.onStop");
	}

	@Override
    protected void onPause() {
        Log.d(TAG, "Poker2.onPause");
        super.onPause();
    	// MediaManager pauses after the base onPause and resumes after the base onResume, keeping
    	// audio in step with the activity's visibility.
    	MediaManager.pause();
    }


	@Override
	protected void onResume() {
		Log.d(TAG, "Poker2.onResume");
		super.onResume();
		MediaManager.resume();

        hideVirtualKeyboard();

	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The keyboard is hidden on focus changes as well as on resume, since window focus can
        // return without a resume.
        hideVirtualKeyboard();
    }

	@Override
    public void onDestroy() {
        Log.d(TAG, "Poker2.onDestroy");

    	// release web dialog
    	if (m_dlgWebView != null && m_dlgWebView.isShowing()) {
    		m_dlgWebView.cancel();
    	}
    	// Each dialog is cancelled only if it is showing, then dropped before super.onDestroy;
    	// after this, showWeb and closeWeb do nothing.
    	m_dlgWebView = null;

        if (m_dlgPlatformBind != null && m_dlgPlatformBind.isShowing()) {
            m_dlgPlatformBind.cancel();
        }
        m_dlgPlatformBind = null;
        
        if (m_dlgOtherPlatformLogin != null && m_dlgOtherPlatformLogin.isShowing()) {
            m_dlgOtherPlatformLogin.cancel();
        }
        m_dlgOtherPlatformLogin = null;
        
        super.onDestroy();

        // Billing is terminated on every destroy, which is why Initializer.preInitialize
        // initializes it again on every start.
        HandlerBilling.getInstance().terminate();

        MediaManager.release();
    }
	
	@Override
	public void showWeb(final String strUrl) {
		// The null check makes this do nothing before onCreate or after onDestroy.
		if (m_dlgWebView != null) {	
			m_dlgWebView.show();
			m_dlgWebView.startLoad(strUrl);
		}
	}
	
	@Override
	public void showWeb(final String strUrl, final String title) {
		if (m_dlgWebView != null) {
			m_dlgWebView.show();
			m_dlgWebView.startLoad(strUrl, title);
		}	
	}
	
	@Override
	public void closeWeb() {
		if (m_dlgWebView != null && m_dlgWebView.isShowing()) {
			m_dlgWebView.hide();
		}
	}
	
	public void startPlatformBind(String strUrl, String strTitle, boolean showDialog, DialogPlatformBind.OnDialogPlatformBindListener listener, boolean bClearCache) {
		// There is no null check here, so this must be called between onCreate and onDestroy. The
		// dialog is always shown first; when showDialog is false it is hidden straight away, so
		// the page loads with nothing visible.
		m_dlgPlatformBind.show();
		if (!showDialog) {
			m_dlgPlatformBind.hide();
		}
		m_dlgPlatformBind.startLoad(strUrl, strTitle, listener, bClearCache);
	}
    
    public void startOtherPlatformLogin(String strUrl, String strTitle, DialogOtherPlatformLogin.OnDialogOtherPlatformLoginListener listener, boolean bClearCache) {
		m_dlgOtherPlatformLogin.show();
		m_dlgOtherPlatformLogin.startLoad(strUrl, strTitle, listener, bClearCache);
	}

    /**
     * For each signing certificate of the named package, logs the Base64 form of its SHA-1 digest.
     * A missing package or algorithm is logged and not rethrown.
     */
    public void checkFacebookKeyHash(){
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.syvitia.android.texasholdempokerdeluxe2",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e)
        {
            Log.d("KeyHash:", "NameNotFoundException");
        } catch (NoSuchAlgorithmException e)
        {
            Log.d("KeyHash:", "NoSuchAlgorithmException");
        }
    }

    /**
     * Returns true only when a system request was sent, and then the handler runs later; otherwise
     * the handler is called at once with true. Below API 23 that always happens. An unknown code
     * gives an empty list, which checkAllPermissionGranted treats as granted. The camera and audio
     * codes also ask for write access.
     */
    @TargetApi(23)
    public boolean requestPermissionsIfNeed(int requestCode, PermissionRequestHandler handler)
    {
        boolean needPermissions = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            handler.onRequestPermissionsResult(true);
        } else {
            ArrayList<String> permissionNeeded = new ArrayList<String>();

            if (requestCode == Poker2.REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE) {
                permissionNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else if (requestCode == Poker2.REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE) {
                permissionNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            } else if (requestCode == Poker2.REQUEST_CODE_PERMISSION_CAMERA) {
                permissionNeeded.add(Manifest.permission.CAMERA);
                permissionNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else if (requestCode == Poker2.REQUEST_CODE_PERMISSION_RECORD_AUDIO) {
                permissionNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissionNeeded.add(Manifest.permission.RECORD_AUDIO);
            }

            if (checkAllPermissionGranted(permissionNeeded)){
                handler.onRequestPermissionsResult(true);
            } else {
                needPermissions = true;
                // Stored before the request so the answer can find it. A second request with the
                // same code before the answer replaces this handler, which then never runs.
                m_permissionHandler.put(String.valueOf(requestCode), handler);
                requestPermissions(permissionNeeded.toArray(new String[permissionNeeded.size()]), requestCode);
            }
        }

        return needPermissions;
    }

    private boolean checkAllPermissionGranted(ArrayList<String> permissionNeeded)
    {
        boolean hasAllPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission:permissionNeeded) {
                if (checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                    hasAllPermission = false;
                    break;
                }
            }
        }
        return hasAllPermission;
    }

    /**
     * Any DENIED entry makes the result false; an empty array gives true.
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults)
    {
        boolean hasGranted = true;
        for (int permission:grantResults) {
            if (permission == PackageManager.PERMISSION_DENIED) {
                hasGranted = false;
                break;
            }
        }
        return hasGranted;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean hasGranted = hasAllPermissionsGranted(grantResults);
        // The handler is removed after it runs, so each stored handler is called at most once; a
        // result with no stored handler is ignored.
        PermissionRequestHandler handler = m_permissionHandler.get(String.valueOf(requestCode));
        if (handler != null) {
            handler.onRequestPermissionsResult(hasGranted);
            m_permissionHandler.remove(String.valueOf(requestCode));
        }
    }

    /**
     * customId stays empty if any step throws, because setCustomerUserId is outside the try and
     * always runs; on success it holds a one-key JSON object as a string.
     */
    private void initAppFlyer()
    {
        String customId = "";
        try{
            String flyerKey = "YOUR_APPSFLYER_DEV_KEY";
            AppsFlyerLib.getInstance().init(flyerKey, null, this.getApplicationContext());
            AppsFlyerLib.getInstance().startTracking(this.getApplication());

            JSONObject obj = new JSONObject();
            obj.put("g_id", "YOUR_GAME_ID");
            customId = obj.toString();
        } catch (Exception ignored){
		}

        AppsFlyerLib.getInstance().setCustomerUserId(customId);
    }
}
