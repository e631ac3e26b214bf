// Stand-in for Play Services Maps UiSettings: the stand-in map draws no controls and takes no
// gestures, so the flags change nothing.
package com.google.android.gms.maps;

public final class UiSettings {

    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
