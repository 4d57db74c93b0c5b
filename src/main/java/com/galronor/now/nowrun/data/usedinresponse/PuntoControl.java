/*
 * Holds a control point's position, radius, expiry and a responsiveness value returned multiplied
 * by 1000.
 */
package com.galronor.now.nowrun.data.usedinresponse;

public class PuntoControl {

    public double latitud;
    public double longitud;

    public int radio;

    private int responsiveness;

    public long expira;

    /**
     * For example, a stored 5 returns 5000.
     */
    public int getResponsiveness() {
        return responsiveness*1000;
    }
}
