/*
 * Pairs a checkpoint name with a time in milliseconds. The time is formatted as HH:mm:ss in the
 * device's default locale and time zone, and a time of 0 is shown as "??:??:??".
 */
package com.galronor.now.nowrun.data.usedinresponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class PuntoControlTiempo {
    private final String nombre;
    private final long tiempo;

    public final String getFormatTiempo() {
        if (tiempo == 0L)
            return "??:??:??";

        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(tiempo));
    }

    public final String getNombre() {
        return nombre;
    }

    public final long getTiempo() {
        return tiempo;
    }

    public PuntoControlTiempo(String nombre, long tiempo) {
        this.nombre = nombre;
        this.tiempo = tiempo;
    }
}
