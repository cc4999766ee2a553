/*
 * Stand-in for the MPAndroidChart 2.0-era API, which no registry serves: only the members that the
 * app calls, written from its callers. Not the real library. It draws the data sets, the limit lines
 * of the left axis and the legend, and reports a tapped point; dragging and zooming are not drawn.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

import java.util.List;

/**
 * Draws each data set as a straight polyline with dots and value labels, plus the left axis, its
 * limit lines, x labels and legend. A tap selects the nearest point within 24 dp and marks it with
 * a vertical line. Unlike MPAndroidChart's LineChart, this stub never pans or zooms on touch.
 */
public class LineChart extends View {

    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final XAxis mXAxis = new XAxis();
    private final Legend mLegend = new Legend();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContent = new RectF();

    private LineData mData;
    private OnChartValueSelectedListener mListener;
    private String mNoDataText = "No chart data available.";
    private String mDescription = "";
    private boolean mDrawGridBackground = true;
    private int mBorderColor = Color.BLACK;
    private boolean mHighlightEnabled = true;
    private boolean mTouchEnabled = true;
    /**
     * These three flags are stored but never read in this stub, so the chart stays fixed, unlike
     * MPAndroidChart, whose chart drags, scales and pinch-zooms with touch when they are set.
     */
    private boolean mDragEnabled = true, mScaleEnabled = true, mPinchZoom;
    private Entry mHighlighted;
    private int mHighlightedSet;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setData(LineData data) {
        mData = data;
        mHighlighted = null;
    }

