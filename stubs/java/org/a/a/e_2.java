// Stand-in for Joda-Time's DateTimeUtils under the name the code uses.
package org.a.a;

import org.joda.time.DateTimeUtils;

public class e_2 {
    /** The calendar, or ISO in the default zone for none. */
    public static a_2 a(a_2 chronology) {
        return new a_2(DateTimeUtils.getChronology(chronology == null ? null : chronology.chronology));
    }
}
