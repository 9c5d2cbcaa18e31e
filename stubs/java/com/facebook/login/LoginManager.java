// Plain stand-in for the Facebook SDK (com.facebook.login): a login starts an activity for
// result; its result intent carries the token and profile, which a successful login makes current.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager
{
	public static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
	public static final int REQUEST_CODE = 64100;

	/** Extra of the login intent: the permissions asked for. */
	public static final String EXTRA_PERMISSIONS = "permissions";
	/** Extras of the result intent. Without a profile id the current profile is left as it is. */
	public static final String EXTRA_TOKEN = "token";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_PROFILE_ID = "profile_id";
	public static final String EXTRA_PROFILE_NAME = "profile_name";

	private static LoginManager s_instance = new LoginManager();

	public static LoginManager getInstance()
	{
		return s_instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
	{
		((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, callback,
				new CallbackManager.ResultReader<LoginResult>()
				{
					@Override
					public LoginResult read(Intent data)
					{
						AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID));
						AccessToken.setCurrentAccessToken(token);
						String profileId = data.getStringExtra(EXTRA_PROFILE_ID);
						if (profileId != null)
						{
							Profile.setCurrentProfile(new Profile(profileId, data.getStringExtra(EXTRA_PROFILE_NAME)));
						}
						return new LoginResult(token);
					}
				});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
	{
		Intent intent = new Intent(ACTION_LOGIN);
		intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
