/*
 * Notification record for one event: a message with fechaHora as a long timestamp and idEvento,
 * mapped from the JSON keys fecha_hora and id_evento.
 */
package com.galronor.now.nowrun.data.response;

import com.google.gson.annotations.SerializedName;

public class ResponseNotificacion {
    @SerializedName("fecha_hora")
    public long fechaHora;
    @SerializedName("id_evento")
    public int idEvento;
    public String mensaje;

    public ResponseNotificacion(long fechaHora, int idEvento, String mensaje) {
        this.fechaHora = fechaHora;
        this.idEvento = idEvento;
        this.mensaje = mensaje;
    }
}
