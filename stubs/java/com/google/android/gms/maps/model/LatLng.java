// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.LatLng), which needs
// the Google Play services app on the device. Holds a coordinate under the field names the app
// reads: b = latitude, c = longitude.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double b;
    public final double c;

    public LatLng(double latitude, double longitude) {
        b = latitude;
        c = longitude;
    }
}
