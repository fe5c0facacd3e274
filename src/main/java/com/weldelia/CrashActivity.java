/*
 * Shows a map screen from which a signed-in user can send the map's centre position to the server,
 * search an address to move the map, or start a phone call. onCreate binds the views, creates the
 * WebApi and ProgressHelper, and registers WebApi listeners that hide the progress indicator each
 * request showed. It then opens crashDialog, whose "Yes" leads to locationDialog, whose answer
 * sets mUseLocation and runs setUpMapIfNeeded, which centres the map and asks for the address
 * there. The tell and call buttons first load mDtpEnvironment through loadDTPEnvironment when it
 * is still null, and the loaded value is kept for later clicks.
 */
package com.weldelia;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.weldelia.model.APIError;
import com.weldelia.model.api.Api;
import com.weldelia.model.api.DtpEnvironment;
import com.weldelia.utils.NetworkHelper;
import com.weldelia.utils.ProgressHelper;
import com.weldelia.utils.Utils;
import com.weldelia.utils.WebApi;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CrashActivity extends Activity {

    /**
     * Filled by ButterKnife.bind in onCreate, which must run before mMapView.onCreate is
     * forwarded.
     */
    @Bind(R.id.crash_map) MapView mMapView;
    @Bind(R.id.crash_search_field) EditText mSearchField; 
    /**
     * Null until setUpMapIfNeeded obtains a map from mMapView; every camera move in this class
     * checks it for null first.
     */
    private GoogleMap mMap;
    /**
     * Set only by the location dialog's answers, and read by setMyLocation to choose the device
     * fix or the fixed default position.
     */
    private boolean mUseLocation;
    private WebApi mAPI;
    private ProgressHelper mProgress;
    /**
     * Stays null after a failed or non-200 load, so the next tell or call click requests it again.
     */
    private DtpEnvironment mDtpEnvironment;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash);
        // Binding must precede every use of mMapView and mSearchField below.
        ButterKnife.bind(this);

        mAPI = new WebApi(this);
        mProgress = new ProgressHelper(this);
        mAPI.setOnConnectionErrorListener(new WebApi.OnConnectionErrorListener() {
            @Override
            public void	onConnectionError(APIError _error, String _apiCode) {
                mProgress.hideProgress();
                // A 400 produces a toast only for the two listed API codes; other 400 codes, and
                // any code besides 400, 401 and 402, just hide the progress indicator.
                if (_error.getCode() == 400) {
                    if (_apiCode.equals("WEB_ERROR_DTP_ERROR")) {
                        Toast.makeText(CrashActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    }
                    else if (_apiCode.equals("WEB_ERROR_SEARCH_LOCATION")) {
                        Toast.makeText(CrashActivity.this, getResources().getString(R.string.crash_search_error), Toast.LENGTH_LONG).show();
                    }
                }
                else if (_error.getCode() == 401) {
                    Utils.tokenIncorrectDialog(CrashActivity.this);
                }
                else if (_error.getCode() == 402) {
                    Utils.apiDeprecatedDialog(CrashActivity.this);
                }
            }
        });

        mAPI.setOnSearchAddressConnectionSuccessListener(new WebApi.OnSearchAddressConnectionSuccessListener() {
            @Override
            public void	onSearchAddressConnectionSuccess(String _address) {
                mProgress.hideProgress();
                // An empty result leaves the field's current text in place.
                if (!_address.equals("")) {
                    mSearchField.setText(_address);
                }
            }
        });

        mAPI.setOnSearchLocationConnectionSuccessListener(new WebApi.OnSearchLocationConnectionSuccessListener() {
            @Override
            public void	onSearchLocationConnectionSuccess(double _lat, double _lng) {
                final LatLng myPosition = new LatLng(_lat, _lng);
                // The camera move is skipped while no map exists, but progress is still hidden.
                if (mMap != null) mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPosition, 17.0f));
                mProgress.hideProgress();
            }
        });

        mAPI.setOnDtpConnectionSuccessListener(new WebApi.OnDtpConnectionSuccessListener() {
            @Override
            public void	onDtpConnectionSuccess(String _message) {
                Toast.makeText(CrashActivity.this, _message, Toast.LENGTH_LONG).show();
                mProgress.hideProgress();
            }
        });

        // MapView needs the activity lifecycle forwarded to it; the remaining calls are in
        // onResume, onPause, onSaveInstanceState, onLowMemory and onDestroy.
        mMapView.onCreate(savedInstanceState);
        // Nothing reads the location before the user answers this dialog chain.
        crashDialog();
    }

    private void doSearch () {
        // Trimming makes whitespace-only input count as empty, e.g. "   " gets the prompt toast
        // instead of a request.
        final String address = mSearchField.getText().toString().trim();
        if (address.equals("")) {
            Toast.makeText(this, getResources().getString(R.string.crash_enter_address), Toast.LENGTH_LONG).show();
        }
        else {
            // The answer arrives through the search-location listener set in onCreate, which moves
            // the camera to zoom 17 and hides this progress.
            mAPI.searchLocation(address);
            mProgress.showProgress(getResources().getString(R.string.crash_loading), true);
        }
    }

    private void setUpMapIfNeeded () {
        // Initialization comes before getMap and before CameraUpdateFactory is used in
        // setMyLocation.
        MapsInitializer.initialize(this);

        // The map is fetched only once; if getMap returns null, the next call tries again.
        if (mMap == null) {
            mMap = mMapView.getMap();
            if (mMap != null) {
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                mMap.getUiSettings().setZoomControlsEnabled(false);
            }
        }
        // The Maps app check gates setMyLocation, so without that app no camera move and no
        // address lookup happen.
        if (!isGoogleMapsInstalled()) {
            Toast.makeText(this, getResources().getString(R.string.crash_map_error), Toast.LENGTH_LONG).show();
        }
        else {
            setMyLocation();
        }
    }

    /**
     * Asks for enabled providers meeting fine accuracy without cost and returns the first non-null
     * last-known location in their order; null when no provider qualifies or none has a stored
     * fix. No fresh fix is requested, so the result may be old.
     */
    public Location getLocation() {
        LocationManager locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria locCrta = new Criteria();
        locCrta.setAccuracy(Criteria.ACCURACY_FINE);
        locCrta.setCostAllowed(false);
        // The true flag restricts the list to enabled providers.
        final List<String> providers = locMan.getProviders(locCrta, true);
        Location loc = null;
        for (int i = 0; i < providers.size(); i++) {
            loc = locMan.getLastKnownLocation(providers.get(i));
            if (loc != null) {
                break;
            }
        }
        return loc;
    }

    public boolean isGoogleMapsInstalled () {
        boolean result = true;
        try {
            // Only the lookup's success matters; a missing package throws NameNotFoundException
            // and turns the result false.
            getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Every branch sets myPosition before the reverse lookup. A real fix is shown at zoom 17. The
     * fixed default position is shown at zoom 9, both when no fix exists and when the user
     * declined location. While getMap has given no map, only the lookup is sent.
     */
    private void setMyLocation () {
        LatLng myPosition;
        if (mUseLocation) {
            final Location location = getLocation();
            if (location != null) {
                myPosition = new LatLng(location.getLatitude(), location.getLongitude());
                if (mMap != null) mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPosition, 17.0f));
            }
            else {
                // вывести сообщение что не удалось получить местоположение и поставить на Москву
                myPosition = new LatLng(55.75222, 37.61556);
                Toast.makeText(this, getResources().getString(R.string.crash_location_error), Toast.LENGTH_SHORT).show();
                if (mMap != null) mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPosition, 9.0f));
            }
        }
        else {
            myPosition = new LatLng(55.75222, 37.61556);
            if (mMap != null) mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPosition, 9.0f));
        }
        // The address found comes back through the search-address listener, which writes it into
        // mSearchField.
        mAPI.searchAddress(myPosition.latitude, myPosition.longitude);
        mProgress.showProgress(getResources().getString(R.string.crash_loading), true);
    }

    private void licenseDialog() {
        // mDtpEnvironment must already be loaded, since its dtpAlert fills the message; both
        // callers call this only after it is set.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_crash_license_dialog);
        dialog.setCancelable(true);

        final TextView msg = ButterKnife.findById(dialog, R.id.crash_dialog_msg);
        msg.setText(mDtpEnvironment.dtpAlert);

        final Button mNo = ButterKnife.findById(dialog, R.id.crash_dialog_no);
        mNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        final Button mYes = ButterKnife.findById(dialog, R.id.crash_dialog_yes);
        mYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    dialog.dismiss();

                    // The reported position is the camera target, the map centre, so panning or
                    // searching changes what is sent, not the device location.
                    final LatLng myPosition = mMap.getCameraPosition().target;
                    // Concatenation with "" turns each double into its decimal string, e.g. 55.5
                    // becomes "55.5".
                    mAPI.dtp("" + myPosition.latitude, "" + myPosition.longitude);
                    mProgress.showProgress(getResources().getString(R.string.crash_loading), true);
                } catch (Exception e) {
                    // Without a map there is no position to report.
                    Toast.makeText(CrashActivity.this, getResources().getString(R.string.crash_location_error), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        dialog.show();
    }

    private void crashDialog () {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_crash_dtp_dialog);
        // Not cancelable, so back cannot skip the choice: "No" closes the whole activity and "Yes"
        // continues to the location question.
        dialog.setCancelable(false);

        final Button mNo = (Button) dialog.findViewById(R.id.crash_dialog_no);
        mNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });

        final Button mYes = (Button) dialog.findViewById(R.id.crash_dialog_yes);
        mYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                locationDialog();
            }
        });

        dialog.show();
    }

    /**
     * This dialog can be cancelled. Dismissing it with back answers "No", so the map is still set
     * up.
     */
    private void locationDialog () {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_crash_location_dialog);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface _dialog) {
                mUseLocation = false;
                setUpMapIfNeeded();
            }
        });

        final Button mNo = (Button) dialog.findViewById(R.id.crash_dialog_no);
        mNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                mUseLocation = false;
                setUpMapIfNeeded();
            }
        });

        final Button mYes = (Button) dialog.findViewById(R.id.crash_dialog_yes);
        mYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                mUseLocation = true;
                setUpMapIfNeeded ();
            }
        });

        dialog.show();
    }

    @Override
    protected void onResume () {
        super.onResume();
        // Forwarded after super.onResume so the map resumes with the activity.
        mMapView.onResume();

        // Checked on each resume: an empty stored token sends the user to LoginActivity and closes
        // this screen.
        if (Utils.getToken(this).equals("")) {
            final Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // Back first hides a visible progress indicator; only a back press with no progress
        // showing finishes the activity. False is returned in both back cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mProgress.isShowing()) {
                mProgress.hideProgress();
            }
            else {
                finish();
            }
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onSaveInstanceState (Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        mMapView.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onPause () {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onLowMemory () {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @OnClick(R.id.crash_home)
    void clickHome () {
        finish();
    }

    @OnEditorAction(R.id.crash_search_field)
    boolean searchEditor (int actionId) {
        boolean result = false;
        // Other editor actions return false so the field handles them itself.
        if(actionId == EditorInfo.IME_ACTION_SEARCH) {
            doSearch();
            result = true;
        }
        return result;
    }

    /**
     * isClickTell chooses the step after a successful load: licenseDialog when true, doCall when
     * false.
     */
    private void loadDTPEnvironment(final boolean isClickTell) {
        final Context context = getApplicationContext();
        // Without a network only a toast appears; no request is made and mDtpEnvironment stays
        // null.
        if (!NetworkHelper.hasNetworkConnection(context)) {
            Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
        } else {
            // Progress is shown before the asynchronous request, and both callbacks below hide it.
            mProgress.showProgress(getResources().getString(R.string.crash_loading), true);
            // the request carries the user token, so it must not be logged
            final RestAdapter restAdapter = new RestAdapter.Builder()
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setEndpoint(System.getProperty("weldelia.api", "https://api.mobile.example/services/MobileService/MobileService.svc")).build();
            final Api api = restAdapter.create(Api.class);

            api.getDtpEnvironment(Utils.getToken(context), new Callback<JsonObject>() {
                @Override
                public void success(JsonObject object, Response response) {
                    // Success here means the HTTP call completed; the body's own "code" field
                    // decides the outcome, and a body without it would throw here.
                    final int code = object.get("code").getAsInt();
                    Log.d("api", "code scoring "+code);
                    switch (code) {
                        case 200:
                            // Gson maps the whole object onto DtpEnvironment's fields, and the
                            // follow-up step then reads them.
                            mDtpEnvironment = new GsonBuilder().create().fromJson(object, DtpEnvironment.class);
                            if (isClickTell) {
                                licenseDialog();
                            } else {
                                doCall();
                            }
                            break;

                        default:
                            ifError(object);
                            break;
                    }
                    // Hidden after the follow-up step starts; the isShowing check covers ifError
                    // having hidden it already.
                    if (mProgress.isShowing()) {mProgress.hideProgress();}
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // A transport failure only hides progress; the user sees no message and
                    // mDtpEnvironment stays null.
                    if (mProgress.isShowing()) {mProgress.hideProgress();}
                }
            });
        }
    }

    /**
     * Handles a non-200 body code; codes other than 400, 401 and 402 are ignored.
     */
    private void ifError(JsonObject jsonObject) {
        final int code = jsonObject.get("code").getAsInt();
        switch (code) {
            case 400:
                if (mProgress.isShowing()) {mProgress.hideProgress();}
                try {
                    if (jsonObject.has("message")) {
                        final String message = jsonObject.get("message").getAsString();
                        getBackDialog(message);
                    }
                }
                catch (Exception e) {}
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                break;

            case 401:
                // неверный токен - разлогинимся
                Utils.tokenIncorrectDialog(this);
                break;

            case 402:
                // версия апи не поддерживается - обновить ап
                Utils.apiDeprecatedDialog(this);
                break;
        }
    }

    /**
     * Not cancelable: the user must press OK, which closes the dialog and then runs onBackPressed
     * on this activity.
     */
    public void getBackDialog(String message) { // показать сообщение сервера и вернуться назад
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_token_incorrect);
        dialog.setCancelable(false);

        final TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText(message);

        final Button mOk = (Button) dialog.findViewById(R.id.token_incorrect_ok);
        mOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                onBackPressed();
            }
        });
        dialog.show();
    }

    @OnClick(R.id.crash_search)
    void clickSearch () {
        doSearch();
    }

    @OnClick(R.id.crash_tell_about_crash)
    void clickTellAboutCrash () {
        // The first click loads the environment, and licenseDialog opens from its success
        // callback; later clicks reuse the stored value.
        if (mDtpEnvironment == null) {
            loadDTPEnvironment(true);
        }
        else {
            licenseDialog();
        }
    }

    @OnClick(R.id.crash_get_location)
    void clickGetLocation () {
        // Re-centres using the mUseLocation choice already made and sends a new address lookup.
        setMyLocation();
    }

    private void doCall () {
        String callTo;
        if (mDtpEnvironment == null) {
            callTo = "tel:" + "123456789";
        }
        else {
            callTo = "tel:" + mDtpEnvironment.callbackPhone;
        }
        try {
            // ACTION_CALL places the call directly instead of opening the dialer; only
            // ActivityNotFoundException is handled below.
            final Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse(callTo));
            startActivity(callIntent);
        }
        catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.crash_call_error), Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.crash_do_call)
    void clickDoCall () {
        // Mirrors clickTellAboutCrash, but a successful load leads to doCall instead of the
        // dialog.
        if (mDtpEnvironment == null) {
            loadDTPEnvironment(false);
        }
        else {
            doCall();
        }
    }
}
