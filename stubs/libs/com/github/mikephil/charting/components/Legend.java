/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): only the members this app calls. */
package com.github.mikephil.charting.components;

/**
 * The row of data-set labels, each behind a square in the data set's colour, drawn at the
 * bottom-left of the chart.
 */
public class Legend {

    private boolean enabled = true;
    private float textSize = 10f;
    private float formSize = 8f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Text size in dp. */
    public void setTextSize(float size) {
        textSize = size;
    }

    /** Square size in dp. */
    public void setFormSize(float size) {
        formSize = size;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public float getTextSize() {
        return textSize;
    }

    public float getFormSize() {
        return formSize;
    }
}
