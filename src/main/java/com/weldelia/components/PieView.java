/*
 * Draws a pie chart with three slices from three percentages, plus a percent label on each large
 * slice. The setters store percentages. calculate turns them into whole degrees: blue and green
 * are scaled, and orange takes the rest of 360. onDraw reads those degrees, so callers set the
 * values, call calculate and then redraw the view. clean resets everything to the grey empty state
 * and calls invalidate.
 */
package com.weldelia.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.weldelia.R;

public class PieView extends View{


    /**
     * These percentages, set by the setters, choose the empty state in onDraw and decide which
     * labels are shown.
     */
    private int mBluePercentage;
    private int mGreenPercentage;
    private int mOrangePercentage;


    /**
     * These sweep angles in degrees come from calculate. -1 means calculate has not run since
     * construction or clean, and onDraw then draws a grey disc.
     */
    private int mBlueValue = -1;
    private int mGreenValue = -1;
    private int mOrangeValue = -1;

    public PieView(Context _context) {
        super(_context);
    }

    public PieView(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
    }

    protected void onDraw(Canvas _canvas){
        super.onDraw(_canvas);
        Paint mBgPaints = new Paint();
        mBgPaints.setAntiAlias(true);
        mBgPaints.setStyle(Paint.Style.FILL);
        mBgPaints.setStrokeWidth(0.5f);
        mBgPaints.setTextSize(18f);
        mBgPaints.setDither(true);
        mBgPaints.setAntiAlias(true);
        mBgPaints.setTextAlign(Paint.Align.CENTER);
        Paint tPaint = new Paint();
        tPaint.setAlpha(0);
        // The transparent paint leaves the canvas unchanged under the default blend mode.
        _canvas.drawColor(tPaint.getColor());
        // The oval is inset 14 pixels on every side of the view, so the disc fits inside the view
        // bounds.
        RectF mOvals = new RectF(14, 14, getWidth() - 14, getHeight() - 14);

        if(mBluePercentage == 0 && mGreenPercentage == 0 && mOrangePercentage == 0){
            mBgPaints.setColor(Color.GRAY);
            _canvas.drawArc(mOvals, 0,
                    360, true,
                    mBgPaints);
        }else{
            // Canvas arcs start at three o'clock and sweep clockwise. Blue starts at 0, green
            // starts where blue ends, and orange starts after both, so the three arcs meet with no
            // gap.
            if(mBlueValue != -1){
                mBgPaints.setColor(getResources().getColor(R.color.color_blue));
                _canvas.drawArc(mOvals, 0,
                        mBlueValue, true , mBgPaints);
                mBgPaints.setColor(getResources().getColor(R.color.color_green));
                _canvas.drawArc(mOvals, 0 + mBlueValue,
                        mGreenValue, true, mBgPaints);
                mBgPaints.setColor(getResources().getColor(R.color.color_orange));
                _canvas.drawArc(mOvals, 0 + mBlueValue +
                                mGreenValue, mOrangeValue,
                        true, mBgPaints);
            }else{
                mBgPaints.setColor(Color.GRAY);
                _canvas.drawArc(mOvals, 0,
                        360, true,
                        mBgPaints);
            }
        }


        mBgPaints.setColor(getResources().getColor(R.color.text_white));

        float centerX = getWidth()/2f;
        float centerY = getHeight()/2f;

        // Labels sit at a quarter of the view width from the centre, along the middle angle of
        // each slice.
        float radius = centerX/2f;

        // A slice gets a label only when it is above 10 percent. At exactly 100 percent the label
        // goes in the centre, because the slice covers the whole disc.
        if((mBluePercentage > 10) && (mBluePercentage != 100)) {
            double radian = mBlueValue / 2.0 * Math.PI / 180.0;
            float x = (float) (centerX + radius * Math.cos(radian));
            // In screen coordinates y grows downward, so a positive sine moves the label down,
            // which matches the clockwise arcs.
            float y = (float) (centerY + radius * Math.sin(radian));
            _canvas.drawText(mBluePercentage + "%", x, y, mBgPaints);
        }else if(mBluePercentage == 100){
            _canvas.drawText(mBluePercentage + "%",centerX, centerY , mBgPaints);
        }

        if((mGreenPercentage > 10) && (mGreenPercentage != 100)) {
            // With blue 25 and green 33, blue sweeps 90 degrees and green about 118.8, truncated
            // to 118. The green label then sits at 90 + 59 = 149 degrees.
            double radian = (mGreenValue / 2.0 + mBlueValue) * Math.PI / 180.0;
            float x = (float) (centerX + radius * Math.cos(radian));
            float y = (float) (centerY + radius * Math.sin(radian));
            _canvas.drawText(mGreenPercentage + "%", x, y, mBgPaints);
        }else if(mGreenPercentage == 100){
            _canvas.drawText(mGreenPercentage + "%",centerX, centerY , mBgPaints);
        }

        if((mOrangePercentage > 10) && (mOrangePercentage != 100)) {
            double radian = (mOrangeValue / 2.0 + mBlueValue + mGreenValue) * Math.PI / 180.0;
            float x = (float) (centerX + radius *  Math.cos(radian));
            float y = (float) (centerY + radius * Math.sin(radian));
            // The label shows 100 minus blue and green, not mOrangePercentage, so the three labels
            // add up to 100.
            _canvas.drawText((100 - mBluePercentage - mGreenPercentage) + "%", x, y, mBgPaints);
        }else if(mOrangePercentage == 100) {
            _canvas.drawText(mOrangePercentage + "%",centerX, centerY , mBgPaints);
        }
    }

    public void setBlue(int blue) {
        this.mBluePercentage = blue;
    }

    public void setGreen(int green) {
        this.mGreenPercentage = green;
    }

    public void setOrange(int orange) {
        this.mOrangePercentage = orange;
    }

    /**
     * Only mBluePercentage and mGreenPercentage are scaled here. mOrangePercentage affects only
     * the all-zero check.
     */
    public void calculate(){
        // for 360 degree
        mBlueValue = (int) (3.6f * mBluePercentage);
        mGreenValue = (int)(3.6f *  mGreenPercentage);
        if(mBluePercentage == 0 && mGreenPercentage == 0 && mOrangePercentage == 0){
            mOrangeValue = 0;
        }else{
            // Orange takes the remainder so the sweeps total 360 despite truncation. With 25 and
            // 33, orange gets 360 - (90 + 118) = 152 degrees.
            mOrangeValue = 360 - (mBlueValue + mGreenValue);
        }
    }

    /**
     * invalidate is called so the grey empty disc appears without a separate redraw request.
     */
    public void clean(){
        mBlueValue = -1;
        mGreenValue = -1;
        mOrangeValue = -1;
        mBluePercentage = 0;
        mGreenPercentage = 0;
        mOrangePercentage = 0;
        invalidate();
    }
}
