/*
 * Runs on the UI thread for every PollTrackTask tick. It restarts the countdown to end one refresh
 * period from now, then adds the fragment's current locationRequest to the request queue.
 */
package com.galronor.now.nowrun.tracking;

import com.galronor.now.nowrun.g.RequestManager;

final class PollTrackRunnable implements Runnable
{
	final PollTrackTask task;
	
	PollTrackRunnable(PollTrackTask task)
	{
		this.task = task;
	}
	
	@Override
	public void run()
	{
		task.callback.fragment.chronometer.setBase(System.currentTimeMillis() + (task.callback.fragment.refreshSeconds * 1000));
		task.callback.fragment.chronometer.start();
		RequestManager.getRequestQueue(task.callback.fragment.activity).add(task.callback.fragment.locationRequest);
	}
}
