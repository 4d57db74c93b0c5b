/*
 * Runs when the right sliding menu closes. It turns sliding off, zooms to the participants only if
 * participantToggled was set while the menu was open, clears that flag, hides the soft keyboard
 * and empties the filter text.
 */
package com.galronor.now.nowrun.activities;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

final class MenuClosedListener implements SlidingMenu.OnClosedListener {

    final EventoActivity activity;

    MenuClosedListener(EventoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClosed() {
        activity.rightMenu.setSlidingEnabled(false);
        if (activity.participantToggled) {
            activity.zoomToParticipants();
        }
        // Reset so that a later close does not zoom unless a participant is toggled again.
        activity.participantToggled = false;

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.participantsMenuView.getWindowToken(), 0);

        activity.filterEditText.setText("");
    }
}
