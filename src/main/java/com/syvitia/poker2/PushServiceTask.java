/*
 * Holds the reward timing and message text used by the push service, converting to and from JSON
 * with Gson for intent extras and preference storage.
 */
package com.syvitia.poker2;

import com.google.gson.Gson;

public class PushServiceTask{
    public long mLastSynDate=0;
    public int  mRecoverTimeInSecond = 0;
    public String  mTimeBonusContent = null;

    public boolean isDailySigned = false;
    public long secsToNextDay=0;
    public String  mDailySignContent = null;
	
    
	public static PushServiceTask fromJsonString(String str)
	{
		Gson gson=new Gson();
		return gson.fromJson(str,PushServiceTask.class);
	}
	
	public String toJsonString()
	{
		Gson gson=new Gson();
		return gson.toJson(this);
	}
	
	public Boolean isAllRewardClaimed()
	{
		// -1 is the marker the time-bonus handler sets after its second notice.
		if (mRecoverTimeInSecond==-1) {
			return true;
		}
		return false;
	}
}
