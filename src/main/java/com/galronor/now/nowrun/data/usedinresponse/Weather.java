/*
 * Mutable holder for a weather icon string and a float temperature, set and read through plain
 * accessors.
 */
package com.galronor.now.nowrun.data.usedinresponse;

public class Weather {
    private String icon;
    private float temp;

    public String getIcon() {
        return icon;
    }

    public float getTemp() {
        return temp;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTemp(float temp) {
        this.temp = temp;
    }
}
