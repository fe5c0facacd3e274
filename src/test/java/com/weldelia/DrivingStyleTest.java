/*
 * Checks the driving-style, rating and rating-item screens by asking the server the same questions
 * over plain HTTP and comparing each figure a screen shows with the server's JSON. Helpers build
 * day strings relative to today, open a picker and hand it back a start and end date as an
 * activity result, and count scoring requests so a test knows exactly one reload followed an
 * action. One test edits cached period data through Utils to feed the screens a percentage that is
 * no number. Another reads the provider's table to see which ranges were stored and with what.
 */
package com.weldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weldelia.db.DataDbHelper;
import com.weldelia.utils.RatingDrivingStyleActivity;
import com.weldelia.utils.SPHelper;
import com.weldelia.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;

import stubserver.StubServer;

/**
 * The driving-style and rating screens show what the server computed for the range they ask for.
 */
@RunWith(RobolectricTestRunner.class)
public class DrivingStyleTest {

    private StubServer mServer;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mServer = TestServer.start();
        mContext = RuntimeEnvironment.getApplication();
    }

    /** ButterKnife's clicks stay off, also for later tests, until what the last one posted has run. */
    @After
    public void idle() {
        // Draining the main looper here runs the work this test posted before the next test
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The server's reply to the same request, asked with plain HTTP. */
    private JsonObject ask(String _api, String... _params) throws IOException {
        // Sends the token stored by the last sign-in, so the reply is for the same account the
        // screen shows.
        String url = System.getProperty("weldelia.api") + "/api/" + _api + "?token=" + Utils.getToken(mContext);
        // _params are name-value pairs: ask("mileage", "start_date", a, "end_date", b) appends
        // &start_date=a&end_date=b. Each value is URL-encoded, so the space in "yyyy-MM-dd
        // HH:mm:ss" becomes +. An odd count of params throws on the missing value.
        for (int i = 0; i < _params.length; i += 2) url += "&" + _params[i] + "=" + URLEncoder.encode(_params[i + 1], "UTF-8");
        // The body must be one JSON object or getAsJsonObject throws; try-with-resources closes
        // the stream either way.
        try (InputStreamReader in = new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    private static String day(int _daysBack) {
        // LocalDate prints yyyy-MM-dd, so day(6) is the date six days before today followed by "
        // 00:00:00", the format the screens store and send.
        return LocalDate.now().minusDays(_daysBack) + " 00:00:00";
    }

    private static String text(Activity _screen, int _id) {
        return ((TextView) _screen.findViewById(_id)).getText().toString();
    }

    /** Clicks the button that opens the picker and hands the range back: paused, result, resumed. */
    private static void choose(ActivityController<?> _screen, int _button, Class<?> _picker, String _start, String _end) {
        // The click must start the expected picker; its intent is taken off the queue so it can be
        // answered.
        _screen.get().findViewById(_button).performClick();
        Intent request = shadowOf(_screen.get()).getNextStartedActivity();
        assertEquals(_picker.getName(), request.getComponent().getClassName());
        // Pausing before the result and resuming after follows the order the framework uses when a
        // started activity returns. Result code 1 equals Activity.RESULT_FIRST_USER, and the
        // extras carry the chosen range.
        _screen.pause();
        shadowOf(_screen.get()).receiveResult(request, 1, new Intent().putExtra("INTENT_START_DATE", _start).putExtra("INTENT_END_DATE", _end));
        _screen.resume();
    }

    private void assertTabs(Activity _screen, String _start, String _end) throws IOException {
        // One range array feeds every request, so screen and server figures refer to the same
        // period.
        String[] range = {"start_date", _start, "end_date", _end};
        _screen.findViewById(R.id.driving_style_while_driving).performClick();
        // The first tab shows the totals and the night distance from perioddriving; the distance
        // gets a " km" suffix.
        JsonObject period = ask("perioddriving", range).getAsJsonObject("data");
        JsonObject total = period.getAsJsonObject("total");
        assertEquals(total.get("total_time").getAsString(), text(_screen, R.id.total_time));
        assertEquals(total.get("total_mileage").getAsString(), text(_screen, R.id.total_mileage));
        assertEquals(period.getAsJsonObject("night").get("distance").getAsString() + " km", text(_screen, R.id.driving_style_time_night_distance));
        // The busiest hours take the darkest colour and the hours without driving the lightest.
        JsonObject hours = ask("whiledriving", range).getAsJsonObject("data");
        float max = 0;
        // The keys run hour_1 to hour_24, and the maximum is found first so the busiest cells can
        // be recognised. If every hour is 0, max is 0 and each cell gets both checks, so color_100
        // and color_10 would have to match.
        for (int h = 1; h <= 24; h++) max = Math.max(max, hours.get("hour_" + h).getAsFloat());
        for (int h = 0; h < 24; h++) {
            float km = hours.get("hour_" + (h + 1)).getAsFloat();
            // Cell h reads hour_(h+1) and the view named driving_style_HH00: h = 7 reads hour_8
            // and driving_style_0700. getIdentifier looks the id up by name and returns 0 if no
            // such id exists.
            View cell = _screen.findViewById(_screen.getResources().getIdentifier(String.format("driving_style_%02d00", h), "id", "com.weldelia"));
            int color = ((ColorDrawable) cell.getBackground()).getColor();
            // Exact float comparison holds because km and max are read from the same parsed
            // values.
            if (km == max) assertEquals(_screen.getResources().getColor(R.color.color_100), color);
            if (km == 0) assertEquals(_screen.getResources().getColor(R.color.color_10), color);
        }

        _screen.findViewById(R.id.driving_style_abrupt_maneuvers).performClick();
        assertEquals(View.VISIBLE, _screen.findViewById(R.id.activity_driving_style_2).getVisibility());
        JsonObject maneuvers = ask("maneuvers", range);
        String braking = text(_screen, R.id.driving_style_braking_result_text);
        // Both the braking figure and braking_A50 must appear in the text with one decimal, as
        // %.1f formats them in the default locale.
        assertTrue(braking.contains(String.format("%.1f", maneuvers.get("braking").getAsFloat())));
        assertTrue(braking.contains(String.format("%.1f", maneuvers.get("braking_A50").getAsFloat())));

        _screen.findViewById(R.id.driving_style_mileage).performClick();
        assertEquals(View.VISIBLE, _screen.findViewById(R.id.activity_driving_style_3).getVisibility());
        JsonObject mileage = ask("mileage", range);
        // The mileage tab shows the server's total and expected mileage as they came.
        assertEquals(mileage.get("total_mileage").getAsString(), text(_screen, R.id.totalmileage));
        assertEquals(mileage.get("expected_mileage").getAsString(), text(_screen, R.id.expectedmileage));
    }

    @Test
    public void todayAndAChosenPeriodShowTheServersFiguresOnAllTabs() throws Exception {
        // Sign-in starts the menu; consuming that intent keeps it from being read as a later
        // start.
        shadowOf(TestServer.signIn("ivan.petrov@example.com", "drive123")).getNextStartedActivity();
        ActivityController<DrivingStyleActivity> controller = Robolectric.buildActivity(DrivingStyleActivity.class).setup();
        // Waits for the screen's first loading round before any figure is read.
        TestServer.waitRound();
        SPHelper prefs = new SPHelper(mContext);
        // Opening the screen stores today at midnight as the last start date. The end date is read
        // back as stored rather than computed.
        assertEquals(day(0), prefs.getFromPrefsString("SP_LAST_START_DATE"));
        assertTabs(controller.get(), day(0), prefs.getFromPrefsString("SP_LAST_END_DATE"));

        // A picked range of 20 to 6 days back must replace today's range on every tab.
        choose(controller, R.id.driving_style_period, PeriodActivity.class, day(20), day(6));
        TestServer.waitRound();
        assertTabs(controller.get(), day(20), day(6));
    }

    /** Signs in, opens Rating from the menu and waits for its first scores. */
    private ActivityController<RatingActivity> rating() {
        shadowOf(TestServer.signIn("anna.smirnova@example.com", "anna2015")).getNextStartedActivity();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.menu_rating).performClick();
        Intent[] started = new Intent[1];
        // The menu starts Rating only after work of its own, so the test idles until an intent
        // appears. It keeps that intent in a one-element array the lambda can write.
        TestServer.idleUntil(() -> (started[0] = shadowOf(menu).getNextStartedActivity()) != null);
        ActivityController<RatingActivity>[] rating = new ActivityController[1];
        // Opening the rating screen must ask for scores exactly once.
        assertEquals(1, reload(() -> rating[0] = Robolectric.buildActivity(RatingActivity.class, started[0]).setup()));
        return rating[0];
    }

    /** Runs the action, waits until the scores it asked for are shown and tells how many were asked. */
    private int reload(Runnable _action) {
        // The count before the action, compared with the count after, tells how many scoring
        // requests the action caused. The wait also needs the progress dialog closed so the shown
        // scores are final.
        int before = mServer.requests("/api/scoring");
        _action.run();
        TestServer.idleUntil(() -> mServer.requests("/api/scoring") > before && !ShadowDialog.getLatestDialog().isShowing());
        return mServer.requests("/api/scoring") - before;
    }

    private JsonObject scoring(String _start, String _end) throws IOException {
        // The scoring api takes the range as agr_start_date and score_date.
        return ask("scoring", "agr_start_date", _start, "score_date", _end);
    }

    private static void assertScores(Activity _rating, JsonObject _reply) {
        String[] names = {"mileage", "speed", "maneuvering", "time"};
        int[] counts = {R.id.item_myleage_count_point, R.id.item_speed_count_point, R.id.item_dangerous_maneuvers_count_point, R.id.item_driving_time_count_point};
        // Names and count views pair by position: names[1] reads speed_score and compares it with
        // item_speed_count_point.
        for (int i = 0; i < names.length; i++) assertEquals(_reply.get(names[i] + "_score").getAsString(), text(_rating, counts[i]));
        assertEquals(_reply.get("total_scoring").getAsString(), text(_rating, R.id.activity_rating_tv_count_points));
        assertEquals(_reply.get("advice").getAsString(), text(_rating, R.id.advice_tv));
        // A display_discount above zero shows the discount. Its value drops ".00" and gains "%",
        // so "5.00" shows as "5%"; otherwise the view is gone.
        boolean discount = _reply.get("display_discount").getAsInt() > 0;
        assertEquals(discount ? View.VISIBLE : View.GONE, _rating.findViewById(R.id.rating_activity_discount_tv).getVisibility());
        if (discount) {
            assertEquals(_reply.get("discount").getAsString().replace(".00", "") + "%", text(_rating, R.id.rating_activity_discount_tv));
        }
    }

    @Test
    public void ratingShowsTheScoresOfEachRangeItAsksFor() throws Exception {
        ActivityController<RatingActivity> controller = rating();
        RatingActivity screen = controller.get();
        // The whole range runs from the calendar's score start date to now, formatted as
        // "yyyy-MM-dd HH:mm:ss". The chosen range runs from seven to six days back.
        String scoreStart = ask("scoringcalendar").get("score_start_date").getAsString();
        JsonObject whole = scoring(scoreStart, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        JsonObject chosen = scoring(day(7), day(6));
        // The two replies must differ, or the later checks could not tell which range a screen
        // shows.
        assertNotEquals(whole, chosen);
        assertScores(screen, whole);

        // Choosing a range, refreshing and picking All period each cause exactly one scoring
        // request. The scores shown follow the range each leaves: chosen, still chosen, then
        // whole.
        assertEquals(1, reload(() -> choose(controller, R.id.select_period, RatingPeriodActivity.class, day(7), day(6))));
        assertScores(screen, chosen);
        assertEquals(1, reload(() -> screen.findViewById(R.id.driving_style_refresh).performClick()));
        assertScores(screen, chosen);
        assertEquals(1, reload(() -> screen.findViewById(R.id.all_period).performClick()));
        assertScores(screen, whole);
        // After All period, Refresh and the rating items take the whole range, not the chosen one.
        assertEquals(1, reload(() -> screen.findViewById(R.id.driving_style_refresh).performClick()));
        assertScores(screen, whole);
        screen.findViewById(R.id.item_speed).performClick();
        // The item passes the whole range's start to the item screen under key_laststart.
        assertEquals(scoreStart, shadowOf(screen).getNextStartedActivity().getStringExtra("key_laststart"));
    }

    @Test
    public void ratingItemOpensDrivingStyleOnItsRangeAndTab() throws Exception {
        ActivityController<RatingActivity> controller = rating();
        reload(() -> choose(controller, R.id.select_period, RatingPeriodActivity.class, day(20), day(6)));
        controller.get().findViewById(R.id.item_myleage).performClick();
        Intent item = shadowOf(controller.get()).getNextStartedActivity();
        // The mileage item opens the rating-item screen, which must show the mileage tab with
        // figures for the chosen range.
        assertEquals(RatingDrivingStyleActivity.class.getName(), item.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(RatingDrivingStyleActivity.class, item).setup().get();
        TestServer.waitRound();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_driving_style_3).getVisibility());
        assertEquals(ask("mileage", "start_date", day(20), "end_date", day(6)).get("total_mileage").getAsString(), text(screen, R.id.totalmileage));
    }

    @Test
    public void shareStartsOneChooser() {
        RatingActivity screen = rating().get();
        screen.findViewById(R.id.activity_rating_bt_share_vk).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // One click must start one chooser; null from the second read shows that nothing else was
        // started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private static Intent ratingItem(String _start, String _end) {
        // Builds the intent a rating item sends, with the range in key_laststart and key_lastend.
        // Tests that need no range pass empty strings.
        return new Intent(RuntimeEnvironment.getApplication(), RatingDrivingStyleActivity.class)
                .putExtra("key_laststart", _start).putExtra("key_lastend", _end);
    }

    @Test
    public void aPercentageThatIsNoNumberIsShownAsItCameAndTheRoundStillEnds() throws Exception {
        shadowOf(TestServer.signIn("ivan.petrov@example.com", "drive123")).getNextStartedActivity();
        ActivityController<DrivingStyleActivity> controller = Robolectric.buildActivity(DrivingStyleActivity.class).setup();
        TestServer.waitRound();
        choose(controller, R.id.driving_style_period, PeriodActivity.class, day(20), day(6));
        TestServer.waitRound();
        // The cached period for the range is read through Utils, its night procent is set to "-",
        // and it is written back, so the next load meets a value that is no number.
        JsonObject period = new JsonParser().parse(Utils.getPeriodDriving(mContext, day(20), day(6)).toString()).getAsJsonObject();
        period.getAsJsonObject("data").getAsJsonObject("night").addProperty("procent", "-");
        Utils.setPeriodDriving(mContext, day(20), day(6), period.toString());

        // Refresh on the driving-style screen and a new rating-item screen for the same range must
        // both show "-" as it came. They must still fill the night distance, which shows their
        // round ended.
        controller.get().findViewById(R.id.driving_style_refresh).performClick();
        Activity[] screens = {controller.get(), Robolectric.buildActivity(RatingDrivingStyleActivity.class, ratingItem(day(20), day(6))).setup().get()};
        for (Activity screen : screens) {
            TestServer.waitRound();
            assertEquals("-", text(screen, R.id.driving_style_time_night_ercentage));
            assertEquals(period.getAsJsonObject("data").getAsJsonObject("night").get("distance").getAsString() + " km",
                    text(screen, R.id.driving_style_time_night_distance));
        }
    }

    /** A range tapped while the progress closed with Back still loads: the table keeps only the server's data per range. */
    @Test
    public void aRangeTappedWhileTheLastStillLoadsIsStoredWithItsOwnData() throws Exception {
        shadowOf(TestServer.signIn("ivan.petrov@example.com", "drive123")).getNextStartedActivity();
        ActivityController<?>[] screens = {Robolectric.buildActivity(DrivingStyleActivity.class),
                Robolectric.buildActivity(RatingDrivingStyleActivity.class, ratingItem("", ""))};
        int[] ranges = {R.id.driving_style_week, R.id.driving_style_month};
        for (int i = 0; i < screens.length; i++) {
            int all = TestServer.sectionRequests() + 8;
            // The server answers nothing while its lock is held, so the day's answers come after the tap.
            synchronized (mServer) {
                Activity screen = screens[i].setup().get();
                // The pause lets the screen send its first requests, which hang on the lock,
                // before Back closes the progress and the range is tapped.
                Thread.sleep(200);
                screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                screen.findViewById(ranges[i]).performClick();
            }
            // Leaving the block frees the server, and the test waits until every held request and
            // each request from the tap has been answered.
            TestServer.idleUntil(() -> TestServer.sectionRequests() == all);
            TestServer.waitRound();
        }
        try (Cursor rows = mContext.getContentResolver().query(DataDbHelper.URI_DATA_CONTENT, null, null, null, null)) {
            // Each stored row's period_driving must equal the server's perioddriving reply for
            // that row's own start and end dates.
            assertEquals(2, rows.getCount());
            while (rows.moveToNext()) {
                String[] range = {"start_date", rows.getString(rows.getColumnIndex("start_date")), "end_date", rows.getString(rows.getColumnIndex("end_date"))};
                JsonObject stored = new JsonParser().parse(rows.getString(rows.getColumnIndex("period_driving"))).getAsJsonObject();
                assertEquals(ask("perioddriving", range).get("data"), stored.get("data"));
            }
        }
    }

    @Test
    public void aPickerClosedWithoutAResultKeepsTheRange() {
        ActivityController<RatingActivity> controller = rating();
        String scores = text(controller.get(), R.id.activity_rating_tv_count_points);
        Activity item = Robolectric.buildActivity(RatingDrivingStyleActivity.class, ratingItem("", "")).setup().get();
        int[] buttons = {R.id.select_period, R.id.driving_style_period};
        Activity[] screens = {controller.get(), item};
        for (int i = 0; i < screens.length; i++) {
            screens[i].findViewById(buttons[i]).performClick();
            // RESULT_CANCELED with no data is what a picker closed with Back returns. Neither
            // screen may change its range, so the rating total stays and the item screen still
            // shows today.
            shadowOf(screens[i]).receiveResult(shadowOf(screens[i]).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        }
        assertEquals(scores, text(controller.get(), R.id.activity_rating_tv_count_points));
        assertEquals(item.getString(R.string.driving_style_today), text(item, R.id.driving_style_time));
    }
}
