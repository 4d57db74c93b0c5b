/*
 * Read-only holder of an Evento list and a Modalidad list; nothing in the class sets them, so both
 * stay null until filled from outside.
 */
package com.galronor.now.nowrun.data.response;

import com.galronor.now.nowrun.data.usedinresponse.Evento;
import com.galronor.now.nowrun.data.usedinresponse.Modalidad;

import java.util.ArrayList;

public class ResponseEventos {
    private ArrayList<Evento> eventos;
    private ArrayList<Modalidad> modalidades;

    public ArrayList<Evento> getEventos() {
        return eventos;
    }

    public ArrayList<Modalidad> getModalidades() {
        return modalidades;
    }
}
