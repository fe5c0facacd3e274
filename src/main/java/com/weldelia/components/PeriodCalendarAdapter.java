/*
 * Draws a year as twelve month grids of day buttons and reports a tapped day to
 * RatingPeriodActivity. Each list position is one month. getView resets the reused row through
 * fillClicks, then fillMonth writes day numbers, "year month day" tags and colors onto the buttons
 * of six week rows. The colors depend on the static range in RatingPeriodActivity
 * (mStartDateCalendar, mEndDateCalendar), on today and on the minimum date. onClick parses a
 * button's tag and passes the day to RatingPeriodActivity.clickOnElement.
 */
package com.weldelia.components;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldelia.R;
import com.weldelia.RatingPeriodActivity;
import com.weldelia.utils.Dates;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * The Void item type means the adapter holds no data items. Positions 0 to 11 from getCount are
 * the month indexes used by getView and fillMonth.
 */
public class PeriodCalendarAdapter  extends ArrayAdapter<Void> implements View.OnClickListener{

    /**
     * mActivity is the source of every color and string resource lookup in this adapter.
     */
    private Activity mActivity = null;
    private LayoutInflater mInflater = null;
    /**
     * Only the YEAR field of this calendar is read, in getView.
     */
    private GregorianCalendar mGregorianCalendar;
    /**
     * These names are indexed by the 0-based month position, so the array must hold at least 12
     * entries.
     */
    private String[] mMonths;

    /**
     * This date is compared in milliseconds against each drawn day, so its time of day matters as
     * well as its date.
     */
    private Calendar mMinDate;

    private static final SimpleDateFormat mApiDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    private static final SimpleDateFormat mOutDateFormat = new SimpleDateFormat(
            "dd.MM.yyyy");

    /**
     * Only the year of mGregorianCalendar is read later, so the month and day set here do not
     * affect what is drawn. The _minDate argument is the earliest allowed date: days before it are
     * greyed in every month.
     */
    public PeriodCalendarAdapter(Activity _activity, int _year, Calendar _minDate) {
        super(_activity, R.layout.activity_period_calendar);
        mInflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mActivity = _activity;
        mMinDate = _minDate;
        mGregorianCalendar = (GregorianCalendar) GregorianCalendar.getInstance();
        mGregorianCalendar.set(_year, 1, 1);
        mGregorianCalendar.set(Calendar.DATE, 1);
        mMonths = mActivity.getResources().getStringArray(R.array.period_months);
    }

    /**
     * Each call rebuilds the whole month, so a recycled view shows nothing from the month it
     * showed before.
     */
    public View getView(int _position, View _convertView, ViewGroup _parent) {

        View item_view = _convertView;
        if (item_view == null) {
            // The layout is inflated without a parent, so layout parameters from _parent are not
            // applied.
            item_view = mInflater.inflate(R.layout.activity_period_calendar, null);
        }

        TextView txt_month = (TextView) item_view.findViewById(R.id.period_month);


        txt_month.setText(mMonths[_position]);


        // fillClicks must run before fillMonth. It clears the text and tag of all six rows, which
        // leaves only days of the current month tappable. Without it, a recycled view would keep
        // day numbers and tags from another month wherever the new month has no day.
        fillClicks(item_view);
        fillMonth(item_view, mGregorianCalendar.get(Calendar.YEAR), _position);

        return item_view;
    }

    public int getCount() {
        return 12;
    }

