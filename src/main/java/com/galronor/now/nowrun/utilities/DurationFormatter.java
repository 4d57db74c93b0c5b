/*
 * Estimates remaining time by dividing the battery energy by the decoded sampling frequency, then
 * formats the result as hours and minutes.
 */
package com.galronor.now.nowrun.utilities;

import android.content.Context;

import com.galronor.now.nowrun.data.TrainingStats;

public final class DurationFormatter {
    public static String formatDuration(Context context, int frequencyCode) {
        int hours = computeDuration(context, frequencyCode);
        // The computed value is taken as minutes: 135 becomes "2 h 15 min", with integer division
        // dropping any fraction.
        return String.format("%d h %d min", Integer.valueOf(hours / 60), Integer.valueOf(hours % 60));
    }

    private static int computeDuration(Context context, int frequencyCode) {
        return Utility.getBatteryEnergy(context) / TrainingStats.decodeFrequency(frequencyCode);
    }
}
