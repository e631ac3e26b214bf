// Stand-in for Play Services Maps GoogleMap (the code also spells it c_2). Draws nothing; keeps
// the markers, polylines, camera position and listeners, so a test can read what the app put on
// the map. Listener callbacks are posted to the main looper, as the real map delivers them later.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.h;
import com.google.android.gms.maps.model.i;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    // OnCameraChangeListener
    public interface a_2 {
        void a(CameraPosition position);
    }

    // OnInfoWindowClickListener
    public interface b_2 {
        void a(Marker marker);
    }

    // OnMapLoadedCallback
    public interface c_3 {
        void d0();
    }

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<h> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private a_2 cameraListener;
    private b_2 infoWindowListener;

    GoogleMap(View view) {
        this.view = view;
    }

    // The stand-in draws no location layer.
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void a(a_2 listener) {
        cameraListener = listener;
    }

    public void a(b_2 listener) {
        infoWindowListener = listener;
    }

    // The stand-in map is loaded at once: the callback comes once, right after registration.
    public void a(final c_3 callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.d0();
            }
        });
    }

    // animateCamera; the stand-in moves at once
    public void a(CameraUpdate update) {
        b(update);
    }

    // moveCamera
    public void b(CameraUpdate update) {
        float zoom = update.bounds != null ? fitZoom(update.bounds, update.padding) : update.zoom;
        camera = new CameraPosition(update.target, zoom);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraListener != null) {
                    cameraListener.a(camera);
                }
            }
        });
    }

    // getCameraPosition
    public CameraPosition b() {
        return camera;
    }

    // clear
    public void a() {
        markers.clear();
        polylines.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    // addPolyline
    public h a(i options) {
        h polyline = new h(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    // Zoom at which the bounds fill the view less the padding (Web Mercator, 256 dp tiles).
    private float fitZoom(LatLngBounds bounds, int padding) {
        float density = view.getResources().getDisplayMetrics().density;
        double width = Math.max(view.getWidth() - 2 * padding, 1) / density;
        double height = Math.max(view.getHeight() - 2 * padding, 1) / density;
        double lngSpan = (bounds.northeast.c - bounds.southwest.c) / 360;
        double latSpan = (mercator(bounds.northeast.b) - mercator(bounds.southwest.b)) / (2 * Math.PI);
        double zoom = Math.min(log2(width / 256 / lngSpan), log2(height / 256 / latSpan));
        return (float) Math.max(2, Math.min(21, zoom));
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    // For tests: what the app put on the map, and a tap on a marker's info window.
    public List<Marker> getMarkers() {
        return markers;
    }

    public List<h> getPolylines() {
        return polylines;
    }

    public void clickInfoWindow(Marker marker) {
        if (infoWindowListener != null) {
            infoWindowListener.a(marker);
        }
    }
}
