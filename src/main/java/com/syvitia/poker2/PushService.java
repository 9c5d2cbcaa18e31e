/*
 * Runs as a sticky background service that posts two local reminders while the game is not in the
 * foreground: a time-bonus notice and a daily sign-in notice. A task holding reward timing and
 * message text, and per-notification enable flags, arrive as JSON strings in start-intent extras.
 * Both are cached in the "ServicePreference" shared preferences so they survive a restart. A
 * daemon Timer fires once a minute and hands the current Date to two Handlers. Each handler checks
 * its setting, the foreground state and the task, then notifies and persists the new state.
 */
package com.syvitia.poker2;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.syvitia.libmsg.localmsg.Client;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PushService extends Service {
	public final static String TAG = "PushService";
	public static final String PUSH_SERVICE_TASK = "PUSH_SERVICE_TASK";
	public static final String PUSH_SERVICE_SETTING = "PUSH_SERVICE_SETTING";
	public static final String KEY_NOTIFICATION_TIME_LAST_ENERGY_MSG = "KEY_NOTIFICATION_TIME_LAST_ENERGY_MSG";
	public static final String KEY_NOTIFICATION_TIME_LAST_DAILY_SIGN_MSG = "KEY_NOTIFICATION_TIME_LAST_DAILY_SIGN_MSG";
	public static final String KEY_NOTIFICATION_DAILY_SIGN_REWARD = "KEY_NOTIFICATION_DAILY_LOGIN_RWEARD";
	/**
	 * Format for the per-id enable key; id 10001 gives "KEY_NOTIFICATION_SETTING_10001". It is
	 * read and written only through String.format.
	 */
	public static final String KEY_NOTIFICATION_SETTING = "KEY_NOTIFICATION_SETTING_%d";
	
	/**
	 * These ids are also passed to NotificationManager.notify, so a new notice of the same kind
	 * replaces one still shown.
	 */
	public static final int NOTIFICATION_ID_TIME_BONUS = 10001;
	public static final int NOTIFICATION_ID_DAILY_LOGIN_REWARD = 10002;
	public static final int NOTIFICATION_ID_OPERATION_PUSH = 10003;
	
	/**
	 * One day in milliseconds (24 × 60 × 60 × 1000); the daily sign-in notice goes out at most
	 * once per this span.
	 */
	public static final long MIN_NOTIFICATION_PER_DAY = 86400000; 
	/**
	 * Wait after the last sync before the second time-bonus notice, used once the recover time has
	 * already been reached.
	 */
	public static final long MIN_ENERGY_NOTIFICATION_INTERVAL = 600000; // 10 min
	/**
	 * Amount the daily handler subtracts from secsToNextDay on each one-minute tick.
	 */
	public static final long SECS_PER_MINUTE = 60;

	
	/**
	 * Daemon timer created in onCreate and cancelled in onDestroy.
	 */
	private Timer timer = null;
	/**
	 * Shared by both handlers. Each start intent that carries a task replaces it, and the handlers
	 * change its fields before saving it again.
	 */
	private PushServiceTask task = null;
	private SharedPreferences sharedPreference = null;

	/**
	 * Maps a notification id to its enabled flag; ids absent from the map count as enabled.
	 */
	private Map<Integer, Boolean> mapNotificationSetting = null;
	
	private HandlerTimeBonusNotification mHandlerTimeBonusNotification = null;
	private HandlerDailyLoginRewardNotification mHandlerDailyLoginRewardNotification = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate()
	{
		Log.d(TAG, "PushService:onCreate");
		super.onCreate();
		// The handlers are built here so they bind to the looper of the thread running onCreate.
		// The timer thread only posts messages, and handleMessage runs on this thread.
		mHandlerTimeBonusNotification = new HandlerTimeBonusNotification();
		mHandlerDailyLoginRewardNotification = new HandlerDailyLoginRewardNotification();
		
		sharedPreference=getSharedPreferences("ServicePreference", Context.MODE_PRIVATE);
		
		// The cached task and settings must be loaded before the timer starts, because the first
		// tick fires immediately with delay 0.
		readTaskFromCache();
		
		mapNotificationSetting = new HashMap<Integer,Boolean>();
		readSettingsFromCache();

		timer = new Timer(true);
		// Every 60 seconds, starting at once, each handler receives a message whose obj is the
		// tick time; the handlers read it as currentTime.
		timer.schedule( new TimerTask(){
            public void run() {
            	Log.d(TAG, "PushService:timerRun");
            	if (mHandlerTimeBonusNotification != null)
            	{
	        	   	Message msg = mHandlerTimeBonusNotification.obtainMessage();
	        	   	msg.obj = new Date();
	        	   	mHandlerTimeBonusNotification.sendMessage(msg);
            	}
            	if (mHandlerDailyLoginRewardNotification != null)
            	{
	        	   	Message msg = mHandlerDailyLoginRewardNotification.obtainMessage();
	        	   	msg.obj = new Date();
	        	   	mHandlerDailyLoginRewardNotification.sendMessage(msg);
            	}
           }
         }, 0L, 60*1000);
		
	}

	@Override
	public void onDestroy() {
		// Stops the ticks; otherwise the timer thread would keep posting to the handlers of a
		// destroyed service.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * A PUSH_SERVICE_TASK JSON replaces the task and saves it. A PUSH_SERVICE_SETTING JSON updates
	 * one id's flag both in memory and in preferences. The intent can be null when the system
	 * restarts a sticky service, hence the check.
	 */
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	    
		if (intent != null && intent.getExtras()!=null)
		{
			String str = intent.getExtras().getString(PUSH_SERVICE_TASK);
			if (str != null)
			{
				// Parse data
				task = PushServiceTask.fromJsonString(str);
				saveTask();
			}
			
			String strPushSetting = intent.getExtras().getString(PUSH_SERVICE_SETTING);
			if (strPushSetting != null) {
				Gson gSon = new Gson();
				Client.MsgLocPushSetting msgSetting = gSon.fromJson(strPushSetting, Client.MsgLocPushSetting.class);
				if (msgSetting != null) {
					Log.d(TAG, "PushService:onStartCommand PushSetting"
							+ " NotificationId:" + msgSetting.getNotificationId()
							+ " Enable:" + msgSetting.getEnable());
					mapNotificationSetting.put(msgSetting.getNotificationId(), msgSetting.getEnable());
					saveSetting(msgSetting.getNotificationId(), msgSetting.getEnable());
				}
			}
		}
	 
	    // Asks the system to recreate the service after it is killed; onCreate then restores the
	    // cached task and settings.
	    return START_STICKY;
	}

	/**
	 * Defaults to true, so a notification is on unless a setting has explicitly disabled it.
	 */
	private boolean isNotificationEnabled(int notificationId) {
		if (mapNotificationSetting != null && mapNotificationSetting.containsKey(notificationId)) {
			return mapNotificationSetting.get(notificationId);
		} else {
			return true;
		}
	}
	
	/**
	 * An absent or empty string leaves task null, and both handlers then send nothing.
	 */
	private void readTaskFromCache()
	{
		if (sharedPreference != null)
		{
			String str = sharedPreference.getString(PUSH_SERVICE_TASK, null);
			if (str != null && str.length() > 0) {
				task = PushServiceTask.fromJsonString(str);
			}
		}
	}
	
	/**
	 * The time-bonus and daily settings are loaded at startup. Other ids stay enabled until a
	 * start intent sets them.
	 */
	private void readSettingsFromCache()
	{
		readSetting(NOTIFICATION_ID_TIME_BONUS);
		readSetting(NOTIFICATION_ID_DAILY_LOGIN_REWARD);
	}
	
	/**
	 * A missing key reads as true, so after onCreate both ids are in the map even if they were
	 * never set.
	 */
	private void readSetting(int notificationId)
	{
		if (sharedPreference != null && mapNotificationSetting != null) {
			String key = String.format(KEY_NOTIFICATION_SETTING, notificationId);
			boolean enable = sharedPreference.getBoolean(key, true);
			mapNotificationSetting.put(notificationId, enable);
		}
	}
	
	/**
	 * commit() writes synchronously, so the flag is stored before onStartCommand returns.
	 */
	private void saveSetting(int notificationId, boolean enable) {
		if (sharedPreference != null) {
			String key = String.format(KEY_NOTIFICATION_SETTING, notificationId);
			SharedPreferences.Editor edit = sharedPreference.edit();
			edit.putBoolean(key, enable);
			edit.commit();
		}
	}
	
	private void saveTask()
	{
		if (task != null && sharedPreference != null)
		{
			SharedPreferences.Editor ed = sharedPreference.edit();
			ed.putString(PUSH_SERVICE_TASK, task.toJsonString());
			ed.commit();
		}
	}
	/**
	 * Stores the time as epoch milliseconds; the handlers read it back with a default of 0.
	 */
	private void saveNotificationTime(String key, Date data)
	{
		if (sharedPreference != null)
		{
			SharedPreferences.Editor ed = sharedPreference.edit();
			ed.putLong(key, data.getTime());
			ed.commit();
		}
	}
	/**
	 * True when the top activity of the most recent task belongs to this app's package;
	 * getRunningTasks(1) returns at most one entry. Both handlers skip their notice while this
	 * holds.
	 */
	private boolean isGameOnForeground()
	{		
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		if (manager != null)
		{
			List<ActivityManager.RunningTaskInfo> listTask = manager.getRunningTasks(1);
			if (listTask != null && listTask.size() > 0)
			{
		        ActivityManager.RunningTaskInfo runningTaskInfo = listTask.get(0);
		        ComponentName componentInfo = runningTaskInfo.topActivity;
		        String gamePkg = getPackageName(); 
		        String fgPkg = componentInfo.getPackageName();
		        if (fgPkg.equals(gamePkg))
		        {
		        	// Game is on front
		        	return true;
		        }

			}
		}
		return false;
	}
	/**
	 * Uses the app name as the title and msg as both the short and the expanded text. Tapping the
	 * notice opens Poker2, and the auto-cancel flag removes it.
	 */
	private void notifyMsg(int notificationId,String msg) {
		Log.d(TAG, "PushService:notifyMsg" + "PushService:notifyMsg " + notificationId + " " + msg);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(this, Poker2.class); 
		    //获取PendingIntent 
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0); 
		NotificationCompat.Builder mBuilder =
			    new NotificationCompat.Builder(this)
			    .setSmallIcon(com.syvitia.libmsg.R.drawable.ic_launcher)
			    .setContentTitle(getString(com.syvitia.libmsg.R.string.app_name))
			    .setStyle(new NotificationCompat.BigTextStyle()
		                .bigText(msg))
		    .setContentText(msg);
		mBuilder.setContentIntent(contentIntent); 
		mBuilder.setDefaults(Notification.FLAG_AUTO_CANCEL);
		Notification notification = mBuilder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(notificationId, notification);
	}

	/**
	 * Sends the time-bonus notice in two steps driven by task.mRecoverTimeInSecond. A positive
	 * value means waiting, 0 means the first notice went out, and -1 means both went out, after
	 * which this handler stops.
	 */
	class HandlerTimeBonusNotification extends Handler {
		/**
		 * Loaded lazily from preferences on the first eligible tick and updated after each notice.
		 */
		private Date mLastNotificationTime = null;
		
		@Override
		public void handleMessage(Message msg)
		{
			if (isNotificationEnabled(NOTIFICATION_ID_TIME_BONUS) == false) {
				return;
			}
			if (isGameOnForeground() == false)
			{
				// isAllRewardClaimed becomes true only after the second notice sets the recover
				// time to -1.
				if (task != null && task.isAllRewardClaimed() == false)
				{
					Date currentTime = (Date)msg.obj;
					
					// Reads the saved time once; a missing key gives epoch 0.
					if (mLastNotificationTime == null && sharedPreference != null)
					{
						mLastNotificationTime = new Date();
						long lastTime = sharedPreference.getLong(KEY_NOTIFICATION_TIME_LAST_ENERGY_MSG, 0);
						mLastNotificationTime.setTime(lastTime);
					}
					else if (mLastNotificationTime == null)
					{
						return;
					}
					// If it is ready for claim time bonus
					if ((currentTime.getTime() - task.mLastSynDate >=  task.mRecoverTimeInSecond*1000) && task.mRecoverTimeInSecond > 0)
					{

						Log.d(TAG, "timeBonus1, secs = " + task.mRecoverTimeInSecond);
						notifyMsg(NOTIFICATION_ID_TIME_BONUS,task.mTimeBonusContent);
						// Zero moves the task to the second step and keeps this branch from firing
						// again.
						task.mRecoverTimeInSecond=0;
						mLastNotificationTime = currentTime;
						saveNotificationTime(KEY_NOTIFICATION_TIME_LAST_ENERGY_MSG,currentTime);
						saveTask();
						
					}
					// If time bonus is full
					else if (task.mRecoverTimeInSecond == 0 && (currentTime.getTime() - task.mLastSynDate >=  MIN_ENERGY_NOTIFICATION_INTERVAL))
					{

						Log.d(TAG, "timeBonus2, currsec = " + currentTime.getTime()  + " lastData=" +  task.mLastSynDate);
						notifyMsg(NOTIFICATION_ID_TIME_BONUS,task.mTimeBonusContent);
						mLastNotificationTime = currentTime;
						// -1 marks all rewards claimed, and saveTask persists it so a restart does
						// not repeat the notices.
						task.mRecoverTimeInSecond=-1;
						saveNotificationTime(KEY_NOTIFICATION_TIME_LAST_ENERGY_MSG,currentTime);
						saveTask();
						
						
					}
				}
			}
			
		}
	}
	
	/**
	 * Sends the daily sign-in notice at 08:00 local time while the day's reward is unclaimed. It
	 * also counts secsToNextDay down by one minute per tick.
	 */
	class HandlerDailyLoginRewardNotification extends Handler {
		private Date mLastNotificationTime = null;
		
		@Override
		public void handleMessage(Message msg)
		{
			if (isNotificationEnabled(NOTIFICATION_ID_DAILY_LOGIN_REWARD) == false) {
				return;
			}
			if (isGameOnForeground() == false && task != null)
			{
				Date currentTime = (Date)msg.obj;
				if (mLastNotificationTime == null && sharedPreference != null)
				{
					mLastNotificationTime = new Date();
					long lastTime = sharedPreference.getLong(KEY_NOTIFICATION_TIME_LAST_DAILY_SIGN_MSG, 0);
					mLastNotificationTime.setTime(lastTime);
				}
				else if (mLastNotificationTime == null) {
					return;
				}
				// The reward counts as unclaimed when the player has not signed in or when the
				// countdown to the next day has run out.
				boolean isClaimed = true;
				if ((task.isDailySigned == false) || (task.secsToNextDay <= 0)) {
					isClaimed = false;
				}
				
				Calendar calendar =GregorianCalendar.getInstance(); 
				calendar.setTime(currentTime);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int min  = calendar.get(Calendar.MINUTE);
				
				// Only a tick that lands in the 08:00 minute qualifies; with one tick per minute,
				// that is normally a single tick a day.
				if (isClaimed == false &&  hour == 8 && min == 0)
				{
					// The 24-hour gap blocks a second notice within the same day; the default
					// stored value of 0 lets the first one through.
					if (currentTime.getTime() - mLastNotificationTime.getTime() >=   MIN_NOTIFICATION_PER_DAY)
					{
						notifyMsg(NOTIFICATION_ID_DAILY_LOGIN_REWARD,task.mDailySignContent);
						saveNotificationTime(KEY_NOTIFICATION_TIME_LAST_DAILY_SIGN_MSG,currentTime);
						mLastNotificationTime = currentTime;
						Log.d(TAG,"trigger push daily sign");
						saveTask();
					}
				}

				Log.d(TAG, "RefreshSecs: " + task.secsToNextDay + " isClaimed: " + task.isDailySigned + " min:" + min + " hour:" + hour);
				// Example: secsToNextDay = 90 becomes 30 after one tick, then -30 clamped to 0,
				// after which the reward counts as unclaimed. The new value is only saved when a
				// later saveTask runs.
				task.secsToNextDay -= SECS_PER_MINUTE;
				if (task.secsToNextDay < 0) {
					task.secsToNextDay = 0;
				}
			}
			
		}
	}
}
