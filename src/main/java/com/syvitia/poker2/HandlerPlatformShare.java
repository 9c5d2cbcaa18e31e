/*
 * Takes share requests that arrive as local messages, sends each one down a per-platform share
 * path, and reports the outcome back as message 320. Building the singleton registers handlers for
 * message 319 (share) and message 321 (SMS). initialize must run before any of these messages,
 * because every path uses the stored activity, and the Facebook path needs the callback manager
 * created there. A share request is parsed in onRequestShare and then switched on its platform
 * field. While m_clickShare is set, activity results are forwarded to the callback manager, and
 * the callback registered in initialize turns success, cancel or error into a 320 reply.
 */
package com.syvitia.poker2;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.syvitia.engine.platform.GameActivity;
import com.syvitia.engine.platform.network.IMsgHandler;
import com.syvitia.engine.platform.network.MsgMgr;
import com.syvitia.engine.platform.network.ProtocolMsg;
import com.syvitia.engine.platform.utils.FileUtil;
import com.syvitia.engine.platform.utils.RawDataInputStream;
import com.syvitia.libmsg.localmsg.Client;
import com.syvitia.poker2.utils.SystemUtilEx;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HandlerPlatformShare extends IMsgHandler{
	public final static String TAG = "HandlerPlatformShare";
	
	/**
	 * Created eagerly, so the constructor's message registration runs once, when the class is
	 * first used; getInstance returns this same object every time.
	 */
	private static HandlerPlatformShare s_Instance = new HandlerPlatformShare();
	private GameActivity	m_Activity = null;
	 private CallbackManager m_callbackManager = null;
	 private ShareDialog m_shareDialog = null;
	//set while a Facebook share dialog is open; onActivityResult only forwards results to the callback manager while it is set
	private boolean m_clickShare = false;
	
	public HandlerPlatformShare(){
		// The strings name public methods of this class, so they must be kept in step with
		// onRequestShare and onSendSMS if those are renamed.
		MsgMgr.getInstance().registerMessage(319, this, "onRequestShare"); 
		MsgMgr.getInstance().registerMessage(321, this, "onSendSMS");
	}
	
	public static HandlerPlatformShare getInstance(){
		return s_Instance;
	}
	
	/**
	 * Always returns true. The callback maps success to RESULT_OK, and both cancel and error to
	 * RESULT_CANCELLED, each tagged with the Facebook platform; the text of an error is not sent
	 * on.
	 */
	public boolean initialize(GameActivity activity){
		m_Activity = activity;
		m_callbackManager = CallbackManager.Factory.create();
	
		m_shareDialog = new ShareDialog(m_Activity);
	    m_shareDialog.registerCallback(m_callbackManager, new FacebookCallback<Sharer.Result>() {
	        @Override
	        public void onSuccess(Sharer.Result result) {
	            onFBShareSuccess();
	        }
	        
	        @Override
	        public void onCancel() {
	        	onFBShareCancel();
	        }
	        
	        @Override
	        public void onError(FacebookException error) {
	        	onFBShareErr(error.getLocalizedMessage());
	        }
	    });
		
		return true;
	}
	
	public void terminate(){
	}
	
	//only for facebook
	public void onFBShare(final Client.MsgLocPlatformSendRequest msg){
		// When no dialog can show link content, nothing happens: no reply is sent and the share
		// flag stays false.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
		    // The title joins the name and caption with a space and a newline, so name "Royal" and
		    // caption "Flush" give "Royal \nFlush".
		    ShareLinkContent linkContent = new ShareLinkContent.Builder()
		            .setContentTitle(msg.getName() + " " + "\n" + msg.getCaption())
		            .setContentDescription(msg.getDescription())
		            .setContentUrl(Uri.parse(msg.getLink()))
		            .build();
		
		    ShareDialog.show(m_Activity, linkContent);
		    
		    // Set after the dialog opens so that onActivityResult starts forwarding results to the
		    // callback manager; the callbacks clear it again.
		    m_clickShare = true;
		}
	}
	
	/**
	 * When the Twitter package is absent, replies RESULT_NOT_INSTALL with the Twitter platform. Otherwise
	 * the reply, if any, doesn't come from here.
	 */
	public void onTwitterShare(final Client.MsgLocPlatformSendRequest msg){
		
		// Only the Twitter package name is checked, so the reply below goes out whenever that
		// exact package is absent.
		boolean bApp = SystemUtilEx.checkAppIsInstalled(m_Activity, APP_NAME_TWITTER);
		
		if (! bApp) {
			Client.MsgLocPlatformShareResponse.Builder builder = Client.MsgLocPlatformShareResponse.newBuilder();
			builder.setResult(Client.MsgLocPlatformShareResponse.RESPONSE_RESULT.RESULT_NOT_INSTALL);
			builder.setEPlatform(LoginPlatforms.LOGIN_PLATFORM_TWITTER);
			Client.MsgLocPlatformShareResponse response = builder.build();
			MsgMgr.getInstance().sendMessage(new ProtocolMsg(320, response));
			
		}else {		
			Intent sharingIntent = new Intent(Intent.ACTION_SEND); 
			sharingIntent.setType("image/*");
			
			// The picture name is appended straight onto the internal path, with no separator
			// added between them.
			final File file = new File(FileUtil.getInternalPath() + msg.getPicture());
			sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			
			sharingIntent.putExtra(Intent.EXTRA_TEXT, msg.getDescription());
			
			// Only an activity from the Twitter package is started; if none of its activities
			// accepts this intent, nothing launches and no reply is sent.
			runAppByName(sharingIntent, APP_NAME_TWITTER);
		}
	}
	
	/**
	 * These package names serve both the install check and the exclusion list in the generic
	 * chooser.
	 */
	private static final String APP_NAME_TWITTER 	= "com.twitter.android";
	private static final String APP_NAME_FACEBOOK 	= "com.facebook.katana";
	private static final String APP_NAME_SMS			= "com.android.mms";
	private static final String APP_NAME_EMAIL		= "com.android.email";
	
	public void onLineShare(final Client.MsgLocPlatformSendRequest msg){

	}
	
	public void onGoogleShare(final Client.MsgLocPlatformSendRequest msg){
	}
	
	/**
	 * Builds one text/plain intent per installed share target, minus the excluded apps, and shows
	 * them in a single chooser. Both subject and brief hold the description, so only the zxing
	 * branch sends different text, namely the link.
	 */
	private void onOtherPlatShare(final Client.MsgLocPlatformSendRequest msg){
        String contentSubject   = msg.getDescription();
        String contentBrief     = msg.getDescription();
        String shareUrl         = msg.getLink();
		
		Intent it = new Intent(Intent.ACTION_SEND); 
		it.setType("text/plain");
		
		final PackageManager pm = m_Activity.getPackageManager();
        final List<ResolveInfo> resInfo = pm.queryIntentActivities(it, 0);
        // If no activity handles text/plain, the method returns silently, with no reply and no
        // toast.
        if (!resInfo.isEmpty()){
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            for (ResolveInfo info : resInfo) {
                Intent targeted = new Intent(Intent.ACTION_SEND);
                targeted.setType("text/plain");
                ActivityInfo activityInfo = info.activityInfo;
                
                // skip bluetooth and the platforms that have their own share paths
                if (
                		activityInfo.packageName.contains("bluetooth")
                		|| activityInfo.name.contains("bluetooth")
                		|| activityInfo.packageName.contains(HandlerPlatformShare.APP_NAME_TWITTER)
                		|| activityInfo.packageName.contains(HandlerPlatformShare.APP_NAME_FACEBOOK)
                		|| activityInfo.packageName.contains(HandlerPlatformShare.APP_NAME_SMS)
                		|| activityInfo.packageName.contains(HandlerPlatformShare.APP_NAME_EMAIL)
                    ) {
                	
                	continue;
                }
                else if (activityInfo.packageName.contains("gm") || activityInfo.name.contains("mail")) {
                    targeted.putExtra(Intent.EXTRA_TEXT, contentSubject);
                }else if(activityInfo.packageName.contains("zxing")){
                    targeted.putExtra(Intent.EXTRA_TEXT, shareUrl);
                }
                else {
                    targeted.putExtra(Intent.EXTRA_TEXT, contentBrief);
                }
                // Pinning each intent to one package makes the chooser list exactly the filtered
                // apps, not every text/plain handler.
                targeted.setPackage(activityInfo.packageName);
                targetedShareIntents.add(targeted);
            }
            
            // Every target may have been excluded, for example when only Bluetooth and the named
            // apps can share text; then nothing is shown.
            if(targetedShareIntents.isEmpty()){
                return;
            }
            
            // The first targeted intent becomes the chooser's base and the rest are added as
            // initial intents, so three targets give one base entry plus two extras.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
            if(chooserIntent == null){
                return;
            }
            
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            try {
            	m_Activity.startActivity(chooserIntent);
            } catch(ActivityNotFoundException ex) {
                Toast.makeText(m_Activity, "Can't find share component to share", Toast.LENGTH_SHORT).show();
            }
        }
	}
	
	/**
	 * Scans the activities that resolve the intent and starts the first one whose package equals
	 * appNameEx exactly, setting its component, the launcher category and new-task flags on the
	 * caller's intent; it stops after one match and does nothing if none matches.
	 */
	private void runAppByName(final Intent sharingIntent, String appNameEx) {
		
        final List<ResolveInfo> activityList = m_Activity.getPackageManager().queryIntentActivities(sharingIntent, 0);
        for (ResolveInfo app : activityList) {
            Log.d("activity name", app.activityInfo.packageName);
            
            if (appNameEx.equals(app.activityInfo.packageName)) {
                ActivityInfo activity = app.activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                sharingIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                sharingIntent.setComponent(name);
                m_Activity.startActivity(sharingIntent);
                break;
            }
        }
        Log.d("activity end", "fsfds");
	}
	
	// msg is parsed
	public void processPlatformShareRequest(final Client.MsgLocPlatformSendRequest msg){
		// A null message is ignored. The Google and Line handlers have empty bodies, and any other
		// platform hits the default case, so none of these produce an action or a reply.
		if(msg != null){
			switch (msg.getEPlatform()) {
				case LOGIN_PLATFORM_FACEBOOK:
				{
					onFBShare(msg);
				}
				break;
				
				case LOGIN_PLATFORM_GOOGLE:
				{
					onGoogleShare(msg);
				}
				break;
				
				case LOGIN_PLATFORM_TWITTER:
				{
					onTwitterShare(msg);
				}
				break;
						
				case LOGIN_PLATFORM_LINE:
				{
					onLineShare(msg);
				}
				break;
				
				case LOGIN_PLATFORM_OTHER:
				{
					onOtherPlatShare(msg);
				}
				break;
				default:
					break;
			}
		}
	}
	
	public void onRequestShare(int messageID, RawDataInputStream dataReader) throws IOException{
		// A parse failure propagates as an IOException to the message manager's caller.
		Client.MsgLocPlatformSendRequest msg = Client.MsgLocPlatformSendRequest.parseFrom(dataReader.getData());
		processPlatformShareRequest(msg);
	}
	
	// callback
	public void onFBShareSuccess(){
		// The flag is cleared before the reply so that later activity results are no longer
		// forwarded.
		resetShareFlag();
		Client.MsgLocPlatformShareResponse.Builder builder = Client.MsgLocPlatformShareResponse.newBuilder();
		builder.setResult(Client.MsgLocPlatformShareResponse.RESPONSE_RESULT.RESULT_OK);
		builder.setEPlatform(LoginPlatforms.LOGIN_PLATFORM_FACEBOOK);
		Client.MsgLocPlatformShareResponse msg = builder.build();
		MsgMgr.getInstance().sendMessage(new ProtocolMsg(320, msg));
	}
	
	// callback
	public void onFBShareCancel(){
		resetShareFlag();
		Client.MsgLocPlatformShareResponse.Builder builder = Client.MsgLocPlatformShareResponse.newBuilder();
		builder.setResult(Client.MsgLocPlatformShareResponse.RESPONSE_RESULT.RESULT_CANCELLED);
		builder.setEPlatform(LoginPlatforms.LOGIN_PLATFORM_FACEBOOK);
		Client.MsgLocPlatformShareResponse msg = builder.build();
		MsgMgr.getInstance().sendMessage(new ProtocolMsg(320, msg));
	} 
	
	// callback
	public void onFBShareErr(String err){
		// The error string is unused, and the result is RESULT_CANCELLED, so the receiver cannot
		// tell an error from a user cancel.
		resetShareFlag();
		Client.MsgLocPlatformShareResponse.Builder builder = Client.MsgLocPlatformShareResponse.newBuilder();
		builder.setResult(Client.MsgLocPlatformShareResponse.RESPONSE_RESULT.RESULT_CANCELLED);
		builder.setEPlatform(LoginPlatforms.LOGIN_PLATFORM_FACEBOOK);
		Client.MsgLocPlatformShareResponse msg = builder.build();
		MsgMgr.getInstance().sendMessage(new ProtocolMsg(320, msg));
	}
	
	public void onSendSMS(int messageID, RawDataInputStream dataReader) throws IOException{
		Client.MsgLocPlatformSendRequest msg = Client.MsgLocPlatformSendRequest.parseFrom(dataReader.getData());
		// An "smsto:" URI with no number opens the SMS composer with an empty recipient and the
		// description prefilled; no reply message is sent.
		Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		it.putExtra("sms_body", msg.getDescription());
		m_Activity.startActivity(it);
	}
	
   public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
	   // Returns false when no Facebook share is pending or initialize has not run, so the caller
	   // can handle the result itself.
	   if (m_clickShare && m_callbackManager != null) {
		   return m_callbackManager.onActivityResult(requestCode, resultCode, data);
	   }
	return false;
   }

   public void resetShareFlag(){
	   m_clickShare = false;
   }
}
