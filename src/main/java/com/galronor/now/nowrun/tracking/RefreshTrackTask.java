/*
 * TimerTask scheduled by TrackLoadCallback.onError; each tick posts a RefreshTrackRunnable to the
 * activity's UI thread rather than touching views itself.
 */
package com.galronor.now.nowrun.tracking;

import java.util.TimerTask;

final class RefreshTrackTask extends TimerTask
{
	final TrackLoadCallback callback;
	
	RefreshTrackTask(TrackLoadCallback callback)
	{
		this.callback = callback;
	}
	
	@Override
	public void run()
	{
		callback.fragment.activity.runOnUiThread(new RefreshTrackRunnable(this));
	}
}
