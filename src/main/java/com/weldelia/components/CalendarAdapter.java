/*
 * Renders a year as twelve month grids, one per adapter position, and passes taps on day cells to
 * PeriodActivity. For each row, getView first resets every day button through fillClicks and then
 * fillMonth writes day numbers, "year month day" tags and colours into six week rows of buttons.
 * Colouring reads PeriodActivity's static mStartDateCalendar and mEndDateCalendar, so a selected
 * range appears in each row as it is next bound. onClick reads a cell's tag back into three
 * integers and hands them to PeriodActivity.clickOnElement.
 */
package com.weldelia.components;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldelia.PeriodActivity;
import com.weldelia.R;
import com.weldelia.utils.Dates;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarAdapter extends ArrayAdapter<Void> implements View.OnClickListener {

	private Activity mActivity;

	/**
	 * Only its YEAR field is read (in getView); the month and day set in the constructor have no
	 * effect on what is drawn, because each row passes its own position as the month.
	 */
	private GregorianCalendar mGregorianCalendar;

	/**
	 * Month names indexed by adapter position; since getCount returns 12, the resource needs at
	 * least twelve entries or getView throws an index error.
	 */
	private String[] mMonths;

	private LayoutInflater mInflater = null;

	public CalendarAdapter(Activity activity, int year) {
		super(activity, R.layout.activity_period_calendar);
		// The same layout given to super is inflated here for every new row.
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity = activity;

		mGregorianCalendar = (GregorianCalendar) GregorianCalendar.getInstance();
		mGregorianCalendar.set(year, 1, 1);
		mGregorianCalendar.set(Calendar.DAY_OF_MONTH, 1);

		mMonths = activity.getResources().getStringArray(R.array.period_months);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row still carries the previous month's labels, tags and colours; fillClicks
		// below clears them before fillMonth writes the new month, so these two calls must stay in
		// this order.
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.activity_period_calendar, null);
		}

		TextView month = (TextView) view.findViewById(R.id.period_month);
		// The position is also passed to fillMonth as a Calendar.MONTH value (0 for the first
		// month), so the name array must follow that same order.
		month.setText(mMonths[position]);

		/* Deleting */
		this.fillClicks(view);

		/* Filling */
		fillMonth(view, mGregorianCalendar.get(Calendar.YEAR), position);

		return view;
	}

	@Override
	public int getCount() {
		// One row per month of the year taken from mGregorianCalendar.
		return 12;
	}

	/**
	 * Walks day by day from the 1st until the month changes, placing each day in the week row
	 * given by WEEK_OF_MONTH and the column given by its weekday, then colours it by selected
	 * range, past or future.
	 */
	public void fillMonth(View view, int year, int month) {
		// Used only to split days up to and including today from later days.
		Calendar now = Calendar.getInstance();

		// WEEK_OF_MONTH below decides which of the six rows a day lands in. Weeks start on Monday
		// and week 1 holds the 1st, so rows agree with the Monday-first columns on any host.
		GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance(Locale.GERMAN);
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.setMinimalDaysInFirstWeek(1);
		cal.set(year, month, 1, 0, 0, 0);
		cal.set(Calendar.DAY_OF_MONTH, 1);

		// Remembered so the loop ends as soon as adding a day rolls into the next month; a 31-day
		// month therefore runs 31 iterations.
		int startMonth = cal.get(Calendar.MONTH);

		if (cal != null) {
			do {
				// Example: for a month whose 1st is a Sunday, day 1 is in week 1, days 2–8 in week
				// 2, 9–15 in week 3, 16–22 in week 4, 23–29 in week 5 and 30–31 in week 6, so all
				// six rows can be needed.
				switch (cal.get(Calendar.WEEK_OF_MONTH)) {
				case 1: {
					LinearLayout lay = (LinearLayout) view.findViewById(R.id.week_1);
					// The value from Dates.dayWeekRussia is used directly as the child index in
					// the row, so it must match the order of the row's buttons.
					Button btn = (Button) lay.getChildAt(Dates.dayWeekRussia(cal.get(Calendar.DAY_OF_WEEK)));
					btn.setVisibility(View.VISIBLE);
					btn.setText("" + cal.get(Calendar.DAY_OF_MONTH));
					// The tag holds a 1-based month, unlike Calendar.MONTH; e.g. the 5th of
					// Calendar.MONTH 2 is tagged "<year> 3 5", and onClick parses exactly this
					// space-separated form.
					btn.setTag(cal.get(Calendar.YEAR) + " " + (cal.get(Calendar.MONTH) + 1) + " " + (cal.get(Calendar.DAY_OF_MONTH)));
					// Days inside the selected range, inclusive at both ends by millisecond
					// comparison, get white text on green; only the start is null-checked, and
					// mEndDateCalendar is read whenever a start is set.
					if ((PeriodActivity.mStartDateCalendar != null)
						&& (cal.getTimeInMillis() >= PeriodActivity.mStartDateCalendar.getTimeInMillis())
						&& (cal.getTimeInMillis() <= PeriodActivity.mEndDateCalendar.getTimeInMillis())) {
						btn.setTextColor(mActivity.getResources().getColor(R.color.text_white));
						btn.setBackgroundColor(mActivity.getResources().getColor(R.color.text_green));
					} else if ((now.get(Calendar.YEAR) > cal.get(Calendar.YEAR)) || ((now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) && (now.get(Calendar.DAY_OF_YEAR) >= cal.get(Calendar.DAY_OF_YEAR)))) {
						btn.setTextColor(mActivity.getResources().getColor(R.color.text_green));
						btn.setBackgroundColor(mActivity.getResources().getColor(R.color.text_white));
					} else {
						// Future days get grey text on white.
						btn.setTextColor(mActivity.getResources().getColor(R.color.text_grey));
						btn.setBackgroundColor(mActivity.getResources().getColor(R.color.text_white));
					}
					break;
				}
				// Cases 2 to 6 repeat case 1 except for the row container they look up; a change
				// to the colouring or tagging must be made in all six.
				case 2: {
					LinearLayout lay = (LinearLayout) view.findViewById(R.id.week_2);
					Button btn = (Button) lay.getChildAt(Dates.dayWeekRussia(cal.get(Calendar.DAY_OF_WEEK)));
					btn.setVisibility(View.VISIBLE);
					btn.setText("" + cal.get(Calendar.DAY_OF_MONTH));
					btn.setTag(cal.get(Calendar.YEAR) + " " + (cal.get(Calendar.MONTH) + 1) + " " + (cal.get(Calendar.DAY_OF_MONTH)));
					if ((PeriodActivity.mStartDateCalendar != null)
						&& (cal.getTimeInMillis() >= PeriodActivity.mStartDateCalendar.getTimeInMillis())
						&& (cal.getTimeInMillis() <= PeriodActivity.mEndDateCalendar.getTimeInMillis())) {
						btn.setTextColor(mActivity.getResources().getColor(R.color.text_white));
						btn.setBackgroundColor(mActivity.getResources().getColor(R.color.text_green));
					} else if ((now.get(Calendar.YEAR) > cal.get(Calendar.YEAR)) || ((now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) && (now.get(Calendar.DAY_OF_YEAR) >= cal.get(Calendar.DAY_OF_YEAR)))) {
						btn.setTextColor(mActivity.getResources().getColor(R.color.text_green));
						btn.setBackgroundColor(mActivity.getResources().getColor(R.color.text_white));
					} else {
						btn.setTextColor(mActivity.getResources().getColor(R.color.text_grey));
						btn.setBackgroundColor(mActivity.getResources().getColor(R.color.text_white));
					}
					break;
				}
				case 3: {
					LinearLayout lay = (LinearLayout) view.findViewById(R.id.week_3);
					Button btn = (Button) lay.getChildAt(Dates.dayWeekRussia(cal.get(Calendar.DAY_OF_WEEK)));
					btn.setVisibility(View.VISIBLE);
					btn.setText("" + cal.get(Calendar.DAY_OF_MONTH));
					btn.setTag(cal.get(Calendar.YEAR) + " " + (cal.get(Calendar.MONTH) + 1) + " " + (cal.get(Calendar.DAY_OF_MONTH)));
					if ((PeriodActivity.mStartDateCalendar != null)
						&& (cal.getTimeInMillis() >= PeriodActivity.mStartDateCalendar.getTimeInMillis())
						&& (cal.getTimeInMillis() <= PeriodActivity.mEndDateCalendar.getTimeInMillis())) {
						btn.setTextColor(mActivity.getResources().getColor(R.color.text_white));
						btn.setBackgroundColor(mActivity.getResources().getColor(R.color.text_green));
					} else if ((now.get(Calendar.YEAR) > cal.get(Calendar.YEAR)) || ((now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) && (now.get(Calendar.DAY_OF_YEAR) >= cal.get(Calendar.DAY_OF_YEAR)))) {
						btn.setTextColor(mActivity.getResources().getColor(R.color.text_green));
						btn.setBackgroundColor(mActivity.getResources().getColor(R.color.text_white));
					} else {
						btn.setTextColor(mActivity.getResources().getColor(R.color.text_grey));
						btn.setBackgroundColor(mActivity.getResources().getColor(R.color.text_white));
					}
					break;
				}
				case 4: {
					LinearLayout lay = (LinearLayout) view.findViewById(R.id.week_4);
					Button btn = (Button) lay.getChildAt(Dates.dayWeekRussia(cal.get(Calendar.DAY_OF_WEEK)));
					btn.setVisibility(View.VISIBLE);
					btn.setText("" + cal.get(Calendar.DAY_OF_MONTH));
					btn.setTag(cal.get(Calendar.YEAR) + " " + (cal.get(Calendar.MONTH) + 1) + " " + (cal.get(Calendar.DAY_OF_MONTH)));
					if ((PeriodActivity.mStartDateCalendar != null)
						&& (cal.getTimeInMillis() >= PeriodActivity.mStartDateCalendar.getTimeInMillis())
						&& (cal.getTimeInMillis() <= PeriodActivity.mEndDateCalendar.getTimeInMillis())) {
						btn.setTextColor(mActivity.getResources().getColor(R.color.text_white));
						btn.setBackgroundColor(mActivity.getResources().getColor(R.color.text_green));
					} else if ((now.get(Calendar.YEAR) > cal.get(Calendar.YEAR)) || ((now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) && (now.get(Calendar.DAY_OF_YEAR) >= cal.get(Calendar.DAY_OF_YEAR)))) {
						btn.setTextColor(mActivity.getResources().getColor(R.color.text_green));
						btn.setBackgroundColor(mActivity.getResources().getColor(R.color.text_white));
					} else {
						btn.setTextColor(mActivity.getResources().getColor(R.color.text_grey));
						btn.setBackgroundColor(mActivity.getResources().getColor(R.color.text_white));
					}
					break;
				}
				case 5: {
					LinearLayout lay = (LinearLayout) view.findViewById(R.id.week_5);
					Button btn = (Button) lay.getChildAt(Dates.dayWeekRussia(cal.get(Calendar.DAY_OF_WEEK)));
					btn.setVisibility(View.VISIBLE);
					btn.setText("" + cal.get(Calendar.DAY_OF_MONTH));
					btn.setTag(cal.get(Calendar.YEAR) + " " + (cal.get(Calendar.MONTH) + 1) + " " + (cal.get(Calendar.DAY_OF_MONTH)));
					if ((PeriodActivity.mStartDateCalendar != null)
						&& (cal.getTimeInMillis() >= PeriodActivity.mStartDateCalendar.getTimeInMillis())
						&& (cal.getTimeInMillis() <= PeriodActivity.mEndDateCalendar.getTimeInMillis())) {
						btn.setTextColor(mActivity.getResources().getColor(R.color.text_white));
						btn.setBackgroundColor(mActivity.getResources().getColor(R.color.text_green));
					} else if ((now.get(Calendar.YEAR) > cal.get(Calendar.YEAR)) || ((now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) && (now.get(Calendar.DAY_OF_YEAR) >= cal.get(Calendar.DAY_OF_YEAR)))) {
						btn.setTextColor(mActivity.getResources().getColor(R.color.text_green));
						btn.setBackgroundColor(mActivity.getResources().getColor(R.color.text_white));
					} else {
						btn.setTextColor(mActivity.getResources().getColor(R.color.text_grey));
						btn.setBackgroundColor(mActivity.getResources().getColor(R.color.text_white));
					}
					break;
				}
				case 6: {
					LinearLayout lay = (LinearLayout) view.findViewById(R.id.week_6);
					Button btn = (Button) lay.getChildAt(Dates.dayWeekRussia(cal.get(Calendar.DAY_OF_WEEK)));
					btn.setVisibility(View.VISIBLE);
					btn.setText("" + cal.get(Calendar.DAY_OF_MONTH));
					btn.setTag(cal.get(Calendar.YEAR) + " " + (cal.get(Calendar.MONTH) + 1) + " " + (cal.get(Calendar.DAY_OF_MONTH)));
					if ((PeriodActivity.mStartDateCalendar != null)
						&& (cal.getTimeInMillis() >= PeriodActivity.mStartDateCalendar.getTimeInMillis())
						&& (cal.getTimeInMillis() <= PeriodActivity.mEndDateCalendar.getTimeInMillis())) {
						btn.setTextColor(mActivity.getResources().getColor(R.color.text_white));
						btn.setBackgroundColor(mActivity.getResources().getColor(R.color.text_green));
					} else if ((now.get(Calendar.YEAR) > cal.get(Calendar.YEAR)) || ((now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) && (now.get(Calendar.DAY_OF_YEAR) >= cal.get(Calendar.DAY_OF_YEAR)))) {
						btn.setTextColor(mActivity.getResources().getColor(R.color.text_green));
						btn.setBackgroundColor(mActivity.getResources().getColor(R.color.text_white));
					} else {
						btn.setTextColor(mActivity.getResources().getColor(R.color.text_grey));
						btn.setBackgroundColor(mActivity.getResources().getColor(R.color.text_white));
					}
					break;
				}
				// With Monday-first weeks and a one-day minimal first week, WEEK_OF_MONTH stays
				// between 1 and 6, so this branch is not reached for these settings.
				default: {
					break;
				}
				}

				// After the last day this rolls into the next month, which ends the loop.
				cal.add(Calendar.DAY_OF_MONTH, 1);
			} while (cal.get(Calendar.MONTH) == startMonth);
		}
	}

	/**
	 * Resets every button in the six week rows: blank label, empty tag, green-on-white colours,
	 * and this adapter as click listener; it must run before fillMonth on each bind so only the
	 * current month's days carry labels and tags.
	 */
	public void fillClicks(View view) {
		LinearLayout lay = (LinearLayout) view.findViewById(R.id.week_1);
		for (int i = 0; i < lay.getChildCount(); i++) {
			Button button = (Button) lay.getChildAt(i);
			button.setOnClickListener(this);
			button.setText("");
			// An empty tag marks a cell with no date; onClick checks for it and does nothing.
			button.setTag("");
			button.setTextColor(mActivity.getResources().getColor(R.color.text_green));
			button.setBackgroundColor(mActivity.getResources().getColor(R.color.text_white));
		}

		LinearLayout lay1 = (LinearLayout) view.findViewById(R.id.week_2);
		for (int i = 0; i < lay1.getChildCount(); i++) {
			Button button = (Button) lay1.getChildAt(i);
			button.setOnClickListener(this);
			button.setText("");
			button.setTag("");
			button.setTextColor(mActivity.getResources().getColor(R.color.text_green));
			button.setBackgroundColor(mActivity.getResources().getColor(R.color.text_white));
		}

		LinearLayout lay2 = (LinearLayout) view.findViewById(R.id.week_3);
		for (int i = 0; i < lay2.getChildCount(); i++) {
			Button button = (Button) lay2.getChildAt(i);
			button.setOnClickListener(this);
			button.setText("");
			button.setTag("");
			button.setTextColor(mActivity.getResources().getColor(R.color.text_green));
			button.setBackgroundColor(mActivity.getResources().getColor(R.color.text_white));
		}

		LinearLayout lay3 = (LinearLayout) view.findViewById(R.id.week_4);
		for (int i = 0; i < lay3.getChildCount(); i++) {
			Button button = (Button) lay3.getChildAt(i);
			button.setOnClickListener(this);
			button.setText("");
			button.setTag("");
			button.setTextColor(mActivity.getResources().getColor(R.color.text_green));
			button.setBackgroundColor(mActivity.getResources().getColor(R.color.text_white));
		}

		LinearLayout lay4 = (LinearLayout) view.findViewById(R.id.week_5);
		for (int i = 0; i < lay4.getChildCount(); i++) {
			Button button = (Button) lay4.getChildAt(i);
			button.setOnClickListener(this);
			button.setText("");
			button.setTag("");
			button.setTextColor(mActivity.getResources().getColor(R.color.text_green));
			button.setBackgroundColor(mActivity.getResources().getColor(R.color.text_white));
		}

		LinearLayout lay5 = (LinearLayout) view.findViewById(R.id.week_6);
		for (int i = 0; i < lay5.getChildCount(); i++) {
			Button button = (Button) lay5.getChildAt(i);
			button.setOnClickListener(this);
			button.setText("");
			button.setTag("");
			button.setTextColor(mActivity.getResources().getColor(R.color.text_green));
			button.setBackgroundColor(mActivity.getResources().getColor(R.color.text_white));
		}
	}

	@Override
	public void onClick(View v) {

		// Cells left blank by fillClicks have an empty tag and are ignored; for a filled cell the
		// three space-separated parts are parsed, and a malformed or short tag is caught and only
		// printed.
		if (v.getTag() != null) {
			String tag = v.getTag().toString();
			if (!tag.equals("")) {
				try {
					String[] array = tag.split(" ");
					int year = Integer.parseInt(array[0]);
					int month = Integer.parseInt(array[1]);
					int day = Integer.parseInt(array[2]);

					// The month passed on is the 1-based value written into the tag by fillMonth.
					PeriodActivity.clickOnElement(year, month, day);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

}
