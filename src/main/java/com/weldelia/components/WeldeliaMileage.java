package com.weldelia.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.weldelia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Widget to display mileage data
 * After add custom view to XML layout:
 * <ul>
 * <li>call setMax(float) where default 100.0F</li>
 * <li>call setValue(float) where default 0.0F</li>
 * <li>call setStatus(int) where HEADER or WORK_DAY or HOLIDAY</li>
 * <li>call setPosition(int) if you set position = 0 you paint gradation on element</li>
 * <li>call setDate(String) in format "yyyy-MM-dd HH:mm:ss"</li>
 * <li>call setScale(String) where "hour", "day", "week", "month" or "year"</li>
 * </ul>
 */
public class WeldeliaMileage extends View {
	public static final int HEADER = 1;
	public static final int WORK_DAY = 2;
	public static final int HOLIDAY = 3;
	private int mGridLineColor = Color.GRAY;
	private int mGridLineWidth = 2;
	private int mMax = 100;

	/**
	 * Mileage position (0 draws the gradation)
	 */
	private int mPosition;
	private int mStatus;
	private String mDate;
	private String mScale;
	private int mValue;

	/**
	 * Constructor
	 * @param _context
	 */
	public WeldeliaMileage(Context _context) {
		super(_context);
		initData(_context);
	}
	
	/**
	 * Constructor
	 * @param _context
	 * @param _attrs
	 */
	public WeldeliaMileage(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
		initData(_context);
	}
	
	/**
	 * Constructor
	 * @param _context
	 * @param _attrs
	 * @param _defStyle
	 */
	public WeldeliaMileage(Context _context, AttributeSet _attrs, int _defStyle) {
		super(_context, _attrs, _defStyle);
		initData(_context);
	}

	/**
	 * Initialization of required fields
	 * @param _context
	 */
	private void initData(Context _context)
	{
		// mDate and mScale stay null here, so a WORK_DAY or HOLIDAY element drawn before setDate
		// and setScale are called shows no date.
		this.setMax(100.0f); //default max value is 100
		this.setStatus(HEADER);
		this.setPosition(0);
	}

	/**
	 * Get layout params
	 * @param _widthMeasureSpec
	 * @param _heightMeasureSpec
	 */
	@Override
	protected void onMeasure(int _widthMeasureSpec, int _heightMeasureSpec) {
		super.onMeasure(_widthMeasureSpec, _heightMeasureSpec);
	}
	
	/**
	 * Draw elements
	 * @param _canvas
	 */
	@Override
	protected void onDraw(Canvas _canvas) {
		super.onDraw(_canvas);		
		switch(mStatus){
			case HEADER:
				this.drawHeader(_canvas);
				break;
			case WORK_DAY:
				this.drawElement(_canvas, false);
				break;
			case HOLIDAY:
				this.drawElement(_canvas, true);
				break;
			// Any other status leaves the view blank.
			default:
				break;
		}
	}
	
	/**
	 * Draw header 
	 * @param _canvas - canvas
	 */
	private void drawHeader(Canvas _canvas) {
		Paint gridLinePaint = new Paint();
		gridLinePaint.setColor(mGridLineColor);
		gridLinePaint.setTextSize(18);
		gridLinePaint.setStrokeWidth(mGridLineWidth);
		gridLinePaint.setDither(true);
		gridLinePaint.setAntiAlias(true);
		// The bottom 70 px are left free for the rotated date drawn by the elements. drawElement
		// and drawGradation repeat the same bottom and step split, so ticks and bars line up
		// across the row.
		int bottom = getHeight() - 70;
		int step = bottom / 11;
		// Draws ten ticks at bottom - step * 1..10. Tick i is labelled with getNumber(i), which is
		// (i+1) tenths of mMax.
		for(int i = 0; i < 10; i++) {
			int pos = i + 1; 
			_canvas.drawLine(getWidth() - 8, bottom - step * (pos), 
				getWidth(), bottom - step * (pos), gridLinePaint);
			_canvas.drawText(getNumber(i), 3, bottom - step * (pos) + 6, gridLinePaint);
		}
		_canvas.drawLine(getWidth() - 2, 0, getWidth() - 2, bottom, gridLinePaint);
	}

	/**
	 * Draw mileage element
	 * @param _canvas - canvas
	 * @param _holiday - holiday boolean
	 */
	private void drawElement(Canvas _canvas, boolean _holiday) {
		Paint valuePaint = new Paint();
		valuePaint.setTextSize(16);
		valuePaint.setColor(mGridLineColor);
		valuePaint.setDither(true);
		valuePaint.setAntiAlias(true);
		int bottom = getHeight() - 70;
		int step = bottom / 11;
		int maxHeightValue = bottom - step;
		if(_holiday) {
			valuePaint.setColor(getResources().getColor(R.color.color_orange));
		} else {
			valuePaint.setColor(getResources().getColor(R.color.color_blue));
		}
    	// The bar height scales mValue against mMax over bottom - step, which is the height of the
    	// top header tick. With a view height of 400, bottom is 330, step is 30 and the span is
    	// 300, so a value of 50 out of 100 gives startYpos 330 - 150 = 180.
    	int startYpos = bottom - (int)((mValue / (float)mMax) * maxHeightValue);
		Rect rect = new Rect(0, startYpos, getWidth() - 2, bottom);
		_canvas.drawRect(rect, valuePaint);
		
		// This runs after the bar is drawn so the ticks sit on top of it. Only the element at
		// position 0 carries them.
		if(mPosition == 0) {
			drawGradation(_canvas);
		}
		
		Paint gridLinePaint = new Paint();
		gridLinePaint.setTextSize(16);
		gridLinePaint.setColor(mGridLineColor);
		gridLinePaint.setStrokeWidth(mGridLineWidth);
		gridLinePaint.setDither(true);
		gridLinePaint.setAntiAlias(true);
		gridLinePaint.setTextAlign(Paint.Align.CENTER);
		_canvas.drawLine(0, bottom, getWidth(), bottom, gridLinePaint);
		
		// Moving the origin to the right edge and rotating by 90 degrees makes the date read
		// downward. The point (getHeight() - 30, 30) lands 30 px in from the bottom-right corner,
		// and the paint's CENTER alignment centres the text on it.
		_canvas.translate(getWidth(), 0);
		_canvas.rotate(90);
		String dateString = getDate();
		Rect tb = new Rect();
		gridLinePaint.getTextBounds(dateString, 0, dateString.length(), tb);
		_canvas.drawText(dateString, getHeight() - 30, 30, gridLinePaint);
		_canvas.translate(0, getHeight());
		_canvas.rotate(-90);
	}

