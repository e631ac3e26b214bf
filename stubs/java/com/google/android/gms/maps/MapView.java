// Stand-in for Play Services Maps MapView: a plain FrameLayout in a map-like colour holding a
// stand-in GoogleMap. The stand-in needs none of the lifecycle calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);

    public MapView(Context context) {
        this(context, null, 0);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(0xFFE5E3DF);
    }

    public MapView(Context context, GoogleMapOptions options) {
        // The options are ignored here, unlike Play Services, where they set the map's starting
        // camera, type and controls.
        this(context, null, 0);
    }

    // The map is handed over later on the main thread, as the real view does.
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    // For tests: the map the app draws on.
    public GoogleMap getMap() {
        return map;
    }
}
