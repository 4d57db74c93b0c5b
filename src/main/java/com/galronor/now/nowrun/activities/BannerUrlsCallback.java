/*
 * Handles the reply to the event's banner-image URL request. The reply is cast to a ResponseBase
 * holding a list, and when codigo is 0 the list goes through ResponseUrlImagesBannerMapa.add with
 * the event id, and the result goes to showBannerImages. Errors do nothing.
 */
package com.galronor.now.nowrun.activities;

import com.android.volley.VolleyError;
import com.galronor.now.nowrun.callbacks.ResultCallback;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.response.ResponseUrlImagesBannerMapa;

import java.util.List;

final class BannerUrlsCallback implements ResultCallback {

    final EventoActivity activity;

    BannerUrlsCallback(EventoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(VolleyError error) {
    }

    @Override
    public final void onSuccess(Object response) {
        ResponseBase<List<ResponseUrlImagesBannerMapa>> responseBase = (ResponseBase<List<ResponseUrlImagesBannerMapa>>) response;
        // A nonzero codigo leaves the banners as they are.
        if (responseBase.codigo == 0) {
            activity.showBannerImages(ResponseUrlImagesBannerMapa.add(activity, responseBase.data, activity.eventoId));
        }
    }
}
