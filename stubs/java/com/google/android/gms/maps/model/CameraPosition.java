// Stand-in for Play Services Maps CameraPosition: b = target, c = zoom.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng b;
    public final float c;

    public CameraPosition(LatLng target, float zoom) {
        b = target;
        c = zoom;
    }
}
