// Plain stand-in for the Facebook SDK (com.facebook.share.widget): a share starts an activity for
// result with the link as extras; the registered callback gets its result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog
{
	public static final String ACTION_SHARE = "com.facebook.stub.SHARE";
	public static final int REQUEST_CODE = 64101;

	/** Extras of the share intent: the link content. */
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_DESCRIPTION = "description";
	public static final String EXTRA_URL = "url";

	public ShareDialog(Activity activity)
	{
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback)
	{
		((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, callback,
				new CallbackManager.ResultReader<Sharer.Result>()
				{
					@Override
					public Sharer.Result read(Intent data)
					{
						return new Sharer.Result();
					}
				});
	}

	/** Only link content can be shown. */
	public static boolean canShow(Class<?> contentType)
	{
		return contentType == ShareLinkContent.class;
	}

	public static void show(Activity activity, ShareLinkContent content)
	{
		Intent intent = new Intent(ACTION_SHARE);
		intent.putExtra(EXTRA_TITLE, content.getContentTitle());
		intent.putExtra(EXTRA_DESCRIPTION, content.getContentDescription());
		intent.putExtra(EXTRA_URL, String.valueOf(content.getContentUrl()));
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
