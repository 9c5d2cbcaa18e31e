/*
 * Wraps Facebook login in a single shared instance. initialize must be called first with the host
 * activity; it creates the callback manager and registers one login callback. login stores the
 * caller's handler and either reports the cached token and profile at once or starts a
 * read-permission login. The result arrives through onActivityResult, which the activity must
 * forward, and the registered callback then calls the stored handler and clears it. If the profile
 * isn't loaded yet at success, a profile tracker waits for it before reporting.
 */
package com.syvitia.poker2;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class FacebookMgr
{
	public interface LoginResultHandler
	{
		void onSuccess(AccessToken accessToken, Profile profile);
		void onCancel();
		void onError(FacebookException error);
	}
	
	static FacebookMgr m_instance = new FacebookMgr();
	public static FacebookMgr getInstance()
	{
		return m_instance;
	}
	
	Activity m_activity;
	CallbackManager m_callbackManager;
	/**
	 * Handler for the pending login; each callback outcome clears it, so later callbacks don't
	 * report to it again.
	 */
	LoginResultHandler m_loginResultHandler;
	ProfileTracker m_profileTracker;
	
	public boolean initialize(Activity activity)
	{
		m_activity = activity;
		
		m_callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(m_callbackManager,
				new FacebookCallback<LoginResult>() 
				{
					public void onSuccess(LoginResult loginResult)
					{
						// The profile may still be null right after login, so the else branch
						// waits for it with a tracker.
						Profile profile = Profile.getCurrentProfile();
						if(profile != null)
						{
							if(m_loginResultHandler != null)
							{
								m_loginResultHandler.onSuccess(loginResult.getAccessToken(), profile);
								m_loginResultHandler = null;
							}
						}
						else
						{
							m_profileTracker = new ProfileTracker()
							{
								@Override
								    protected void onCurrentProfileChanged(
										Profile oldProfile, Profile currentProfile)
								{
									// The tracker stops at the first change so that it reports
									// only once; if the profile is still null then, the handler
									// gets onError with a null exception.
									m_profileTracker.stopTracking();
									m_profileTracker = null;
									if(m_loginResultHandler != null)
									{
										Profile curProfile = Profile.getCurrentProfile();
										if(curProfile != null)
										{
											m_loginResultHandler.onSuccess(loginResult.getAccessToken(), Profile.getCurrentProfile());
											m_loginResultHandler = null;
										}
										else
										{
											m_loginResultHandler.onError(null);
											m_loginResultHandler = null;
										}
									}
								}
								
							};
							m_profileTracker.startTracking();
						}
					}
	
					@Override
					public void onCancel()
					{
						if(m_loginResultHandler != null)
							m_loginResultHandler.onCancel();
						m_loginResultHandler = null;
					}
	
					@Override
					public void onError(FacebookException exception)
					{
						if(m_loginResultHandler != null)
							m_loginResultHandler.onError(exception);
						m_loginResultHandler = null;
					}
				});
		
		return true;
	}
	
	public boolean login(LoginResultHandler loginResultHandler, boolean bResetCache)
	{
		m_loginResultHandler = loginResultHandler;
		HandlerPlatformShare.getInstance().resetShareFlag();
		if (bResetCache)  // 需要重置cache
	    {
	        // The cached token and profile are cleared before a new login starts, so the earlier
	        // session can't be reported.
	        AccessToken.setCurrentAccessToken(null);
	        Profile.setCurrentProfile(null);
	        internalLogin();
	    }
	    else if (AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null)  // 已经logined
	    {
	    	// On this cached path the handler is called at once and, unlike the callback paths, is
	    	// not cleared.
	    	if(m_loginResultHandler != null)
	    		m_loginResultHandler.onSuccess(AccessToken.getCurrentAccessToken(), Profile.getCurrentProfile());
	    }
	    else    // first logined or last session not logout
	    {
	        internalLogin();
	    }
		
		return true;
	}
	
	private void internalLogin()
	{
		LoginManager.getInstance().logInWithReadPermissions(
    		m_activity, 
    		Arrays.asList("public_profile"));
	}
	
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) 
	{  
		boolean bRet = false;
	      
	    // Before initialize the manager is null, so nothing is forwarded, not even to the share
	    // handler, and false is returned.
	    if (m_callbackManager != null)
	    {  
	    	HandlerPlatformShare.getInstance().onActivityResult(requestCode, resultCode, data);  
	        bRet = m_callbackManager.onActivityResult(requestCode, resultCode, data);  
	    }  
	      
	    return bRet;  
	}
}
