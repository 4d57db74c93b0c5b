/*
 * Gson-mapped position and device state with short JSON keys, plus helpers that turn raw integer
 * and coordinate fields into yes-or-no answers and a map point.
 */
package com.galronor.now.nowrun.data.response;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class ResponseGeolocalizacionParticipante {
    /**
     * id and precision have no annotation, so they match JSON keys with their own names.
     */
    public int id;

    @SerializedName("lt")
    public double latitud;
    @SerializedName("ln")
    public double longitud;
    @SerializedName("al")
    public int altitud;
    @SerializedName("bt")
    public int bateria;
    @SerializedName("dv")
    public String deviceModel;
    @SerializedName("ix")
    public int indexCircuito;
    @SerializedName("ab")
    public int abandono;
    @SerializedName("es")
    public int estima;
    public float precision;
    @SerializedName("ul")
    public long ultimaLocalizacion;
    @SerializedName("ule")
    public long ultimaLocalizacionEstimada;

    public ResponseGeolocalizacionParticipante(){}

    public LatLng latLng(){
        return new LatLng(latitud, longitud);
    }

    /**
     * Only the value 1 counts; 0, 2 or any other integer gives false.
     */
    public boolean isAbandono(){
        return abandono == 1;
    }

    /**
     * A zero in either coordinate counts as no position, so a point exactly on the equator or the
     * prime meridian also reports false.
     */
    public boolean tieneLatLng(){
        return latitud != 0 && longitud != 0;
    }
}
