// Stand-in for com.google.android.gms.maps.CameraUpdate of Google Play services (play-services-maps),
// which is not served here. Holds the camera position GoogleMap.moveCamera moves to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    private final CameraPosition mCameraPosition;

    CameraUpdate(CameraPosition cameraPosition) {
        mCameraPosition = cameraPosition;
    }

    CameraPosition getCameraPosition() {
        return mCameraPosition;
    }
}
