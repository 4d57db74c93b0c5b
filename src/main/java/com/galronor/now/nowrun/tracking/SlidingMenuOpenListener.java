/*
 * Enables swipe sliding once the menu is open, so the user can swipe it shut; the close listener
 * disables it again.
 */
package com.galronor.now.nowrun.tracking;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

final class SlidingMenuOpenListener implements SlidingMenu.OnOpenedListener
{
	final PublicTrackingFragment fragment;
	
	SlidingMenuOpenListener(PublicTrackingFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onOpened()
	{
		fragment.slidingMenu.setSlidingEnabled(true);
	}
}
