// Stand-in for com.google.android.gms.maps.MapsInitializer of Google Play services
// (play-services-maps), which is not served here. The stand-in maps need no set-up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
