/*
 * One-method listener; implementers decide what happens when onRefresh is called.
 */
package com.galronor.now.nowrun.callbacks;

public interface RefreshCallback {
    void onRefresh();
}
