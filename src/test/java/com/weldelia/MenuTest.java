/*
 * Robolectric tests that drive the menu and the screens it opens against the local test server,
 * which setUp starts before any screen is built. The helpers share one pattern: an action on a
 * screen starts an activity, next() takes that intent from the screen's shadow, and open() checks
 * its target before building it. Some tests rely on state kept in the application between screens:
 * the token set through Utils.setToken, which decides whether the menu stays open, and the
 * preferences SPHelper reads back. Driving-style tests count section requests on the server to
 * tell fetched data from data read locally.
 */
package com.weldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldelia.utils.SPHelper;
import com.weldelia.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The menu and the screens it opens, and the driving-style cache.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Application context used to set the token and to read the preferences the screens write.
     */
    private Context mContext;

    /**
     * TestServer.start sets the weldelia.api and weldelia.geocoder properties, so it must run
     * before any screen sends a request.
     */
    @Before
    public void setUp() throws Exception {
        TestServer.start();
        mContext = RuntimeEnvironment.getApplication();
    }

    /**
     * TestServer.signIn returns the login screen once it finishes or shows the incorrect-password
     * dialog. With wrong credentials no activity is started, so this check fails instead of
     * signing in.
     */
    private static void signIn(String _email, String _password) {
        assertEquals(MenuActivity.class.getName(), next(TestServer.signIn(_email, _password)).getComponent().getClassName());
    }

    /**
     * Checks that the intent names the expected screen, then runs the screen through setup, the
     * full start-up lifecycle.
     */
    private static <T extends Activity> T open(Class<T> _screen, Intent _intent) {
        assertEquals(_screen.getName(), _intent.getComponent().getClassName());
        return Robolectric.buildActivity(_screen, _intent).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so repeated calls walk the started
     * activities in order and give null when none are left.
     */
    private static Intent next(Activity _from) {
        return shadowOf(_from).getNextStartedActivity();
    }

    @Test
    public void menuEntriesOpenTheirScreensAndEmptyTokenSendsToSignIn() {
        Utils.setToken(mContext, "token");
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Parallel arrays: clicking entries[i] must start screens[i].
        int[] entries = {R.id.menu_driving_style, R.id.menu_my_data, R.id.menu_about, R.id.menu_crash};
        Class<?>[] screens = {DrivingStyleActivity.class, MyDataActivity.class, AboutActivity.class, CrashActivity.class};
        // Each click's intent is taken by next() before the following click, so a click that
        // starts nothing yields null and fails the test.
        for (int i = 0; i < entries.length; i++) {
            menu.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), next(menu).getComponent().getClassName());
        }

        // With an empty token, creating the menu alone sends the user to sign-in and finishes the
        // menu.
        Utils.setToken(mContext, "");
        MenuActivity signedOut = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), next(signedOut).getComponent().getClassName());
        assertTrue(signedOut.isFinishing());
    }

    /** A horizontal swipe across the middle of the FAQ's text. */
    private static void fling(Activity _screen, float _fromX, float _toX) {
        View area = _screen.findViewById(R.id.faq_main_area);
        int[] at = new int[2];
        area.getLocationInWindow(at);
        // Coordinates are in window space: y is the vertical centre of faq_main_area, so the
        // touches land inside it, and x is passed in directly.
        float y = at[1] + area.getHeight() / 2f;
        long t = 1000;
        // One down event, two moves and an up event, 10 ms apart and sharing down time t. For
        // fling(280, 40) the middle move is at x = 160.
        _screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, _fromX, y, 0));
        _screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (_fromX + _toX) / 2, y, 0));
        _screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, _toX, y, 0));
        _screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, _toX, y, 0));
    }

    @Test
    public void aboutOpensFaqWhoseFlingsPageThroughThreeTabs() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.about_mail).performClick();
        Intent mail = next(about);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@company.example", mail.getDataString());

        about.findViewById(R.id.about_faq).performClick();
        FAQActivity faq = open(FAQActivity.class, next(about));
        // A right-to-left swipe moves forward. Starting on the first tab, three swipes show tabs
        // 2, 3 and then 1 again, so paging wraps around from the last tab.
        int[] tabs = {R.id.faq_tab_2, R.id.faq_tab_3, R.id.faq_tab_1};
        for (int tab : tabs) {
            fling(faq, 280, 40);
            assertEquals(View.VISIBLE, faq.findViewById(tab).getVisibility());
        }
        // A left-to-right swipe from the first tab wraps back to the third and hides the first.
        fling(faq, 40, 280);
        assertEquals(View.VISIBLE, faq.findViewById(R.id.faq_tab_3).getVisibility());
        assertEquals(View.GONE, faq.findViewById(R.id.faq_tab_1).getVisibility());

        about.findViewById(R.id.about_home).performClick();
        assertTrue(about.isFinishing());
    }

    /** Opens the accident screen and answers yes to the accident and no to the location. */
    private static CrashActivity crashScreen() {
        CrashActivity crash = Robolectric.buildActivity(CrashActivity.class).setup().get();
        TestServer.click(R.id.crash_dialog_yes);
        TestServer.click(R.id.crash_dialog_no);
        return crash;
    }

    @Test
    public void crashCallAndReportPassTheNetworkCheck() {
        // Signs in first, because the call and the report both go through the network check.
        signIn("maria.kuznetsova@example.com", "maria2015");
        CrashActivity call = crashScreen();
        call.findViewById(R.id.crash_do_call).performClick();
        // The one-element array lets the lambda keep the intent it polled. The call starts only
        // once the check's response is delivered on the main looper, which idleUntil runs.
        Intent[] started = new Intent[1];
        TestServer.idleUntil(() -> (started[0] = next(call)) != null);
        assertEquals(Intent.ACTION_CALL, started[0].getAction());
        assertEquals("tel:+74951234567", started[0].getDataString());

        CrashActivity report = crashScreen();
        report.findViewById(R.id.crash_tell_about_crash).performClick();
        TextView alert = TestServer.dialog(R.id.crash_dialog_msg).findViewById(R.id.crash_dialog_msg);
        assertTrue(alert.getText().toString().startsWith("Stay at the scene"));
    }

    @Test
    public void mileageTabShowsOneBarPerDataPoint() throws Exception {
        signIn("oleg.ivanov@example.com", "oleg2015");
        DrivingStyleActivity screen = Robolectric.buildActivity(DrivingStyleActivity.class).setup().get();
        // waitRound returns once the first load's progress dialog has closed, so the click below
        // acts on loaded data.
        TestServer.waitRound();
        screen.findViewById(R.id.driving_style_mileage).performClick();

        // The expected bar count is read from the same stored data the screen used: the last start
        // and end dates kept in preferences give the range passed to Utils.getMileage.
        SPHelper prefs = new SPHelper(mContext);
        int points = Utils.getMileage(mContext, prefs.getFromPrefsString("SP_LAST_START_DATE"),
                prefs.getFromPrefsString("SP_LAST_END_DATE")).getCount();
        ViewGroup list = screen.findViewById(R.id.driving_style_mileage_list);
        assertTrue(points > 0);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The bars are the children of the list's first child, one per data point.
        assertEquals(points, ((ViewGroup) list.getChildAt(0)).getChildCount());
    }

    @Test
    public void rangeIsLoadedOnceThenReadFromTheTableForTheSignedInEmailOnly() throws Exception {
        signIn("ivan.petrov@example.com", "drive123");
        DrivingStyleActivity first = Robolectric.buildActivity(DrivingStyleActivity.class).setup().get();
        TestServer.waitRound();
        // sectionRequests sums the four driving-style section paths. A range not yet stored costs
        // exactly four requests, one per section, and clicking it again costs none.
        int before = TestServer.sectionRequests();
        first.findViewById(R.id.driving_style_week).performClick();
        TestServer.waitRound();
        assertEquals(before + 4, TestServer.sectionRequests());
        first.findViewById(R.id.driving_style_week).performClick();
        TestServer.waitRound();
        assertEquals(before + 4, TestServer.sectionRequests());

        // A new screen for the same user gets the week from local storage, so the count stays the
        // same.
        DrivingStyleActivity reopened = Robolectric.buildActivity(DrivingStyleActivity.class).setup().get();
        TestServer.waitRound();
        before = TestServer.sectionRequests();
        reopened.findViewById(R.id.driving_style_week).performClick();
        TestServer.waitRound();
        assertEquals(before, TestServer.sectionRequests());

        // TestServer.signIn clears the token first, so this is a fresh sign-in. Stored data is
        // kept per email, so the other user's week is fetched again.
        signIn("anna.smirnova@example.com", "anna2015");
        DrivingStyleActivity other = Robolectric.buildActivity(DrivingStyleActivity.class).setup().get();
        TestServer.waitRound();
        before = TestServer.sectionRequests();
        other.findViewById(R.id.driving_style_week).performClick();
        TestServer.waitRound();
        assertEquals(before + 4, TestServer.sectionRequests());
    }

    @Test
    public void ratingOnAnUnknownSessionEndsTheProgressAndShowsTheTokenDialog() {
        // A token the server rejects: opening the rating must show the token dialog.
        Utils.setToken(mContext, "session-the-server-does-not-know");
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.menu_rating).performClick();
        TestServer.dialog(R.id.token_incorrect_ok);
        // getShownDialogs lists every dialog shown during the test. Any progress dialog among them
        // must have been closed when the error arrived.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof ProgressDialog) assertTrue(!shown.isShowing());
        }
    }
}
