// Stand-in for Joda-Time's DateTime under the name the code uses: an instant in a calendar.
package org.a.a;

public class b_2 {
    /** Milliseconds since the epoch. */
    public final long a;
    public final a_2 b;

    public b_2(long millis, a_2 chronology) {
        this.a = millis;
        this.b = chronology;
    }
}
