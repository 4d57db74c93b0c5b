// Stand-in for Joda-Time's Chronology under the name the code uses: hands on to the joda-time jar.
package org.a.a;

import org.joda.time.Chronology;

public class a_2 {
    public final Chronology chronology;

    public a_2(Chronology chronology) {
        this.chronology = chronology;
    }

    /** The same calendar in another zone. */
    public a_2 a(f zone) {
        return new a_2(chronology.withZone(zone.zone));
    }
}
