/*
 * Immutable list of tracks, copied at construction from a builder whose public list must be set
 * beforehand.
 */
package app.gpx.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * GPX
 */
public final class Gpx {

    public final List<Track> tracks;

    public Gpx(final GpxBuilder builder) {
        tracks = Collections.unmodifiableList(new ArrayList<>(builder.tracks));
    }

    public static final class GpxBuilder {

        public List<Track> tracks;
    }
}
