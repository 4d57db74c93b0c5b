/*
 * TimerTask scheduled by LocationCallback; each tick, on the timer thread, posts a
 * LocationPollRunnable to the activity's UI thread.
 */
package com.galronor.now.nowrun.tracking;

import java.util.TimerTask;

class LocationPollTask extends TimerTask
{
	final LocationCallback callback;
	
	LocationPollTask(LocationCallback callback)
	{
		this.callback = callback;
	}
	
	@Override
	public void run()
	{
		callback.fragment.activity.runOnUiThread(new LocationPollRunnable(this));
	}
}
