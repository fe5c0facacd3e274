// Stand-in for com.google.android.gms.maps.UiSettings of Google Play services (play-services-maps),
// which is not served here. Keeps the two switches CrashActivity sets; no controls are drawn.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mMyLocationButtonEnabled = true;
    private boolean mZoomControlsEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }
}
