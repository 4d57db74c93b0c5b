// Stand-in for Joda-Time's ISODateTimeFormat under the name the code uses.
package org.a.a.d;

import org.joda.time.format.ISODateTimeFormat;

public class h {
    public static class a_2 {
        /** The ISO date-time parser. */
        public static b_2 a() {
            return new b_2(ISODateTimeFormat.dateTimeParser());
        }
    }
}
