/*
 * Public holder for an int dorsal, a gmt string and a list of PuntoControl geofences.
 */
package com.galronor.now.nowrun.data.response;

import com.galronor.now.nowrun.data.usedinresponse.PuntoControl;

import java.util.List;

public class ResponseInsertarParticipacion {
    public int dorsal;
    public String gmt;
    public List<PuntoControl> geofences;

    public ResponseInsertarParticipacion(){}
}
