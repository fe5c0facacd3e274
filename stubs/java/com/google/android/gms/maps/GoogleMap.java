// Stand-in for com.google.android.gms.maps.GoogleMap of Google Play services (play-services-maps),
// which is not served here. Written from CrashActivity's calls: the camera position is kept, so
// getCameraPosition().target is where the last moveCamera put it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap {

    private final UiSettings mUiSettings = new UiSettings();
    // The real map starts at 0,0, zoomed out.
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2.0f);

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.getCameraPosition();
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }
}
