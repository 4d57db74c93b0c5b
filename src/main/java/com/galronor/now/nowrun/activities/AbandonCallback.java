/*
 * Handles the answer to the leave request. On acceptance it updates the local event, stores it and
 * hides the leave button; on refusal or a network error it only shows a toast.
 */
package com.galronor.now.nowrun.activities;

import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.data.response.ResponseBase;

/**
 * Answer to the leave request: once the server accepts it, the event is marked abandoned here too,
 * and the leave button goes.
 */
final class AbandonCallback implements ResultCallback {
    final EventoActivity activity;

    AbandonCallback(EventoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object response) {
        // The progress is dismissed first, so it goes on every outcome.
        activity.dismissProgress();
        // Any nonzero codigo counts as a refusal, and the event is left unchanged.
        if (((ResponseBase) response).codigo != 0) {
            Toast.makeText(activity, R.string.no_abandono, Toast.LENGTH_LONG).show();
            return;
        }
        // The flag is set before update so the stored event carries it.
        activity.evento.setAbandono(true);
        activity.evento.update(activity);
        activity.findViewById(R.id.textViewAbandonar).setVisibility(View.GONE);
        Toast.makeText(activity, R.string.has_abandonado, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onError(VolleyError error) {
        activity.dismissProgress();
        Toast.makeText(activity, R.string.no_abandono, Toast.LENGTH_LONG).show();
    }
}
