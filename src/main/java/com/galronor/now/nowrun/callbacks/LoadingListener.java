/*
 * One-method listener that is told through a boolean whether loading is under way.
 */
package com.galronor.now.nowrun.callbacks;

public interface LoadingListener {
    void setLoading(boolean loading);
}
