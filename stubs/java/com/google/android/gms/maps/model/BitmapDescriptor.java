// Stand-in for Play Services Maps BitmapDescriptor: a marker icon; the stand-in map draws none.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
