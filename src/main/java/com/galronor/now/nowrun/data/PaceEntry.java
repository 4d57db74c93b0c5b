package com.galronor.now.nowrun.data;

/**
 * Objeto que encapsula los datos de ritmo obtenidos en función del objetivo elegido.
 */
public final class PaceEntry {

    public String label;
    public String pace;
    public float speed;
    public int lowerBound;
    public int upperBound;

    /** Devuelve los segundos asociados al ritmo de este objeto. */
    public final int getPaceSeconds() {
        // pace must have the form "m:ss", for example "5:30", which gives 330. A value with no
        // colon or non-numeric parts throws.
        String[] paceRate = pace.split(":");
        return (Integer.parseInt(paceRate[0]) * 60) + Integer.parseInt(paceRate[1]);
    }

    /** Devuelve la versión en cadena del ritmo. */
    @Override
    public final String toString() {
        return "label: " + label + " ritmo: " + pace + " velocidad: " + speed;
    }
}
