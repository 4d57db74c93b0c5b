/*
 * Spectator helpers. One finds a modality's position in a list; the other tells the server that
 * this device joins or leaves an event's audience. Per-event membership is kept as a preference
 * flag. A request is sent only when it would change that flag, and the flag is updated only after
 * the server confirms success.
 */
package com.galronor.now.nowrun.utilities;

import android.content.Context;

import com.android.volley.VolleyError;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.usedinresponse.Modalidad;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;

import java.util.List;

public final class SpectatorUtils {
    /**
     * A null target gives 0, so callers default to the first entry. Otherwise indexOf compares
     * with equals and gives -1 when the target is absent.
     */
    public static int indexOfModality(Modalidad target, List<Modalidad> list) {
        if (target == null) {
            return 0;
        }
        return list.indexOf(target);
    }

    /**
     * The action string is "1" to join and "2" to leave, and is sent as given.
     */
    public static void sendSpectatorAction(Context context, int eventId, String action) {
        GsonRequest request = new GsonRequest<>(Constants.Endpoints.CountSpectators.url, new String[]{"id_evento", "sistema", "accion"}, new String[]{String.valueOf(eventId), "android", action}, new com.google.gson.reflect.TypeToken<ResponseBase<Object>>() {
        }.getType());
        request.listener = new ResultCallback() {

            @Override
            public final void onSuccess(Object obj) {
                // The flag only changes on a confirmed codigo of 0. A failure leaves it as it was,
                // so a later call with the same action is sent again.
                if (((ResponseBase) obj).codigo == 0) {
                    if (action.equals("1")) {
                        PreferencesManager.getInstance(context).editor.putBoolean("preferences.nowrun.sumado_espectadores" + eventId, true).commit();
                    } else if (action.equals("2")) {
                        PreferencesManager.getInstance(context).editor.putBoolean("preferences.nowrun.sumado_espectadores" + eventId, false).commit();
                    }
                }
            }

            // Errors are ignored and the stored flag is not touched.
            @Override
            public final void onError(VolleyError error) {
            }
        };
        boolean added = PreferencesManager.getPreferences(context).getBoolean("preferences.nowrun.sumado_espectadores" + eventId, false);
        // "1" adds the spectator, "2" removes it; only send when the state changes
        if (("1".equals(action) && !added) || ("2".equals(action) && added)) {
            RequestManager.getRequestQueue(context).add(request);
        }
    }
}
