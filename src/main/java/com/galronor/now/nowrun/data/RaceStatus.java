package com.galronor.now.nowrun.data;

import android.content.Context;

import com.proyecto.atoquedepito.R;
import com.galronor.now.nowrun.utilities.Utility;

/**
 * Clase que almacena información del estado del corredor
 * durante la carrera.
 */
public final class RaceStatus {

    private float meters;
    public int position;

    public RaceStatus(float meters, int position) {
        this.meters = meters;
        this.position = position;
    }

    /** Devuelve la distancia en kilómetros. */
    public final float getKilometers() {
        // Meters are divided by 1000 before rounding. Example: 12345 m is 12.345 before
        // roundFloat.
        return Utility.roundFloat(meters / 1000, 1);
    }

    /** Devuelve el texto del estado de la carrera. */
    public final String getStatusText(Context context) {
        // Kilometers come first and position second. This order must match the placeholders in
        // estado_carrera.
        return String.format(context.getResources().getString(R.string.estado_carrera),
                getKilometers(), position);
    }
}
