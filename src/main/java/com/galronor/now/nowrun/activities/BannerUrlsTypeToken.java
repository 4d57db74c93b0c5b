/*
 * Gson type token that keeps the full generic type
 * ResponseBase<List<ResponseUrlImagesBannerMapa>>, so the banner reply parses with its list
 * element type.
 */
package com.galronor.now.nowrun.activities;

import com.google.gson.reflect.TypeToken;
import com.galronor.now.nowrun.data.response.ResponseBase;
import com.galronor.now.nowrun.data.response.ResponseUrlImagesBannerMapa;

import java.util.List;

final class BannerUrlsTypeToken extends TypeToken<ResponseBase<List<ResponseUrlImagesBannerMapa>>> {

    final EventoActivity activity;

    BannerUrlsTypeToken(EventoActivity activity) {
        this.activity = activity;
    }
}
