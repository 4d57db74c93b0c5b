// Stand-in for Play services' Preconditions.
package com.google.android.gms.common.internal;

public class Preconditions {
    /** Fails with the message unless the condition holds. */
    public static void checkArgument(boolean condition, Object message) {
        if (!condition) throw new IllegalArgumentException(String.valueOf(message));
    }
}
