// Plain stand-in for the Facebook SDK (com.facebook): while tracking, it is told each change of
// the current Profile.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker
{
	static final List<ProfileTracker> s_tracking = new ArrayList<ProfileTracker>();

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	public void startTracking()
	{
		if (!s_tracking.contains(this))
		{
			s_tracking.add(this);
		}
	}

	public void stopTracking()
	{
		s_tracking.remove(this);
	}
}
