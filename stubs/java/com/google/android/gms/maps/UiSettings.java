// Stand-in for Play Services Maps UiSettings: the stand-in map draws no controls and takes no
// gestures, so the flags change nothing.
package com.google.android.gms.maps;

public final class UiSettings {

    // setAllGesturesEnabled
    public void a(boolean enabled) {
    }

    // setCompassEnabled
    public void b(boolean enabled) {
    }

    // setMyLocationButtonEnabled
    public void c(boolean enabled) {
    }
}
