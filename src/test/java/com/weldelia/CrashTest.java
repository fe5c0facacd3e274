/*
 * Tests the accident screen. After signing in, setUp registers a package under the Google Maps
 * package name in Robolectric's package manager and answers the screen's two opening dialogs. It
 * then waits until the search field is filled with an address. The tests search addresses through
 * the geocode endpoint and compare the map camera target. They also send an accident report,
 * checking the JSON body the server recorded and the number quoted in the confirmation toast.
 */
package com.weldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

/**
 * The accident screen against the stand-in server and geocoder.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashTest {

    private static final String EMAIL = "maria.kuznetsova@example.com";

    private StubServer mServer;
    private CrashActivity mCrash;
    private EditText mField;
    private GoogleMap mMap;

    /** Signs in, opens the accident screen, answers yes to the accident and no to the location. */
    @Before
    public void setUp() throws Exception {
        mServer = TestServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // Signing in first matters because the report sent later must carry this account's email.
        TestServer.signIn(EMAIL, "maria2015");
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        // Robolectric's package manager starts empty; this entry makes the Maps package visible to
        // any lookup the screen makes.
        shadowOf(context.getPackageManager()).installPackage(maps);

        mCrash = Robolectric.buildActivity(CrashActivity.class).setup().get();
        // Yes to the accident question, then No to the location question. With location declined,
        // the field fills with the address the first test checks.
        TestServer.click(R.id.crash_dialog_yes);
        TestServer.click(R.id.crash_dialog_no);
        mField = mCrash.findViewById(R.id.crash_search_field);
        mMap = ((MapView) mCrash.findViewById(R.id.crash_map)).getMap();
        // Setup ends only once that address has reached the field.
        TestServer.idleUntil(() -> mField.length() > 0);
    }

    private void search(String _address) {
        // Counting geocode requests before the search lets the wait tell this search's request
        // from earlier ones.
        int before = mServer.requests("/maps/api/geocode/json");
        mField.setText(_address);
        mCrash.findViewById(R.id.crash_search).performClick();
        // Waits for both the request and the closing of the progress dialog, so the toast and
        // camera are read after the reply was handled.
        TestServer.idleUntil(() -> mServer.requests("/maps/api/geocode/json") > before && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void declinedLocationGivesTheNearestAddressAndAnUnknownPlaceTheSearchError() {
        assertEquals("Red Square, Moscow, Russia", mField.getText().toString());
        LatLng before = mMap.getCameraPosition().target;
        search("Atlantis");
        assertEquals(mCrash.getString(R.string.crash_search_error), ShadowToast.getTextOfLatestToast());
        // A failed search must leave the camera where it was.
        assertEquals(before, mMap.getCameraPosition().target);
    }

    @Test
    public void reportGoesToTheServerAtTheSearchedMapPosition() {
        search("nevsky prospekt");
        LatLng at = mMap.getCameraPosition().target;
        // The camera must sit exactly at the geocoded latitude 59.9357, which shows the search
        // moved it to the result.
        assertEquals(59.9357, at.latitude, 1e-9);

        int environments = mServer.requests("/api/getdtpenvironment");
        mCrash.findViewById(R.id.crash_tell_about_crash).performClick();
        Dialog notice = TestServer.dialog(R.id.crash_dialog_msg);
        // Opening the report dialog makes exactly one environment request.
        assertEquals(environments + 1, mServer.requests("/api/getdtpenvironment"));

        int reports = mServer.dtpReports().size();
        notice.findViewById(R.id.crash_dialog_yes).performClick();
        // Sending counts as done when a new report is recorded and the progress dialog has closed.
        // The newest report is then the last in the list.
        TestServer.idleUntil(() -> mServer.dtpReports().size() > reports && !ShadowDialog.getLatestDialog().isShowing());
        List<JsonObject> all = mServer.dtpReports();
        JsonObject report = all.get(all.size() - 1);
        assertEquals(EMAIL, report.get("email").getAsString());
        assertEquals(at.latitude, report.get("latitude").getAsDouble(), 1e-9);
        assertEquals(at.longitude, report.get("longitude").getAsDouble(), 1e-9);
        // The toast must quote the number the server assigned to this report.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("No. " + report.get("number").getAsInt()));
    }

    @Test
    public void backOnTheLocationQuestionStillSetsUpTheMapForSearchAndReport() {
        mCrash = Robolectric.buildActivity(CrashActivity.class).setup().get();
        TestServer.click(R.id.crash_dialog_yes);
        // Pressing Back on the location dialog instead of No must leave the map, field and search
        // working as after No.
        TestServer.dialog(R.id.crash_dialog_no).onBackPressed();
        mField = mCrash.findViewById(R.id.crash_search_field);
        mMap = ((MapView) mCrash.findViewById(R.id.crash_map)).getMap();
        TestServer.idleUntil(() -> mField.length() > 0);
        assertEquals("Red Square, Moscow, Russia", mField.getText().toString());
        search("nevsky prospekt");
        assertEquals(59.9357, mMap.getCameraPosition().target.latitude, 1e-9);
    }
}
