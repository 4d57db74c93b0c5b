/*
 * Immutable point whose latitude, longitude, elevation and time are copied unchanged from a
 * builder with public fields; none is checked, so any may be null.
 */
package app.gpx.model;

import org.a.a.b_2;

public final class TrackPoint {

    public final Double latitude;
    public final Double longitude;
    
    private final b_2 time;
    private final Double elevation;

    public TrackPoint(final TrackPointBuilder builder) {
        latitude = builder.latitude;
        longitude = builder.longitude;
        elevation = builder.elevation;
        time = builder.time;
    }

    public static final class TrackPointBuilder {

        public Double latitude;
        public Double longitude;
        public Double elevation;
        public b_2 time;
    }
}
