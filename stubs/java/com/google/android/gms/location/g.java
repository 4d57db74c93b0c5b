// Stand-in for Play services' LocationServices under the name the code uses.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class g {
    public static final Api a = LocationServices.API;
    public static final GeofencingApi c = new GeofencingApi();
}
