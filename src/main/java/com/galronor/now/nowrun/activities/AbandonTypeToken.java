/*
 * Subclassing TypeToken captures the generic type ResponseBase<Object>, so Gson can parse the
 * leave answer into it.
 */
package com.galronor.now.nowrun.activities;

import com.galronor.now.nowrun.data.response.ResponseBase;

/**
 * Type of the answer to the leave request.
 */
final class AbandonTypeToken extends com.google.gson.reflect.TypeToken<ResponseBase<Object>> {
    final EventoActivity activity;

    AbandonTypeToken(EventoActivity activity) {
        this.activity = activity;
    }
}
