// Stand-in for the HTTP library's queue factory under the name the code uses.
package com.a.a.a;

import android.content.Context;

import com.a.a.m;

public class i {
    public static m a(Context context) {
        return new m();
    }
}
