/*
 * Immutable value holder whose fields map to JSON keys through Gson @SerializedName wherever the
 * key differs from the field name, such as ultima_localizacion or battery_capacity. All twelve
 * fields are final and set once by the constructor, and each has a getter and no setter. The
 * PuntoControlTiempo list is stored and returned by reference, so its contents can still change
 * through getCronos.
 */
package com.galronor.now.nowrun.data.response;

import com.google.gson.annotations.SerializedName;
import com.galronor.now.nowrun.data.usedinresponse.PuntoControlTiempo;

import java.util.List;

public final class ResponseCronoIndividual {

    @SerializedName("ultima_localizacion")
    private final String ultimaLocalizacion;

    @SerializedName("ultima_localizacion_estimada")
    private final String ultimaLocalizacionEstimada;

    /**
     * No annotation here, so Gson matches this field to a JSON key with the same name, accuracy.
     */
    private final float accuracy;

    @SerializedName("battery_capacity")
    private final int batteryCapacity;

    @SerializedName("bateria_inicial")
    private final int bateriaInicial;

    /**
     * sistema also has no annotation and uses its field name as the key.
     */
    private final String sistema;

    @SerializedName("device_model")
    private final String deviceModel;

    @SerializedName("os_version")
    private final String osVersion;

    /**
     * muestras, bateria and photo are plain strings mapped by their own field names; bateria is a
     * string even though bateriaInicial is an int.
     */
    private final String muestras;
    private final String bateria;
    private final String photo;
    private final List<PuntoControlTiempo> cronos;

    /**
     * Arguments go straight into fields in declaration order with no checks, so null strings or a
     * null list are kept as given.
     */
    public ResponseCronoIndividual(String ultimaLocalizacion, String ultimaLocalizacionEstimada, float accuracy, int batteryCapacity, int bateriaInicial, String sistema, String deviceModel, String osVersion, String muestras, String bateria, String photo, List<PuntoControlTiempo> cronos) {
        this.ultimaLocalizacion = ultimaLocalizacion;
        this.ultimaLocalizacionEstimada = ultimaLocalizacionEstimada;
        this.accuracy = accuracy;
        this.batteryCapacity = batteryCapacity;
        this.bateriaInicial = bateriaInicial;
        this.sistema = sistema;
        this.deviceModel = deviceModel;
        this.osVersion = osVersion;
        this.muestras = muestras;
        this.bateria = bateria;
        this.photo = photo;
        this.cronos = cronos;
    }

    public final float getAccuracy() {
        return this.accuracy;
    }

    public final String getBateria() {
        return this.bateria;
    }

    public final int getBateriaInicial() {
        return this.bateriaInicial;
    }

    public final int getBatteryCapacity() {
        return this.batteryCapacity;
    }

    public final List<PuntoControlTiempo> getCronos() {
        return this.cronos;
    }

    public final String getDeviceModel() {
        return this.deviceModel;
    }

    public final String getMuestras() {
        return this.muestras;
    }

    public final String getOsVersion() {
        return this.osVersion;
    }

    public final String getPhoto() {
        return this.photo;
    }

    public final String getSistema() {
        return this.sistema;
    }

    public final String getUltimaLocalizacion() {
        return this.ultimaLocalizacion;
    }

    public final String getUltimaLocalizacionEstimada() {
        return this.ultimaLocalizacionEstimada;
    }
}
