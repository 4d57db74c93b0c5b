/*
 * Immutable list of points built from a snapshot of the builder's list; that list must be non-null
 * and is not kept afterwards.
 */
package app.gpx.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Track segment
 */
public final class TrackSegment {

    public final List<TrackPoint> points;

    public TrackSegment(final TrackSegmentBuilder builder) {
        points = Collections.unmodifiableList(new ArrayList<>(builder.points));
    }

    public static final class TrackSegmentBuilder {

        public List<TrackPoint> points;
    }
}
