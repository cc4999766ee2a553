/*
 * Stand-in for the MPAndroidChart 2.0-era API, which no registry serves: only the members that the
 * app calls, written from its callers. Not the real library.
 */
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class YAxis extends ComponentBase {

    private boolean mStartAtZero = true;
    private Float mAxisMinValue;
    private float mSpaceTop = 10f, mSpaceBottom = 10f;
    private final List<LimitLine> mLimitLines = new ArrayList<>();

    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
    }

    public void setAxisMinValue(float min) {
        mAxisMinValue = min;
    }

    /** Space above the largest value, in percent of the range. */
    public void setSpaceTop(float percent) {
        mSpaceTop = percent;
    }

    public void setSpaceBottom(float percent) {
        mSpaceBottom = percent;
    }

    public void addLimitLine(LimitLine limitLine) {
        mLimitLines.add(limitLine);
    }

    public List<LimitLine> getLimitLines() {
        return mLimitLines;
    }

    /** The axis range {min, max} that shows values from dataMin to dataMax. */
    public float[] range(float dataMin, float dataMax) {
        float min = dataMin, max = dataMax;
        for (LimitLine l : mLimitLines) {
            min = Math.min(min, l.getLimit());
            max = Math.max(max, l.getLimit());
        }
        if (mStartAtZero) {
            min = Math.min(min, 0f);
        }
        if (mAxisMinValue != null) {
            min = mAxisMinValue;
        }
        float span = max - min == 0 ? 1f : max - min;
        if (mAxisMinValue == null) {
            min -= span * mSpaceBottom / 100f;
        }
        return new float[]{min, max + span * mSpaceTop / 100f};
    }
}
