package com.weldelia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.weldelia.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The stand-in server for tests, and the waits and sign-in the tests share. Robolectric loads
 * this class once per sandbox, and WebApi reads its URLs once per sandbox when it is loaded, so
 * each sandbox starts its server on its first call, before any screen loads WebApi, and keeps it
 * for the whole JVM. Every call points both properties at this sandbox's server again, since
 * another sandbox may have pointed them at its own in between (the Retrofit endpoints read the
 * property on each request).
 */
public class TestServer {

    private static final String[] SECTIONS = {"/api/perioddriving", "/api/mileage", "/api/maneuvers", "/api/whiledriving"};
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    private static StubServer sServer;

    public static synchronized StubServer start() throws IOException {
        if (sServer == null) sServer = StubServer.start(0, new PrintStream(LOG, true));
        String host = "http://127.0.0.1:" + sServer.port();
        System.setProperty("weldelia.api", host + "/services/MobileService/MobileService.svc");
        System.setProperty("weldelia.geocoder", host + "/maps/api/geocode/json");
        return sServer;
    }

    /**
     * What the server wrote to its log so far, e.g. the passwords it "sent".
     */
    public static synchronized String log() {
        return new String(LOG.toByteArray(), StandardCharsets.UTF_8);
    }

    /** How many requests for the four driving-style sections the server has taken so far. */
    public static synchronized int sectionRequests() {
        int sum = 0;
        for (String path : SECTIONS) sum += sServer.requests(path);
        return sum;
    }

    private static boolean shown(int _id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(_id) != null;
    }

    /** Waits for the showing dialog that holds the view with the id and returns it. */
    public static Dialog dialog(int _id) {
        idleUntil(() -> shown(_id));
        assertTrue(shown(_id));
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the dialog holding the view with the id and clicks that view. */
    public static void click(int _id) {
        dialog(_id).findViewById(_id).performClick();
    }

    /**
     * Signs in on the sign-in screen like a user and returns it once it has finished or shows the
     * incorrect-password dialog.
     */
    public static LoginActivity signIn(String _email, String _password) {
        Utils.setToken(RuntimeEnvironment.getApplication(), "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText(_email);
        ((EditText) login.findViewById(R.id.login_password)).setText(_password);
        login.findViewById(R.id.login_enter).performClick();
        idleUntil(() -> login.isFinishing() || shown(R.id.login_incorrect_pass_dialog_ok));
        return login;
    }

    /** Waits until the screen's progress (the latest dialog) has closed. */
    public static void waitRound() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        } while (ShadowDialog.getLatestDialog().isShowing() && System.currentTimeMillis() < end);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Runs the main looper, which delivers the HTTP clients' callbacks, until done or 10 s.
     */
    public static void idleUntil(BooleanSupplier _done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!_done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