    /**
     * Places every day of the given month (0-based) on the button for its week row and weekday
     * column. It then colors the button by selection, by today, and by the minimum date in
     * mMinDate.
     */
    public void fillMonth(View _view, int _year, int _month){
        // The method steps gregCal one day at a time from the 1st until the month changes. For
        // each day it picks the row from WEEK_OF_MONTH and the button from Dates.dayWeekRussia
        // applied to DAY_OF_WEEK.
        GregorianCalendar gregCal;
        Calendar now = Calendar.getInstance();

        int month = _month;

        // WEEK_OF_MONTH, which picks the row below, depends on the first day of week and minimal
        // days in the first week. Both are set here (Monday, 1) so rows match the Monday-first
        // columns on any host.
        gregCal = (GregorianCalendar) GregorianCalendar.getInstance(Locale.GERMAN);
        gregCal.setFirstDayOfWeek(Calendar.MONDAY);
        gregCal.setMinimalDaysInFirstWeek(1);
        // Setting hour, minute and second to zero puts each day near its midnight for the
        // millisecond range checks below. The milliseconds are not set, so they come from
        // getInstance.
        gregCal.set(_year, month, 1, 0, 0, 0);
        gregCal.set(Calendar.DAY_OF_MONTH, 1);

        // score_start_cal is read only in the week-one branch, where it is compared with now.
        Calendar score_start_cal = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();

        // The do-while ends when adding a day rolls gregCal into the next month, so every day of
        // the month is visited exactly once.
        int currentMonth = gregCal.get(Calendar.MONTH);

        if (gregCal != null) {
            do {

                // With a Monday start and one minimal day, a month whose 1st is a Sunday has day 1
                // alone in week 1 and days 2 to 8 in week 2. If it has 31 days, days 30 and 31
                // fall in week 6, so six rows are needed. The six cases differ only in the row id
                // they look up.
                switch (gregCal.get(Calendar.WEEK_OF_MONTH)) {
                    case 1: {
                        LinearLayout lay = (LinearLayout) _view.findViewById(
                                R.id.week_1);
                        // The value from Dates.dayWeekRussia is used as the child index within the
                        // row's LinearLayout.
                        Button btn = (Button) lay.getChildAt(
                                Dates.dayWeekRussia(gregCal.get(Calendar.DAY_OF_WEEK)));
                        btn.setVisibility(View.VISIBLE);
                        btn.setText("" + gregCal.get(Calendar.DAY_OF_MONTH));
                        // The tag stores the month 1-based, for example "<year> 3 5" for day 5 of
                        // the third month. onClick splits this tag on spaces.
                        btn.setTag(gregCal.get(Calendar.YEAR) + " " +
                                (gregCal.get(Calendar.MONTH) + 1) + " " +
                                gregCal.get(Calendar.DAY_OF_MONTH));
                        // This logs every placed day under the tag "test".
                        Log.d("test", "1 " + btn.getText() + " month " + month +
                                " " + mMonths[month]);



                        // The range is inclusive at both ends. mEndDateCalendar is read only when
                        // mStartDateCalendar is non-null, so the end must be set whenever the
                        // start is.
                        if(RatingPeriodActivity.mStartDateCalendar!=null &&
                                gregCal.getTimeInMillis() >= RatingPeriodActivity.mStartDateCalendar.getTimeInMillis()&&
                                gregCal.getTimeInMillis() <= RatingPeriodActivity.mEndDateCalendar.getTimeInMillis()){
                            btn.setTextColor(mActivity.getResources().getColor(R.color.text_white));
                            btn.setBackgroundColor(mActivity.getResources().getColor(R.color.text_green));
                        }else{
                            // The check compares the year first, then the day of year. Days up to today
                            // keep clickable colors, and other days are greyed.
                            if(now.get(Calendar.YEAR)>gregCal.get(Calendar.YEAR) ||
                                    (now.get(Calendar.YEAR)==gregCal.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR)>=gregCal.get(Calendar.DAY_OF_YEAR))) {
                                // score_start_cal is read from the clock just after now, so the
                                // two are nearly equal. When this test fails, the button keeps the
                                // green-on-white style already set by fillClicks, which is the
                                // same as setClickableStyle.
                                if(now.get(Calendar.DAY_OF_YEAR)<score_start_cal.get(Calendar.DAY_OF_YEAR) ||
                                        now.get(Calendar.YEAR)<score_start_cal.get(Calendar.YEAR)) {
                                    btn.setTextColor(mActivity.getResources().getColor(R.color.text_green));
                                    btn.setBackgroundColor(mActivity.getResources().getColor(R.color.text_white));
                                }
                            }else{
                                setNotClickableStyle(btn);

                            }
                        }

                        // Only year, month and day are set, so calendar keeps the current time of
                        // day from getInstance. The day is read back from the text just written,
                        // which equals DAY_OF_MONTH.
                        calendar.set(_year, _month, Integer.parseInt(btn.getText().toString()));
                        // This check runs last on purpose. Days before mMinDate end up grey even
                        // when they lie inside the selected range.
                        if(calendar.getTime().getTime() < mMinDate.getTime().getTime()) {
                            setNotClickableStyle(btn);
                        }

                        break;
                    }
                    case 2: {
                        LinearLayout lay = (LinearLayout) _view.findViewById(
                                R.id.week_2);
                        Button btn = (Button) lay.getChildAt(
                                Dates.dayWeekRussia(gregCal.get(Calendar.DAY_OF_WEEK)));
                        btn.setVisibility(View.VISIBLE);
                        btn.setText("" + gregCal.get(Calendar.DAY_OF_MONTH));
                        btn.setTag(gregCal.get(Calendar.YEAR) + " " +
                                (gregCal.get(Calendar.MONTH) + 1) + " " +
                                gregCal.get(Calendar.DAY_OF_MONTH));
                        Log.d("test", "2 " + btn.getText() + " month " + month +
                                " " + mMonths[month]);

                        if(RatingPeriodActivity.mStartDateCalendar!=null &&
                                gregCal.getTimeInMillis() >= RatingPeriodActivity.mStartDateCalendar.getTimeInMillis()&&
                                gregCal.getTimeInMillis() <= RatingPeriodActivity.mEndDateCalendar.getTimeInMillis()){
                            btn.setTextColor(mActivity.getResources().getColor(R.color.text_white));
                            btn.setBackgroundColor(mActivity.getResources().getColor(R.color.text_green));
                        }else{
                            // This is the same past-or-today test as in week one. Here the
                            // clickable colors are set directly, without the score_start_cal test.
                            if(now.get(Calendar.YEAR)>gregCal.get(Calendar.YEAR) ||
                                    (now.get(Calendar.YEAR)==gregCal.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR)>=gregCal.get(Calendar.DAY_OF_YEAR))) {
                                btn.setTextColor(mActivity.getResources().getColor(R.color.text_green));
                                btn.setBackgroundColor(mActivity.getResources().getColor(R.color.text_white));
                            }else{
                                setNotClickableStyle(btn);
                            }
                        }

                        calendar.set(_year, _month, Integer.parseInt(btn.getText().toString()));
                        // As in week one, this runs after the range coloring, so it overrides it.
                        if(calendar.getTime().getTime() < mMinDate.getTime().getTime()) {
                            setNotClickableStyle(btn);
                        }
                        break;
                    }
                    case 3: {
                        LinearLayout lay = (LinearLayout) _view.findViewById(
                                R.id.week_3);
                        Button btn = (Button) lay.getChildAt(
                                Dates.dayWeekRussia(gregCal.get(Calendar.DAY_OF_WEEK)));
                        btn.setVisibility(View.VISIBLE);
                        btn.setText("" + gregCal.get(Calendar.DAY_OF_MONTH));
                        btn.setTag(gregCal.get(Calendar.YEAR) + " " +
                                (gregCal.get(Calendar.MONTH) + 1) + " " +
                                gregCal.get(Calendar.DAY_OF_MONTH));
                        Log.d("test", "3 " + btn.getText() + " month " + month +
                                " " + mMonths[month]);

                        if(RatingPeriodActivity.mStartDateCalendar!=null &&
                                gregCal.getTimeInMillis() >= RatingPeriodActivity.mStartDateCalendar.getTimeInMillis()&&
                                gregCal.getTimeInMillis() <= RatingPeriodActivity.mEndDateCalendar.getTimeInMillis()){
                            btn.setTextColor(mActivity.getResources().getColor(R.color.text_white));
                            btn.setBackgroundColor(mActivity.getResources().getColor(R.color.text_green));
                        }else{
                            if(now.get(Calendar.YEAR)>gregCal.get(Calendar.YEAR) ||
                                    (now.get(Calendar.YEAR)==gregCal.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR)>=gregCal.get(Calendar.DAY_OF_YEAR))) {
                                btn.setTextColor(mActivity.getResources().getColor(R.color.text_green));
                                btn.setBackgroundColor(mActivity.getResources().getColor(R.color.text_white));
                            }else{
                                setNotClickableStyle(btn);
                            }
                        }

                        calendar.set(_year, _month, Integer.parseInt(btn.getText().toString()));
                        if(calendar.getTime().getTime() < mMinDate.getTime().getTime()) {
                            setNotClickableStyle(btn);
                        }
                        break;
                    }
                    case 4: {
                        LinearLayout lay = (LinearLayout) _view.findViewById(
                                R.id.week_4);
                        Button btn = (Button) lay.getChildAt(
                                Dates.dayWeekRussia(gregCal.get(Calendar.DAY_OF_WEEK)));
                        btn.setVisibility(View.VISIBLE);
                        btn.setText("" + gregCal.get(Calendar.DAY_OF_MONTH));
                        btn.setTag(gregCal.get(Calendar.YEAR) + " " +
                                (gregCal.get(Calendar.MONTH) + 1) + " " +
                                gregCal.get(Calendar.DAY_OF_MONTH));
                        Log.d("test", "4 " + btn.getText() + " month " + month +
                                " " + mMonths[month]);

                        if(RatingPeriodActivity.mStartDateCalendar!=null &&
                                gregCal.getTimeInMillis() >= RatingPeriodActivity.mStartDateCalendar.getTimeInMillis()&&
                                gregCal.getTimeInMillis() <= RatingPeriodActivity.mEndDateCalendar.getTimeInMillis()){
                            btn.setTextColor(mActivity.getResources().getColor(R.color.text_white));
                            btn.setBackgroundColor(mActivity.getResources().getColor(R.color.text_green));
                        }else{
                            if(now.get(Calendar.YEAR)>gregCal.get(Calendar.YEAR) ||
                                    (now.get(Calendar.YEAR)==gregCal.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR)>=gregCal.get(Calendar.DAY_OF_YEAR))) {
                                btn.setTextColor(mActivity.getResources().getColor(R.color.text_green));
                                btn.setBackgroundColor(mActivity.getResources().getColor(R.color.text_white));
                            }else{
                                setNotClickableStyle(btn);
                            }
                        }

                        calendar.set(_year, _month, Integer.parseInt(btn.getText().toString()));
                        if(calendar.getTime().getTime() < mMinDate.getTime().getTime()) {
                            setNotClickableStyle(btn);
                        }
                        break;
                    }
                    case 5: {
                        LinearLayout lay = (LinearLayout) _view.findViewById(
                                R.id.week_5);
                        Button btn = (Button) lay.getChildAt(
                                Dates.dayWeekRussia(gregCal.get(Calendar.DAY_OF_WEEK)));
                        btn.setVisibility(View.VISIBLE);
                        btn.setText("" + gregCal.get(Calendar.DAY_OF_MONTH));
                        btn.setTag(gregCal.get(Calendar.YEAR) + " " +
                                (gregCal.get(Calendar.MONTH) + 1) + " " +
                                gregCal.get(Calendar.DAY_OF_MONTH));
                        Log.d("test", "5 " + btn.getText() + " month " + month +
                                " " + mMonths[month]);

                        if(RatingPeriodActivity.mStartDateCalendar!=null &&
                                gregCal.getTimeInMillis() >= RatingPeriodActivity.mStartDateCalendar.getTimeInMillis()&&
                                gregCal.getTimeInMillis() <= RatingPeriodActivity.mEndDateCalendar.getTimeInMillis()){
                            btn.setTextColor(mActivity.getResources().getColor(R.color.text_white));
                            btn.setBackgroundColor(mActivity.getResources().getColor(R.color.text_green));
                        }else{
                            if(now.get(Calendar.YEAR)>gregCal.get(Calendar.YEAR) ||
                                    (now.get(Calendar.YEAR)==gregCal.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR)>=gregCal.get(Calendar.DAY_OF_YEAR))) {
                                btn.setTextColor(mActivity.getResources().getColor(R.color.text_green));
                                btn.setBackgroundColor(mActivity.getResources().getColor(R.color.text_white));
                            }else{
                                setNotClickableStyle(btn);
                            }
                        }

