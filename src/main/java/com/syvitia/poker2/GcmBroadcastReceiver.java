/*
 * Handles incoming push broadcasts. Each one first starts PushService and then, unless
 * notifications are turned off in the app's preferences, posts a notification with the message
 * text. The "enableNotify" preference defaults to true, so notifications show when it was never
 * set. Send-error and deleted message types post nothing. sendNotification reads the context that
 * onReceive stores in ctx, so it only works after that assignment.
 */
package com.syvitia.poker2;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.syvitia.engine.platform.utils.PreferencesMgr;
import com.syvitia.libmsg.R;

public class GcmBroadcastReceiver extends BroadcastReceiver {
    static final String TAG = "GcmBroadcastReceiver";
    /**
     * A fixed ID means each new notification replaces the previous one instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    Context ctx;
    

    @Override
    public void onReceive(Context context, Intent intent) {
    	// The service is started before the preference check, so it runs even when notifications
    	// are disabled.
    	Intent pushServiceIntent = new Intent(context, PushService.class);
    	context.startService(pushServiceIntent);
    	
    	SharedPreferences sharePref = context.getSharedPreferences(PreferencesMgr.PREFERENCES_NAME, Activity.MODE_PRIVATE);
        boolean enabled = true;
        // If the preferences object is null, enabled stays true.
        if (sharePref != null) {
            enabled = sharePref.getBoolean("enableNotify", true);
        }
        Log.d(TAG, "receive push, toggle isEnable: " + enabled);

        if(enabled){
        	GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            ctx = context;
            String messageType = gcm.getMessageType(intent);
            
            // Any other type, including an ordinary message, posts a notification whose text is
            // the "msg" extra.
            if(GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType) || GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)){
            	// error and deleted messages show no notification
            }else{
            	sendNotification(context.getString(R.string.app_name), 
            			 intent.getExtras().getString("msg"));
            }
           
            // The result code is set only when notifications are enabled.
            setResultCode(Activity.RESULT_OK);
        }
    }

    private void sendNotification(String title, String msg) {
        mNotificationManager = (NotificationManager) ctx
            .getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the notification opens the Poker2 activity.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
            new Intent(ctx, Poker2.class), 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(msg))
                .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setDefaults(Notification.FLAG_AUTO_CANCEL);
        
        Notification n  = mBuilder.build();
        // FLAG_AUTO_CANCEL on the built notification removes it when the user taps it.
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(NOTIFICATION_ID, n);
    }
}
