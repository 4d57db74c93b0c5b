/*
 * Runs on the UI thread for every RefreshTrackTask tick. It restarts the countdown to one refresh
 * period ahead and re-adds the fragment's locationRequest to the request queue.
 */
package com.galronor.now.nowrun.tracking;

import com.galronor.now.nowrun.g.RequestManager;

final class RefreshTrackRunnable implements Runnable
{
	final RefreshTrackTask task;
	
	RefreshTrackRunnable(RefreshTrackTask task)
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
