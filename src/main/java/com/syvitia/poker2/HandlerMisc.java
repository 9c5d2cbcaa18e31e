/*
 * Turns local protocol messages from the game engine, delivered through MsgMgr, into Android
 * actions: opening URLs, mail or settings panels, vibrating, starting PushService, logging
 * analytics events and collecting device identifiers. The single instance binds its handler
 * methods by name in the constructor, and initialize must supply the Poker2 activity before any
 * handler runs, since each handler uses m_Activity. Replies go back to the engine as new
 * ProtocolMsg objects through MsgMgr.sendMessage, such as the mail result from onActivityResult
 * and the device info answer. Device info is a chain: permission request, cached or freshly read
 * ids, an asynchronous ad-id lookup raced against an 8-second timer, and one answer guarded by
 * m_hasGotAdId.
 */
package com.syvitia.poker2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.utils.FyberLogger;
import com.google.gson.Gson;
import com.syvitia.engine.platform.GameActivity;
import com.syvitia.engine.platform.network.IMsgHandler;
import com.syvitia.engine.platform.network.MsgMgr;
import com.syvitia.engine.platform.network.ProtocolMsg;
import com.syvitia.engine.platform.utils.DeviceUtil;
import com.syvitia.engine.platform.utils.PreferencesMgr;
import com.syvitia.engine.platform.utils.RawDataInputStream;
import com.syvitia.engine.platform.utils.SystemUtil;
import com.syvitia.libmsg.localmsg.Client;
import com.syvitia.poker2.utils.DeviceInfoCache;
import com.syvitia.poker2.utils.SystemUtilEx;
import com.tapjoy.TapjoyConnect;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * Extends IMsgHandler so MsgMgr can call the methods named at registration; each handler receives
 * the message id and a stream whose bytes are parsed into the matching Client message.
 */
public class HandlerMisc extends IMsgHandler {

	public static final String TAG = "HandlerMisc";
	/**
	 * Preference keys for one-time analytics events; once either is stored as true, that event is
	 * not sent again on this install.
	 */
	private static final String KEY_AF_SIGNUP_EVENT = "af_signup_event";
	private static final String KEY_AF_DAY2_RETENTION = "af_day2_retention";

	/**
	 * Created eagerly, so the constructor's registrations happen when the class is first loaded,
	 * before initialize has supplied the activity.
	 */
	private static HandlerMisc s_Instance = new HandlerMisc();
	/**
	 * Set by initialize and null until then; every handler and callback below dereferences it.
	 */
	private Poker2 m_Activity = null;
	/**
	 * Send type of the last mail request, kept until the mail activity returns so onActivityResult
	 * can echo it; a second request before the first returns overwrites it.
	 */
	private int sendType = 0;
	private  String m_gameId = null;
	/**
	 * Once-only guard for onGetAllDeviceInfo; readDeviceInfoFromCache sets it back to false at the
	 * start of each request.
	 */
	private boolean m_hasGotAdId = false;
	/**
	 * Holds device identifiers between runs; readDeviceInfoFromCache reads from it and it is
	 * written back there and in onGetAllDeviceInfo.
	 */
	private DeviceInfoCache m_deviceCache = new DeviceInfoCache();
	/**
	 * Callback for getGoogleAdvertisingId, called from onPostExecute with the looked-up id, or
	 * null if the lookup threw.
	 */
	public interface getAdvertisingIdListener
	{
		void onRequestFinished(String adid);
	}

	public HandlerMisc()
	{
		// Each id is bound to a method name on this object, and MsgMgr calls that method when a
		// message with the id arrives, so renaming a handler means changing its string here too.
		MsgMgr.getInstance().registerMessage(110, this, "onSyncGameData");
		MsgMgr.getInstance().registerMessage(314, this, "onUpdateRequest");
		MsgMgr.getInstance().registerMessage(123, this, "onShowView");
		MsgMgr.getInstance().registerMessage(300, this, "onVibrator");
		MsgMgr.getInstance().registerMessage(308, this, "onSetHeadIcon");
		MsgMgr.getInstance().registerMessage(310, this, "onSendEmail");
		MsgMgr.getInstance().registerMessage(315, this, "onPushService");
		MsgMgr.getInstance().registerMessage(316, this, "onPushSetting");
        MsgMgr.getInstance().registerMessage(317, this, "onOpenSystemPanel");
        MsgMgr.getInstance().registerMessage(318, this, "onAction");
        MsgMgr.getInstance().registerMessage(185, this, "onExitGame");
		MsgMgr.getInstance().registerMessage(324, this, "onGetDeviceInfoReq");
	}

