package com.galronor.now.nowrun.callbacks;

import com.a.a.s;

/**
 * Delivers either an error of type s or a typed result.
 */
public interface ResultCallback<T> {
    void onError(s error);

    void onSuccess(T result);
}
