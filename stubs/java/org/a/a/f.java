// Stand-in for Joda-Time's DateTimeZone under the name the code uses: hands on to the joda-time jar.
package org.a.a;

import org.joda.time.DateTimeZone;

public class f {
    public final DateTimeZone zone;

    public f(DateTimeZone zone) {
        this.zone = zone;
    }

    /** The zone at a fixed offset. */
    public static f a(int offsetMillis) {
        return new f(DateTimeZone.forOffsetMillis(offsetMillis));
    }
}
