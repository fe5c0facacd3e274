/*
 * Shows one WeldeliaMileage view per entry of an APIMileage, copying the shared max, the position
 * and the entry's value, date and scale into it. Each entry is marked HOLIDAY or WORK_DAY from its
 * holiday flag or, for the "day" scale, from whether its date falls on a weekend.
 */
package com.weldelia.components;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.weldelia.R;
import com.weldelia.model.APIMileage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MileageAdapter extends ArrayAdapter<Void> {

	// Values
	private APIMileage mMileage;
	/**
	 * Read once in the constructor and given to every row, so all rows share the same maximum.
	 */
	private float mMax;

	private LayoutInflater mInflater = null;

	private Activity mActivity;

	public MileageAdapter(Activity activity, APIMileage mileage) {
		super(activity, R.layout.activity_driving_style_3_element, R.id.driving_style_mileage_element);
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMileage = mileage;
		mActivity = activity;
		mMax = mileage.getMax();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row, so nothing carries over from a previously shown position.
		View view = mInflater.inflate(R.layout.activity_driving_style_3_element, null);
		WeldeliaMileage mileage = (WeldeliaMileage) view.findViewById(R.id.driving_style_mileage_element);
		
		mileage.setMax(mMax);
		mileage.setPosition(position);
		// Because && binds tighter than ||, a flagged holiday gets HOLIDAY for any scale, while a
		// Saturday or Sunday counts only when the scale is "day".
		if (mMileage.getDataHoliday(position) || isHoliday(mMileage.getDataTime(position)) && mMileage.getScale().equals("day")) {
			/* Holiday or weekend */
			mileage.setStatus(WeldeliaMileage.HOLIDAY);
		} else {
			/* Normal day */
			mileage.setStatus(WeldeliaMileage.WORK_DAY);
		}
		mileage.setValue(mMileage.getDataValue(position));
		mileage.setDate(mMileage.getDataTime(position));
		mileage.setScale(mMileage.getScale());

		return view;
	}
	
	/**
	 * Parses the date with the pattern "yyyy-MM-dd HH:mm:ss" and reports true only for Saturday or
	 * Sunday.
	 */
	private boolean isHoliday (String date){
		boolean result = false;
		try {
			
			SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar c = Calendar.getInstance();
			// If the string does not match the pattern, the exception is printed and the result
			// stays false, so the entry is shown as a work day unless its holiday flag is set.
			c.setTime(sdf.parse(date));
			int day_of_week = c.get(Calendar.DAY_OF_WEEK);
			if (day_of_week == Calendar.SUNDAY || day_of_week == Calendar.SATURDAY ) result = true;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return	result;
	}

	@Override
	public int getCount() {
		// The row count comes straight from the mileage data, matching the positions used with its
		// getData methods.
		return mMileage.getCount();
	}

}
