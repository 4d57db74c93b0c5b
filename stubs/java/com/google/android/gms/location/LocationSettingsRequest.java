// Stand-in for Play services' LocationSettingsRequest (no registry serves it).
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class LocationSettingsRequest {
    public final List<LocationRequest> requests;
    public final boolean alwaysShow;
    public final boolean needBle;

    public LocationSettingsRequest(List<LocationRequest> requests, boolean alwaysShow, boolean needBle, Object configuration) {
        this.requests = requests;
        this.alwaysShow = alwaysShow;
        this.needBle = needBle;
    }

    /**
     * Only public fields here, unlike the library's builder, which has addLocationRequest,
     * setAlwaysShow and build.
     */
    public static class Builder {
        public final List<LocationRequest> requests = new ArrayList<>();
        public boolean alwaysShow;
        public boolean needBle;

        public Builder() {
        }
    }
}
