// Stand-in for Play services' LocationServices (no registry serves it).
package com.google.android.gms.location;

import com.google.android.gms.common.api.a_2;

public class LocationServices {
    public static final a_2 API = new a_2("location");
    public static final a_2 a = API;
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final FusedLocationProviderApi b = FusedLocationApi;
    public static final SettingsApi d = new SettingsApi();
}
