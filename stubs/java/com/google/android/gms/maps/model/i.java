// Stand-in for Play Services Maps PolylineOptions (obfuscated i): a(points) = addAll.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class i {

    final List<LatLng> points = new ArrayList<>();

    public i a(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    // color; not kept, the stand-in map draws nothing
    public i g(int color) {
        return this;
    }
}
