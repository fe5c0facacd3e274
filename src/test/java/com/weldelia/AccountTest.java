/*
 * Drives the sign-in, registration, password recovery, profile and logout screens under
 * Robolectric against the server TestServer starts. It checks the profile Utils stores and the
 * requests the server counts. Small helpers type into fields and read which activity a screen
 * started. Another helper pulls the last password the server logged for an email, so an account
 * made by newUser can sign in without a known password. Tests that wait on background work poll
 * with TestServer.idleUntil for a visible effect: a toast, a finishing screen or a stored name.
 */
package com.weldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.weldelia.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * Accounts and profile against the stand-in server. The server is shared by all tests of the JVM,
 * so tests that change a user register their own.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private StubServer mServer;
    private Context mContext;

    @Before
    public void setUp() throws IOException {
        // TestServer.start runs before every test, but the server keeps counting across tests, so
        // request counts are compared with a value read during the test.
        mServer = TestServer.start();
        mContext = RuntimeEnvironment.getApplication();
    }

    private static void type(Activity _screen, int _id, String _text) {
        ((EditText) _screen.findViewById(_id)).setText(_text);
    }

    private static String started(Activity _screen) {
        // getNextStartedActivity takes the intent off the queue, so a later call sees the next
        // start. It gives null when nothing was started.
        Intent next = shadowOf(_screen).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Signs in on the sign-in screen; true when it opened the menu. */
    private static boolean signIn(String _email, String _password) {
        // TestServer.signIn returns the screen it used. Putting the known class name first makes a
        // null from started() compare as false instead of throwing.
        return MenuActivity.class.getName().equals(started(TestServer.signIn(_email, _password)));
    }

    /** The last password the server "sent" to the email. */
    private static String password(String _email) {
        // Pattern.quote keeps the dots of the email literal. The loop keeps the last match, so
        // after a recovery the newest password wins over the one sent at registration. The result
        // is null if the log holds no password for the email.
        Matcher matcher = Pattern.compile("password for " + Pattern.quote(_email) + ": (\\S+)").matcher(TestServer.log());
        String password = null;
        while (matcher.find()) password = matcher.group(1);
        return password;
    }

    /** Registers a new user straight on the server; gives its email. */
    private static String newUser() throws IOException {
        // nanoTime makes each address unique within the run, so repeated calls never hit an
        // already registered email.
        String email = "user" + System.nanoTime() + "@example.com";
        // Registration goes over plain HTTP to the base url in the weldelia.api system property,
        // bypassing the app's screens. Only the server's side effect is needed, so the stream is
        // closed unread.
        new URL(System.getProperty("weldelia.api") + "/api/registration?name=New+User&mobile=123&device_id=1&email=" + email)
                .openStream().close();
        return email;
    }

    private LoginActivity recoverPassword(String _email) {
        // Clears any session left by an earlier test, giving the same empty token that logout
        // leaves behind.
        Utils.setToken(mContext, "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_email, _email);
        login.findViewById(R.id.login_forgot_password).performClick();
        // Confirms the recovery dialog. Each caller then waits for the success toast or the
        // incorrect-email dialog that the server's answer brings.
        TestServer.click(R.id.login_forgot_pass_dialog_yes);
        return login;
    }

    @Test
    public void signInOpensMenuAndStoresProfile() {
        assertTrue(signIn("ivan.petrov@example.com", "drive123"));
        // A non-empty token shows that sign-in stored a session.
        assertFalse(Utils.getToken(mContext).isEmpty());
        assertEquals("Ivan Petrov", Utils.getName(mContext));
        assertEquals("ivan.petrov@example.com", Utils.getEmail(mContext));
        assertEquals("+79161234567", Utils.getMobile(mContext));
    }

    @Test
    public void wrongPasswordShowsIncorrectPasswordDialog() {
        assertFalse(signIn("ivan.petrov@example.com", "wrong"));
        TestServer.dialog(R.id.login_incorrect_pass_dialog_ok);
    }

    @Test
    public void emptyFieldsShowErrorsAndSendNothing() {
        // Read before the screen opens, so the final comparison covers only this test.
        int requests = mServer.requests("/api/login");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A blank email and an untouched password must both be flagged.
        type(login, R.id.login_email, " ");
        login.findViewById(R.id.login_enter).performClick();
        // No request is expected, so there is nothing to wait for. Idling for 300 ms gives any
        // request that was started time to reach the server before the count is compared.
        long end = System.currentTimeMillis() + 300;
        TestServer.idleUntil(() -> System.currentTimeMillis() > end);
        assertNotNull(((EditText) login.findViewById(R.id.login_email)).getError());
        assertNotNull(((EditText) login.findViewById(R.id.login_password)).getError());
        assertEquals(requests, mServer.requests("/api/login"));
    }

    @Test
    public void registrationClosesWithToastAndSentPasswordSignsIn() {
        String email = "new" + System.nanoTime() + "@example.com";
        RegistrationActivity screen = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(screen, R.id.registration_your_name, "Petr Sidorov");
        type(screen, R.id.registration_mobile, "+79990001122");
        type(screen, R.id.registration_email, email);
        type(screen, R.id.registration_device_id, "DEVICE-7");
        screen.findViewById(R.id.registration_send_pass).performClick();
        // The screen finishes itself on success, so isFinishing marks the end of the round trip.
        TestServer.idleUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.registration_success), ShadowToast.getTextOfLatestToast());
        // Signing in with the password logged for the new email proves the account exists on the
        // server and carries the registered name.
        assertTrue(signIn(email, password(email)));
        assertEquals("Petr Sidorov", Utils.getName(mContext));
    }

    @Test
    public void registrationOfTakenEmailStaysWithServerMessage() {
        RegistrationActivity screen = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(screen, R.id.registration_your_name, "Someone");
        type(screen, R.id.registration_mobile, "1");
        type(screen, R.id.registration_email, "anna.smirnova@example.com");
        type(screen, R.id.registration_device_id, "1");
        screen.findViewById(R.id.registration_send_pass).performClick();
        // Waits for any toast, then checks that it carries the server's own message and that the
        // screen stayed open.
        TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("this email is already registered", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void recoveryOfKnownEmailShowsSuccessAndSendsWorkingPassword() throws IOException {
        String email = newUser();
        // The registration password is kept so the test can show that recovery replaced it: the
        // old one must fail and the newly logged one must succeed.
        String old = password(email);
        LoginActivity login = recoverPassword(email);
        String success = login.getString(R.string.login_forgot_password_success);
        TestServer.idleUntil(() -> success.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(success, ShadowToast.getTextOfLatestToast());
        assertFalse(signIn(email, old));
        assertTrue(signIn(email, password(email)));
    }

    @Test
    public void recoveryOfUnknownEmailShowsIncorrectEmailDialog() {
        recoverPassword("nobody" + System.nanoTime() + "@example.com");
        // An email no test registered must bring up the incorrect-email dialog, whose OK is
        // clicked.
        TestServer.click(R.id.login_incorrect_email_dialog_ok);
    }

    @Test
    public void myDataSavesNameAndNewPassword() throws IOException {
        String email = newUser();
        assertTrue(signIn(email, password(email)));
        MyDataActivity screen = Robolectric.buildActivity(MyDataActivity.class).setup().get();
        type(screen, R.id.my_data_your_name, "Renamed User");
        type(screen, R.id.my_data_new_password, "secret42");
        screen.findViewById(R.id.my_data_update).performClick();
        // Clicking the confirmation dialog's OK means the save round trip has finished before the
        // stored name is checked.
        TestServer.click(R.id.my_data_dialog_ok);
        assertEquals("Renamed User", Utils.getName(mContext));
        // A fresh sign-in reloads the profile from the server, so the second name check shows the
        // rename reached the server and not only local storage.
        assertTrue(signIn(email, "secret42"));
        assertEquals("Renamed User", Utils.getName(mContext));
    }

    @Test
    public void myDataClosedWhileSavingStillSavesAndOpensNoDialog() throws IOException {
        String email = newUser();
        assertTrue(signIn(email, password(email)));
        MyDataActivity screen = Robolectric.buildActivity(MyDataActivity.class).setup().get();
        type(screen, R.id.my_data_your_name, "Closed Early");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The server answers nothing while its lock is held, so both Backs come before the answer.
        synchronized (mServer) {
            screen.findViewById(R.id.my_data_update).performClick();
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        }
        // The screen is already finishing before the server has answered, yet the save must still
        // complete afterwards.
        assertTrue(screen.isFinishing());
        TestServer.idleUntil(() -> Utils.getName(mContext).equals("Closed Early"));
        assertEquals("Closed Early", Utils.getName(mContext));
        // The latest dialog must not be the save confirmation, since the screen had closed when
        // the answer arrived.
        assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.my_data_dialog_ok));
    }

    @Test
    public void logoutReturnsToSignIn() {
        // Any non-empty token puts the screen in a signed-in state; logout is judged by the
        // cleared token, the started sign-in screen and the finishing profile screen.
        Utils.setToken(mContext, "any-session");
        MyDataActivity screen = Robolectric.buildActivity(MyDataActivity.class).setup().get();
        screen.findViewById(R.id.my_data_change_profile).performClick();
        TestServer.click(R.id.my_data_logout_dialog_yes);
        assertEquals(LoginActivity.class.getName(), started(screen));
        assertEquals("", Utils.getToken(mContext));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unknownSessionShowsTokenDialogWhoseOkReturnsToSignIn() {
        // A session the server does not know, with a full stored profile so the update has data to
        // send. The server's rejection must bring up the token dialog, whose OK clears the token
        // and returns to sign-in.
        Utils.setToken(mContext, "session-the-server-does-not-know");
        Utils.setName(mContext, "Ivan Petrov");
        Utils.setEmail(mContext, "ivan.petrov@example.com");
        Utils.setMobile(mContext, "+79161234567");
        MyDataActivity screen = Robolectric.buildActivity(MyDataActivity.class).setup().get();
        screen.findViewById(R.id.my_data_update).performClick();
        TestServer.click(R.id.token_incorrect_ok);
        assertEquals(LoginActivity.class.getName(), started(screen));
        assertEquals("", Utils.getToken(mContext));
        assertTrue(screen.isFinishing());
    }
}
