/*
 * Lets the user pick a range of days on a per-year calendar and returns it to the caller as
 * formatted strings. onCreate sets the allowed days from the start date in the intent up to today,
 * and builds a PeriodCalendarAdapter for the current year. The previous and next buttons build a
 * new adapter for another year within those bounds. Taps on days reach the static clickOnElement,
 * which grows or resets the range held in the shared static calendars and refreshes the adapter.
 * Select, the back button and the back key all finish with result code 1; empty strings mean no
 * range was chosen.
 */
package com.weldelia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.components.PeriodCalendarAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * RatingPeriodActivity
 *
 * Activity for selecting a rating period
 *
 */
public class RatingPeriodActivity extends Activity {

    /**
     * Intent extra key for the earliest selectable date, in mApiDateFormat, "yyyy-MM-dd HH:mm:ss".
     * A missing or unreadable value leaves only today.
     */
    private static final String SCORE_START_DATE = "score_start_date";

    private static ListView mCalendarList;
    /**
     * Static so that the static clickOnElement can reach the list adapter; it is set in onCreate
     * and replaced whenever the shown year changes.
     */
    private static PeriodCalendarAdapter mAdapter;
    private TextView mCurrentYearTitle;
    /**
     * Year currently shown; the previous and next buttons keep it between mMinYear and mMaxYear.
     */
    private static int mCurrentYear;
    private static int mMaxDay, mMinDay;
    private static int mMaxMonth;
    private static int mMinMonth;
    /**
     * mMinYear comes from the start date in the intent and mMaxYear from today; together they
     * bound year navigation.
     */
    private static int mMaxYear, mMinYear;

    /**
     * The selected range, padded by one hour on each side: one picked day D is held as D minus 1
     * hour to D plus 1 hour, and a span of days D1 to D2 as D1 minus 1 hour to D2 plus 1 hour.
     * Both null means nothing is picked.
     */
    public static Calendar mStartDateCalendar = null;
    public static Calendar mEndDateCalendar = null;

    /**
     * Pattern for parsing the intent start date; the select button formats its results with the
     * same pattern in a local instance.
     */
    private static final SimpleDateFormat mApiDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat mOutDateFormat = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * Parsed start date, or the current moment when parsing fails.
     */
    private Date date;

    /**
     * Start activity
     *
     * @param _fromActivity    from what activity started
     * @param _context
     * @param REQUEST_CODE
     */
    public static void startActivityForResult(final Activity _fromActivity, final Context _context, final int REQUEST_CODE,
            final String score_start_date) {
        // The reply arrives in the onActivityResult of _fromActivity together with REQUEST_CODE.
        Intent intent = new Intent(_context, RatingPeriodActivity.class);
        intent.putExtra(SCORE_START_DATE, score_start_date);
        _fromActivity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Earliest allowed day, passed to every adapter; set() changes only year, month and day, so
     * its time of day is the moment onCreate ran.
     */
    private Calendar mMinDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_period);

        try {
            // getStringExtra gives null when the extra is missing, and parse then throws the
            // NullPointerException caught below.
            date = mApiDateFormat.parse(getIntent().getStringExtra(SCORE_START_DATE));
        } catch (ParseException | NullPointerException e) {
            // Without a readable start date, today is the only day that can be picked.
            date = new Date();
            e.printStackTrace();
        }

        Calendar c = Calendar.getInstance();
        c.setTime(date);

        mMinYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so a start date in March gives mMinMonth 2.
        mMinMonth = c.get(Calendar.MONTH);
        mMinDay = c.get(Calendar.DAY_OF_MONTH);

        Log.d("period", " " + mMinMonth + "  " + mMinDay);

        Log.d("period", " " + date);

        // The upper bound is the current day.
        c = Calendar.getInstance();
        c.setTime(new Date());

        mMaxYear = c.get(Calendar.YEAR);
        mMaxMonth = c.get(Calendar.MONTH);
        mMaxDay = c.get(Calendar.DATE);

        mMinDate = Calendar.getInstance();
        mMinDate.set(mMinYear, mMinMonth, mMinDay);

        mCalendarList = (ListView) findViewById(R.id.period_list);

        // The selection is static and would otherwise carry over from an earlier visit to this
        // screen.
        mStartDateCalendar = null;
        mEndDateCalendar = null;
        Calendar calendar = Calendar.getInstance();

        mCurrentYear = calendar.get(Calendar.YEAR);
        mCurrentYearTitle = (TextView) findViewById(R.id.period_year);
        mCurrentYearTitle.setText("" + mCurrentYear);
        mAdapter = new PeriodCalendarAdapter(this, mCurrentYear, mMinDate);

