/*
 * Stand-in for the MPAndroidChart 2.0-era API, which no registry serves: only the members that the
 * app calls, written from its callers. Not the real library.
 */
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {

    public enum XAxisPosition { BOTTOM }

    private XAxisPosition mPosition = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }
}
