/*
 * Turns the battery's remaining charge into hours and minutes of training at a position-report
 * frequency level, from a fixed average draw per level.
 */
package com.galronor.now.nowrun.utilities;

import android.content.Context;

/**
 * Estimates how long the battery lasts while a training reports its position.
 */
public final class BatteryUtils {
    /**
     * Average draw in mA while training, by frequency level 1 (most frequent) to 5, with the GPS
     * on all the time.
     */
    private static final double[] DRAW_MA = {260, 200, 160, 130, 110};
    /** Used when the device does not tell its battery capacity. */
    private static final double DEFAULT_CAPACITY_MAH = 3000;

    /** The time the remaining charge lasts at the frequency level, as "XhYYm". */
    public static String getEstimatedDuration(Context context, int frequency) {
        double capacity = Utility.getBatteryCapacity(context);
        // A capacity of 0 or less falls back to the default.
        if (capacity <= 0) capacity = DEFAULT_CAPACITY_MAH;
        double remaining = capacity * Utility.getBatteryLevel(context) / 100.0;
        // Levels outside 1 to 5 are clamped: 0 or less acts as 1, 7 as 5.
        int level = Math.max(1, Math.min(DRAW_MA.length, frequency));
        // Remaining mAh over draw in mA gives hours: 3000 mAh at 50% is 1500 mAh, at level 3 (160
        // mA) 9.375 h, rounded to 563 minutes, shown as "9h23m".
        long minutes = Math.round(remaining / DRAW_MA[level - 1] * 60);
        return String.format("%dh%02dm", minutes / 60, minutes % 60);
    }
}
