// Stand-in for Play services' LocationSettingsResult (no registry serves it).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class LocationSettingsResult implements Result {
    public final Status status;

    public LocationSettingsResult(Status status) {
        this.status = status;
    }
}
