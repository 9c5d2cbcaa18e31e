// Plain stand-in for Google Play services (com.google.android.gms.gcm): register gives a new
// random registration id; the message type is the intent's "message_type" extra.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging
{
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	/** Extra of a push intent that names its message type; MESSAGE_TYPE_MESSAGE when absent. */
	public static final String EXTRA_MESSAGE_TYPE = "message_type";

	private static GoogleCloudMessaging s_instance = new GoogleCloudMessaging();

	public static GoogleCloudMessaging getInstance(Context context)
	{
		return s_instance;
	}

	public String register(String... senderIds) throws IOException
	{
		return UUID.randomUUID().toString();
	}

	public String getMessageType(Intent intent)
	{
		String messageType = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
		return (messageType != null) ? messageType : MESSAGE_TYPE_MESSAGE;
	}
}
