// Stand-in for Play services' LocationRequest (no registry serves it): how often fixes are wanted.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    /** Priority. */
    public int a = 102;
    long interval = 3600000;
    long fastestInterval = 600000;

    public LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public static LocationRequest a() {
        return create();
    }

    /** Interval in ms. */
    public LocationRequest a(long millis) {
        interval = millis;
        return this;
    }

    /** Fastest interval in ms. */
    public LocationRequest b(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        return a(millis);
    }

    public LocationRequest setFastestInterval(long millis) {
        return b(millis);
    }

    public LocationRequest setPriority(int priority) {
        a = priority;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
