/*
 * Turns a GPX XML stream into Gpx, Track, TrackSegment and TrackPoint objects by descending
 * through nested pull-parser loops. parse reads the gpx root and hands each trk to readTrack,
 * which hands each trkseg to readTrackSegment, which hands each trkpt to readTrackPoint;
 * skipElement passes over every other element. Each reader starts on its element's start tag and
 * returns positioned on the matching end tag, which is what lets every caller's loop stop at its
 * own end tag. The stream is read once and closed by parse.
 */
package app.gpx.parser;

import app.gpx.model.Gpx;
import app.gpx.model.Track;
import app.gpx.model.TrackPoint;
import app.gpx.model.TrackSegment;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.a.a.d.e;
import org.a.a.d.g;
import org.a.a.d.h;
import org.a.a.d.i;
import org.a.a.e_2;
import org.a.a.f;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the XML into a GPX object.
 */
public final class GpxParser {

    /**
     * A null namespace makes require check only the event type and name, so elements match in
     * whatever namespace they sit.
     */
    static final String NO_NAMESPACE = null;

    /**
     * Reads a track stored in the GPX.
     */
    private static Track readTrack(final XmlPullParser parser) throws IOException, XmlPullParserException {
        final List<TrackSegment> segments = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "trk");

        // Each child start tag is consumed through its end tag by readTrackSegment or skipElement,
        // so the first END_TAG seen here belongs to trk itself.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // Any other child is skipped with its whole subtree; a trk without trkseg children
            // gives a track with an empty segment list.
            switch (parser.getName()) {
                case "trkseg":
                    segments.add(readTrackSegment(parser));
                    break;
                default:
                    skipElement(parser);
                    break;
            }
        }
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "trk");
        final Track.TrackBuilder builder = new Track.TrackBuilder();
        builder.segments = segments;
        return new Track(builder);
    }

    /**
     * Reads a segment within a track.
     */
    private static TrackSegment readTrackSegment(final XmlPullParser parser) throws IOException, XmlPullParserException {
        final List<TrackPoint> points = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "trkseg");

        // Same loop shape as readTrack: trkpt children are read to their end tags and others
        // skipped, so the loop stops on trkseg's end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "trkpt":
                    points.add(readTrackPoint(parser));
                    break;
                default:
                    skipElement(parser);
                    break;
            }
        }
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "trkseg");
        final TrackSegment.TrackSegmentBuilder builder = new TrackSegment.TrackSegmentBuilder();
        builder.points = points;
        return new TrackSegment(builder);
    }

    /**
     * Reads a track point within a track segment.
     */
    private static TrackPoint readTrackPoint(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "trkpt");

        // A missing attribute gives null, which Double.valueOf rejects with NullPointerException,
        // so lat and lon are required; non-numeric text throws NumberFormatException.
        final Double latitude = Double.valueOf(parser.getAttributeValue(null, "lat"));
        final Double longitude = Double.valueOf(parser.getAttributeValue(null, "lon"));
        // These stay null when their elements are absent; a repeated ele or time overwrites the
        // earlier value.
        Double elevation = null;
        org.a.a.b_2 time = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            switch (parser.getName()) {
                case "ele":
                    parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "ele");
                    // An empty ele makes readText return "", which Double.valueOf rejects with
                    // NumberFormatException before the end-tag check runs.
                    elevation = Double.valueOf(readText(parser));
                    parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "ele");
                    break;

                case "time": {
                    parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "time");
                    final org.a.a.d.b_2 formatter = h.a_2.a();
                    final String text = readText(parser);
                    final i internalParser = formatter.b();
                    org.a.a.a_2 chronology = formatter.a((org.a.a.a_2) null);
                    final e bucket = new e(chronology, formatter.c, formatter.g, formatter.h);
                    // Only this returned position decides the outcome: a value is built, or the
                    // exception below is thrown.
                    int position = internalParser.a(bucket, text, 0);
                    // A non-negative position shorter than the text, e.g. 10 for a 20-character
                    // string, falls through to the throw with 10 unchanged.
                    if (position >= 0) {
                        // The whole text has to be consumed for a valid date
                        if (position >= text.length()) {
                            final long millis = bucket.a(text);
                            // At most one adjustment applies: the formatter.d branch wins over
                            // bucket.c, and with neither the chronology from formatter.a is kept.
                            if (formatter.d && bucket.d != null) {
                                final f zone = f.a(bucket.d.intValue());
                                chronology = chronology.a(zone);
                            } else if (bucket.c != null) {
                                chronology = chronology.a(bucket.c);
                            }
                            time = new org.a.a.b_2(millis, chronology);
                            // The identity comparison rebuilds time, keeping time.a, only when
                            // e_2.a returns a different chronology object.
                            if (formatter.f_3 != null) {
                                final org.a.a.a_2 zonedChronology = e_2.a(time.b.a(formatter.f_3));
                                if (zonedChronology != time.b) {
                                    time = new org.a.a.b_2(time.a, zonedChronology);
                                }
                            }
                            parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "time");
                            // This break leaves the switch; every other path through the time case
                            // ends in the throw below.
                            break;
                        }
                    } else {
                        // For example, -5 becomes ~(-5) = 4 before being passed to g.a.
                        position = ~position;
                    }
                    throw new IllegalArgumentException(g.a(text, position));
                }
                // continue acts like break here, since nothing follows the switch inside the loop.
                default:
                    skipElement(parser);
                    continue;
            }
        }
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "trkpt");

        // Latitude and longitude are non-null here, because a missing attribute already threw.
        final TrackPoint.TrackPointBuilder builder = new TrackPoint.TrackPointBuilder();
        builder.elevation = elevation;
        builder.latitude = latitude;
        builder.longitude = longitude;
        builder.time = time;
        return new TrackPoint(builder);
    }

    /**
     * Reads the text value of the current element and moves on to its end tag.
     */
    private static String readText(final XmlPullParser parser) throws IOException, XmlPullParserException {
        // Called on a start tag; when the next event is not text, as for an empty element, the
        // parser already sits on the end tag and "" is returned.
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            // nextTag skips whitespace and must then find a tag or throw XmlPullParserException;
            // for <ele>12.5</ele> it lands on </ele>.
            parser.nextTag();
        }
        return result;
    }

    /**
     * Called immediately after a start element, skips it together with any subtags.
     */
    private static void skipElement(final XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // depth counts open elements: for <a><b/></a> it goes 1, 2 on <b>, 1 on </b>, 0 on </a>,
        // leaving the parser on the skipped element's end tag as callers require; text events
        // leave it unchanged.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Reads one whole document from in and closes it in the finally block, whether parsing returns
     * or throws.
     */
    public final Gpx parse(final InputStream in) throws IOException, XmlPullParserException {
        try {
            final XmlPullParser parser = Xml.newPullParser();

            // With namespace processing on, getName yields local names, so prefixed or namespaced
            // gpx, trk, trkseg and trkpt tags still match the cases.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            // A null encoding lets the parser detect the encoding from the stream.
            parser.setInput(in, null);
            // nextTag moves past leading whitespace to the first tag; require then throws
            // XmlPullParserException unless that root is gpx.
            parser.nextTag();

            final List<Track> tracks = new ArrayList<>();
            parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "gpx");

            // A document without any trk element yields a Gpx with an empty track list.
            while (parser.next() != XmlPullParser.END_TAG) {
                // Starts by looking for the trk tag
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                // Examines the name of the current tag
                switch (parser.getName()) {
                    case "trk":
                        tracks.add(readTrack(parser));
                        break;
                    default:
                        skipElement(parser);
                        break;
                }
            }
            parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "gpx");

            final Gpx.GpxBuilder builder = new Gpx.GpxBuilder();
            builder.tracks = tracks;
            return new Gpx(builder);
        } finally {
            in.close();
        }
    }
}
