/*
 * Holds one Circuito together with a list of Recorrido entries and a list of Poi, each with a
 * getter and a setter. The constructor and setters keep the given lists by reference, so changes a
 * caller makes to a list afterwards show through the getters. No field is checked for null.
 */
package com.galronor.now.nowrun.data.response;

import com.galronor.now.nowrun.data.usedinresponse.Circuito;
import com.galronor.now.nowrun.data.usedinresponse.Poi;
import com.galronor.now.nowrun.data.usedinresponse.Recorrido;

import java.util.ArrayList;

public class ResponseCircuito {
    private Circuito circuito;
    private ArrayList<Recorrido> recorrido;
    private ArrayList<Poi> pois;

    public ResponseCircuito(Circuito circuito, ArrayList<Recorrido> recorrido, ArrayList<Poi> pois) {
        this.circuito = circuito;
        this.recorrido = recorrido;
        this.pois = pois;
    }

    public Circuito getCircuito() {
        return circuito;
    }

    public void setCircuito(Circuito circuito) {
        this.circuito = circuito;
    }

    public ArrayList<Recorrido> getRecorrido() {
        return recorrido;
    }

    public void setRecorrido(ArrayList<Recorrido> recorrido) {
        this.recorrido = recorrido;
    }

    public ArrayList<Poi> getPois() {
        return pois;
    }

    public void setPois(ArrayList<Poi> pois) {
        this.pois = pois;
    }
}
