/*
 * Robolectric tests for push registration and the accident screen's map camera, both against the
 * server returned by TestServer.start, whose recorded device tokens and request counts the tests
 * read. The first sign-in has GCMRegistrar start a registration service. The test runs
 * GCMIntentService on that intent and waits until the server holds the id for the user. A second
 * sign-in starts no service but sends one more RegisterDevice request carrying the same id. The
 * map test fakes an installed maps package, an enabled GPS provider and a last known fix. It then
 * checks that the camera follows the fix, then a geocoded address search, then the fix again.
 */
package com.weldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.weldelia.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Push registration through GcmManager and GCMIntentService, and the accident screen's map camera.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndMapTest {

    /**
     * One user for both sign-ins, so deviceToken lookups use the same key.
     */
    private static final String EMAIL = "anna.smirnova@example.com";

    private StubServer mServer;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mServer = TestServer.start();
        mContext = RuntimeEnvironment.getApplication();
    }

    private static void signIn() {
        // A finishing login screen means the credentials were accepted.
        assertTrue(TestServer.signIn(EMAIL, "anna2015").isFinishing());
    }

    @Test
    public void firstSignInRegistersTheDeviceAndTheSecondReportsTheSameId() {
        signIn();
        // The service GCMRegistrar started runs as the system would run it.
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // handleIntent runs the service's work synchronously on the test thread, after which
        // GCMRegistrar holds the id.
        Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
        String regId = GCMRegistrar.getRegistrationId(mContext);
        assertFalse(regId.isEmpty());
        // The id reaches the server through callbacks delivered on the main looper, so the test
        // waits for it.
        TestServer.idleUntil(() -> regId.equals(mServer.deviceToken(EMAIL)));
        // The server takes the id only with a session key of that user.
        assertEquals(regId, mServer.deviceToken(EMAIL));

        // Requests counted before the second sign-in, so exactly one new report can be checked.
        int reports = mServer.requests("/api/RegisterDevice");
        signIn();
        // The device is already registered, so no registration service starts this time.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        TestServer.idleUntil(() -> mServer.requests("/api/RegisterDevice") > reports);
        assertEquals(reports + 1, mServer.requests("/api/RegisterDevice"));
        assertEquals(regId, mServer.deviceToken(EMAIL));
    }

    private static void assertAt(double _lat, double _lng, LatLng _target) {
        // A tolerance of 1e-9 degrees allows only floating-point rounding.
        assertEquals(_lat, _target.latitude, 1e-9);
        assertEquals(_lng, _target.longitude, 1e-9);
    }

    @Test
    public void cameraFollowsTheDeviceFixAndTheAddressSearch() {
        Utils.setToken(mContext, "token");
        // Fakes what the accident screen looks for: a package under the maps app's name, an
        // enabled GPS provider and a last known fix.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(mContext.getPackageManager()).installPackage(maps);
        LocationManager locations = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.93);
        fix.setLongitude(30.33);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        CrashActivity crash = Robolectric.buildActivity(CrashActivity.class).setup().get();
        // Yes to the accident, then yes to the location, which turns on the map and its fix.
        TestServer.click(R.id.crash_dialog_yes);
        TestServer.click(R.id.crash_dialog_yes);
        MapView map = crash.findViewById(R.id.crash_map);
        assertAt(59.93, 30.33, map.getMap().getCameraPosition().target);

        ((EditText) crash.findViewById(R.id.crash_search_field)).setText("Red Square");
        crash.findViewById(R.id.crash_search).performClick();
        // Waits until the geocoder response has moved the camera. The latitude must match exactly,
        // and the check below then compares both coordinates.
        TestServer.idleUntil(() -> map.getMap().getCameraPosition().target.latitude == 55.7539);
        assertAt(55.7539, 37.6208, map.getMap().getCameraPosition().target);

        // Returning to the device's location puts the camera back on the fix at once.
        crash.findViewById(R.id.crash_get_location).performClick();
        assertAt(59.93, 30.33, map.getMap().getCameraPosition().target);
        // Lets ButterKnife's posted re-enable of clicks run, or later tests' clicks are ignored.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
