/*
 * Lets the user pick a date range on a per-year list built by CalendarAdapter and returns it to
 * the caller as two formatted strings. The range is kept in static Calendar fields that the static
 * clickOnElement updates. Each tap on a past or current day starts a one-day selection, widens a
 * one-day selection into a range, or restarts the selection, and then the shared adapter is
 * refreshed. A single day is stored as a window from one hour before its midnight to one hour
 * after, and the Select button turns this back into midnight boundaries. Every exit sets result
 * code 1, and leaving without a selection returns empty strings.
 */
package com.weldelia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.components.CalendarAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class PeriodActivity extends Activity {

    /**
     * Current year
     */
    private static int mCurrentYear;

    /**
     * Calendar adapter
     */
    private static CalendarAdapter mAdapter;

    /**
     * Months list view
     */
    private static ListView mCalendarList;

    /**
     * Text view that contains current year
     */
    private TextView mCurrentYearTitle;

    /**
     * Start date calendar
     */
    public static Calendar mStartDateCalendar = null;

    /**
     * End date calendar
     */
    public static Calendar mEndDateCalendar = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_period);

        mCalendarList = (ListView) findViewById(R.id.period_list);

        mStartDateCalendar = null;
        mEndDateCalendar = null;

        Calendar calendar = Calendar.getInstance();
        mCurrentYear = calendar.get(Calendar.YEAR);
        mCurrentYearTitle = (TextView) findViewById(R.id.period_year);
        mCurrentYearTitle.setText("" + mCurrentYear);

        mAdapter = new CalendarAdapter(this, mCurrentYear);
        mCalendarList.setAdapter(mAdapter);
        // Only here is the list scrolled to the current month; changing the year later keeps the
        // default scroll position.
        mCalendarList.setSelection(calendar.get(Calendar.MONTH));

        Log.d("calendar", "curen year " + mCurrentYear);

        initButtons();
    }

    private void initButtons() {
        LinearLayout back = (LinearLayout) findViewById(R.id.period_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();

                intent.putExtra("INTENT_START_DATE", "");
                intent.putExtra("INTENT_END_DATE", "");

                // When hosted inside a parent activity the result has to be set on the parent,
                // otherwise the caller would not receive it.
                if (getParent() == null) {
                    setResult(1, intent);
                } else {
                    getParent().setResult(1, intent);
                }
                finish();
            }
        });

        LinearLayout select = (LinearLayout) findViewById(R.id.period_select);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                if (mStartDateCalendar != null && mEndDateCalendar != null) {
                    // The start was stored as 23:00 of the day before the first selected day.
                    // Truncating to midnight and adding one day gives that day's midnight. For a
                    // first day D, 23:00 of D-1 becomes 00:00 of D-1 and then 00:00 of D. The end,
                    // stored as 01:00 of the last day, truncates to that day's midnight.
                    mStartDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    mStartDateCalendar.set(Calendar.MINUTE, 0);
                    mStartDateCalendar.set(Calendar.SECOND, 0);
                    mStartDateCalendar.set(Calendar.MILLISECOND, 0);
                    mStartDateCalendar.add(Calendar.DATE, 1);

                    mEndDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    mEndDateCalendar.set(Calendar.MINUTE, 0);
                    mEndDateCalendar.set(Calendar.SECOND, 0);
                    mEndDateCalendar.set(Calendar.MILLISECOND, 0);

                    // Both values become strings such as yyyy-MM-dd 00:00:00 with the start and
                    // end days, which are equal for a one-day selection. Note that this step
                    // changes the static calendars in place.
                    String startDate = sdf.format(mStartDateCalendar.getTime());
                    String endDate = sdf.format(mEndDateCalendar.getTime());

                    Intent intent = new Intent();
                    intent.putExtra("INTENT_START_DATE", startDate);
                    intent.putExtra("INTENT_END_DATE", endDate);
                    if (getParent() == null) {
                        setResult(1, intent);
                    } else {
                        getParent().setResult(1, intent);
                    }
                    finish();
                } else {
                    Toast.makeText(PeriodActivity.this, getResources().getString(R.string.period_select_period),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        LinearLayout previous = (LinearLayout) findViewById(R.id.period_previous);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching year swaps in a new adapter but keeps the static selection, so a range
                // may span year boundaries.
                mCurrentYear--;

                mAdapter = new CalendarAdapter(PeriodActivity.this, mCurrentYear);
                mCalendarList.setAdapter(mAdapter);

                mCurrentYearTitle.setText("" + mCurrentYear);
            }
        });

        LinearLayout next = (LinearLayout) findViewById(R.id.period_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCurrentYear++;

                mAdapter = new CalendarAdapter(PeriodActivity.this, mCurrentYear);
                mCalendarList.setAdapter(mAdapter);

                mCurrentYearTitle.setText("" + mCurrentYear);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;

        // Back behaves like the back control: it reports empty dates with result code 1 rather
        // than cancelling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();

            intent.putExtra("INTENT_START_DATE", "");
            intent.putExtra("INTENT_END_DATE", "");

            if (getParent() == null) {
                setResult(1, intent);
            } else {
                getParent().setResult(1, intent);
            }
            finish();
        } else {
            res = super.onKeyDown(keyCode, event);
        }

        return res;
    }

    /**
     * The month argument is 1-based and is converted to Calendar's 0-based month. Time fields are
     * cleared on both the tapped day and now, so the comparison below works by whole days. Days
     * after today are ignored, but the adapter is still refreshed. The method depends on mAdapter
     * having been set in onCreate.
     */
    public static void clickOnElement(int _year, int _month, int _day) {
        GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance(Locale.GERMAN);
        calendar.set(_year, _month - 1, _day, 0, 0, 0);
        calendar.clear(Calendar.HOUR);
        calendar.clear(Calendar.HOUR_OF_DAY);
        calendar.clear(Calendar.AM_PM);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);

        GregorianCalendar now = (GregorianCalendar) GregorianCalendar.getInstance(Locale.GERMAN);
        now.clear(Calendar.HOUR);
        now.clear(Calendar.HOUR_OF_DAY);
        now.clear(Calendar.AM_PM);
        now.clear(Calendar.MINUTE);
        now.clear(Calendar.SECOND);
        now.clear(Calendar.MILLISECOND);

        if (now.getTimeInMillis() >= calendar.getTimeInMillis()) {
            // First tap: a day D is stored as 23:00 of D-1 to 01:00 of D, a two-hour window around
            // D's midnight.
            if (mStartDateCalendar == null && mEndDateCalendar == null) {
                mStartDateCalendar = Calendar.getInstance();
                mStartDateCalendar.setTime(calendar.getTime());
                mStartDateCalendar.add(Calendar.HOUR_OF_DAY, -1);

                mEndDateCalendar = Calendar.getInstance();
                mEndDateCalendar.setTime(calendar.getTime());
                mEndDateCalendar.add(Calendar.HOUR_OF_DAY, 1);
            } else if (calendar.getTimeInMillis() >= mStartDateCalendar.getTimeInMillis() &&
                    calendar.getTimeInMillis() <= mEndDateCalendar.getTimeInMillis()) {
                mStartDateCalendar.setTime(calendar.getTime());
                mStartDateCalendar.add(Calendar.HOUR_OF_DAY, -1);

                mEndDateCalendar.setTime(calendar.getTime());
                mEndDateCalendar.add(Calendar.HOUR_OF_DAY, 1);
            } else {
                Calendar tempStart = Calendar.getInstance();
                tempStart.setTime(mStartDateCalendar.getTime());
                tempStart.add(Calendar.HOUR_OF_DAY, 1);

                Calendar tempEnd = Calendar.getInstance();
                tempEnd.setTime(mEndDateCalendar.getTime());
                tempEnd.add(Calendar.HOUR_OF_DAY, -1);

                // Removing the one-hour padding from each end leaves equal times only when exactly
                // one day is selected. In that case the tap extends the range instead of
                // restarting it.
                if (tempStart.getTimeInMillis() == tempEnd.getTimeInMillis()) {
                    // An earlier day moves only the start, so the range runs from the tapped day
                    // to the selected day.
                    if (calendar.getTimeInMillis() < mStartDateCalendar.getTimeInMillis()) {
                        mStartDateCalendar.setTime(calendar.getTime());
                        mStartDateCalendar.add(Calendar.HOUR_OF_DAY, -1);
                    } else if (calendar.getTimeInMillis() > mEndDateCalendar.getTimeInMillis()) {
                        // A later day moves the end to the tapped day's midnight plus one hour,
                        // the same padding used for a single day.
                        if (now.getTimeInMillis() >= calendar.getTimeInMillis()) {
                            mEndDateCalendar.setTime(calendar.getTime());
                        }

                        mEndDateCalendar.add(Calendar.HOUR_OF_DAY, 1);
                    }
                } else {
                    // When a multi-day range exists, a tap outside it discards that range and
                    // starts a new one-day selection.
                    mStartDateCalendar.setTime(calendar.getTime());
                    mStartDateCalendar.add(Calendar.HOUR_OF_DAY, -1);

                    mEndDateCalendar.setTime(calendar.getTime());
                    mEndDateCalendar.add(Calendar.HOUR_OF_DAY, 1);
                }
            }
        }

        mAdapter.notifyDataSetChanged();
    }
}
