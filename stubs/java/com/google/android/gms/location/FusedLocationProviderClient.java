// Stand-in for the Play Services fused location provider: hands on to the platform
// LocationManager's GPS and network providers (under Robolectric a test sets their fixes).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class FusedLocationProviderClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager manager;

    public FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    // The newest last known fix, or null. Needs the location permission (SecurityException).
    public Location getLastLocation() {
        // The location is returned directly, while the real client returns a Task. Providers that
        // are switched off are skipped.
        Location best = null;
        for (String provider : PROVIDERS) {
            Location location = manager.isProviderEnabled(provider) ? manager.getLastKnownLocation(provider) : null;
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    // Fixes go to the listener on the main thread. Needs the location permission (SecurityException).
    public void requestLocationUpdates(long intervalMs, LocationListener listener) {
        for (String provider : PROVIDERS) {
            // A provider enabled only after this call is never subscribed in this stub.
            if (manager.isProviderEnabled(provider)) {
                manager.requestLocationUpdates(provider, intervalMs, 0, listener, Looper.getMainLooper());
            }
        }
    }

    public void removeLocationUpdates(LocationListener listener) {
        manager.removeUpdates(listener);
    }
}
