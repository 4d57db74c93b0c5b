/*
 * TimerTask scheduled by TrackLoadCallback.onSuccess; each tick posts a PollTrackRunnable to the
 * activity's UI thread instead of touching views itself.
 */
package com.galronor.now.nowrun.tracking;

import java.util.TimerTask;

final class PollTrackTask extends TimerTask
{
	final TrackLoadCallback callback;
	
	PollTrackTask(TrackLoadCallback callback)
	{
		this.callback = callback;
	}
	
	@Override
	public void run()
	{
		callback.fragment.activity.runOnUiThread(new PollTrackRunnable(this));
	}
}
