// Stand-in for com.google.android.gms.maps.MapView of Google Play services (play-services-maps),
// which is not served here. Written from CrashActivity's calls. No map is drawn; the view holds
// one GoogleMap whose camera is real state.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap mMap = new GoogleMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoogleMap getMap() {
        return mMap;
    }

    // The lifecycle calls the activity must forward; nothing is rendered, so they have no work.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
