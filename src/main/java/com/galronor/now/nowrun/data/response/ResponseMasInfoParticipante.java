/*
 * Holds one participant's device and race diagnostics, filled partly from JSON through Gson field
 * names and partly through setters and setMasInfo, and renders them as a Spanish multi-line report
 * in toString. Most getters are private and serve only that report, adding unit suffixes or
 * turning "1" flags into "Si"/"No". Fields without @SerializedName are matched by Gson on their
 * own names or set directly. setMasInfo should run before toString, or distance and completion
 * print as null.
 */
package com.galronor.now.nowrun.data.response;

import com.google.gson.annotations.SerializedName;
import com.galronor.now.nowrun.data.RaceStatus;
import com.galronor.now.nowrun.utilities.Utility;

public class ResponseMasInfoParticipante {
    @SerializedName("os_version")
    private String osVersion;
    @SerializedName("app_version")
    private String appVersion;
    @SerializedName("location_mode")
    private String locationMode;
    @SerializedName("velocidad_media")
    private String velocidadMedia;
    @SerializedName("bateria_inicial")
    private String bateriaInicial;
    @SerializedName("bateria_final")
    private String bateriaFinal;
    /**
     * Epoch milliseconds of the last ping; getPingDateString measures its age against
     * System.currentTimeMillis().
     */
    @SerializedName("ping_date")
    private long pingDate;
    @SerializedName("battery_capacity")
    private String batteryCapacity;
    @SerializedName("low_battery")
    private String lowBattery;
    @SerializedName("date_low_battery")
    private String dateLowBattery;
    @SerializedName("device_model")
    private String deviceModel;
    @SerializedName("abandono")
    private String abandono;
    @SerializedName("date_abandono")
    private String dateAbandono;
    @SerializedName("ultima_localizacion")
    private String ultimaLocalizacion;
    /**
     * Read as a flag in the report: exactly 1 prints "Si", any other value "No".
     */
    @SerializedName("ahorro_bateria")
    private int ahorroBateria;
    @SerializedName("index_circuito")
    private String indexCircuito;

    private int id;
    private String sistema;
    private String bateria;
    private String muestras;
    private String porcetajeCompletado;
    private String kmRecorridos;
    private String gcm;
    private String accuracy;
    /**
     * Same flag rule as ahorroBateria: only 1 prints "Si".
     */
    private int logged;


    /**
     * A null race status fills both values with "--" so the report shows placeholders. Otherwise
     * position becomes the completion figure and getKilometers() the distance, both stored as
     * strings.
     */
    public void setMasInfo(RaceStatus raceStatus){
        if(raceStatus == null){
            porcetajeCompletado = "--";
            kmRecorridos = "--";
        }else{
            porcetajeCompletado = String.valueOf(raceStatus.position);
            kmRecorridos = String.valueOf(raceStatus.getKilometers());
        }
    }

    private int getAhorroBateria() {
        return ahorroBateria;
    }

    private String getAppVersion() {
        return appVersion;
    }

    private String getBateriaFinal() {
        return bateriaFinal+" %";
    }

    private String getBateriaInicial() {
        return bateriaInicial+" %";
    }

    private String getBatteryCapacity() {
        return batteryCapacity+" mAh";
    }

    private String getDateAbandono() {
        return dateAbandono;
    }

    private String getDateLowBattery() {
        return dateLowBattery;
    }

    private String getDeviceModel() {
        return deviceModel;
    }

    private String getGcm() {
        return gcm;
    }

    private String getIndexCircuito() {
        return indexCircuito;
    }

    private String getKmRecorridos() {
        return kmRecorridos;
    }

    private String getLocationMode() {
        return locationMode;
    }

    private int getLogged() {
        return logged;
    }

    private String getLowBattery() {
        // Only the exact string "1" yields "Si"; "0", "true" or anything else gives "No".
        if(lowBattery.equals("1")){
            return "Si";
        }else {
            return "No";
        }
    }

    private String getMuestras() {
        return muestras;
    }

    private String getOsVersion() {
        return osVersion;
    }

