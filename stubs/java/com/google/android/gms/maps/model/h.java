// Stand-in for Play Services Maps Polyline (obfuscated h), as GoogleMap.a(i) returns it: a() =
// remove. getPoints is for tests.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class h {

    private final List<h> owner;
    private final List<LatLng> points;

    public h(List<h> owner, i options) {
        this.owner = owner;
        points = new ArrayList<>(options.points);
    }

    public void a() {
        owner.remove(this);
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
