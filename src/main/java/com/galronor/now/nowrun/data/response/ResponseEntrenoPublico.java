/*
 * Public mutable record of an id, nombre, apellidos, two boolean flags and a photo string.
 */
package com.galronor.now.nowrun.data.response;

public class ResponseEntrenoPublico{
    public int id;
    public String nombre;
    public String apellidos;
    public boolean entrenando;
    public boolean hace_poco;
    public String photo;

    public ResponseEntrenoPublico() {
    }
}
