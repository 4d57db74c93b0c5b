/*
 * Listens for changes to the notifications toggle. Each change sends the device id, the event id,
 * the stored participant id and "1" or "0" to the server. If the server answers with a nonzero
 * codigo, the toggle is quietly put back; a network error puts it back and shows a toast. The
 * revert detaches the listener, so it never sends a second request.
 */
package com.galronor.now.nowrun.activities;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;
import com.galronor.now.nowrun.utilities.Constants;
import com.galronor.now.nowrun.utilities.Utility;

/**
 * The notifications toggle: turns the organization's notifications of the event on or off for
 * this device, and puts the toggle back if the server refuses.
 */
final class ToggleCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final EventoActivity activity;

    ToggleCheckedListener(EventoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton toggle, final boolean checked) {
        // A missing stored participant id is sent as "". Checked maps to "1" and unchecked to "0".
        GsonRequest<ResponseBase<Object>> request = new GsonRequest<>(
                Constants.Endpoints.EnableOrganizationNotifications.url,
                new String[]{"id", "id_evento", "id_participante", "habilitar"},
                new String[]{Utility.getAndroidId(activity), String.valueOf(activity.eventoId),
                        PreferencesManager.getInstance(activity).preferences.getString("preferences.nowrun.id_participante", ""),
                        checked ? "1" : "0"},
                new com.google.gson.reflect.TypeToken<ResponseBase<Object>>() {}.getType());
        request.listener = new ResultCallback<ResponseBase<Object>>() {
            @Override
            public void onSuccess(ResponseBase<Object> response) {
                // A refusal reverts silently, with no toast; only the error path tells the user.
                if (response.codigo != 0) undo(toggle, checked);
            }

            @Override
            public void onError(VolleyError error) {
                undo(toggle, checked);
                Toast.makeText(activity, R.string.error_conexion, Toast.LENGTH_LONG).show();
            }
        };
        RequestManager.addRequestWithProgress(activity, request, null);
    }

    private void undo(CompoundButton toggle, boolean checked) {
        // Without detaching first, setChecked would call onCheckedChanged again and send the
        // opposite request. For example, if turning on fails, the toggle goes back to off with no
        // new request, and then this listener is attached again.
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked(!checked);
        toggle.setOnCheckedChangeListener(this);
    }
}
