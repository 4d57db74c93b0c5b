// Stand-in for Play services' ConnectionResult under one of the names the code uses.
package com.google.android.gms.common;

public class a extends ConnectionResult {
    public a(int errorCode) {
        super(errorCode);
    }
}
