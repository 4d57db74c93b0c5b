/*
 * Disables swipe sliding whenever the menu closes. A closed menu is therefore opened only through
 * toggle(), never by swiping.
 */
package com.galronor.now.nowrun.tracking;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

final class SlidingMenuCloseListener implements SlidingMenu.OnClosedListener
{
	final PublicTrackingFragment fragment;
	
	SlidingMenuCloseListener(PublicTrackingFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClosed()
	{
		fragment.slidingMenu.setSlidingEnabled(false);
	}
}
