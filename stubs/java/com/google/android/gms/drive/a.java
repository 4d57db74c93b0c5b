// Stand-in for Play services' Drive under one of the names the code uses.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public class a {
    public static final Api d = Drive.d;
    public static final Scope b = Drive.b;
}
