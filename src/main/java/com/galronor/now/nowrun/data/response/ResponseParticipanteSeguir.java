/*
 * Followable participant entry with helpers that build a display name, plus a siguiendo flag for
 * whether it is followed.
 */
package com.galronor.now.nowrun.data.response;

public class ResponseParticipanteSeguir {
    public int id;
    public String nombre;
    public String apellidos;
    public String photo;
    public boolean siguiendo;

    public String getNombreCompleto(){
        return this.nombre+" "+this.apellidos;
    }

    /**
     * Splits apellidos on single spaces and keeps the first letter of each non-empty piece. For
     * example, nombre "Ana" with apellidos "Ruiz  Gil" gives "Ana R. G. " with a trailing space.
     */
    public String getNombreCompletoIniciales(){
        String[] apellidos = this.apellidos.split(" ");
        String iniciales = "";
        if(apellidos!=null){
            for (String apellido: apellidos) {
                if(apellido != null && apellido.length()>0) {
                    iniciales += apellido.charAt(0) + ". ";
                }
            }
        }
        return this.nombre+" "+iniciales;
    }

    public String getNombreConIniciales() {
        return this.nombre+" "+this.apellidos;
    }

    public boolean isSiguiendo(){
        return siguiendo;
    }
}
