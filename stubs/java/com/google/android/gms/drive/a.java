// Stand-in for Play services' Drive under one of the names the code uses.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.a_2;

public class a {
    public static final a_2 d = Drive.d;
    public static final Scope b = Drive.b;
}