        mCalendarList.setAdapter(mAdapter);
        // Scrolls the list to the position equal to the zero-based current month.
        mCalendarList.setSelection(calendar.get(Calendar.MONTH));

        initButtons();
    }


    /**
     * Initialize all buttons
     */
    private void initButtons() {

        LinearLayout back = (LinearLayout)findViewById(R.id.period_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty start and end strings with result code 1 signal that no period was chosen;
                // onKeyDown sends the same reply for the back key.
                Intent intent = new Intent();
                intent.putExtra("INTENT_START_DATE", "");
                intent.putExtra("INTENT_END_DATE", "");

                // When this activity runs inside a parent activity, the result is set on the
                // parent instead.
                if (getParent() == null) {
                    setResult(1, intent);
                } else {
                    getParent().setResult(1, intent);
                }

                finish();
            }
        });

        LinearLayout select = (LinearLayout)findViewById(R.id.period_select);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                // clickOnElement always sets both calendars together, so a null here means no day
                // has been picked yet.
                if (mStartDateCalendar != null && mEndDateCalendar != null) {
                    // Removes the start padding: the start sits at 23:00 on the day before the
                    // first day. Zeroing the time gives midnight of that earlier day, and adding
                    // one day gives midnight of the first day. Example: first day the 5th, start
                    // the 4th at 23:00, zeroed to the 4th at 00:00, then the 5th at 00:00.
                    mStartDateCalendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
                    mStartDateCalendar.set(GregorianCalendar.MINUTE, 0);
                    mStartDateCalendar.set(GregorianCalendar.SECOND, 0);
                    mStartDateCalendar.set(GregorianCalendar.MILLISECOND, 0);
                    mStartDateCalendar.add(GregorianCalendar.DATE, 1);

                    // The end sits at 01:00 on the last day, so zeroing the time alone gives that
                    // day's midnight.
                    mEndDateCalendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
                    mEndDateCalendar.set(GregorianCalendar.MINUTE, 0);
                    mEndDateCalendar.set(GregorianCalendar.SECOND, 0);
                    mEndDateCalendar.set(GregorianCalendar.MILLISECOND, 0);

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
                    Toast.makeText(RatingPeriodActivity.this, getResources().getString(R.string.period_select_period), Toast.LENGTH_LONG).show();
                }
            }
        });

        LinearLayout previous = (LinearLayout)findViewById(R.id.period_previous);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the year of the start date; a fresh adapter is built for the new year
                // instead of updating the old one.
                if (mCurrentYear-1 >= mMinYear) {
                    mCurrentYear--;
                    mAdapter = new PeriodCalendarAdapter(RatingPeriodActivity.this, mCurrentYear, mMinDate);
                    mCalendarList.setAdapter(mAdapter);
                    mCurrentYearTitle.setText("" + mCurrentYear);
                }
            }
        });

        LinearLayout next = (LinearLayout)findViewById(R.id.period_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the current year.
                if (mCurrentYear+1 <= mMaxYear) {
                    mCurrentYear++;
                    mAdapter = new PeriodCalendarAdapter(RatingPeriodActivity.this, mCurrentYear, mMinDate);
                    mCalendarList.setAdapter(mAdapter);
                    mCurrentYearTitle.setText("" + mCurrentYear);
                }
            }
        });
    }

    /**
     * Control press on hardware keys
     */
    @Override
    public boolean onKeyDown(int _keyCode, KeyEvent _event) {
        boolean eventConsumed = false;

        switch (_keyCode) {
            // Every other key goes to the default handling.
            case KeyEvent.KEYCODE_BACK: // Back key closes the activity with an empty period.
                Intent intent = new Intent();
                intent.putExtra("INTENT_START_DATE", "");
                intent.putExtra("INTENT_END_DATE", "");

                if (getParent() == null) {
                    setResult(1, intent);
                } else {
                    getParent().setResult(1, intent);
                }

                finish();
                break;
            default:
                eventConsumed = super.onKeyDown(_keyCode, _event);
        }

        return eventConsumed;
    }

    /**
     * Takes a one-based month, hence _month-1 below. Updates the shared selection for a tap on a
     * day, then refreshes mAdapter, so onCreate must have run first.
     */
    public static void clickOnElement(int _year, int _month, int _day) {

        GregorianCalendar clickDate = (GregorianCalendar) GregorianCalendar.getInstance(Locale.GERMAN);
        clickDate.set(_year, _month-1, _day, 0, 0, 0);

        // HOUR, HOUR_OF_DAY and AM_PM are cleared so none can drive the time back off midnight.
        // set() leaves milliseconds untouched, so MILLISECOND is cleared too.
        clickDate.clear(GregorianCalendar.HOUR);
        clickDate.clear(GregorianCalendar.HOUR_OF_DAY);
        clickDate.clear(GregorianCalendar.AM_PM);
        clickDate.clear(GregorianCalendar.MINUTE);
        clickDate.clear(GregorianCalendar.SECOND);
        clickDate.clear(GregorianCalendar.MILLISECOND);


        // Today at midnight, built the same way as clickDate, so a tap on today compares equal
        // instead of later.
        GregorianCalendar todayDate = (GregorianCalendar) GregorianCalendar.getInstance(Locale.GERMAN);
        todayDate.clear(GregorianCalendar.HOUR);
        todayDate.clear(GregorianCalendar.HOUR_OF_DAY);
        todayDate.clear(GregorianCalendar.AM_PM);
        todayDate.clear(GregorianCalendar.MINUTE);
        todayDate.clear(GregorianCalendar.SECOND);
        todayDate.clear(GregorianCalendar.MILLISECOND);


        // Days after today are ignored, but the adapter is still refreshed.
        if (todayDate.getTimeInMillis() >= clickDate.getTimeInMillis()) {
            // First tap: select that single day, padded by one hour on each side.
            if (mStartDateCalendar == null && mEndDateCalendar == null) {
                mStartDateCalendar = Calendar.getInstance();
                mStartDateCalendar.setTime(clickDate.getTime());
                mStartDateCalendar.add(Calendar.HOUR_OF_DAY, -1);

                mEndDateCalendar = Calendar.getInstance();
                mEndDateCalendar.setTime(clickDate.getTime());
                mEndDateCalendar.add(Calendar.HOUR_OF_DAY, 1);

            } else if (clickDate.getTimeInMillis() >= mStartDateCalendar.getTimeInMillis() && clickDate.getTimeInMillis() <= mEndDateCalendar.getTimeInMillis()) {

                // A tap inside the current range, including on its single day, collapses the
                // selection to the tapped day.
                mStartDateCalendar.setTime(clickDate.getTime());
                mStartDateCalendar.add(Calendar.HOUR_OF_DAY, -1);

                mEndDateCalendar.setTime(clickDate.getTime());
                mEndDateCalendar.add(Calendar.HOUR_OF_DAY, 1);
            } else {
                // With the padding removed from both ends, c1 equals c2 only when the range covers
                // a single day.
                Calendar c1 = Calendar.getInstance();
                c1.setTime(mStartDateCalendar.getTime());
                c1.add(Calendar.HOUR_OF_DAY, +1);

                Calendar c2 = Calendar.getInstance();
                c2.setTime(mEndDateCalendar.getTime());
                c2.add(Calendar.HOUR_OF_DAY, -1);

                // A single day becomes a span. Example: the 5th is picked and the 8th is tapped.
                // The tap lies after the end at 01:00 on the 5th, so the end becomes 01:00 on the
                // 8th, giving the 4th 23:00 to the 8th 01:00.
                if (c1.getTimeInMillis() == c2.getTimeInMillis()) {
                    // A tap before the single day moves the start back and keeps the old day as
                    // the end.
                    if (clickDate.getTimeInMillis() < mStartDateCalendar.getTimeInMillis()) {
                        mStartDateCalendar.setTime(clickDate.getTime());
                        mStartDateCalendar.add(Calendar.HOUR_OF_DAY, -1);
                    } else if (clickDate.getTimeInMillis() > mEndDateCalendar.getTimeInMillis()) {
                        // The outer check already limits clickDate to today or earlier, so the end
                        // always moves to the tapped day before the padding hour is added.
                        if (todayDate.getTimeInMillis() >= clickDate.getTimeInMillis()) {
                            mEndDateCalendar.setTime(clickDate.getTime());
                        }
                        mEndDateCalendar.add(Calendar.HOUR_OF_DAY, 1);
                    }
                } else {
                    // When a span of several days is already chosen, a tap outside it starts a new
                    // single-day selection.
                    mStartDateCalendar.setTime(clickDate.getTime());
                    mStartDateCalendar.add(Calendar.HOUR_OF_DAY, -1);

                    mEndDateCalendar.setTime(clickDate.getTime());
                    mEndDateCalendar.add(Calendar.HOUR_OF_DAY, 1);
                }
            }
        }

        // Redraws the calendar rows from the updated shared calendars.
        mAdapter.notifyDataSetChanged();
    }

}
