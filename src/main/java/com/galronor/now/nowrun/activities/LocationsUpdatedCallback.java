/*
 * Completion hook run after the markers have been moved to fresh locations. Every user gets the
 * map progress hidden, but only users for whom Utility.isSpecialUser is true get the participant
 * list refreshed.
 */
package com.galronor.now.nowrun.activities;

import com.galronor.now.nowrun.callbacks.SimpleCallback;
import com.galronor.now.nowrun.utilities.Utility;

final class LocationsUpdatedCallback implements SimpleCallback {

    final EventoActivity activity;

    LocationsUpdatedCallback(EventoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete() {
        // Hides the progress indicator; the updater has already moved the markers. Special users
        // also get their participant list refreshed.
        activity.setMapProgressVisible(false);

        if (Utility.isSpecialUser(activity)) {
            activity.refreshParticipantList();
        }
    }
}
