/*
 * Draws a grey 270-degree track and a green arc over it whose sweep is proportional to the last
 * value passed to setCurrentValues, which triggers the redraw.
 */
package com.obnedor.server.websocket.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that shows a buffering percentage (0-100) as a coloured arc with the number in its middle.
 */
public class ColorArcProgressBar extends View {
    /**
     * Angles run clockwise from three o'clock, so the ring starts at the lower left and leaves a
     * 90-degree gap at the bottom.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float currentValues;

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCurrentValues(float currentValues) {
        this.currentValues = currentValues;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // Geometry follows the smaller side: a 120 by 120 view gets a 10-pixel stroke and bounds
        // from 10 to 110, which keeps the whole stroke inside the view.
        float stroke = size / 12;
        arcPaint.setStrokeWidth(stroke);
        bounds.set((getWidth() - size) / 2 + stroke, (getHeight() - size) / 2 + stroke,
                (getWidth() + size) / 2 - stroke, (getHeight() + size) / 2 - stroke);
        arcPaint.setColor(Color.DKGRAY);
        canvas.drawArc(bounds, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        arcPaint.setColor(Color.rgb(0x2E, 0xCC, 0x71));
        // The sweep scales linearly, so a value of 50 sweeps 135 degrees.
        canvas.drawArc(bounds, START_ANGLE, SWEEP_ANGLE * currentValues / 100, false, arcPaint);
        textPaint.setTextSize(size / 4);
        // The number is truncated to an int, and subtracting half of ascent plus descent centres
        // the text vertically on the middle.
        canvas.drawText((int) currentValues + "%", getWidth() / 2f,
                getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
