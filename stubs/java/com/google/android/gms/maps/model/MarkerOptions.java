// Stand-in for Play Services Maps MarkerOptions. Equality is identity (the app uses it as a HashMap
// key).
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    String title;
    String snippet;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        // Null is accepted here; Play Services rejects a null position with
        // IllegalArgumentException.
        this.position = position;
        return this;
    }

    // the anchor is not kept: the stand-in map draws nothing
    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }
}
