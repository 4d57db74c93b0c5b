// Stand-in for the chart library's Legend (not on Maven Central).
package com.github.mikephil.charting.components;

public class Legend {
    public boolean enabled = true;

    /**
     * Only stored: the stub's chart draws no legend either way.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
