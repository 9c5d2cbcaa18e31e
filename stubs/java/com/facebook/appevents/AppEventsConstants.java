// Plain stand-in for the Facebook SDK (com.facebook.appevents): names of the standard app events.
package com.facebook.appevents;

public class AppEventsConstants
{
	public static final String EVENT_NAME_ACTIVATED_APP = "fb_mobile_activate_app";
}
