/*
 * Holds one colouring type and range, set by setRange or by configure, which returns the instance
 * for chaining, and maps values to colours from the palette of that type. getColors returns a
 * copy, so callers cannot alter the shared arrays; any type without its own palette, NONE
 * included, gets the single colour.
 */
package com.galronor.now.nowrun.utilities;

import android.content.Context;

/**
 * Colour scale of a training's track: each value in 0..range gets the colour of its share of the
 * range, from the first colour of the type (low) to the last (high). Coverage types 0 to 4 take
 * their colour directly.
 */
public class LocationTracker {

    /** What the track is coloured by. */
    public static final class TrackerPriority {
        public static final int NONE = 0;
        public static final int SPEED = 1;
        public static final int ALTITUDE = 2;
        public static final int COVERAGE = 3;
        public static final int MEDIUM = 4;

        private TrackerPriority() {
        }
    }

    private static final int[] SPEED_COLORS = {0xFF1565C0, 0xFF00897B, 0xFF7CB342, 0xFFFDD835, 0xFFFB8C00, 0xFFE53935};
    private static final int[] ALTITUDE_COLORS = {0xFF2E7D32, 0xFF9E9D24, 0xFFF9A825, 0xFF8D6E63, 0xFF5D4037};
    private static final int[] COVERAGE_COLORS = {0xFFD32F2F, 0xFFF57C00, 0xFFFBC02D, 0xFF7CB342, 0xFF2E7D32};
    private static final int[] NONE_COLORS = {0xFF0D47A1};

    /**
     * Starts at NONE with range 0, so before setRange every value gets -1.
     */
    private int type = TrackerPriority.NONE;
    private double range;

    public LocationTracker(Context context) {
    }

    public static int[] getColors(int type) {
        switch (type) {
            case TrackerPriority.SPEED:
                return SPEED_COLORS.clone();
            case TrackerPriority.ALTITUDE:
                return ALTITUDE_COLORS.clone();
            case TrackerPriority.COVERAGE:
                return COVERAGE_COLORS.clone();
            default:
                return NONE_COLORS.clone();
        }
    }

    public void setRange(int type, double range) {
        this.type = type;
        this.range = range;
    }

    public LocationTracker configure(int type, double range) {
        setRange(type, range);
        return this;
    }

    /** The colour of the value, or -1 when the value has none (outside 0..range, or no range). */
    public int getColor(double value) {
        int[] colors = getColors(type);
        if (type == TrackerPriority.COVERAGE) {
            // Coverage values index the palette directly with the fraction dropped: 2.7 gives the
            // colour at 2, and the -1 of unmeasured points gets none.
            int index = (int) value;
            return index >= 0 && index < colors.length ? colors[index] : -1;
        }
        // A range of 0 or less gives no colour, which also keeps the division below from dividing
        // by zero.
        if (range <= 0 || value < 0 || value > range) return -1;
        // The share of the range picks one of n equal bands: range 30 with 6 colours puts 12 in
        // band floor(2.4) = 2; a value equal to the range would give n and is held at n - 1.
        return colors[(int) Math.min(colors.length - 1, Math.floor(value / range * colors.length))];
    }
}
