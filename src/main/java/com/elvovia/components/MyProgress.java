/*
 * Draws a fixed-size circular progress dial as a plain View: a white disc with a grey outline, a
 * grey pie wedge from twelve o'clock, and a label at a fixed spot. setProgress sets the wedge
 * angle and setProgressLabel the text, each followed by invalidate to redraw. The density in scale
 * and the resources read by convertDpToPixel are static, shared by all instances.
 */
package com.elvovia.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MyProgress extends View {

    private String label = "25m";
    private float mSweep;
    private Paint mPaint;
    RectF rect;
    private RectF mBigOval;
    private static float scale;
    private static Resources resources;
    Paint paint;
    private float mStart;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always asks for 54 dp square. mBigOval is created
        // here, so it exists only after the first measure pass, which precedes onDraw.
        setMeasuredDimension((int) (54f *scale), (int) (54f * scale));

        mBigOval = new RectF(6f, 6f, 48f,48f);
    }

    /**
     * Multiplies by densityDpi over the 160 dpi baseline; for example 10 dp at 480 dpi gives 30
     * px. It reads the static resources, so a MyProgress must already have been constructed.
     */
    public static float convertDpToPixel(float dp){
        return dp * (resources.getDisplayMetrics().densityDpi / 160f);
    }

    public MyProgress(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initUI(context);
    }

    private void initUI(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(0xFFFF0000);
        resources = context.getResources();
        scale = resources.getDisplayMetrics().density;
        mSweep = 110f;
        rect = new RectF(2f,2f,52f,52f);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setProgress(int maxtime, int currentTime) {
        // No clamping: 30 of 120 gives 90 degrees, while currentTime above maxtime sweeps past a
        // full turn.
        mSweep = ((float) currentTime / maxtime) * 360;
        invalidate();
    }

    public void setProgressLabel(String progressLabel) {
        this.label = progressLabel;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        canvas.scale(scale,scale);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawOval(rect, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.parseColor("#666666"));
        canvas.drawOval(rect, mPaint);
        mStart = 270f;

        // draw big chronometer arcs
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#BBBBBB"));
        // Unlike the other badges, the wedge keeps the grey set just above, since this drawArcs
        // does not change the paint colour.
        drawArcs(canvas, mBigOval, true, mPaint);
        mPaint.setColor(Color.parseColor("#000000"));
        mPaint.setTextSize(12);
        // The label is not centred; x 16 and baseline 30 are fixed positions in the scaled 54-unit
        // box.
        canvas.drawText(label, 16, 30,mPaint);
        canvas.restore();
    }

    private void drawArcs(Canvas canvas, RectF rectf, boolean useCenter, Paint paint) {
        canvas.drawArc(rectf, mStart, mSweep, useCenter, paint);
    }
}
