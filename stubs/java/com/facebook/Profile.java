// Plain stand-in for the Facebook SDK (com.facebook): the profile of the logged-in user, and the
// current one kept for the process; tracking ProfileTrackers are told when it changes.
package com.facebook;

import java.util.ArrayList;

public final class Profile
{
	private static Profile s_current = null;

	private final String m_id;
	private final String m_name;

	public Profile(String id, String name)
	{
		m_id = id;
		m_name = name;
	}

	public String getId()
	{
		return m_id;
	}

	public String getName()
	{
		return m_name;
	}

	public static Profile getCurrentProfile()
	{
		return s_current;
	}

	public static void setCurrentProfile(Profile profile)
	{
		Profile old = s_current;
		s_current = profile;
		if (old != profile)
		{
			// A copy, since a tracker may stop tracking while it is told.
			for (ProfileTracker tracker : new ArrayList<ProfileTracker>(ProfileTracker.s_tracking))
			{
				tracker.onCurrentProfileChanged(old, profile);
			}
		}
	}
}
