/*
 * Stand-in for the MPAndroidChart 2.0-era API, which no registry serves: only the members that the
 * app calls, written from its callers. Not the real library.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendPosition { BELOW_CHART_CENTER }

    private LegendPosition mPosition = LegendPosition.BELOW_CHART_CENTER;
    private float mFormToTextSpace = 5f;

    public void setPosition(LegendPosition position) {
        mPosition = position;
    }

    /** Space between the colour form and its label, in dp. */
    public void setFormToTextSpace(float space) {
        mFormToTextSpace = space;
    }

    public float getFormToTextSpace() {
        return mFormToTextSpace;
    }
}
