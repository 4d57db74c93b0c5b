/*
 * One-method listener; implementers decide what happens when onCancel is called.
 */
package com.galronor.now.nowrun.callbacks;

public interface ActionCallback {
    void onCancel();
}
