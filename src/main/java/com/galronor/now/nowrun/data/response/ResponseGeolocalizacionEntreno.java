/*
 * Public fields filled from JSON through Gson, each mapped from a short key by @SerializedName,
 * for example lt to latitud and fes to frecuenciaEnvioSegundos. The only behavior is latLng, which
 * wraps latitud and longitud in a map coordinate.
 */
package com.galronor.now.nowrun.data.response;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class ResponseGeolocalizacionEntreno {
    @SerializedName("lt")
    public double latitud;
    @SerializedName("ln")
    public double longitud;
    @SerializedName("al")
    public int altitud;
    @SerializedName("ac")
    public float precision;
    @SerializedName("ul")
    public long ultimaLocalizacion;
    @SerializedName("ba")
    public int bateria;
    /**
     * frecuenciaEnvio arrives as a string, while the seconds value under fes is a long.
     */
    @SerializedName("fe")
    public String frecuenciaEnvio;
    @SerializedName("fes")
    public long frecuenciaEnvioSegundos;
    @SerializedName("nn")
    public String nombre;
    @SerializedName("du")
    public long duracion;
    @SerializedName("di")
    public float distancia;
    @SerializedName("ve")
    public float velocidad;
    @SerializedName("vv")
    public float velocidadMediaMovimiento;
    @SerializedName("vx")
    public float velocidadMaxima;
    @SerializedName("vm")
    public float velocidadMedia;
    @SerializedName("bi")
    public int bateriaInicial;
    @SerializedName("dp")
    public int desnivelPos; //positivo
    @SerializedName("dn")
    public int desnivelNeg; //negativo
    @SerializedName("am")
    public int altitudMaxima;
    @SerializedName("an")
    public int altitudMinima;
    @SerializedName("fi")
    public long fechaInicio;
    @SerializedName("en")
    public boolean entrenando;

    public ResponseGeolocalizacionEntreno(){}

    /**
     * Builds a new LatLng on each call; LatLng clamps latitude to the range -90 to 90 and wraps
     * longitude into -180 to 180.
     */
    public LatLng latLng(){
        return new LatLng(latitud, longitud);
    }

}
