/*
 * A horizontal progress bar that draws the current percentage over the bar as centered black 12sp
 * text.
 */
package com.example.administrator.zhongyi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * 水平进度条，中间显示百分比
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        // Passing progressBarStyleHorizontal as the default style makes it a horizontal bar even
        // when the layout sets no style.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // ascent is negative and descent is positive, so subtracting half their sum from the
        // mid-height lowers the baseline enough to center the glyphs vertically.
        float y = getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
        // Integer arithmetic truncates; progress 37 of max 200 gives 3700 / 200 = 18, drawn as
        // "18%".
        canvas.drawText(getProgress() * 100 / getMax() + "%", getWidth() / 2f, y, mPaint);
    }
}
