/*
 * Participant identification record filled by Gson, each field matched on its own name except
 * telefonoEmergencia, driveAccount and driveFolder, which read snake_case keys.
 */
package com.galronor.now.nowrun.data.response;

import com.google.gson.annotations.SerializedName;

public class ResponseParticipanteIdentificacion {
    public String id;
    public String email;
    public String dni;
    public String nombre;
    public String apellidos;
    public String telefono;

    @SerializedName("telefono_emergencia")
    public String telefonoEmergencia;
    public String photo;
    public String pass;
    public int visibilidad;
    @SerializedName("drive_account")
    public String driveAccount;
    @SerializedName("drive_folder")
    public String driveFolder;
    public boolean organizacion;
}
