/*
 * Counterpart of MenuClosedListener: sliding on the right menu is enabled only while the menu is
 * open and is turned off again on close.
 */
package com.galronor.now.nowrun.activities;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

final class MenuOpenedListener implements SlidingMenu.OnOpenedListener {

    final EventoActivity activity;

    MenuOpenedListener(EventoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOpened() {
        activity.rightMenu.setSlidingEnabled(true);
    }
}
