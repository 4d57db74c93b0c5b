/*
 * Completion hook after a filter change. Unlike LocationsUpdatedCallback, it always hides the map
 * progress and refreshes the participant list, whoever the user is.
 */
package com.galronor.now.nowrun.activities;

import com.galronor.now.nowrun.callbacks.SimpleCallback;

/**
 * Runs when the markers' labels have been redrawn for the new filter: the map progress goes and
 * the participant list is sorted by the new filter.
 */
final class FilterAppliedCallback implements SimpleCallback {
    final EventoActivity activity;

    FilterAppliedCallback(EventoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete() {
        activity.setMapProgressVisible(false);
        activity.refreshParticipantList();
    }
}