	/**
	 * Returns "" when mDate cannot be parsed, when mDate or mScale is null, or when mScale is none
	 * of the five known scales. "day" and "week" use the same pattern.
	 */
	private String getDate(){
		Date date = null;
    	String resultDate = "";
    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   		try {
   		    try {
				date = format.parse(mDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
   		    if(mScale.equals("hour")){
   		    	format = new SimpleDateFormat("HH:mm");
   		    	resultDate = format.format(date);
   		    } else if(mScale.equals("day")){
   		    	format = new SimpleDateFormat("dd.MM.yy");
   		    	resultDate = format.format(date);
   		    } else if(mScale.equals("week")){
   			    format = new SimpleDateFormat("dd.MM.yy");
   		    	resultDate = format.format(date);
   		    } else if(mScale.equals("month")){
   		    	format = new SimpleDateFormat("MM.yyyy");
   		    	resultDate = format.format(date);
   		    } else if(mScale.equals("year")){
   		    	format = new SimpleDateFormat("yyyy");
   		    	resultDate = format.format(date);
   		    }
   		} catch(Exception e) {
   			resultDate = "";
   			e.printStackTrace();
   		}
   		return resultDate;
	}
	
	/**
	 * Draw gradation every element
	 * @param _canvas - canvas
	 */
	private void drawGradation(Canvas _canvas) {
		Paint gridLinePaint = new Paint();
		gridLinePaint.setColor(mGridLineColor);
		gridLinePaint.setTextSize(16);
		gridLinePaint.setStrokeWidth(mGridLineWidth);
		gridLinePaint.setDither(true);
		gridLinePaint.setAntiAlias(true);
		int bottom = getHeight() - 70;
		int step = bottom / 11;
		for(int i = 0; i < 10; i++) {
			int pos = i + 1; 
			_canvas.drawLine(0, bottom - step * (pos), 5,
					bottom - step * (pos), gridLinePaint);
		}
	}
	
	/**
	 * Get position string for draw 
	 * @param _position - position mileage number
	 * 
	 * @return string - additional whitespace and number
	 */
	private String getNumber(int _position){
		int value = (mMax * (_position + 1)) / 10;
		String result = "" + value;
		// Leading spaces pad shorter numbers so the labels drawn from x = 3 roughly right-align.
		// Values of 1000 or more get no padding.
		if(value < 1000 && value > 99) {
			result = "  " + value;
		}
		if(value < 100 && value > 9) {
			result = "    " + value;
		}
		if(value < 10) {
			result = "      " + value;
		}
		return result;
	}
	
	/**
	 * Set max value field
	 * @param _max - max value
	 * 
	 */
	public void setMax(float _max) {
		// The fraction is dropped, and mMax stays an int for the integer division in getNumber.
		this.mMax = (int)_max;
	}
	
	/**
	 * Set shot status(header, work or holidays)
	 * @param _status
	 */
	public void setStatus(int _status){
		this.mStatus = _status;
	}
	
	/**
	 * Set current mileage position
	 * @param _position
	 */
	public void setPosition(int _position){
		this.mPosition = _position;
	}
	
	/**
	 * Set date field
	 * @param _date
	 */
	public void setDate(String _date){
		this.mDate = _date;
	}
	
	/**
	 * Set scale field (month, week, day etc.)
	 * @param _scale
	 */
	public void setScale(String _scale){
		this.mScale = _scale;
	}
	
	/**
	 * Set current mileage value
	 * @param _value
	 */
	public void setValue(float _value){
		// The value is stored truncated to int, so 12.7 draws as 12.
		this.mValue = (int)_value;
	}
	
	/**
	 * Return gridline color
	 * @return gridline color
	 */
	public int getGridLineColor() {
		return mGridLineColor;
	}
	
	/**
	 * Set gridline color
	 * @param _gridLineColor
	 */
	public void setGridLineColor(int _gridLineColor) {
		this.mGridLineColor = _gridLineColor;
	}
	
	/**
	 * Return gridline width
	 * @return gridline width
	 */
	public int getGridLineWidth() {
		return mGridLineWidth;
	}
	
	/**
	 * Set gridline width
	 * @param _gridLineWidth - gridline width
	 */
	public void setGridLineWidth(int _gridLineWidth) {
		this.mGridLineWidth = _gridLineWidth;
	}
}
