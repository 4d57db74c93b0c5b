/*
 * Immutable list of segments copied from the builder's list, so later changes to that list never
 * reach the track; a null list throws.
 */
package app.gpx.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Track
 */
public final class Track {

    public final List<TrackSegment> segments;

    public Track(final TrackBuilder builder) {
        segments = Collections.unmodifiableList(new ArrayList<>(builder.segments));
    }

    public static final class TrackBuilder {

        public List<TrackSegment> segments;
    }
}
