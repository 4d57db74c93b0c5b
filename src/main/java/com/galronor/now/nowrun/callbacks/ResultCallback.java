package com.galronor.now.nowrun.callbacks;

import com.a.a.s;
import com.android.volley.VolleyError;
import com.network.request.RequestError;

/**
 * Delivers either an error of type s or a typed result. Implementers override whichever of the
 * error and result methods they need: each one hands on to the next by default.
 */
public interface ResultCallback<T> {
    default void onError(s error) {
        onError((RequestError) error);
    }

    default void onError(RequestError error) {
        onError((VolleyError) error);
    }

    default void onError(VolleyError error) {
    }

    default void onSuccess(T result) {
        onResponse(result);
    }

    default void onResponse(Object response) {
    }
}
