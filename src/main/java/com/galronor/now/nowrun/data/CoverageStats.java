package com.galronor.now.nowrun.data;

import java.util.List;

/**
 * Estadísticas del cubrimiento de un entrenamiento.
 */
public final class CoverageStats {

    private int total = 0;
    private int uncoveredCount = 0;
    private int partialCount = 0;
    private int fullCount = 0;
    private int extraCount = 0;

    public CoverageStats(List<Track> tracks) {
        total = tracks.size();
        for (Track track : tracks) {
            // Types 3 and 4 both count as extra. Any other value counts only in total, so the
            // percentages may not add up to 100.
            switch (track.getTipoCobertura()) {
                case 0:
                    uncoveredCount++;
                    break;
                case 1:
                    partialCount++;
                    break;
                case 2:
                    fullCount++;
                    break;
                case 3:
                case 4:
                    extraCount++;
                    break;
            }
        }
    }

    /** Devuelve el porcentaje correspondiente a los puntos con un nivel de cobertura mayor que 0. */
    public final float getCoveredPercent() {
        int covered = total - uncoveredCount;
        // Example: 10 points with 2 uncovered gives 80.0. With an empty list, total is 0 and every
        // percentage is NaN.
        return (float)(covered * 100) / total;
    }

    /** Devuelve el porcentaje de puntos incluidos a nivel parcial. */
    public final float getPartialPercent() {
        return (float)(partialCount * 100) / total;
    }

    /** Devuelve el porcentaje de puntos incluidos a nivel total. */
    public final float getFullPercent() {
        return (float)(fullCount * 100) / total;
    }

    /** Devuelve el porcentaje de puntos extra. */
    public final float getExtraPercent() {
        return (float)(extraCount * 100) / total;
    }
}
