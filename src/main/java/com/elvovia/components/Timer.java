/*
 * Draws a circular countdown badge over the TextView's own text: a translucent white disc, an
 * outline that turns grey at zero, a pie wedge clockwise from twelve o'clock, and a centred prefix
 * and label. When start and stop times are both set, each onDraw takes total, elapsed and label
 * from FilmTotaalUtils and runs calculateProgress. Otherwise the values given to setProgress and
 * setProgressLabel stay in place. calculateProgress sets the sweep, wedge colour and prefix that
 * the drawing code then reads. The static scale and resources hold the density from the most
 * recently constructed instance.
 */
package com.elvovia.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

import com.elvovia.data.FilmTotaalUtils;

public class Timer extends AppCompatTextView {

    /**
     * The initial label is shown until addText, setProgressLabel or a time-driven redraw replaces
     * it.
     */
    private String label = "55m";
    private float mStart;
    private float mSweep;
    private long startTime = 0;
    private long stopTime = 0;
    private String prefixLabel = "";
    private int background;
    private static float scale;
    private RectF mBigOval;
    private RectF rect;
    private static Resources resources;
    private Paint mPaint = new Paint();

    public Timer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(0xFFFF0000);

        resources = context.getResources();
        scale = resources.getDisplayMetrics().density;
        setMeasuredDimension((int)(60f * scale), (int)(60f * scale));

        // Within the unscaled 60-unit box, rect is the outer disc and mBigOval is inset 4 more
        // units, leaving a white ring around the wedge.
        mBigOval = new RectF(6f, 6f, 52f, 52f);
        rect = new RectF(2f,2f,56f,56f);
        mSweep = 220f;
        background = Color.argb(255,230, 130, 130);
    }

    public void addText(String text) {
        Log.d("MyComp", text);
        setText(text);
        this.label = text;
    }

    public void setProgress(int maxtime, int currentTime) {
        calculateProgress(maxtime, currentTime);
        invalidate();
    }

    /**
     * The sweep is the elapsed fraction of a full turn: 45 of 90 gives 180 degrees, green and
     * prefix "nog", and 90 of 90 gives 360, orange and no prefix. Negative time clamps to 0 with
     * purple and "over". Elapsed 0 also yields "over", but with a green background. Above maxtime
     * the sweep exceeds 360 and the background keeps its last colour.
     */
    private void calculateProgress(int maxtime, int currentTime) {
        mSweep = (float) (((float) currentTime / maxtime) * 360.0);
        if(mSweep < 0) {
            mSweep = 0;
            background = Color.argb(255, 175, 75, 155);
        } else if(currentTime < maxtime) {
            background = Color.argb(255, 155, 215, 155);
        } else if(currentTime == maxtime) {
            background = Color.parseColor("#F48024");
        }

        if(mSweep == 0) {
            prefixLabel = "over";
        } else if(currentTime < maxtime) {
            prefixLabel = "nog";
        } else {
            prefixLabel = "";
        }
    }

    public void setProgressLabel(String progressLabel) {
        this.label = progressLabel;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // longs are initially 0. only recalculate the progress if both are not 0, and we can accurately proceed
        if(startTime != 0l && stopTime != 0l) {
            int totalTime = FilmTotaalUtils.getMovieTotalTime(startTime, stopTime);
            int currentTime = FilmTotaalUtils.getMovieCurrentProgress(startTime, stopTime);
            label = FilmTotaalUtils.getMovieProgressLabel(startTime, stopTime);
            calculateProgress(totalTime, currentTime);

            // When elapsed time passes the total, the badge is skipped and only the TextView's own
            // drawing remains.
            if (currentTime > totalTime) {
                return;
            }
        }
        // Coordinates below are in dp because the canvas is scaled by density; restore undoes the
        // scaling.
        canvas.save();
        canvas.scale(scale,scale);

        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAlpha(180);
        canvas.drawOval(rect, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        // The outline is green while any sweep remains and grey at 0. Its opaque colour also
        // replaces the 180 alpha used for the disc.
        if(mSweep > 0) {
            mPaint.setColor(Color.parseColor("#339933"));
        } else {
            mPaint.setColor(Color.parseColor("#666666"));
        }
        canvas.drawOval(rect, mPaint);
        mPaint.setAlpha(255);
        mStart = 270f;

        // draw big chronometer arcs
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#BBBBBB"));
        // drawArcs swaps this grey for background; start 270 is the top, and useCenter makes a pie
        // slice.
        drawArcs(canvas, mBigOval, true, mPaint);

        if(!prefixLabel.equals("")) {
            mPaint.setTextSize(12);
            // Half the measured width is subtracted so the prefix centres on x 28; the label below
            // centres on x 29 the same way.
            int prefixWidthOffset = (int)mPaint.measureText(prefixLabel)/2;
            mPaint.setColor(Color.parseColor("#333333"));
            canvas.drawText(prefixLabel, 28-prefixWidthOffset,20, mPaint);
        }
        mPaint.setTextSize(14);
        int widthOffset = (int)mPaint.measureText(label)/2;
        mPaint.setColor(Color.parseColor("#000000"));
        canvas.drawText(label, 29-widthOffset,34, mPaint);
        canvas.restore();
    }

    /**
     * Ignores the paint's current colour and always draws the wedge in background.
     */
    private void drawArcs(Canvas canvas, RectF rectf, boolean useCenter, Paint paint) {
        paint.setColor(background);
        canvas.drawArc(rectf, mStart, mSweep, useCenter, paint);
    }

    // SETTERS FOR LONG VALUES
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    /**
     * Overwritten on the next calculateProgress run, so it only lasts while no progress is
     * recomputed.
     */
    public void setPrefixLabel(String prefixLabel) {
        this.prefixLabel = prefixLabel;
    }
    // SETTERS END
}
