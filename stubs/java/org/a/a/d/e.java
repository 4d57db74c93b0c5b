// Stand-in for Joda-Time's DateTimeParserBucket under the name the code uses.
package org.a.a.d;

import org.a.a.a_2;
import org.a.a.f;
import org.joda.time.format.DateTimeParserBucket;

import java.util.Locale;

public class e {
    final DateTimeParserBucket bucket;
    /** The parsed zone and offset, once a(String) ran. */
    public f c;
    public Integer d;

    public e(a_2 chronology, Locale locale, Integer pivotYear, int defaultYear) {
        bucket = new DateTimeParserBucket(0L, chronology.chronology, locale, pivotYear, defaultYear);
    }

    /** The parsed instant. */
    public long a(String text) {
        long millis = bucket.computeMillis(true, text);
        c = bucket.getZone() == null ? null : new f(bucket.getZone());
        d = bucket.getOffsetInteger();
        return millis;
    }
}
