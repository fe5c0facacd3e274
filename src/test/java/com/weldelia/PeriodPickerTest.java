/*
 * Robolectric tests for the two period pickers, PeriodActivity and RatingPeriodActivity, which
 * list months in period_list with day buttons tagged "year month day", where the month is counted
 * from 1. day() asks the list adapter for the view at the position equal to the month's 0-based
 * index, so the tests assume one row per month from January of the year shown. The tests check the
 * result extras of a one-day pick, that earlier-year days stay usable, how the day grid lays out
 * weeks, and what the rating picker offers by default. afternoon() changes the JVM-wide time zone,
 * and restoreZone resets it after each test.
 */
package com.weldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PeriodPickerTest {

    /**
     * Saved when the test instance is created, before any test changes the default.
     */
    private final TimeZone mZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(mZone);
    }

    /** Picks a zone whose local hour is past noon now. */
    private static void afternoon() {
        // Sets offset = 15 - UTC hour, clamped to -12..14, so the local hour is 15. For example,
        // at UTC 10 the offset is +5. At UTC 0 the clamp gives +14, so the local hour is 14, still
        // past noon. The format writes zones such as GMT+05:00 and GMT-08:00.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = Math.max(-12, Math.min(14, 15 - utcHour));
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    /**
     * getView with a null convertView builds the month's view anew, so the button reflects the
     * adapter's current state. For the 9th of March the tag ends in " 3 9".
     */
    private static Button day(Activity activity, Calendar day) {
        ListView list = (ListView) activity.findViewById(R.id.period_list);
        return (Button) list.getAdapter().getView(day.get(Calendar.MONTH), null, list).findViewWithTag(
                day.get(Calendar.YEAR) + " " + (day.get(Calendar.MONTH) + 1) + " " + day.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Start of the rating period, as the rating picker reads it from "score_start_date".
     */
    private static Intent rating(String scoreStart) {
        return new Intent().putExtra("score_start_date", scoreStart);
    }

    @Test
    public void oneDayPickAfterNoonGivesThatDayInBothPickers() {
        afternoon();
        Calendar today = Calendar.getInstance();
        // %tF formats the date as yyyy-MM-dd. Even when it is past noon locally, a one-day pick
        // must give that day's midnight as both start and end.
        String midnight = String.format("%tF 00:00:00", today);
        Activity[] pickers = {
                Robolectric.buildActivity(PeriodActivity.class).setup().get(),
                Robolectric.buildActivity(RatingPeriodActivity.class, rating("2020-01-01 00:00:00")).setup().get()};
        for (Activity picker : pickers) {
            day(picker, today).performClick();
            // The button is fetched again after the click, because the month view is rebuilt and
            // only the adapter keeps the selection, shown as a green background.
            Button shown = day(picker, today);
            assertEquals(picker.getResources().getColor(R.color.text_green),
                    ((ColorDrawable) shown.getBackground()).getColor());
            picker.findViewById(R.id.period_select).performClick();
            Intent result = shadowOf(picker).getResultIntent();
            assertEquals(midnight, result.getStringExtra("INTENT_START_DATE"));
            assertEquals(midnight, result.getStringExtra("INTENT_END_DATE"));
        }
    }

    @Test
    public void earlierYearDaysAfterTodaysDayOfYearStayClickable() {
        // A start two years back lets the picker page to last year. The test clicks
        // period_previous, then asks for December 30 of last year, whose day of year is later than
        // most of today's, and expects green text on it.
        Activity picker = Robolectric.buildActivity(RatingPeriodActivity.class,
                rating((Calendar.getInstance().get(Calendar.YEAR) - 2) + "-01-01 00:00:00")).setup().get();
        picker.findViewById(R.id.period_previous).performClick();
        Calendar lastDayOfLastYear = Calendar.getInstance();
        lastDayOfLastYear.set(lastDayOfLastYear.get(Calendar.YEAR) - 1, Calendar.DECEMBER, 30);
        assertEquals(picker.getResources().getColor(R.color.text_green),
                day(picker, lastDayOfLastYear).getCurrentTextColor());
    }

    /** A month that starts on Sunday shows all its days, and each Sunday in the row of its Monday. */
    @Test
    public void everyDayHasAButtonAndEachSundayStandsInTheRowOfItsMonday() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 1);
        // Steps from January, one month at a time, to the first month of the year whose 1st falls
        // on a Sunday.
        for (day.set(Calendar.MONTH, 0); day.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY; day.add(Calendar.MONTH, 1)) {
        }
        Activity[] pickers = {
                Robolectric.buildActivity(PeriodActivity.class).setup().get(),
                Robolectric.buildActivity(RatingPeriodActivity.class, rating("2020-01-01 00:00:00")).setup().get()};
        for (Activity picker : pickers) {
            ListView list = (ListView) picker.findViewById(R.id.period_list);
            View month = list.getAdapter().getView(day.get(Calendar.MONTH), null, list);
            String prefix = day.get(Calendar.YEAR) + " " + (day.get(Calendar.MONTH) + 1) + " ";
            // Every date from 1 to the month's length must have a tagged button.
            for (int date = 1; date <= day.getActualMaximum(Calendar.DAY_OF_MONTH); date++) {
                assertNotNull(prefix + date, month.findViewWithTag(prefix + date));
            }
            // Starts at 7 because a Sunday needs its Monday six days earlier in the same month.
            // Since the 1st is a Sunday, the first match is the 8th, which must share a row with
            // Monday the 2nd, so rows run Monday to Sunday.
            for (int sunday = 7; sunday <= day.getActualMaximum(Calendar.DAY_OF_MONTH); sunday++) {
                day.set(Calendar.DAY_OF_MONTH, sunday);
                if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    assertSame(prefix + sunday, month.findViewWithTag(prefix + (sunday - 6)).getParent(),
                            month.findViewWithTag(prefix + sunday).getParent());
                }
            }
        }
    }

    @Test
    public void ratingPickerWithoutAStartDateOffersToday() {
        // No score_start_date extra is given here, yet today must be selectable and returned as
        // its midnight.
        Calendar today = Calendar.getInstance();
        Activity picker = Robolectric.buildActivity(RatingPeriodActivity.class).setup().get();
        day(picker, today).performClick();
        picker.findViewById(R.id.period_select).performClick();
        assertEquals(String.format("%tF 00:00:00", today), shadowOf(picker).getResultIntent().getStringExtra("INTENT_START_DATE"));
    }
}
