/*
 * Reads every unsent TrackEvent from the database and queues one form request per event, built
 * from the participant in preferences, the event of its modality and the stored position. Answers
 * arrive later on each request's listener, which marks the event sent by its timestamp only when
 * the response code is 0. A failed or refused request leaves the event unsent, so the next sync
 * sends it again.
 */
package com.galronor.now.nowrun.utilities;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.dao.PreferencesManager;
import com.galronor.now.nowrun.data.TrackEvent;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.usedinresponse.Modalidad;
import com.galronor.now.nowrun.g.GsonRequest;
import com.galronor.now.nowrun.g.RequestManager;

import java.sql.SQLException;
import java.util.List;

/**
 * Sends again the event positions that the server has not confirmed, oldest first, and marks each
 * one sent when the server accepts it.
 */
public final class SyncTask {

    public void sync(final Context context) throws SQLException {
        // An exception while reading the unsent events reaches the caller, and nothing is queued.
        List<TrackEvent> unsent = TrackEvent.getUnsent(context);
        for (final TrackEvent trackEvent : unsent) {
            // A modality not found locally sends event id 0 instead of skipping the point.
            Modalidad modalidad = Modalidad.getModalidad(context, trackEvent.modalityId);
            // Keys and values are parallel arrays matched by position, so both must keep the same
            // order and length; the track value is always "0".
            GsonRequest<ResponseBase<Object>> request = new GsonRequest<>(
                    Constants.Endpoints.UpdateParticipantGeolocation.url,
                    new String[]{"dni_participante", "id_modalidad", "id_participante", "id_evento", "latitud", "longitud",
                            "velocidad", "altitud", "track", "time_stamp"},
                    new String[]{
                            PreferencesManager.getPreferences(context).getString("preferences.nowrun.dni_participante", ""),
                            String.valueOf(trackEvent.modalityId),
                            PreferencesManager.getPreferences(context).getString("preferences.nowrun.id_participante", ""),
                            String.valueOf(modalidad == null ? 0 : modalidad.getIdEvento()),
                            String.valueOf(trackEvent.latitude),
                            String.valueOf(trackEvent.longitude),
                            // Its callers store the fix's speed under precision and its altitude under battery.
                            String.valueOf(trackEvent.precision),
                            String.valueOf(trackEvent.battery),
                            "0",
                            String.valueOf(trackEvent.timeStamp)},
                    new TypeToken<ResponseBase<Object>>() {
                    }.getType());
            request.listener = new ResultCallback<ResponseBase<Object>>() {
                @Override
                public void onSuccess(ResponseBase<Object> response) {
                    // Only code 0 marks the point; any other code leaves it for the next sync.
                    if (response.codigo == 0) {
                        try {
                            // The point is found by its timestamp, which serves as its key here.
                            TrackEvent.markAsSent(context, trackEvent.timeStamp);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            RequestManager.getRequestQueue(context).add(request);
        }
    }
}
