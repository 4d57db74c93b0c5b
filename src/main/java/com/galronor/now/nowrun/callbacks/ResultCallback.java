package com.galronor.now.nowrun.callbacks;

import com.android.volley.VolleyError;

/**
 * Delivers either the request's error or a typed result. Implementers override whichever of the
 * error and result methods they need; onSuccess hands on to onResponse by default.
 */
public interface ResultCallback<T> {
    default void onError(VolleyError error) {
    }

    default void onSuccess(T result) {
        onResponse(result);
    }

    default void onResponse(Object response) {
    }
}
