package com.galronor.now.nowrun.activities;

import android.view.View;
import android.widget.Toast;

import com.a.a.s;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.callbacks.ResultCallback;

/**
 * Answer to the leave request: the event is marked abandoned here too, and the leave button goes.
 */
final class AbandonCallback implements ResultCallback {
    final EventoActivity activity;

    AbandonCallback(EventoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object response) {
        activity.dismissProgress();
        activity.evento.setAbandono(true);
        activity.evento.update(activity);
        activity.findViewById(R.id.textViewAbandonar).setVisibility(View.GONE);
        Toast.makeText(activity, R.string.has_abandonado, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onError(s error) {
        activity.dismissProgress();
        Toast.makeText(activity, R.string.no_abandono, Toast.LENGTH_LONG).show();
    }
}
