/*
 * A smoke test that walks from the launcher intent through every screen and dialog against the
 * test server. open() clicks a view, waits for the activity the screen starts, loads that class by
 * name and builds it, so it works for any target without naming it. The order matters: failed
 * sign-ins run first, then a valid sign-in opens the menu. The menu is then the starting screen
 * for every entry, and the rating screen for its two sub-screens.
 */
package com.weldelia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.weldelia.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Clicks the view with the id and starts the activity that the screen then launches. */
    private static Activity open(Activity _from, int _id) throws Exception {
        _from.findViewById(_id).performClick();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled. Screens that wait for a
        // server reply start their activity only once idleUntil has run the main looper enough.
        TestServer.idleUntil(() -> (next[0] = shadowOf(_from).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        // asSubclass fails the test if the started component is not an Activity.
        Class<? extends Activity> screen = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next[0]).setup().get();
        // A screen that finishes straight away, such as a redirect to sign-in, fails here.
        assertTrue(!activity.isFinishing());
        return activity;
    }

    private static void type(Activity _screen, String _email, String _password) {
        ((EditText) _screen.findViewById(R.id.login_email)).setText(_email);
        ((EditText) _screen.findViewById(R.id.login_password)).setText(_password);
    }

    @Test
    public void everyScreenAndDialogOpens() throws Exception {
        TestServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Activity login = Robolectric.buildActivity(LoginActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        open(login, R.id.login_registration);

        // An unknown user: forgot-password leads to the incorrect-email dialog, and signing in
        // leads to the incorrect-password dialog. Each dialog is dismissed, because TestServer
        // only looks at the latest dialog.
        type(login, "nobody@example.com", "x");
        login.findViewById(R.id.login_forgot_password).performClick();
        TestServer.click(R.id.login_forgot_pass_dialog_yes);
        TestServer.dialog(R.id.login_incorrect_email_dialog_ok).dismiss();
        login.findViewById(R.id.login_enter).performClick();
        TestServer.dialog(R.id.login_incorrect_pass_dialog_ok).dismiss();

        type(login, "ivan.petrov@example.com", "drive123");
        Activity menu = open(login, R.id.login_enter);

        // Opens each entry from the menu and then the screen that entry itself opens.
        open(open(menu, R.id.menu_driving_style), R.id.driving_style_period);
        open(open(menu, R.id.menu_about), R.id.about_faq);

        Activity myData = open(menu, R.id.menu_my_data);
        myData.findViewById(R.id.my_data_change_profile).performClick();
        TestServer.dialog(R.id.my_data_logout_dialog_yes).dismiss();
        myData.findViewById(R.id.my_data_update).performClick();
        TestServer.dialog(R.id.my_data_dialog_ok).dismiss();

        Activity crash = open(menu, R.id.menu_crash);
        // Yes to the accident and no to the location, so the report dialog is the next one shown.
        TestServer.click(R.id.crash_dialog_yes);
        TestServer.click(R.id.crash_dialog_no);
        crash.findViewById(R.id.crash_tell_about_crash).performClick();
        assertNotNull(TestServer.dialog(R.id.crash_dialog_yes).findViewById(R.id.crash_dialog_msg));

        Activity rating = open(menu, R.id.menu_rating);
        // Both open from the same rating screen; each open takes its own started intent.
        open(rating, R.id.item_myleage);
        open(rating, R.id.select_period);

        // These dialogs are shown by calling Utils directly on the menu, not through any screen
        // action.
        Utils.tokenIncorrectDialog(menu);
        assertNotNull(TestServer.dialog(R.id.token_incorrect_ok).findViewById(R.id.text));
        Utils.apiDeprecatedDialog(menu);
        TestServer.dialog(R.id.api_error_ok);
    }
}
