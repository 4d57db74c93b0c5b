/*
 * Mutable holder of an id, a latitude, a longitude and a name, each with a getter and a setter.
 * All four use boxed types, so any of them may be null when unset, and unboxing a null latitude or
 * longitude into a double throws NullPointerException.
 */
package com.galronor.now.nowrun.data.response;

public final class ResponseEntrenoDirecto {

    private Integer id;
    private Double latitud;
    private Double longitud;
    private String nombre;


    public final Integer getId() {
        return this.id;
    }

    public final Double getLatitud() {
        return this.latitud;
    }

    public final Double getLongitud() {
        return this.longitud;
    }

    public final String getNombre() {
        return this.nombre;
    }

    public final void setId(Integer id) {
        this.id = id;
    }

    public final void setLatitud(Double latitud) {
        this.latitud = latitud;
    }

    public final void setLongitud(Double longitud) {
        this.longitud = longitud;
    }

    public final void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