                        calendar.set(_year, _month, Integer.parseInt(btn.getText().toString()));
                        if(calendar.getTime().getTime() < mMinDate.getTime().getTime()) {
                            setNotClickableStyle(btn);
                        }
                        break;
                    }
                    case 6: {
                        LinearLayout lay = (LinearLayout) _view.findViewById(
                                R.id.week_6);
                        Button btn = (Button) lay.getChildAt(
                                Dates.dayWeekRussia(gregCal.get(Calendar.DAY_OF_WEEK)));
                        btn.setVisibility(View.VISIBLE);
                        btn.setText("" + gregCal.get(Calendar.DAY_OF_MONTH));
                        btn.setTag(gregCal.get(Calendar.YEAR) + " " +
                                (gregCal.get(Calendar.MONTH) + 1) + " " +
                                gregCal.get(Calendar.DAY_OF_MONTH));
                        Log.d("test", "6 " + btn.getText() + " month " + month +
                                " " + mMonths[month]);

                        if(RatingPeriodActivity.mStartDateCalendar!=null &&
                                gregCal.getTimeInMillis() >= RatingPeriodActivity.mStartDateCalendar.getTimeInMillis()&&
                                gregCal.getTimeInMillis() <= RatingPeriodActivity.mEndDateCalendar.getTimeInMillis()){
                            btn.setTextColor(mActivity.getResources().getColor(R.color.text_white));
                            btn.setBackgroundColor(mActivity.getResources().getColor(R.color.text_green));
                        }else {
                            if (now.get(Calendar.YEAR)>gregCal.get(Calendar.YEAR) ||
                                    (now.get(Calendar.YEAR)==gregCal.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR)>=gregCal.get(Calendar.DAY_OF_YEAR))) {
                                // setClickableStyle applies the same green-on-white colors that
                                // the other rows set inline.
                                setClickableStyle(btn);
                            } else {
                                setNotClickableStyle(btn);
                            }
                        }

                        calendar.set(_year, _month, Integer.parseInt(btn.getText().toString()));
                        if(calendar.getTime().getTime() < mMinDate.getTime().getTime()) {
                            setNotClickableStyle(btn);
                        }
                        break;
                    }

                }
                // Adding one DATE rolls the month and year over at the end of a month, which is
                // what stops the loop.
                gregCal.add(GregorianCalendar.DATE, 1);
            } while (gregCal.get(GregorianCalendar.MONTH) == currentMonth);
        }


    }

    /**
     * The clickable look is green text on a white background.
     */
    private void setClickableStyle(Button btn){

        btn.setTextColor(mActivity.getResources().getColor(R.color.text_green));
        btn.setBackgroundColor(mActivity.getResources().getColor(R.color.text_white));
    }

    /**
     * The not-clickable look only changes the text to grey. The button keeps its listener, so a
     * tap on a greyed day with a tag still reaches onClick.
     */
    private void setNotClickableStyle(Button btn){
        btn.setTextColor(mActivity.getResources().getColor(R.color.text_grey));
        btn.setBackgroundColor(mActivity.getResources().getColor(R.color.text_white));
    }

    /**
     * All six rows get the same reset: this adapter as listener, empty text and tag, and the
     * clickable colors. Visibility is not changed here, so buttons hidden by the layout stay
     * hidden until fillMonth shows the ones holding days.
     */
    public void fillClicks(View _view){
        LinearLayout lay = (LinearLayout) _view.findViewById(
                R.id.week_1);

        for(int i=0;i<lay.getChildCount();i++){
            Button button = (Button) lay.getChildAt(i);
            button.setOnClickListener(this);
            button.setText("");
            button.setTag("");
            button.setTextColor(mActivity.getResources().getColor(R.color.text_green));
            button.setBackgroundColor(mActivity.getResources().getColor(R.color.text_white));
        }

        LinearLayout lay1 = (LinearLayout) _view.findViewById(
                R.id.week_2);

        for(int i=0;i<lay1.getChildCount();i++){
            Button button = (Button) lay1.getChildAt(i);
            button.setOnClickListener(this);
            button.setText("");
            button.setTag("");
            button.setTextColor(mActivity.getResources().getColor(R.color.text_green));
            button.setBackgroundColor(mActivity.getResources().getColor(R.color.text_white));
        }

        LinearLayout lay2 = (LinearLayout) _view.findViewById(
                R.id.week_3);

        for(int i=0;i<lay2.getChildCount();i++){
            Button button = (Button) lay2.getChildAt(i);
            button.setOnClickListener(this);
            button.setText("");
            button.setTag("");
            button.setTextColor(mActivity.getResources().getColor(R.color.text_green));
            button.setBackgroundColor(mActivity.getResources().getColor(R.color.text_white));
        }

        LinearLayout lay3 = (LinearLayout) _view.findViewById(
                R.id.week_4);

        for(int i=0;i<lay3.getChildCount();i++){
            Button button = (Button) lay3.getChildAt(i);
            button.setOnClickListener(this);
            button.setText("");
            button.setTag("");
            button.setTextColor(mActivity.getResources().getColor(R.color.text_green));
            button.setBackgroundColor(mActivity.getResources().getColor(R.color.text_white));
        }

        LinearLayout lay4 = (LinearLayout) _view.findViewById(
                R.id.week_5);

        for(int i=0;i<lay4.getChildCount();i++){
            Button button = (Button) lay4.getChildAt(i);
            button.setOnClickListener(this);
            button.setText("");
            button.setTag("");
            button.setTextColor(mActivity.getResources().getColor(R.color.text_green));
            button.setBackgroundColor(mActivity.getResources().getColor(R.color.text_white));
        }

        LinearLayout lay5 = (LinearLayout) _view.findViewById(
                R.id.week_6);

        for(int i=0;i<lay5.getChildCount();i++){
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
        // Buttons cleared by fillClicks carry an empty tag, so only buttons that fillMonth filled
        // pass these checks.
        if(v.getTag()!=null){
            String tag = v.getTag().toString();
            if(!tag.equals("")){
                try{
                    // The three parts are year, 1-based month and day, as built in fillMonth. A
                    // tag with fewer parts or non-numeric text throws inside the try, and the
                    // stack trace is printed.
                    String[] array = tag.split(" ");
                    int year = Integer.parseInt(array[0]);
                    int month = Integer.parseInt(array[1]);
                    int day = Integer.parseInt(array[2]);

                    // The month is passed as written in the tag, which is 1-based.
                    RatingPeriodActivity.clickOnElement(year, month, day);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }


    }
}