    /**
     * Minutes are elapsed milliseconds divided by 60000 with integer truncation, so 59999 ms gives
     * 0 and reads "ahora", while 150000 ms gives 2 and reads "hace 2 min". The absolute time from
     * Utility.formatTime always comes first.
     */
    private String getPingDateString() {
        long millis = System.currentTimeMillis() - pingDate;
        long min = millis / (60 * 1000);
        if (min == 0) {
            return Utility.formatTime(pingDate) + ", ahora";
        } else {
            return Utility.formatTime(pingDate) + ", hace " + min + " min";
        }
    }

    private String getPorcetajeCompletado() {
        return porcetajeCompletado;
    }

    private String getUltimaLocalizacion() {
        return ultimaLocalizacion;
    }

    private String getVelocidadMedia() {
        return velocidadMedia;
    }

    public String getAbandono() {
        // Same rule as getLowBattery: only the string "1" is reported as "Si".
        if(abandono.equals("1")){
            return "Si";
        }else {
            return "No";
        }
    }

    public String getAccuracy() {
        return accuracy+" m";
    }

    public String getBateria() {
        return bateria;
    }

    public int getId() {
        return id;
    }

    public String getSistema() {
        return sistema;
    }

    public void setAbandono(String abandono) {
        this.abandono = abandono;
    }

    public void setBateria(String bateria) {
        this.bateria = bateria;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSistema(String sistema) {
        this.sistema = sistema;
    }

    @Override
    public String toString() {
        // Lines are appended in a fixed order. The " km" and " %" suffixes for distance and
        // completion are added here rather than in their getters.
        String description = "";
        description += "* Id Participante: " + getId() + "\n";
        description += "* Recorrido: " + getKmRecorridos() + " km\n";
        description += "* Completado: " + getPorcetajeCompletado() + " %\n";
        description += "* Fecha abandono:\n\t " + getDateAbandono() + "\n";
        description += "* Abandono: " + getAbandono() + "\n";
        // Either of these two exact timestamp strings is shown as "None"; any other value is
        // printed as received.
        if(getUltimaLocalizacion().equals("1970-01-01 03:00:00") || getUltimaLocalizacion().equals("1970-01-01 02:00:00")){
            description += "* Última localización:\n\t None\n";
        }else{
            description += "* Última localización:\n\t " + getUltimaLocalizacion()+"\n";
        }
        // The " %" for the current battery is added here, because getBateria returns the raw value
        // while the initial and final battery getters add their own suffix.
        description += "* Batería ^actual^: " + getBateria() + " %\n";
        description += "* Precisión: " + getAccuracy() + "\n";
        description += "* Capacidad Batería: " + getBatteryCapacity() + "\n";
        description += "* Batería Inicial: " + getBateriaInicial() + "\n";
        description += "* Batería Baja: " + getLowBattery() + "\n";
        description += "* Fecha Batería Baja:\n\t " + getDateLowBattery() + "\n";
        description += "* Batería Final: " + getBateriaFinal() + "\n";
        description += "* Muestras: " + getMuestras() + "\n";
        description += "* Index Circuito: " + getIndexCircuito() + "\n";
        description += "* Velocidad Media: " + getVelocidadMedia() + "\n";
        description += "* Modelo: " + getDeviceModel() + "\n";
        description += "* Versión OS: " + getOsVersion() + "\n";
        description += "* Versión App: " + getAppVersion() + "\n";
        // When pingDate is exactly 7200000, the five lines on ping time, battery saving, location
        // mode, login and push are left out of the report.
        if(pingDate != 7200000) {
            description += "* Ping Time:\n\t " + getPingDateString() + "\n";
            description += "* Ahorro Batería: " + (getAhorroBateria() == 1 ? "Si" : "No") + "\n";
            description += "* Modo localización: " + getLocationMode() + "\n";
            description += "* Está loggeado: " + (getLogged() == 1 ? "Si" : "No") + "\n";
            description += "* Recive push: " + getGcm() + "\n";
        }

        return description;
    }
}