	public static HandlerMisc getInstance()
	{
		return s_Instance;
	}

	public boolean initialize(GameActivity activity)
	{
		// The cast is needed because handlers use Poker2 members such as showWeb,
		// requestPermissionsIfNeed and fbAppEventslogger; any other GameActivity throws
		// ClassCastException here.
		m_Activity = (Poker2)activity;
		return true;
	}

	public void onShowView(int msgID, RawDataInputStream content) {
		Client.MsgLocShowView msg = null;
		try {
			msg = Client.MsgLocShowView.parseFrom(content.getData());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		String strUrl 	 = msg.getStrUrl();
		String strTitle  = msg.getStrTitle();
		if (strUrl.length() > 0) {
			if (strUrl.startsWith("market://") || msg.getBOpenWithExternalApp()) {
				try {
                    Uri uri = Uri.parse(strUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Market links are pinned to the Play Store package; if no activity can take
                    // the intent, the exception is only logged and nothing opens.
                    if (strUrl.startsWith("market://")) {
                        intent.setPackage("com.android.vending");
                    }
                    m_Activity.startActivity(intent);
					
				} catch (ActivityNotFoundException e) {				
					Log.d("showView", "open market failed, using browser" + strUrl);
				}
			} else if (strUrl.startsWith("mailto:")) {
				Uri uri = Uri.parse(strUrl);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				m_Activity.startActivity(intent);
			} else if (strUrl.startsWith("native://")) {
				if (strUrl.startsWith("native://tapjoy")){
					TapjoyConnect.getTapjoyConnectInstance().showOffersWithCurrencyID("YOUR_TAPJOY_CURRENCY_ID", false);
				}
				else if (strUrl.startsWith("native://fyber")) {
					openAdFyber();
				}
			}
			else {
				m_Activity.showWeb(strUrl, strTitle);
			}

		}
	}
	
	public void onVibrator(int msgID, RawDataInputStream content) throws IOException {
		Client.MsgLocVibrator msg = Client.MsgLocVibrator.parseFrom(content.getData());
		if (msg != null) {
			long time = 0;
			// Maps the type to a duration, 500 ms for short and 3000 ms for long; any other type
			// leaves time at 0, and vibrate is still called with it.
			switch(msg.getType()) {
			case E_SHORT:
				time = 500;
				break;
			case E_LONG:
				time = 3000;
				break;
			default:
				break;
			}
			
			Vibrator myVibrator = (Vibrator)m_Activity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
			if (myVibrator != null) {
				myVibrator.vibrate(time);
			}
		}
	}
	
	public void onSetHeadIcon(int msgID, RawDataInputStream content) {
		try {
			Client.MsgLocSetHeadIcon msg = Client.MsgLocSetHeadIcon.parseFrom(content.getData());
			if (msg != null) {
				// Both cases ask for a permission first and continue in its callback. The album
				// picker opens whether or not storage access was granted; the camera opens only
				// when granted.
				switch(msg.getEType()) {
				case TYPE_CUT_PHOTO: {
					m_Activity.requestPermissionsIfNeed(Poker2.REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE, new Poker2.PermissionRequestHandler() {
						@Override
						public void onRequestPermissionsResult(boolean isGranted) {
							UploadIcon.getInstance().onAlbumClicked();
						}
					});
					break;
				}
				case TYPE_TAKE_PHOTO: {
					m_Activity.requestPermissionsIfNeed(Poker2.REQUEST_CODE_PERMISSION_CAMERA, new Poker2.PermissionRequestHandler() {
						@Override
						public void onRequestPermissionsResult(boolean isGranted) {
							if (isGranted) {
								UploadIcon.getInstance().onTakePictureClicked();
							}
						}
					});
					break;
				}
				default:
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void onSendEmail(int msgID, RawDataInputStream content) {
		try {
			Client.MsgLocSendMail msg = Client.MsgLocSendMail.parseFrom(content.getData());
			if (msg != null) {
				// The address goes into the mailto URI and subject and body into extras; request
				// code 1008 ties the returned result to onActivityResult.
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("mailto:" + msg.getStrAddressTo()));
				intent.putExtra(Intent.EXTRA_SUBJECT, msg.getStrTitle());
				intent.putExtra(Intent.EXTRA_TEXT, msg.getStrMsg());
				m_Activity.startActivityForResult(intent, 1008);
				sendType = msg.getSendType();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles only request code 1008 and returns false for any other, including 1009 used by
	 * openAdFyber. For 1008 it sends message 313 with success set only when the result code is
	 * RESULT_OK, plus the sendType saved by onSendEmail.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean isHandled = true;
		switch (requestCode) {
			case 1008: {
				Client.MsgLocSendMailRet.Builder builder = Client.MsgLocSendMailRet.newBuilder();
				if (resultCode == Activity.RESULT_OK) {
					builder.setSuccess(true);
				} else {
					builder.setSuccess(false);
				}
				builder.setSendType(sendType);
				Client.MsgLocSendMailRet ret = builder.build();
				MsgMgr.getInstance().sendMessage(new ProtocolMsg(313, ret));
				break;
			}
			default:
				isHandled = false;
		}
		return isHandled;
	}

	public void onUpdateRequest(int msgID, RawDataInputStream content) throws IOException {
		Client.MsgLocUpdateRequest msg = Client.MsgLocUpdateRequest.parseFrom(content.getData());
		//打开下载页面
		if (!msg.getStrUrl().isEmpty()) {
			Uri uri = Uri.parse(msg.getStrUrl());
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			m_Activity.startActivity(i);
		}

		//退出游戏
		if (msg.getIsExit()) {
			SystemUtil.killProcess();
		}
	}

	public void onPushService(int msgID, RawDataInputStream content) throws IOException
	{
		Client.MsgLocPushService msg = Client.MsgLocPushService.parseFrom(content.getData());

		// Copies the timer and daily sign-in fields into a task stamped with the current time in
		// milliseconds, then passes it to PushService as a JSON string under PUSH_SERVICE_TASK.
		PushServiceTask task = new PushServiceTask();
		task.mLastSynDate = new Date().getTime();
		task.mTimeBonusContent = msg.getTimeBonusContent();
		task.mRecoverTimeInSecond = msg.getTimeBonusRemainSecs();
		task.isDailySigned = msg.getIsDailySigned();
		task.mDailySignContent = msg.getDailySignContent();
		task.secsToNextDay = msg.getSecsToNextDay();

		Bundle bundle = new Bundle();
		bundle.putString(PushService.PUSH_SERVICE_TASK, task.toJsonString());
		Intent intent = new Intent(m_Activity, PushService.class);
		intent.putExtras(bundle);
		Log.d(TAG, "push service, time = " + task.mRecoverTimeInSecond);
		m_Activity.startService(intent);
	}
	
	public void onPushSetting(int msgID, RawDataInputStream content) throws IOException
	{
		Client.MsgLocPushSetting msg = Client.MsgLocPushSetting.parseFrom(content.getData());

		// The operation push id is the global switch: it is applied and persisted locally under
		// "enableNotify". Every other id is serialized to JSON with Gson and forwarded to
		// PushService.
		if (msg.getNotificationId() == PushService.NOTIFICATION_ID_OPERATION_PUSH)
		{
			HandlerGcm.getInstance().enableNotify(msg.getEnable());
			PreferencesMgr.getInstance().setBoolean("enableNotify", msg.getEnable());
		}
		else
		{
			Gson gSon = new Gson();
			String json = gSon.toJson(msg);

			Bundle bundle = new Bundle();
			bundle.putString(PushService.PUSH_SERVICE_SETTING, json);
			Intent intent = new Intent(m_Activity, PushService.class);
			intent.putExtras(bundle);
			m_Activity.startService(intent);
		}
	}

	public void onSyncGameData(int msgId, RawDataInputStream content) throws IOException {
		Client.MsgLocSyncGameData msg = Client.MsgLocSyncGameData.parseFrom(content.getData());

		// Kept for getGameId; it stays null until this message arrives, and onAction reads it for
		// the day-2 event.
		m_gameId = msg.getGameid();
		Log.d(TAG, "recv game id = " + m_gameId);
	}
	public  String getGameId(){
		return m_gameId;
	}

	public void onOpenSystemPanel(int msgID, RawDataInputStream content) throws IOException {
        Client.MsgLocOpenSystemSettingPanel msg = Client.MsgLocOpenSystemSettingPanel.parseFrom(content.getData());
        // Only these two setting types open a panel; any other type does nothing. The add-account
        // screen is limited to Google accounts through EXTRA_ACCOUNT_TYPES.
        switch (msg.getSettingType()) {
            case NETWORK_SETTING: {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                m_Activity.startActivity(intent);
                break;
            }
            case ADD_GOOGLE_ACCOUNT: {
                Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] { "com.google" });
                m_Activity.startActivity(intent);
                break;
            }
        }
	}

	/**
	 * Called with the user id once the role is ready: first the one-time sign-up event, then the
	 * offer wall SDK is started with that id as its user id.
	 */
	public void onRoleInit(String iggId) {
		trackAppFlyerLibEvent();

		initFyberSdk(iggId);
	}

	/**
	 * SIGN_UP is sent at most once per install. The flag is written only after trackEvent returns,
	 * so if it throws the exception is swallowed, the flag stays false and a later call tries
	 * again.
	 */
	private void trackAppFlyerLibEvent() {
		try {
			boolean hasTracked = PreferencesMgr.getInstance().getBoolean(KEY_AF_SIGNUP_EVENT, false);
			if (!hasTracked) {
				HashMap<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put("userid", HandlerRole.getInstance().getIggId());
				AppsFlyerLib.getInstance().trackEvent(m_Activity.getApplicationContext(), "SIGN_UP", eventValue);
				PreferencesMgr.getInstance().setBoolean(KEY_AF_SIGNUP_EVENT, true);
				Log.d(TAG, "trackAppFlyerLibEvent:SIGN_UP");
			}
		} catch (Exception e) {
		}
	}

	private void initFyberSdk(String iggId) {
		try {
			// An IllegalArgumentException from starting the SDK is logged by its message and
			// otherwise ignored.
			Fyber.with("YOUR_FYBER_APP_ID", m_Activity)
					.withSecurityToken("YOUR_FYBER_SECURITY_TOKEN")
					.withUserId(iggId)
					.start();

			FyberLogger.enableLogging(false);
		} catch (IllegalArgumentException e) {
			Log.d(TAG, e.getLocalizedMessage());
		}
	}

	/**
	 * Dispatches on the action type. Level and coin actions go to the activity's app events logger
	 * with the number as a string, for example level 12 is logged as fb_level "12", and a coin
	 * change puts its 64-bit value in fb_content_id.
	 */
	public void onAction(int msgID, RawDataInputStream content) throws IOException {
		Client.MsgLocAction msg = Client.MsgLocAction.parseFrom(content.getData());
		Bundle parameters;
		switch (msg.getNAction()) {
			case ACTION_DAY2_RETENTION: {
				// Null here if no sync message has come yet; it goes into the event map as it is.
				String gameId = getGameId();
				boolean hasTracked = PreferencesMgr.getInstance().getBoolean(KEY_AF_DAY2_RETENTION, false);
				if (!hasTracked) {
					HashMap<String, Object> eventValue = new HashMap<String, Object>();
					eventValue.put("g_id", gameId);
					eventValue.put("userid", HandlerRole.getInstance().getIggId());
					try {
						AppsFlyerLib.getInstance().trackEvent(m_Activity.getApplicationContext(), "DAY2_RETENTION", eventValue);
					} catch (Exception e) {
					}
					// Unlike the sign-up event, the flag is set even when trackEvent throws, so
					// the day-2 event is tried only once per install.
					PreferencesMgr.getInstance().setBoolean(KEY_AF_DAY2_RETENTION, true);
					Log.d(TAG, "onAction:ACTION_DAY2_RETENTION");
				}
				// falls through to the account list refresh
			}
			case ACTION_REFRESH_GOOGLE_ACCOUNT: {
				HandlerAccount.getInstance().refreshAccountList();
				break;
			}
			case ACTION_LEVEL: {
				parameters = new Bundle();
				parameters.putString("fb_level", String.valueOf(msg.getParamInt()));
				m_Activity.fbAppEventslogger.logEvent("fb_mobile_level_achieved", parameters);
				break;
			}
			case ACTION_COINS_CHANGE: {
				parameters = new Bundle();
				parameters.putString("fb_content_id", String.valueOf(msg.getParamInt64()));
				parameters.putString("fb_content_type", "product");
				m_Activity.fbAppEventslogger.logEvent("fb_mobile_spent_credits", parameters);
				break;
			}
			default:
				break;
		}
	}

    public void onExitGame(int msgID, RawDataInputStream content) throws IOException {
        // Kills the process at once; the message content is not read.
        SystemUtil.killProcess();
    }

	public void onGetDeviceInfoReq(int msgId, RawDataInputStream content) throws IOException {
		// This uses the same permission request code as the album path. The device info is read
		// whether or not permission is granted, and the grant result is passed on to the cache.
		m_Activity.requestPermissionsIfNeed(Poker2.REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE, new Poker2.PermissionRequestHandler() {
			@Override
			public void onRequestPermissionsResult(boolean isGranted) {
				readDeviceInfoFromCache(isGranted);
			}
		});
	}


	/**
	 * Asks the engine, through message 322, to play the close-button click sound by its asset
	 * path.
	 */
	public void playCloseSfx() {
		Client.MsgLocPlaySfx.Builder builder = Client.MsgLocPlaySfx.newBuilder();
		builder.setStrId("sound/effect/click_close_button.mp3");
		Client.MsgLocPlaySfx msg = builder.build();
		MsgMgr.getInstance().sendMessage(new ProtocolMsg(322, msg));
	}

	/**
	 * Requests the offer wall; when an ad is available its intent is started with request code
	 * 1009, while errors and no-ad results are only logged.
	 */
	private void openAdFyber() {
		RequestCallback requestCallback = new RequestCallback() {

			@Override
			public void onRequestError(RequestError requestError) {
				FyberLogger.d(TAG, "Fyber Something went wrong with the request: " + requestError.getDescription());
			}

			// called when no ad is available
			@Override
			public void onAdNotAvailable(AdFormat adFormat) {
				FyberLogger.d(TAG, "Fyber No ad available");
			}

			// Called when a ad is available
			@Override
			public void onAdAvailable(Intent intent) {
				FyberLogger.d(TAG, "Fyber ad available");
				// launch the intent to show the ad
				if (intent != null) {
					m_Activity.startActivityForResult(intent, 1009);
				}
			}
		};

		OfferWallRequester.create(requestCallback).request(m_Activity);
	}

	/**
	 * Resets the once-only guard, loads the cache with the permission result, then takes the
	 * device id and Android id from the cache or, when empty, from the system, writing any freshly
	 * read value back. Nulls become empty strings before reaching SystemUtil.
	 */
	public void readDeviceInfoFromCache(boolean isGranted) {
		m_hasGotAdId = false;
		m_deviceCache.initCache(m_Activity, isGranted);

		String deviceId = m_deviceCache.getDeviceId();
		if (deviceId == null || deviceId.isEmpty()) {
			deviceId = SystemUtilEx.getDeviceId(m_Activity);
			m_deviceCache.setValue(DeviceInfoCache.KEY_DEVICE_ID, deviceId);
		}
		if (deviceId == null) deviceId = "";
		Log.d(TAG, "device info deviceId= " + deviceId);
		SystemUtil.setDeviceId(deviceId);

		String androidId = m_deviceCache.getAndroidId();
		if (androidId == null || androidId.isEmpty()) {
			androidId = DeviceUtil.getAndroidId(m_Activity);
			m_deviceCache.setValue(DeviceInfoCache.KEY_ANDROIDID, androidId);
		}
		if (androidId == null) androidId = "";
		Log.d(TAG, "device info androidId= " + androidId);
		SystemUtil.setAId(androidId);

		// A non-empty cached ad id is answered at once with gotAdIdFromCache true; otherwise it is
		// looked up when Play services are supported, or answered as null.
		boolean gotAdIdFromCache = false;
		String googleAdvertisingId = m_deviceCache.getAdvertisingId();
		if (!googleAdvertisingId.isEmpty()) {
			gotAdIdFromCache = true;
		} else {
			googleAdvertisingId = null;
		}
		if (googleAdvertisingId == null) {
			if (SystemUtilEx.isSupportGooglePlay(m_Activity)) {
				getGoogleAdvertisingId(new getAdvertisingIdListener() {
					@Override
					public void onRequestFinished(String adid) {
						onGetAllDeviceInfo(adid, false);
					}
				});
				// fall back to an empty id if the lookup has not answered in time
				if (!m_hasGotAdId) {
					// The Handler binds to the calling thread's looper, so the fallback runs on
					// that thread; if the lookup answered first, the guard in onGetAllDeviceInfo
					// drops this call.
					Handler timerHandler = new Handler();
					timerHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							onGetAllDeviceInfo("", false);
						}
					}, 1000 * 8);
				}
			} else {
				// Null here is turned into an empty string and then a random UUID in
				// onGetAllDeviceInfo.
				onGetAllDeviceInfo(null, gotAdIdFromCache);
			}
		} else {
			onGetAllDeviceInfo(googleAdvertisingId, gotAdIdFromCache);
		}
	}

	/**
	 * Runs SystemUtilEx.getAdid on the thread pool and hands the result to the listener in
	 * onPostExecute; any exception from the lookup is printed and the listener receives null.
	 */
	public void getGoogleAdvertisingId(final getAdvertisingIdListener listener) {
		AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				String adid = null;
				try {
					adid = SystemUtilEx.getAdid(m_Activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return adid;
			}

			@Override
			protected void onPostExecute(Object result) {
				String adid = (String)result;
				listener.onRequestFinished(adid);
			}
		};
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
	}

	private void onGetAllDeviceInfo(String advertisingId, Boolean gotAdIdFromCache) {
		// Only the first call of each request goes through: the ad-id lookup and the 8-second timer
		// both end here, and whichever arrives first sends message 325. A later call for the same
		// request returns without sending.
		if (!m_hasGotAdId) {
			m_hasGotAdId = true;
		} else {
			return;
		}

		// For a fresh lookup, an empty result gets a random UUID stored under KEY_LEGACY_ID1 and
		// KEY_ADID, while a real id goes under KEY_LEGACY_ID0 and KEY_ADID before saving; an id
		// from the cache is not written again.
		if (advertisingId == null) advertisingId = "";
		if (!gotAdIdFromCache) {
			if (advertisingId.isEmpty()) {
				advertisingId = UUID.randomUUID().toString();

				m_deviceCache.setValue(DeviceInfoCache.KEY_LEGACY_ID1, advertisingId);
			} else {
				m_deviceCache.setValue(DeviceInfoCache.KEY_LEGACY_ID0, advertisingId);
			}
			m_deviceCache.setValue(DeviceInfoCache.KEY_ADID, advertisingId);

			m_deviceCache.saveDeviceInfo();
		}

		Log.d(TAG, "device info google advertisingid= " + advertisingId);
		SystemUtil.setGoogleAdvertisingId(advertisingId);

		// Read from the cache after any write above, and sent together with the id in message 325.
		boolean hasAdId = m_deviceCache.hasAdId();

		Client.MsgLocGetDeviceInfoAns.Builder mbuilder = Client.MsgLocGetDeviceInfoAns.newBuilder();
		mbuilder.setAdid(advertisingId);
		mbuilder.setHasAdid(hasAdId);
		Client.MsgLocGetDeviceInfoAns msgResponse = mbuilder.build();
		MsgMgr.getInstance().sendMessage(new ProtocolMsg(325, msgResponse));
	}


}
