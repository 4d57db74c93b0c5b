/*
 * Filters the participant list as the search text changes and switches the search button between
 * search and clear icons.
 */
package com.galronor.now.nowrun.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;

import com.proyecto.atoquedepito.R;

final class SearchTextWatcher implements TextWatcher {

    final EventoActivity activity;

    SearchTextWatcher(EventoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

        activity.participantesAdapter.getFilter().filter(s);

        // Non-empty text sets the clear icon and makes the activity the button's click handler.
        // Empty text only restores the search icon and leaves the click handler as it was.
        if (s.length() > 0) {
            activity.searchButton.setOnClickListener(activity);
            activity.searchButton.setImageResource(R.drawable.ic_content_clear);
        } else {
            activity.searchButton.setImageResource(R.drawable.ic_action_search);
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {

    }
}
