// Stand-in for Joda-Time's internal parser under the name the code uses.
package org.a.a.d;

import org.joda.time.format.DateTimeParser;

public class i {
    private final DateTimeParser parser;

    i(DateTimeParser parser) {
        this.parser = parser;
    }

    /** Parses from the position; the position reached, or its complement on failure. */
    public int a(e bucket, String text, int position) {
        return parser.parseInto(bucket.bucket, text, position);
    }
}
