/*
 * Registers the device for push messages. When Google Play services is available, initialize loads
 * a stored registration id and starts a background task. That task gets a new id from GCM, gathers
 * time zone, country, language, advertising id and serial number, and posts them with the role's
 * igg id and the game id to a push server. It then saves the id in preferences. Here isEnable
 * returns true, and the notify flag is only stored and returned.
 */
package com.syvitia.poker2;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.syvitia.engine.platform.GameActivity;
import com.syvitia.engine.platform.utils.NetTool;
import com.syvitia.engine.platform.utils.PreferencesMgr;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeoutException;

public class HandlerGcm
{
	public static final String			GCM_SENDER_ID	= "YOUR_GCM_SENDER_ID";
	public static final String			TAG				= "HandlerGcm";
	public static final String			PROPERTY_REG_ID	= "registration_id";
	
	private static HandlerGcm			s_Instance		= new HandlerGcm();
	
	private GameActivity				m_Activity		= null;
	private GoogleCloudMessaging		m_gcm			= null;
	/**
	 * Loaded from preferences in initialize and overwritten in the background task. It is saved
	 * back only after the POST returns without throwing.
	 */
	private String						m_regId			= null;
	
	private boolean						m_notifyEnable	= true;
	
	public static HandlerGcm getInstance()
	{
		return s_Instance;
	}
	
	public boolean isEnable()
	{
		return true;
	}
	
	/**
	 * Returns true even when Play services is unavailable; in that case no registration is
	 * attempted.
	 */
	public boolean initialize(GameActivity activity)
	{
		if (!isEnable())
		{
			return false;
		}
		m_Activity = activity;
		
		// Check device for Play Services APK. If check succeeds, proceed with
		//  GCM registration.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(m_Activity);
		if (resultCode == ConnectionResult.SUCCESS)
		{
			m_regId = PreferencesMgr.getInstance().getString(PROPERTY_REG_ID, null);
			m_gcm = GoogleCloudMessaging.getInstance(m_Activity);
			registerBackground();
		}
		
		return true;
	}
	
	public void terminate()
	{
		
	}
	
	public boolean isNotifyEnable()
	{
		return m_notifyEnable;
	}
	
	public void enableNotify(boolean enable)
	{
		m_notifyEnable = enable;
	}
	
	public static String registerGcmFromPost(String path, String iggid, String g_id, String d_type, String d_regid,
			String tz_timezone, String d_country, String d_language, String d_adid, String d_serial_id) throws Exception
	{
		URL url;
		HttpURLConnection conn;
		String strResult = null;
		// Retry budget: each timeout uses one of 50 attempts, and each attempt waits up to 5000 ms
		// to connect. Other exceptions propagate at once.
		int timeoutRepeatTimesDown = 50;
		
		while (timeoutRepeatTimesDown > 0)
		{
			try
			{
				Log.d(TAG, path);
				url = new URL(path);
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				conn.setConnectTimeout(5000);
				
				conn.connect();
				DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
				
				// Builds an application/x-www-form-urlencoded body in which every name and value
				// is UTF-8 encoded and pairs are joined with "&".
				String content = URLEncoder.encode("iggid", "UTF-8") + "=" + URLEncoder.encode(iggid, "UTF-8") + "&"
						+ URLEncoder.encode("g_id", "UTF-8") + "=" + URLEncoder.encode(g_id, "UTF-8") + "&"
						+ URLEncoder.encode("d_type", "UTF-8") + "=" + URLEncoder.encode(d_type, "UTF-8") + "&"
						+ URLEncoder.encode("d_regid", "UTF-8") + "=" + URLEncoder.encode(d_regid, "UTF-8") + "&"
						+ URLEncoder.encode("tz_timezone", "UTF-8") + "=" + URLEncoder.encode(tz_timezone, "UTF-8")
						+ "&" + URLEncoder.encode("d_country", "UTF-8") + "=" + URLEncoder.encode(d_country, "UTF-8")
						+ "&" + URLEncoder.encode("d_language", "UTF-8") + "=" + URLEncoder.encode(d_language, "UTF-8")
						+ "&" + URLEncoder.encode("d_adid", "UTF-8") + "=" + URLEncoder.encode(d_adid, "UTF-8") + "&"
						+ URLEncoder.encode("d_serial_id", "UTF-8") + "=" + URLEncoder.encode(d_serial_id, "UTF-8");
				
				dos.write(content.getBytes());
				dos.flush();
				// Closing the stream before reading the response code lets the full body be sent
				// first.
				dos.close();
				
				// Any status other than 200 leaves strResult null, and null is what the method
				// returns.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					InputStream inputStream = conn.getInputStream();
					byte[] data = NetTool.readStream(inputStream);
					strResult = new String(data, "UTF-8");
				}
				
				// Ends the loop after the first attempt that does not time out.
				timeoutRepeatTimesDown = 0;
			}
			catch (TimeoutException ex)
			{
				timeoutRepeatTimesDown--;
				if (timeoutRepeatTimesDown <= 0)
				{
					// When the budget reaches zero, the last timeout is rethrown to the caller.
					throw ex;
				}
			}
			catch (SocketTimeoutException ex)
			{
				timeoutRepeatTimesDown--;
				if (timeoutRepeatTimesDown <= 0)
				{
					throw ex;
				}
			}
		}
		
		Log.d(TAG, String.valueOf(strResult));
		return strResult;
	}
	
	/**
	 * Runs on an AsyncTask worker thread. Any exception from registration or the POST is caught,
	 * printed and turned into the returned message string.
	 */
	private void registerBackground()
	{
		new AsyncTask<Object, Object, Object>()
		{
			@Override
			protected Object doInBackground(Object... params)
			{
				String msg = "";
				try
				{
					m_regId = m_gcm.register(GCM_SENDER_ID);
					msg = "Device registered, registration id=" + m_regId;
					
					// 获取时区
					TimeZone tz = TimeZone.getDefault();
					// The raw offset in milliseconds divided by 3,600,000 gives hours. For
					// example, 28,800,000 becomes "8.0" and -12,600,000 becomes "-3.5". Daylight
					// saving is not included.
					float utc = (tz.getRawOffset() / 3600000.0f);
					String tz_timezone = String.valueOf(utc);
					
					// 获取设备信息, 国家, 语言
					AdvertisingIdClient.Info adInfo = null;
					try {
						// A failed advertising id lookup does not stop registration: d_adid
						// becomes an empty string.
						adInfo = AdvertisingIdClient.getAdvertisingIdInfo(m_Activity);
					}
					catch (Exception ex) {
						msg = "Error :" + ex.getMessage();
						ex.printStackTrace();
					}
					
					Locale locale = Locale.getDefault();
					String d_country = locale.getCountry();
					String d_language = locale.getLanguage();
					String d_adid = (null != adInfo) ? adInfo.getId() : "";
					String d_serial_id = Build.SERIAL;
					
					Log.d(TAG, msg);
					
					// 带着iggid 向push注册
					registerGcmFromPost("https://push.game.example/api/register_device.php",
							HandlerRole.getInstance().getIggId(), HandlerMisc.getInstance().getGameId(),
							"3", m_regId, tz_timezone, d_country, d_language, d_adid, d_serial_id);
					
					// Saved whenever the POST returns, whatever its response text, including null.
					PreferencesMgr.getInstance().setString(PROPERTY_REG_ID, m_regId);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
					ex.printStackTrace();
				} catch (Exception ex) {
					msg = "Error :" + ex.getMessage();
					ex.printStackTrace();
				}
				return msg;
			}
		}.execute(null, null, null);
	}
}
