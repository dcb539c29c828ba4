/*
 * Draws a circular rating badge over the TextView's own text: a translucent white disc, then an
 * outline and a translucent pie wedge coloured by the rating, then the rating as centred text.
 * setValue parses the rating, and each onDraw derives the colours and the label from it, so no
 * other label survives a redraw. The wedge spans a full circle unless setProgress narrows it. The
 * background colour calculateProgress picks is replaced in onDraw, so only its sweep reaches the
 * screen. scale and resources are static and shared by all instances.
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

import com.elvovia.custom.Utils;
import com.elvovia.moviestvnl.R;

public class RatingNumber extends AppCompatTextView {
    private static final String TAG = RatingNumber.class.getSimpleName();
    private String label = "7.2";
    private float mStart;
    private float mSweep;
    private long startTime = 0;
    private long stopTime = 0;
    private double mValue = 9.4;
    private int background;
    private static float scale;
    private RectF mBigOval;
    private RectF rect;
    private static Resources resources;
    private Paint mPaint = new Paint();

    public RatingNumber(Context context, AttributeSet attributeSet) {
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
        // The box is 50 units; rect fills it to 2 units from each edge, and mBigOval sits 4 units
        // inside rect.
        setMeasuredDimension((int)(50f * scale), (int)(50f * scale));

        mBigOval = new RectF(6f, 6f, 42f, 42f);
        rect = new RectF(2f,2f,46f,46f);
        // Defaults draw a complete disc: a 360-degree sweep starting at angle 0, which is three
        // o'clock.
        mSweep = 360f;
        mStart = 0f;
        background = Color.argb(255,230, 130, 130);
    }

    public void addText(String text) {
        Log.d("RatingNumber", text);
        setText(text);
        this.label = text;
    }


    /**
     * Text that is not a number, such as "N/A", sets the rating to 0 and so to the grey band.
     * Double.parseDouble throws NullPointerException on null, which this catch does not handle.
     */
    public void setValue(String value) {
        try {
            this.mValue = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            this.mValue = 0;
        }
        invalidate();
    }

    public void setProgress(int maxtime, int currentTime) {
        calculateProgress(maxtime, currentTime);
        invalidate();
    }

    private void calculateProgress(int maxtime, int currentTime) {
        // The sweep is currentTime/maxtime of a full turn, for example 3 of 4 gives 270 degrees. A
        // negative ratio clamps to 0.
        mSweep = (float) (((float) currentTime / maxtime) * 360.0);
        Utils.debugMessage(TAG, "Max:"+maxtime+" current:"+currentTime+" mSweep="+mSweep);
        if(mSweep < 0) {
            mSweep = 0;
            background = Color.argb(255, 175, 75, 155);
        } else if(currentTime < maxtime) {
            background = Color.argb(255, 155, 215, 155);
        }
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

        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAlpha(180);
        canvas.drawOval(rect, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);

        // Bands are checked from the top down, so a rating lands in the first band it reaches: 7.5
        // fails 9 and 8 and gets the 7 band. The outline takes the opaque colour, and background
        // gets the same RGB at alpha 111 for the wedge.
        if(mValue >= 9) {
            mPaint.setColor(Color.parseColor("#FFFF00"));
            background = Color.argb(111, 255, 255, 0);
        } else if(mValue >= 8) {
            mPaint.setColor(Color.parseColor("#92D14F"));
            background = Color.argb(111, 146, 209, 79);
        } else if(mValue >= 7) {
            mPaint.setColor(Color.parseColor("#00CC99"));
            background = Color.argb(111, 0, 204, 153);
        } else if(mValue >= 6) {
            mPaint.setColor(Color.parseColor("#01B0F1"));
            background = Color.argb(111, 1, 176, 241);
        } else if(mValue >= 5) {
            mPaint.setColor(Color.parseColor("#0071C1"));
            background = Color.argb(111, 0, 113, 193);
        } else {
            mPaint.setColor(Color.parseColor("#7D7D7D"));
            background = Color.argb(111, 125, 125, 125);
        }

        canvas.drawOval(rect, mPaint);

        mPaint.setAlpha(255);

        // draw big chronometer arcs
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#BBBBBB"));
        drawArcs(canvas, mBigOval, true, mPaint);

        // Concatenating a double always keeps a decimal, so a rating of 8 shows as "8.0". This
        // replaces any label set through addText or setProgressLabel.
        this.label = this.mValue+"";

        mPaint.setTextSize(20);
        int widthOffset = (int)mPaint.measureText(label)/2;
        mPaint.setColor(getResources().getColor(R.color.rating_component_foreground));
        // Centred by moving left from x 23 by half the measured width, near the middle of the
        // disc.
        canvas.drawText(label, 23-widthOffset,31, mPaint);
        canvas.restore();
    }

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
}
