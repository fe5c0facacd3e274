package com.weldelia.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.weldelia.R;
import com.weldelia.utils.LoggerHelper;

public class WeldeliaProgressBar extends View {
    private int mMax = 100, mProgress = 0;	//mMax = 100%
    private int mStatus;
    private Drawable mBackground, mIndicator, mProgressWhite, mProgressWhiteNew;
    private TextPaint mTextPaint;
    private float mValue = 0.0f;
    
    /**
     * Constructor
     * @param _context - app context
     */
	public WeldeliaProgressBar(Context _context) {
		super(_context);
		initData(_context);
	}
	
	/**
	 * Constructor advanced
	 * @param _context - app context
	 * @param _attrs - attribute set
	 */
	public WeldeliaProgressBar(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
		initData(_context);
	}
	
	/**
	 * Constructor full advanced
	 * @param _context - app context
	 * @param _attrs - attribute set
	 * @param _defStyle - default style
	 */
	public WeldeliaProgressBar(Context _context, AttributeSet _attrs, int _defStyle) {
		super(_context, _attrs, _defStyle);
		initData(_context);
	}
	
	/**
	 * Initialization container
	 * @param _context - view context
	 */
	private void initData(Context _context){
		mBackground = _context.getResources().getDrawable(R.drawable.progress);
		mIndicator = _context.getResources().getDrawable(R.drawable.progress_indicator);
		mProgressWhite = _context.getResources().getDrawable(R.drawable.progress_background);
		mProgressWhiteNew = _context.getResources().getDrawable(R.drawable.progress_background_new);
		mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		mTextPaint.density = getResources().getDisplayMetrics().density;
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(18);
		mTextPaint.setFakeBoldText(true);
		this.setProgress(mProgress, this.mValue);
		this.setMax(100);
	}
	
	/**
	 * On measure
	 */
	@Override
	protected void onMeasure(int _widthMeasureSpec, int _heightMeasureSpec) {
		super.onMeasure(_widthMeasureSpec, _heightMeasureSpec);
	}
	
	/**
	 * On draw progress bar (based on progress in percent)
	 */
	@Override
	protected void onDraw(Canvas _canvas) {
		super.onDraw(_canvas);
		int mOffsetLeft = 20;
		int mOffsetRight = 35;
		// The track fills the lower third of the view, and the space above it holds the indicator.
		Rect rect = new Rect(mOffsetLeft, (int)(getHeight() / 1.5f),
				getWidth() - mOffsetRight, getHeight());
		mBackground.setBounds(rect);
		mBackground.draw(_canvas);
		
		// Progress is read as a percent of the track width, regardless of mMax. A width of 335
		// leaves 300 px, so mProgress 50 gives 150.
		int progress = (mProgress * (getWidth() - mOffsetRight)) / 100;

		LoggerHelper.e(this, "progress = " + progress);
		LoggerHelper.e(this, "mProgress = " + mProgress);
		if(progress == 0) {
			Rect rect1 = new Rect(mOffsetLeft, (int)(getHeight() / 1.5f),
					getWidth() - mOffsetRight, getHeight());
			mProgressWhite.setBounds(rect1);
			mProgressWhite.draw(_canvas);
		} else {
			// The white overlay is drawn from progress to the right end and never starts left of
			// 40 px, so a small nonzero progress still shows a visible filled part.
			if(progress < 40 && mProgress > 0)
				progress = 40;
			Rect rect1 = new Rect(progress, (int)(getHeight() / 1.5f),
					getWidth() - mOffsetRight, getHeight());
			mProgressWhiteNew.setBounds(rect1);
			mProgressWhiteNew.draw(_canvas);
		}
		
		if (mIndicator == null)
			return;

        progress = (mProgress * (getWidth() - mOffsetRight)) / 100;
        Rect rect1 = new Rect(0, 0, 56, 32);
        mIndicator.setBounds(rect1);
        int val = (progress != 0) ? mOffsetRight/progress : mOffsetRight/1;
        // The indicator bounds are fixed at 56x32, so this shifts it by 26 to centre it on the
        // fill edge. val is 35/progress in integer maths and becomes 0 once progress exceeds 35.
        // For example, 150 + 0 - 26 = 124, and the result never goes below 10.
        progress = progress + val - (getIndicatorWidth() / 2 - 2);
        progress = (progress < 10) ? 10 : progress;
        _canvas.translate(progress, 0);
        mIndicator.draw(_canvas);
        // Zero prints as "0"; other values go through Float.toString, for example "12.5".
        String text = (mValue == 0.0f)?"0":Float.toString(mValue);
        _canvas.drawText(text, getIndicatorWidth() / 2, 
        		getIndicatorHeight() / 2 + 3, mTextPaint);
	}
	
	/**
	 * Get indicator width
	 * @return indicator width
	 */
	private int getIndicatorWidth() {
          return mIndicator == null ? 0 : mIndicator.copyBounds().width();
      }

	/**
	 * Get indicator height
	 * @return indicator height
	 */
  	private int getIndicatorHeight() {
  		return mIndicator == null ? 0 : mIndicator.copyBounds().height();
   	}
  	
	/**
	 * Set max value
	 * @param _max - max value
	 */
	public void setMax(int _max) {
		this.mMax = _max;
	}
	
	/**
	 * Set progress value
	 * @param _progress - current value
	 * @param _value - value shown on the indicator
	 */
	public void setProgress(int _progress, float _value) {
		// This is the only setter that requests a redraw; setMax and setStatus do not.
		this.mProgress = _progress;
		this.mValue = _value;
		invalidate();
	}
	
	/**
	 * Set status
	 * @param _status - current status
	 */
	public void setStatus(int _status) {
		this.mStatus = _status;
	}
}
