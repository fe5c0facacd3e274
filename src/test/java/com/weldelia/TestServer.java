package com.weldelia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The stand-in server for tests. Robolectric loads this class once per sandbox, and WebApi reads
 * its URLs once per sandbox when it is loaded, so each sandbox starts its server on its first
 * call, before any screen loads WebApi, and keeps it for the whole JVM. Every call points both
 * properties at this sandbox's server again, since another sandbox may have pointed them at its
 * own in between (the Retrofit endpoints read the property on each request).
 */
public class TestServer {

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
