/*
 * Subclassing TypeToken captures ResponseBase<ResponseGeolocalizacionParticipante>, so Gson can
 * parse one participant's location answer into that generic type.
 */
package com.galronor.now.nowrun.activities;

import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.response.ResponseGeolocalizacionParticipante;

/**
 * Type of the answer to one participant's location request.
 */
final class ParticipanteTypeToken extends com.google.gson.reflect.TypeToken<ResponseBase<ResponseGeolocalizacionParticipante>> {
    final EventoActivity activity;

    ParticipanteTypeToken(EventoActivity activity) {
        this.activity = activity;
    }
}
