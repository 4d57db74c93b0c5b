// Stand-in for Play services' PendingResult (no registry serves it): a result already at hand,
// handed to its callback on the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setResultCallback(ResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult((Result) result));
    }

    public R await() {
        // Never blocks here; the library's await blocks and rejects the main thread.
        return result;
    }
}
