/*
 * Holds a single regionName, which the constructor sets to "unknown", so getRegionName returns
 * that unless the field is filled in afterwards.
 */
package com.galronor.now.nowrun.data.response;

public final class ResponseIpLocation {

    private final String regionName;

    public ResponseIpLocation() {
        regionName = "unknown";
    }

    public final String getRegionName() {
        return this.regionName;
    }
}
