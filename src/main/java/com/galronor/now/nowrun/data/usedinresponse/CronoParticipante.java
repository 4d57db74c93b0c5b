/*
 * Read-only Serializable holder, filled by Gson from the id_participante and tiempos keys, that
 * pairs a participant id with a list of long time values.
 */
package com.galronor.now.nowrun.data.usedinresponse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public final class CronoParticipante implements Serializable {
    @SerializedName("id_participante")
    private int idParticipante;
    private List<Long> tiempos;

    public final int getIdParticipante() {
        return this.idParticipante;
    }

    public final List<Long> getTiempos() {
        return this.tiempos;
    }
}
