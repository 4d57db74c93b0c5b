// Stand-in for Play services' ConnectionResult under one of the names the code uses.
package com.google.android.gms.common;

public class a_2 extends ConnectionResult {
    public a_2(int errorCode) {
        super(errorCode);
    }
}
