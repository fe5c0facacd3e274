// Stand-in for com.google.android.gms.maps.model.CameraPosition of Google Play services
// (play-services-maps), which is not served here. Where the camera points, and its zoom.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
