// Stand-in for Play Services Maps OnMapReadyCallback (the code also spells it f).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}
