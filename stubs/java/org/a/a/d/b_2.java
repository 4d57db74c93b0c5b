// Stand-in for Joda-Time's DateTimeFormatter under the name the code uses: hands on to the
// joda-time jar.
package org.a.a.d;

import org.a.a.a_2;
import org.a.a.f;
import org.joda.time.Chronology;
import org.joda.time.DateTimeUtils;
import org.joda.time.format.DateTimeFormatter;

import java.util.Locale;

public class b_2 {
    private final DateTimeFormatter formatter;
    public final Locale c;
    /** Whether a parsed offset decides the zone. */
    public final boolean d;
    public final f f_3;
    public final Integer g;
    public final int h;

    public b_2(DateTimeFormatter formatter) {
        this.formatter = formatter;
        c = formatter.getLocale();
        d = formatter.isOffsetParsed();
        f_3 = formatter.getZone() == null ? null : new f(formatter.getZone());
        g = formatter.getPivotYear();
        h = formatter.getDefaultYear();
    }

    /** The parser; fails if the formatter cannot parse. */
    public i b() {
        if (formatter.getParser() == null) throw new UnsupportedOperationException("Parsing not supported");
        return new i(formatter.getParser());
    }

    /** The calendar the formatter parses in. */
    public a_2 a(a_2 chronology) {
        Chronology chosen = DateTimeUtils.getChronology(chronology == null ? null : chronology.chronology);
        if (formatter.getChronology() != null) chosen = formatter.getChronology();
        if (formatter.getZone() != null) chosen = chosen.withZone(formatter.getZone());
        return new a_2(chosen);
    }
}