    public LineData getData() {
        return mData;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mListener = listener;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private boolean hasData() {
        return mData != null && mData.getEntryCount() > 0;
    }

    /** Left axis range {min, max} over every entry and limit line. */
    private float[] yRange() {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getEntries()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        return mAxisLeft.range(min, max);
    }

    private float xPx(int xIndex) {
        int n = Math.max(mData.getXVals().size() - 1, 1);
        return mContent.left + mContent.width() * xIndex / n;
    }

    private float yPx(float val, float[] range) {
        return mContent.bottom - mContent.height() * (val - range[0]) / (range[1] - range[0]);
    }

    private void layoutContent() {
        float legendHeight = mLegend.isEnabled() ? dp(mLegend.getTextSize()) * 2 : 0;
        float left = mAxisLeft.isEnabled() ? dp(mAxisLeft.getTextSize()) * 3 : dp(8);
        // An enabled right axis only reserves a margin here and its line and labels are never
        // drawn, unlike MPAndroidChart, which draws the right axis when it is enabled.
        float right = mAxisRight.isEnabled() ? dp(mAxisRight.getTextSize()) * 3 : dp(8);
        mContent.set(left, dp(8), getWidth() - right,
                getHeight() - dp(mXAxis.getTextSize()) * 1.8f - legendHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.FILL);
        if (!hasData()) {
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextSize(dp(12));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        layoutContent();
        float[] range = yRange();
        if (mDrawGridBackground) {
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mPaint);
        }
        drawAxes(canvas, range);
        for (LimitLine l : mAxisLeft.getLimitLines()) {
            float y = yPx(l.getLimit(), range);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(l.getLineColor());
            mPaint.setStrokeWidth(dp(l.getLineWidth()));
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(l.getTextColor());
            mPaint.setTextSize(dp(l.getTextSize()));
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(l.getLabel(), mContent.right - dp(2), y - dp(2), mPaint);
        }
        List<LineDataSet> sets = mData.getDataSets();
        for (LineDataSet set : sets) {
            Path path = new Path();
            for (Entry e : set.getEntries()) {
                float x = xPx(e.getXIndex()), y = yPx(e.getVal(), range);
                if (path.isEmpty()) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getCircleColor());
            for (Entry e : set.getEntries()) {
                canvas.drawCircle(xPx(e.getXIndex()), yPx(e.getVal(), range), dp(set.getCircleSize()) / 2, mPaint);
            }
            if (set.isDrawValuesEnabled()) {
                mPaint.setTextSize(dp(9));
                mPaint.setTextAlign(Paint.Align.CENTER);
                for (Entry e : set.getEntries()) {
                    canvas.drawText(String.valueOf(e.getVal()), xPx(e.getXIndex()), yPx(e.getVal(), range) - dp(5), mPaint);
                }
            }
        }
        if (mHighlighted != null) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(1));
            mPaint.setColor(sets.get(mHighlightedSet).getHighLightColor());
            float x = xPx(mHighlighted.getXIndex());
            canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
        }
        drawLegend(canvas, sets);
    }

    private void drawAxes(Canvas canvas, float[] range) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1));
        mPaint.setColor(mBorderColor);
        canvas.drawLine(mContent.left, mContent.bottom, mContent.right, mContent.bottom, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.DKGRAY);
        if (mAxisLeft.isEnabled()) {
            canvas.drawLine(mContent.left, mContent.top, mContent.left, mContent.bottom, mPaint);
            mPaint.setTextSize(dp(mAxisLeft.getTextSize()) * 0.8f);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i <= 4; i++) {
                float val = range[0] + (range[1] - range[0]) * i / 4;
                canvas.drawText(String.valueOf(Math.round(val)), mContent.left - dp(3), yPx(val, range), mPaint);
            }
        }
        if (mXAxis.isEnabled()) {
            List<String> xVals = mData.getXVals();
            mPaint.setTextSize(dp(mXAxis.getTextSize()) * 0.8f);
            mPaint.setTextAlign(Paint.Align.CENTER);
            int step = Math.max(1, xVals.size() / 6);
            for (int i = 0; i < xVals.size(); i += step) {
                canvas.drawText(xVals.get(i), xPx(i), mContent.bottom + dp(mXAxis.getTextSize()) * 1.2f, mPaint);
            }
        }
        if (mDescription.length() > 0) {
            mPaint.setTextSize(dp(9));
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, mContent.right, mContent.bottom - dp(4), mPaint);
        }
    }

    private void drawLegend(Canvas canvas, List<LineDataSet> sets) {
        if (!mLegend.isEnabled()) {
            return;
        }
        float size = dp(mLegend.getTextSize());
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(size);
        mPaint.setTextAlign(Paint.Align.LEFT);
        float space = dp(mLegend.getFormToTextSpace()), width = 0;
        for (LineDataSet set : sets) {
            width += size + space + mPaint.measureText(set.getLabel()) + size;
        }
        float x = (getWidth() - width) / 2, y = getHeight() - size * 0.6f;
        for (LineDataSet set : sets) {
            mPaint.setColor(set.getColor());
            canvas.drawRect(x, y - size * 0.8f, x + size * 0.8f, y, mPaint);
            x += size + space;
            mPaint.setColor(Color.DKGRAY);
            canvas.drawText(set.getLabel(), x, y, mPaint);
            x += mPaint.measureText(set.getLabel()) + size;
        }
    }

    /** Where an entry of the data is drawn, in pixels of this view. */
    public PointF getPosition(Entry e) {
        layoutContent();
        return new PointF(xPx(e.getXIndex()), yPx(e.getVal(), yRange()));
    }

    /** A tap selects the nearest point and tells the listener; a tap far from every point clears it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || !hasData()) {
            return false;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        layoutContent();
        float[] range = yRange();
        Entry nearest = null;
        int nearestSet = -1;
        float best = dp(24);
        List<LineDataSet> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            for (Entry e : sets.get(i).getEntries()) {
                float d = (float) Math.hypot(xPx(e.getXIndex()) - event.getX(), yPx(e.getVal(), range) - event.getY());
                if (d < best) {
                    best = d;
                    nearest = e;
                    nearestSet = i;
                }
            }
        }
        if (nearest == null || !mHighlightEnabled) {
            mHighlighted = null;
            if (mListener != null) {
                mListener.onNothingSelected();
            }
        } else {
            mHighlighted = nearest;
            mHighlightedSet = nearestSet;
            if (mListener != null) {
                mListener.onValueSelected(nearest, nearestSet, new Highlight(nearest.getXIndex()));
            }
        }
        invalidate();
        return true;
    }
}
