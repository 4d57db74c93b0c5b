/*
 * One-method listener that is signalled through onComplete once some work has ended.
 */
package com.galronor.now.nowrun.callbacks;

public interface SimpleCallback {
    void onComplete();
}
