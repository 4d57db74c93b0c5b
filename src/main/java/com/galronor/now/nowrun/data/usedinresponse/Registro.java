/*
 * Immutable pair of a participant id and a photo string; Gson maps the id from the JSON key
 * id_participante and the photo from photo.
 */
package com.galronor.now.nowrun.data.usedinresponse;

import com.google.gson.annotations.SerializedName;

public final class Registro {
    @SerializedName("id_participante")
    private final int idParticipante;
    private final String photo;

    public Registro(int idParticipante, String photo) {
        this.idParticipante = idParticipante;
        this.photo = photo;
    }

    public final int getIdParticipante() {
        return idParticipante;
    }

    public final String getPhoto() {
        return photo;
    }
}
